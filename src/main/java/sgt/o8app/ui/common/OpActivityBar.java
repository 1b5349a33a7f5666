/*
 * A ConstraintLayout that shows sidebar entries in an auto-polling RecyclerView and opens the
 * entry the user taps. setData keeps the entries whose enable flag is 1, adds a blank filler entry
 * when more than four remain, then either builds the adapter or refreshes it. A tap passes through
 * itemClickListener, which appends the stored-value qualification to the entry URL. The URL then
 * opens in a PurchaseDialog when openType is 1, or in WebViewActivity otherwise, and the click is
 * logged to analytics. At most one PurchaseDialog is held at a time: showing a new one dismisses
 * the previous one, and the dialog's own action callback dismisses it.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.AutoPollBaseBinding;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.SidebarConfigApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.op.PurchaseDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class OpActivityBar extends ConstraintLayout {

    private ItemListAdapter adapter;
    /**
     * Created once in the constructor and handed to the adapter. setData clears and refills this
     * same list rather than replacing it, so the click handler's position lookups match what the
     * adapter shows.
     */
    private List<SidebarConfigApi.SidebarItem> items;
    private PurchaseDialog purchaseDialog = null;
    private AutoPollBaseBinding binding;
    private WebViewDismissListener dismissListener;

    @SuppressLint("NewApi")
    private View.OnScrollChangeListener scrollListener = new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View view, int i, int i1, int i2, int i3) {
            // Once the list cannot scroll further down, it stops polling. After 2000 ms it returns
            // to position 0 and starts polling again, as the constructor does.
            if(!binding.recyclerView.canScrollVertically(1)) {
                binding.recyclerView.stopPolling();
                binding.recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.recyclerView.scrollToPosition(0);
                        binding.recyclerView.startPolling();
                    }
                }, 2000);
            }
        }
    };

    private ItemListAdapter.OnItemClickListener itemClickListener = new ItemListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (CommonUtils.isRapidClick()) {
                return;
            }

            // getChildAdapterPosition gives -1 when the view no longer maps to an adapter position,
            // so the click is dropped.
            int position = binding.recyclerView.getChildAdapterPosition(view);
            if(position==-1) {
                return;
            }

            // The filler entry that filterItems appends has an empty iconUrl, so a tap on it ends
            // here.
            if(items.get(position).iconUrl.isEmpty()){
                return;
            }

            // The query value is the qualification minus one: a stored qualification of 2 gives
            // "&isActivity=1", and 0 gives "&isActivity=-1". Appending with "&" assumes the entry
            // URL already carries a query string.
            int qualification = ModelHelper.getInt(GlobalModel.CacheKeys.storedValueQualification);
            String url = items.get(position).url + "&isActivity=" + (qualification-1);

            if (items.get(position).openType == 1) {
                showPurchaseDialog(url);
            } else {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", items.get(position).title);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            }
            Map<String,String> parameters = new HashMap<>();
            parameters.put("EventName", items.get(position).title);
            AnalyticsHelper.logEventWithParams("sgt.o8app.ui.game.GameMenuFragment",
                    "Lobby_Click_RightFloatGoEvent", parameters);
        }
    };

    /**
     * Field initializers run after super(context, attributeSet) returns, so getContext() is
     * already set here. The override reports that vertical scrolling is allowed in every case.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
        @Override
        public boolean canScrollVertically() {
            return true;
        }
    };

    public OpActivityBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Two layouts are attached as children: op_activity_bar through a plain inflater, then
        // op_activity_bar_layout through data binding, which supplies binding.recyclerView.
        inflater.inflate(R.layout.op_activity_bar, this);

        binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.op_activity_bar_layout, this, true);

        binding.recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        // View.setOnScrollChangeListener exists only from API 23. On older devices polling still
        // starts, but nothing resets the list once it reaches the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.recyclerView.setOnScrollChangeListener(scrollListener);
        }
        binding.recyclerView.startPolling();
    }

    /**
     * Appends to items without clearing it first, so callers must clear the list beforehand, as
     * setData does. Example: five enabled entries give five kept plus one filler, six rows in all.
     * Exactly four enabled entries give four rows and no filler.
     */
    private void filterItems(List<SidebarConfigApi.SidebarItem> serverItems) {
        for (int i = 0; i < serverItems.size(); i++){
            if(serverItems.get(i).enable==1) {
                items.add(serverItems.get(i));
            }
        }
        if(items.size()>4){
            SidebarConfigApi.SidebarItem item = new SidebarConfigApi.SidebarItem();
            item.iconUrl = "";
            item.openType = 999;
            item.tagUrl = "";
            item.title = "";
            items.add(item);//隱藏最後一個
        }
    }

    public void dismissPurchaseDialog() {
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }
    }

    /**
     * Casts the context to FragmentActivity, so this bar must sit inside one. Otherwise the cast
     * throws.
     */
    public void showPurchaseDialog(String url) {
        dismissPurchaseDialog();
        purchaseDialog = new PurchaseDialog("", url, false);
        purchaseDialog.setActionListener(purchaseCallback);
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        purchaseDialog.show(ft, "OpGameDialog");
    }

    /**
     * Clears items first, so repeated calls replace the rows rather than adding to them. Only the
     * first call creates the adapter and wires the click listener. Later calls push the refilled
     * list and redraw every row.
     */
    public void setData(List<SidebarConfigApi.SidebarItem> mItems) {
        items.clear();
        filterItems(mItems);
        if (adapter == null) {
            adapter = new ItemListAdapter(getContext(), items, ScaledHelper.getMinScale());
            adapter.setOnItemClickListener(itemClickListener);
            binding.recyclerView.setAdapter(adapter);
        }
        else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setWebViewDialogDismissListener(WebViewDismissListener listener) {
        dismissListener = listener;
    }

    public interface WebViewDismissListener {
    }

    private PurchaseDialog.OnActionListener purchaseCallback = new PurchaseDialog.OnActionListener() {
        @Override
        public void onAction() {
            dismissPurchaseDialog();
        }
    };
}

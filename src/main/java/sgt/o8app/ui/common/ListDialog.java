/*
 * Full-screen dialog that lists ad items in a RecyclerView, with a confirm area and a cancel
 * button reported to a ListDialogListener. The constructor inflates a scaled layout through the
 * overridden setContentView, and initViews then wires one shared click handler. showItems must be
 * called afterward to fill the list with a new adapter. Tapping an item opens WebViewActivity with
 * that item's url when the url contains "http". The Back key goes through the cancel button only
 * when a listener is set.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sgt.o8app.R;
import sgt.o8app.main.ImageLoader;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.AdListParser;

import java.util.List;

public class ListDialog extends Dialog implements DialogInterface.OnCancelListener {
    private final Context context;
    private TextView titleView = null;
    private RecyclerView listView = null;
    private LinearLayout confirmLayout;
    private CustomButton cancelButton;
    private ImageView iconView;
    private ItemAdapter adapter = null;
    private ListDialogListener listener = null;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops taps that CommonUtils treats as too close together, for both the confirm area
            // and the cancel button.
            if(CommonUtils.isRapidClick()){
                return;
            }

            switch (v.getId()) {
                // Confirm only notifies the listener and leaves the dialog open; cancel notifies
                // and then dismisses, and it dismisses even when no listener is set.
                case R.id.confirm_layout:
                    if(listener != null){ listener.onConfirm(); }
                break;
                case R.id.confirm_cancel_button:
                    if(listener != null){ listener.onCancel2(); }
                dismiss();
            break;
            }
        }
    };
    private final View decorView;

    public ListDialog(Context context){
        super(context);

        this.context = context;

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_message_dialog_list);

        // A transparent decor background lets the scaled layout provide the whole visible frame.
        this.decorView = getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
    }

    private void initViews() {
        confirmLayout = findViewById(R.id.confirm_layout);
        iconView = findViewById(R.id.close_panel);
        cancelButton = findViewById(R.id.confirm_cancel_button);
        confirmLayout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.title_view);
        listView = findViewById(R.id.word_list_view);
    }

    public void setIcon(boolean open){
        if(open){iconView.setImageResource(R.drawable.icon_close_panel);}
        else{iconView.setImageResource(R.drawable.icon_open_panel);}
    }

    /**
     * Each call builds a new adapter that keeps a reference to itemList rather than copying it,
     * and adds one more divider decoration to the same RecyclerView.
     */
    public void showItems(String title, List<AdListParser.AdItem> itemList) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        titleView.setText(title);
        adapter = new ListDialog.ItemAdapter(itemList);

        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(listView.getContext(), manager.getOrientation());
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.line_divider));
        listView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onBackPressed() {
        if(listener != null){
            cancelButton.performClick();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(listener != null){
            listener.onCancel2();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = View.inflate(context, layoutResID, null);
        ViewScaler.scaleView(v, ScaledHelper.getMinScale());
        setContentView(v);
    }

    public void setListener(ListDialogListener listener) { this.listener = listener; }

    public interface ListDialogListener{
        void onConfirm();
        void onCancel2();
    }

    /**
     * The adapter-level onClick is empty; each bound row replaces it with its own listener in
     * onBindViewHolder.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ListDialog.ItemAdapter.ItemHolder> implements View.OnClickListener {
        private List<AdListParser.AdItem> items;

        private ItemAdapter(List<AdListParser.AdItem> items) {
            this.items = items;
        }

        @Override
        public ListDialog.ItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.item_panel_list, parent, false);
            ListDialog.ItemAdapter.ItemHolder holder = new ListDialog.ItemAdapter.ItemHolder(v);

            // This listener is replaced when the row is bound, because setOnClickListener keeps
            // only the latest listener.
            v.setOnClickListener(this);
            ViewScaler.scaleView(v,ScaledHelper.getMinScale());

            return holder;
        }

        @Override
        public void onBindViewHolder(ListDialog.ItemAdapter.ItemHolder holder, final int position) {
            holder.titleText.setText(items.get(position).title);
            holder.subtitleText.setText(items.get(position).startDate);
            holder.detailText.setText(items.get(position).body);

            // Icon size is read from dimension resources on every bind.
            int iconWidth = (int) context.getResources().getDimension(R.dimen.ads_icon_width);
            int iconHeight = (int) context.getResources().getDimension(R.dimen.ads_icon_height);
            ImageLoader.loadImage(items.get(position).picturePath, holder.iconView, iconWidth, iconHeight, 0, 2, 0, R.drawable.no_image);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url must be non-null, non-empty and contain "http" somewhere in the
                    // string, not only as a prefix; other items ignore taps.
                    if(items.get(position).url != null && items.get(position).url.length() > 0 && items.get(position).url.contains("http")){
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", context.getString(R.string.ads_title));
                        intent.putExtra("url", items.get(position).url);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View view) {

        }

        /**
         * Caches the four row views looked up once per inflated row, so rebinding does not search
         * the layout again.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private TextView subtitleText;
            private TextView detailText;
            private ImageView iconView;

            private ItemHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.bonus_title_text);
                subtitleText = itemView.findViewById(R.id.valid_text);
                detailText = itemView.findViewById(R.id.body_text);
                iconView = itemView.findViewById(R.id.ads_icon);
            }
        }
    }
}

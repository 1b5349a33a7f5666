/*
 * Shows a horizontal strip of limited gift packs fetched from the server and finds the one that
 * matches the cached pending purchase. loadGiftPacks sends GetLimEventListAndCheckRequest. Its
 * listener stores the returned list, hands it to the GiftPackAdapter, and starts or stops the
 * adapter countdown. It then reports through the click listener whether any packs exist.
 * setNewStoreValueListClickListener must be called before a response arrives, because both
 * callbacks call onLoadingChanged on that listener.
 */
package sgt.o8app.ui.bank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.AppLogger;

import java.util.List;

import sgt.o8app.R;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetLimEventListAndCheckRequest;

public class NewStroeValueRecycleView extends RelativeLayout
{
    private Context context;

    private RecyclerView recyclerView;
    private final GiftPackAdapter adapter;

    /**
     * Set only by a successful, non-empty response and null until then, so getItem needs a load to
     * have succeeded first.
     */
    private List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> giftPackList;
    private GiftPackAdapter.AdapterListener clickListener = null;
    private boolean hasGiftPacks = false;

    GetLimEventListAndCheckRequest.Listener responseListener = new GetLimEventListAndCheckRequest.Listener()
        {
            @Override
            public void onError(String data)
            {
                AppLogger.debugAndSend("GetLimEventListAndCheckRequest.onError:: \n", data);
                // A failed request is reported as having no packs, the same value onSuccess passes
                // when the list is empty.
                clickListener.onLoadingChanged(false);

                adapter.stopCountdown();
            }

            @Override
            public void onSuccess(int result, List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> list)
            {
                // On an empty list or a non-SUCCESS result, giftPackList and the adapter items
                // keep whatever they held before; only the countdown is stopped.
                if (result == GetLimEventListAndCheck.Result.SUCCESS && list.size()>0) {
                    hasGiftPacks = true;
                    giftPackList = list;
                    adapter.updateItems(giftPackList);
                    adapter.startCountdown();
                }
                else {
                    hasGiftPacks = false;
                    adapter.stopCountdown();
                }
                clickListener.onLoadingChanged(hasGiftPacks);
            }
        };

    @SuppressLint("WrongConstant")
    public NewStroeValueRecycleView(@NonNull Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.o8_view_new_store_value_recycle_view, this);
        this.context = context;
        recyclerView = (RecyclerView) findViewById(R.id.new_store_value_recycle);

        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(getContext());
        linearLayoutManage.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManage);
        adapter = new GiftPackAdapter();
        recyclerView.setAdapter(adapter);
        // Change animations stay enabled but take zero time, so changed items redraw in place
        // instead of fading.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
    }

    public void loadGiftPacks()
    {
        new GetLimEventListAndCheckRequest(responseListener).send();
    }

    public GetLimEventListAndCheck.ResponseData.LimGiftPackList getItem()
    {
        // Returns the first pack whose LimDistId equals the cached opLimDistId and whose
        // PaymentID, compared as a string, equals the cached opSkuId. For example, PaymentID 12
        // matches a cached opSkuId of "12". Null means no pack matched.
        for (GetLimEventListAndCheck.ResponseData.LimGiftPackList i : giftPackList) {
            if (i.LimDistId.equals(ModelHelper.getString(GlobalModel.CacheKeys.opLimDistId))
                && String.valueOf(i.PaymentID).equals(ModelHelper.getString(GlobalModel.CacheKeys.opSkuId)))
                return i;
        }
        return null;
    }

    public void setNewStoreValueListClickListener(GiftPackAdapter.AdapterListener listener)
    {
        clickListener = listener;
        adapter.setListener(listener);
    }

    public int getCount() {
        return adapter.getItemCount();
    }

    /**
     * Only halts the countdown; items already given to the adapter stay, so getCount is unchanged.
     */
    public void clearItems()
    {
        adapter.stopCountdown();
    }
}

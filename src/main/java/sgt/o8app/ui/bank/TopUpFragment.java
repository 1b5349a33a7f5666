/*
 * Shows purchasable point products, limited gift packs and a member card, and starts Google Play
 * purchases for them. On each resume, onSafeResume hooks three callbacks into the shared
 * TopUpManager and calls showTopUpLoading, which asks the manager to query unconsumed purchases.
 * The manager then calls reloadProducts through its reconfirm callback, and after the reload it
 * calls showProducts through its data-loaded callback. showProducts refills the list that
 * ProductAdapter reads. A product tap runs buyProduct, and a gift pack is paid for through
 * GiftPackDialog. Both paths end in handleTopUpResult, which closes the progress dialog and shows
 * a result dialog or reloads.
 */
package sgt.o8app.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.StoreSkuParser;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.BankPhoneBindBase;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.GameActivity;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Bank tab TOP_UP page: the Google Play point products of TopUpManager, the limited gift packs and
 * the member card panel. Every resume first reconfirms unconsumed purchases, then reloads the
 * products; a tap buys one through Play Billing, and the results come back through
 * handleTopUpResult.
 */
public class TopUpFragment extends BankPhoneBindBase {

    /**
     * Kept across onCreateView calls, so the views and their listeners are built only once per
     * fragment instance.
     */
    private View rootView = null;
    private ListView productList = null;
    private TextView emptyText = null;
    private NewStroeValueRecycleView giftPackView = null;
    private LimEventMemberCardInfo memberCardView = null;
    private GiftPackDialog giftPackDialog = null;

    private TopUpManager topUpManager = null;
    private ProductAdapter adapter = null;
    /**
     * The one list shared with ProductAdapter; it is always refilled in place, so the adapter's
     * reference to it stays valid.
     */
    private final List<StoreSkuParser.StoreSku> products = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top_up;
    }

    /**
     * Needs rootView to be set. It wires the list, the gift pack view and the member card to this
     * page's listeners.
     */
    private void initViews() {
        emptyText = rootView.findViewById(R.id.top_up_empty_text);
        productList = rootView.findViewById(R.id.top_up_product_list);
        adapter = new ProductAdapter(getContext(), products);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(productClickListener);

        giftPackView = rootView.findViewById(R.id.top_up_gift_packs);
        giftPackView.setNewStoreValueListClickListener(giftPackListener);
        memberCardView = rootView.findViewById(R.id.top_up_member_card);
        // The member card shows itself only when its load reports success and hides itself
        // otherwise.
        memberCardView.setListener(isSuccess -> memberCardView.setVisibility(isSuccess ? View.VISIBLE : View.GONE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused, like the other bank pages.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // Views are wired only when isNotReady is false, and because rootView is cached this
            // check runs once per fragment instance.
            if (!isNotReady()) {
                initViews();
            }
        }
        // A cached view can still be attached to an earlier container, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // TopUpManager is shared by every bank page, so its callbacks are taken over on each
        // resume.
        topUpManager = TopUpManager.getInstance();
        // When no manager exists, nothing loads and topUpManager stays null, which makes
        // removeListener do nothing.
        if (topUpManager == null) {
            AppLogger.warn("TopUpFragment: TopUpManager is not initialized.");
            return;
        }
        // The callbacks are registered before showTopUpLoading, so the reconfirm and data-loaded
        // results of this query reach this page.
        topUpManager.setEventListener(this::handleTopUpResult);
        topUpManager.setReconfirmCallback(this::reloadProducts);
        topUpManager.setDataLoadedCallback(this::showProducts);

        showTopUpLoading();
        // The gift packs and the member card load alongside the product query; neither waits for
        // it.
        giftPackView.loadGiftPacks();
        memberCardView.loadData();
    }

    /**
     * Clears the gift packs and closes both dialogs so none outlives the page. The TopUpManager
     * callbacks stay set until removeListener or the next resume replaces them.
     */
    @Override
    protected void onSafePause() {
        giftPackView.clearItems();
        memberCardView.dismissDialog();
        dismissGiftPackDialog();
    }

    /**
     * Called by NewMainActivity: the page stops taking TopUpManager's results.
     */
    public void removeListener() {
        // Covers a page that was never resumed and one whose TopUpManager was missing on resume.
        if (topUpManager != null) {
            topUpManager.setEventListener(null);
            topUpManager.setDataLoadedCallback(null);
            topUpManager.setReconfirmCallback(null);
        }
    }

    @Override
    public void onBindSkipped() {
        // A skipped phone bind restarts the product query the same way a resume does.
        showTopUpLoading();
    }

    @Override
    public void onBindCompleted() {
    }

    /**
     * Reconfirms unconsumed purchases first; the reconfirm callback then reloads the products.
     */
    private void showTopUpLoading() {
        ((NewMainActivity) requireActivity()).showProgress(getString(R.string.update_data));
        // The result does not come back here; the manager reports it through the reconfirm
        // callback, which runs reloadProducts.
        topUpManager.queryInappPurchases();
    }

    private void reloadProducts() {
        // When the reload finishes, the manager calls showProducts through the data-loaded
        // callback.
        topUpManager.reload();
    }

    private void showProducts() {
        ((NewMainActivity) requireActivity()).dismissProgress();
        // The list is cleared and refilled in place, not replaced, because the adapter holds this
        // same list object.
        products.clear();
        products.addAll(topUpManager.getSelectedProducts());
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);

        // The parent's lucky-bag help button is shown while a product carries lucky bags.
        boolean hasLuckyBag = false;
        for (StoreSkuParser.StoreSku sku : products) {
            // A null, empty or "0" count means no lucky bags. For example, counts "0" and "3" on
            // two products show the button, while "0" and "" hide it.
            if (!TextUtils.isEmpty(sku.luckyBagCount) && !sku.luckyBagCount.equals("0")) {
                hasLuckyBag = true;
                break;
            }
        }
        Fragment parent = getParentFragment();
        // Only a NewBankFragment parent has the button; under any other parent the flag is
        // computed but not used.
        if (parent instanceof NewBankFragment) {
            ((NewBankFragment) parent).setLuckyBagButtonVisibility(hasLuckyBag ? View.VISIBLE : View.GONE);
        }
    }

    private void buyProduct(StoreSkuParser.StoreSku sku) {
        AnalyticsHelper.logEventWithValue(getClass().getName(), "recharge_click", sku.skuId);
        // launchInAppPayment is not given the product, so the selection has to be set on the
        // manager before the launch.
        topUpManager.setSelectedProduct(sku);
        ((NewMainActivity) requireActivity()).showProgress(getString(R.string.update_data));
        // The progress dialog shown above stays up until handleTopUpResult dismisses it.
        topUpManager.launchInAppPayment(false, getActivity(), "");
    }

    private final AdapterView.OnItemClickListener productClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps flagged by CommonUtils.isRapidClick are dropped before any purchase starts.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            // The position indexes products, the adapter's own list, so it maps straight to the
            // tapped row.
            buyProduct(products.get(position));
        }
    };

    private final GiftPackAdapter.AdapterListener giftPackListener = new GiftPackAdapter.AdapterListener() {
        @Override
        public void onLoadingChanged(boolean refreshing) {
            // Reports whether any gift pack is on sale.
            giftPackView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemClick(int position, GetLimEventListAndCheck.ResponseData.LimGiftPackList pack, GiftPackAdapter.GiftPackViewHolder holder) {
            if (CommonUtils.isRapidClick()) {
                return;
            }
            // Any pack dialog still open is closed first, so giftPackDialog only ever holds one.
            dismissGiftPackDialog();
            giftPackDialog = new GiftPackDialog(requireContext(), pack, giftPackDialogListener);
            giftPackDialog.show();
        }
    };

    private final GiftPackDialog.GiftPackDialogListener giftPackDialogListener = new GiftPackDialog.GiftPackDialogListener() {
        @Override
        public void onPayClick(GiftPackDialog dialog, GetLimEventListAndCheck.ResponseData.LimGiftPackList pack) {
            dismissGiftPackDialog();
            // A gift pack is bought as its Play product, found by the pack's payment id among the
            // loaded products, with the pack's limited-offer ids.
            String skuId = String.valueOf(pack.PaymentID);
            // The search runs over getProductList rather than over the products shown in this
            // page's list.
            for (StoreSkuParser.StoreSku sku : topUpManager.getProductList()) {
                if (sku.skuId.equals(skuId)) {
                    topUpManager.setSelectedProduct(sku);
                    ((NewMainActivity) requireActivity()).showProgress(getString(R.string.update_data));
                    // Unlike list products, a pack purchase also passes the pack's LimDistId and
                    // LimEventId to the manager.
                    topUpManager.launchInAppPurchase(getActivity(), pack.LimDistId, pack.LimEventId);
                    return;
                }
            }
            // When nothing matches, no progress dialog or purchase starts; only this warning is
            // logged.
            AppLogger.warn("TopUpFragment: no product for gift pack payment id " + skuId);
        }

        @Override
        public void onClose() {
            dismissGiftPackDialog();
        }
    };

    /**
     * Nulling the field makes repeat calls do nothing, so pause, close, pay and a new pack tap can
     * all call this freely.
     */
    private void dismissGiftPackDialog() {
        if (giftPackDialog != null) {
            giftPackDialog.dismiss();
            giftPackDialog = null;
        }
    }

    /**
     * Maps TopUpManager's event codes to the lobby's dialogs, as the other bank pages do; 23 is a
     * finished purchase.
     */
    private void handleTopUpResult(String message, int code) {
        ((NewMainActivity) requireActivity()).dismissProgress();
        switch (code) {
            // Codes 0 and 27 start the reconfirm-and-reload cycle again, which shows the progress
            // dialog again.
            case 0:
            case 27:
                showTopUpLoading();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                ((NewMainActivity) requireActivity()).showDialog(message, null, NewMainActivity.DialogType.IAB_HELP_SETUP_FAIL);
                break;
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
                ((NewMainActivity) requireActivity()).showDialog(message, null, NewMainActivity.DialogType.MESSAGE);
                break;
            case 8:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 25:
            case 26:
                ((NewMainActivity) requireActivity()).showDialog(message, null, NewMainActivity.DialogType.FINISH_TOP_UP);
                break;
            case 9:
                // Code 9 opens the base class's phone binding dialog instead of showing the
                // message.
                showBankPhoneDialog(getClass().getName());
                break;
            case 10:
            case 17:
                ((NewMainActivity) requireActivity()).showDialog(message, null, NewMainActivity.DialogType.SEND_SMS);
                break;
            case 16:
                ((NewMainActivity) requireActivity()).showDialog(message, null, NewMainActivity.DialogType.BANK_TOP_UP_MAINTAIN);
                break;
            case 23:
                // With a running game screen the player goes back to it to see the new points.
                GameActivity gameActivity = GameActivity.getGameActivity();
                if (gameActivity != null) {
                    // Auto play is turned off and needAskPoint is set before startActivity, so
                    // both are in place when the game screen returns.
                    ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
                    gameActivity.needAskPoint = true;
                    Intent intent = new Intent(getContext(), GameActivity.class);
                    // SINGLE_TOP together with REORDER_TO_FRONT brings the existing GameActivity
                    // forward instead of starting a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    ((NewMainActivity) requireActivity()).showDialog(getString(R.string.iabhelper_purchase_success_state0),
                            null, NewMainActivity.DialogType.MESSAGE);
                    // With no game screen, the products reload after the success dialog so the
                    // page reflects the purchase.
                    showTopUpLoading();
                }
                break;
            // 24 is a cancelled order; the page stays as it is.
            default:
                // Every code not listed, 15 included, only dismisses the progress dialog.
                break;
        }
    }

    /**
     * Reads the fragment's products list by reference and uses the position as the item id.
     */
    private class ProductAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<StoreSkuParser.StoreSku> items;

        ProductAdapter(Context context, List<StoreSkuParser.StoreSku> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is scaled only when it is first inflated; recycled rows are already scaled and
            // are not scaled again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_top_up_product, parent, false);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            }
            StoreSkuParser.StoreSku sku = items.get(position);
            TextView nameText = convertView.findViewById(R.id.top_up_product_name);
            TextView descText = convertView.findViewById(R.id.top_up_product_desc);
            TextView priceText = convertView.findViewById(R.id.top_up_product_price);
            nameText.setText(sku.name);
            // Color.parseColor accepts strings such as "#FF8800", and an empty fontColor skips the
            // call.
            if (!TextUtils.isEmpty(sku.fontColor)) {
                try {
                    nameText.setTextColor(Color.parseColor(sku.fontColor));
                } catch (IllegalArgumentException e) {
                    // A malformed colour keeps the layout's colour.
                }
            }
            descText.setText(sku.description);
            // The price is sku.value placed into the top_up_price_format string.
            priceText.setText(getString(R.string.top_up_price_format, sku.value));
            return convertView;
        }
    }
}

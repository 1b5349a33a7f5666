/*
 * Shows the player's bag as a list of treasure boxes, novice coins and gift-market entries, and
 * lets the player open them. Each resume runs a chain of requests: item rules (only until
 * GiftItemRuleManager reports them loaded), then the member's card list, then the first page of
 * the gift market. Each step starts the next from its success callback, and the market callback
 * finishes by dismissing progress and refreshing the list. The `items` list is shared by reference
 * with the adapter, so every callback edits it in place and then notifies. Tapping a row sends a
 * gift request whose result opens a detail dialog and broadcasts boxItemOpen, and a broadcast
 * receiver requests expired items once per server day.
 */
package sgt.o8app.ui.bag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.webapi.ActListApi;
import app.webapi.CardListApi;
import app.webapi.GiftInfoApi;
import app.webapi.ItemParser;
import app.webapi.ShopItemParser;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.GiftItemRuleManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ConfirmDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.utils.website.model.AccountInfo;
import sgt.utils.website.model.EventUrls;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.TableInfo;
import sgt.utils.website.model.ValueItem;
import sgt.utils.website.request.ExpiredItemRequest;
import sgt.utils.website.request.GetAllGiftsRequest;
import sgt.utils.website.request.GetGiftMarketListRequest;
import sgt.utils.website.request.GetGiftsRequest;
import sgt.utils.website.request.GetItemListRequest;
import sgt.utils.website.request.MemberVTList2Request;

/**
 * Several callbacks cast the host activity to NewMainActivity for progress handling, and the
 * activity dialog's tab callback casts the parent fragment to BagFragment, so both hosts are
 * required.
 */
public class BoxFragment extends BaseFragment {

    /**
     * The type picks the button layout in showTypedDialog and what commonDialogListener does on a
     * click. NORMAL, OPEN_BAG_TIMEOUT and TREASURE_BOX get a single button, and COUPON,
     * OPEN_BAG_HINT and BANK_MESSAGE get OK and cancel.
     */
    public enum DialogType {
        TREASURE_BOX,
        COUPON,
        NORMAL,
        OPEN_BAG_TIMEOUT,
        OPEN_BAG_HINT,
        BANK_MESSAGE
    }

    /**
     * Called after each successful gift-market page with whether that page held entries, not
     * whether the whole list is empty.
     */
    public interface ContentListener {
        void onContentChanged(boolean hasContent);
    }

    private ContentListener contentListener = null;

    /**
     * Built once and reused by onCreateView, so the list, its adapter binding and its listeners
     * survive view recreation.
     */
    private View rootView = null;

    private XListView listView = null;
    private TextView emptyView = null;

    private RelativeLayout topLayout = null;
    private RelativeLayout bottomLayout = null;

    private Handler handler5;

    /**
     * The single CommonDialog this fragment owns; a non-null value is what isCommonDialogShowing
     * reports, and only dismissCommonDialog clears it.
     */
    private CommonDialog commonDialog = null;
    /**
     * The adapter holds this same list object, so clear and add here change what the list shows
     * once notifyDataSetChanged runs. Card rows come first, and market rows of type 4 are appended
     * after them.
     */
    private List<CardListApi.CardItem> items = new ArrayList<>();
    private BoxItemAdapter adapter = null;
    private ConfirmDialog noviceDialog = null;
    /**
     * Kept so the novice dialog's confirm callback can open the URL passed to the latest
     * showNoviceDialog call.
     */
    private String webUrl = null;
    private ActivityDialog activityDialog = null;
    /**
     * Holds the type from the latest showTypedDialog call, and commonDialogListener reads it when
     * a button is pressed.
     */
    private DialogType dialogType = DialogType.NORMAL;
    /**
     * Set just before a single-row GetGiftsRequest. Both gift success callbacks run their per-gift
     * logging only while it is true, and they reset it.
     */
    private boolean awaitingGift = false;
    private Boolean isLoading = false;
    /**
     * The next 1-based gift-market page to request. It is reset to 1 on each card-list success and
     * incremented after each successful page.
     */
    private int pageIndex = 1;
    /**
     * The number of market entries appended since the last reset, compared with totalRecords to
     * decide whether pull-to-load stays on.
     */
    private int loadedCount = 0;

    /**
     * Keeps registerReceiver and unregisterReceiver paired when create or destroy runs more than
     * once.
     */
    private boolean receiverRegistered = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_box_layout;
    }

    /**
     * Stores 1 under treasureBoxCount and creates the handler. It registers timeReceiver on the
     * host activity for boxItemUpdate only if it is not already registered.
     */
    @Override
    protected void onSafeCreate() {

        ModelHelper.setInt(GlobalModel.ProfileKeys.treasureBoxCount, 1);
        handler5 = new Handler();
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConfig.BroadcastActions.boxItemUpdate);
            getActivity().registerReceiver(timeReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Unregisters through the same activity used for registration, clearing the flag first so a
     * second destroy does nothing.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(timeReceiver);
        }
    }

    /**
     * Every resume shows progress and reloads the whole bag. If the rules are cached it goes
     * straight to the card list; otherwise the rule request's success starts it. The progress is
     * dismissed by whichever callback ends the chain, either an error handler or the market-list
     * callback.
     */
    @Override
    protected void onSafeResume() {
        ((NewMainActivity) requireActivity()).showProgress(getString(R.string.package_is_loading));
        if (GiftItemRuleManager.isRulesLoaded()) {
            new MemberVTList2Request(treasureDataListener).send();
            isLoading = false;
        } else {
            GetItemListRequest request;
            request = new GetItemListRequest(itemRuleListener);
            request.send();
        }
    }

    /**
     * Called only when rootView is first built and the fragment is ready. Pull-to-refresh stays
     * off, while pull-to-load is later toggled by marketListListener as pages arrive.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty);

        topLayout = rootView.findViewById(R.id.top_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);

        // 隱藏原有的上下佈局
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // The load-more callback can only fire after marketListListener turns pull-to-load on.
        listView.setXListViewListener(pullListener);
    }

    /**
     * Inflates through BaseFragment only the first time; later calls return the cached view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // When isNotReady() is true the view lookups are skipped. They are not retried on
            // later calls, because rootView is then already set.
            if (!isNotReady()) {
                initViews();
            }
        }
        // A View can have only one parent. Returning the cached view while it is still attached to
        // an old container would make the new container's addView throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void setContentListener(ContentListener listener) {
        contentListener = listener;
    }

    /**
     * Creates the adapter lazily on the first call, bound to `items`. With an empty list it shows
     * the empty view and hides the list instead of notifying.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new BoxItemAdapter(getContext(), items);
            listView.setAdapter(adapter);
        }
        if (items.size() > 0) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Row taps open gifts. Types 2 and 4 send a GetGiftsRequest, type 3 shows the coupon dialog,
     * and any other type does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Ignores taps that CommonUtils reports as too close together.
            if (CommonUtils.isRapidClick()) {
                return;
            }

            // While the game web view is open with game id 1295, every row tap shows the error
            // dialog instead.
            if (GameWebViewActivity.getInstance() != null && GameWebViewActivity.getInstance().getCurrentGameId() == 1295) {
                showErrorDialog();
                return;
            }

            // XListView counts its header rows in position, so the header count is subtracted to
            // index `items`.
            CardListApi.CardItem cardItem = items.get(position - listView.getHeaderViewsCount());
            switch (cardItem.type) {
                case 2:
                    // A type 2 box opens only when its openLevel is at or below the stored player
                    // level. Otherwise it shows the rule's info image, description and external
                    // URL.
                    if (cardItem.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level)) {
                        // Opening needs all three game activity instances to be absent; if any
                        // exists, a single-button warning is shown instead.
                        if ((GameActivity.getGameActivity() == null)
                                && (GameWebViewActivity.getInstance() == null)
                                && H5GameWebViewActivity.getInstance() == null) {

                            // The click listener is removed while the request is in flight, so a
                            // second tap cannot send another. getGiftsListener puts it back on
                            // both failure and success.
                            listView.setOnItemClickListener(null);
                            ((NewMainActivity) requireActivity()).showProgress(getString(R.string.loading));
                            // The request carries one ValueItem with the row's actId and
                            // slotIndex. For rule-backed cards, slotIndex was set from the rule's
                            // typeGroupId when the card list was parsed.
                            List<ValueItem> items = new ArrayList<>();
                            ValueItem act = new ValueItem();
                            act.actId = cardItem.actId;
                            act.slotIndex = cardItem.slotIndex;
                            items.add(act);
                            AppLogger.debugAndSend("Get treasure", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + cardItem.cardName + " ,ItemActID: " + cardItem.actId);
                            awaitingGift = true;
                            GetGiftsRequest giftsRequest = new GetGiftsRequest(getGiftsListener);
                            giftsRequest.setParameter(items);
                            giftsRequest.send();
                        } else {
                            showTypedDialog(getString(R.string.msg_unpower), null, DialogType.TREASURE_BOX);
                        }
                    } else {
                        // Cards from the card list enter `items` only after a non-null rule lookup
                        // by the same itemId, so this lookup finds the rule the row was built
                        // from.
                        ItemParser.Item item = GiftItemRuleManager.getRuleById(cardItem.itemId);
                        showNoviceDialog(item.infoImageUrl, item.infoDescription, item.externalUrl);
                    }
                    break;
                case 3:// 新手幣
                    // The COUPON type gives OK and cancel buttons, and its confirm opens an
                    // explanation page in an external viewer.
                    showTypedDialog(getString(R.string.msg_novice_coin_title), getString(R.string.msg_novice_coin_status), DialogType.COUPON);
                    break;
                case 4:
                    // For market rows, openLevel holds the entry's memberLevel and sortOrder holds
                    // its vipLevel. For example, an entry needing level 10 and VIP 2 opens for a
                    // level 12 player at VIP 2 but not at VIP 1.
                    if (cardItem.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level) && cardItem.sortOrder <= ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
                        if ((GameActivity.getGameActivity() == null)
                                && (GameWebViewActivity.getInstance() == null)
                                && H5GameWebViewActivity.getInstance() == null) {
                            listView.setOnItemClickListener(null);
                            ((NewMainActivity) requireActivity()).showProgress(getString(R.string.loading));
                            List<ValueItem> items = new ArrayList<>();
                            ValueItem act = new ValueItem();
                            act.actId = cardItem.actId;
                            act.slotIndex = cardItem.slotIndex;
                            items.add(act);
                            AppLogger.debugAndSend("Get treasure", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + cardItem.cardName + " ,ItemActID: " + cardItem.actId);
                            awaitingGift = true;
                            GetGiftsRequest giftsRequest = new GetGiftsRequest(getGiftsListener);
                            giftsRequest.setParameter(items);
                            giftsRequest.send();
                        } else {
                            showTypedDialog(getString(R.string.store_please_do_not_open_treasure_box_in_game), null, DialogType.TREASURE_BOX);
                        }
                    } else {
                        // This message is shown when either the level check or the VIP check
                        // fails.
                        showTypedDialog(getString(R.string.msg_vip_unpower), null, DialogType.TREASURE_BOX);
                    }
                    break;
            }
        }
    };

    /**
     * Skipped once the fragment is detached, because the dialog builder needs a context.
     */
    private void showErrorDialog() {
        if (getContext() != null) {
            NewCommonDialog errorDialog = new NewCommonDialog.DialogBuilder(getString(R.string.store_please_do_not_open_treasure_box_in_game), R.drawable.base_button_green_solid_selector)
                    .create(getContext(), null);
            errorDialog.show();
        }
    }

    /**
     * The URL is stored before the dialog is built so the confirm callback can read it. hasUrl is
     * false for a null or empty URL and is passed to ConfirmDialog.
     */
    private void showNoviceDialog(String imageUrl, String infoDescription, String webUrl) {
        this.webUrl = webUrl;
        dismissNoviceDialog();
        boolean hasUrl = (this.webUrl != null) && (this.webUrl.length() != 0);
        noviceDialog = new ConfirmDialog(getContext(), ScaledHelper.getMinScale(), imageUrl, infoDescription, hasUrl);
        noviceDialog.setListener(noviceDialogListener);
        noviceDialog.show();
    }

    /**
     * The reference is cleared only when the dialog is still showing; otherwise it is kept until
     * the next dialog replaces it.
     */
    private void dismissNoviceDialog() {
        if (noviceDialog != null && noviceDialog.isShowing()) {
            noviceDialog.dismiss();
            noviceDialog = null;
        }
    }

    /**
     * Confirm opens WebViewActivity with "title" and "url" extras built from the stored webUrl.
     * Cancel only closes the dialog.
     */
    private ConfirmDialog.ConfirmListener noviceDialogListener = new ConfirmDialog.ConfirmListener() {

        @Override
        public void onConfirm() {// confirm
            dismissNoviceDialog();
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.explanation));
            intent.putExtra("url", webUrl);
            startActivity(intent);
        }

        @Override
        public void onCancel() {// cancel
            dismissNoviceDialog();
        }
    };

    /**
     * Every branch acts on the type recorded by the latest showTypedDialog call, not on the dialog
     * that was clicked.
     */
    private CommonDialog.NoOpButtonListener commonDialogListener = new CommonDialog.NoOpButtonListener() {

        // Each action runs first and the dialog is dismissed afterward, so the commonDialog
        // reference stays set while the action starts.
        @Override
        public void onConfirmClick() {// confirm
            if (dialogType == DialogType.COUPON) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://static.08online.com/mobile/Explanation/NoviceEgg.html"));
                startActivity(intent);
            } else if (dialogType == DialogType.OPEN_BAG_HINT) {
                ((NewMainActivity) requireActivity()).showProgress(getString(R.string.loading));
                new GetAllGiftsRequest(allGiftsListener).send();
            } else if (dialogType == DialogType.BANK_MESSAGE) {
                GameActivity ga = GameActivity.getGameActivity();
                if (ga != null && GameIconMapping.isTypeGroupR(ga.getGameId())) {
                    ga.stopAutoPlay();
                }
                Intent intent = new Intent(getContext(), NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                startActivity(intent);
            }
            dismissCommonDialog();
        }

        // The single button closes the dialog. Only OPEN_BAG_TIMEOUT, which is shown after a
        // failed claim-all, also reloads the card list, and that reload shows no progress.
        @Override
        public void onSingleClick() {// ok
            dismissCommonDialog();
            if (dialogType == DialogType.OPEN_BAG_TIMEOUT) { // 重新整理背包
                new MemberVTList2Request(treasureDataListener).send();
            }
            // NormalDialog do nothing
        }

        @Override
        public void onCancelClick() {// cancel
            dismissCommonDialog();
        }
    };

    /**
     * Handles the detail and expired dialogs shown by showDetailDialog and showExpiredDialog.
     */
    private ActivityDialog.ActionListener activityDialogListener = new ActivityDialog.ActionListener() {

        // Closing the dialog reloads the card list with progress, so rows reflect the server after
        // a gift is opened or an expired notice is seen.
        @Override
        public void onCancel() {
            activityDialog.dismiss();
            activityDialog = null;
            ((NewMainActivity) requireActivity()).showProgress(getString(R.string.package_is_loading));
            new MemberVTList2Request(treasureDataListener).send();
        }

        @Override
        public void onConfirm() {
        }

        // Forwards the tab index to the parent fragment, which must be a BagFragment or the cast
        // throws ClassCastException.
        @Override
        public void onTabSelected(int index) {
            ((BagFragment) getParentFragment()).selectTab(index);
        }

        @Override
        public void onAction() {
        }
    };

    /**
     * Shows the expired dialog only for resultCode 1 with a non-empty list. Whatever the code, it
     * records the server time stamp as expiredTime, which timeReceiver compares by day.
     */
    private ExpiredItemRequest.ExpiredItemListener expiredItemsListener = new ExpiredItemRequest.ExpiredItemListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("receive get expired item response Error:\n" + error);
            AppLogger.debugAndSend("receive get expired Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
        }

        @Override
        public void onSuccess(int resultCode, String resultMessage, List<ShopItemParser.ShopItem> expirationInfo) {
            if (resultCode == 1) {
                if (expirationInfo != null && expirationInfo.size() > 0) {
                    showExpiredDialog(R.string.webview_expired_dialog_title, expirationInfo);
                    AppLogger.debugAndSend("receive get expired onResponse:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "resultCode:" + resultCode + "resultMessage:" + resultMessage + "ExpirationInfo:" + expirationInfo.toString());

                }
            }
            // 紀錄本次撈取的時間
            String TIME_STAMP = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
            if (TIME_STAMP != null && TIME_STAMP.length() > 0) {
                // A time stamp that is not a decimal number makes parseLong throw
                // NumberFormatException.
                long serverTime = Long.parseLong(TIME_STAMP);
                ModelHelper.setLong(GlobalModel.ProfileKeys.expiredTime, serverTime);
            }
            AppLogger.debugAndSend("receive get expired onResponse:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "resultCode:" + resultCode + "resultMessage:" + resultMessage);

        }
    };

    /**
     * Fetches the item rules that map a card's itemId to its name, description, slot and image
     * hints.
     */
    private GetItemListRequest.GetItemListListener itemRuleListener = new GetItemListRequest.GetItemListListener() {

        // A rule error ends the chain: progress is dismissed and only the empty view is shown.
        @Override
        public void onError(String error) {
            AppLogger.error("receive get ItemList rule response Error:\n" + error);
            AppLogger.debugAndSend("receive get ItemList rule Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
            ((NewMainActivity) requireActivity()).dismissProgress();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Caching the rules in GiftItemRuleManager lets later resumes skip this request, and the
        // card list is then requested against them.
        @Override
        public void onSuccess(List<ItemParser.Item> itemList) {

            GiftItemRuleManager.create(itemList);
            new MemberVTList2Request(treasureDataListener).send();
            isLoading = false;
            AppLogger.debugAndSend("receive get ItemList rule onResponse:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "ItemData:" + itemList.toString());

        }
    };

    /**
     * Turns the member's card list into rows and then starts the first gift-market page.
     */
    private MemberVTList2Request.MemberVTList2Listener treasureDataListener = new MemberVTList2Request.MemberVTList2Listener() {

        // On error the market page is not requested, and the list is hidden behind the empty view.
        @Override
        public void onError(String error) {
            AppLogger.error("receive get treasure data response Error:\n" + error);
            AppLogger.debugAndSend("receive get treasure data error", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
            ((NewMainActivity) requireActivity()).dismissProgress();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // `items` is cleared only when resultCode is 1. Type 1 cards are never added, and cards
        // whose itemId has no rule are dropped from both `items` and the result's own list.
        @Override
        public void onSuccess(CardListApi.CardListResult cardListResult) {
            AppLogger.debugAndSend("receive get treasure data", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            if (cardListResult.resultCode == 1) {
                items.clear();
                // iterate over a copy so unknown cards can be removed from the result
                for (CardListApi.CardItem cardItem : new ArrayList<>(cardListResult.cards)) {
                    if (cardItem.type != 1) {
                        ItemParser.Item item = GiftItemRuleManager.getRuleById(cardItem.itemId);
                        if (item != null) {
                            cardItem.cardName = item.itemName;
                            cardItem.description = item.description;
                            cardItem.slotIndex = item.typeGroupId;
                            // For type 2 boxes, extraTitle and extraDescription are format strings
                            // filled with openLevel; for example, "Level %s box" with openLevel 20
                            // gives "Level 20 box". The image suffix is _1 when unlocked and _0
                            // when locked, so itemId 305 with openLevel 30 for a level 20 player
                            // uses imageBase + "305_0.png".
                            if (cardItem.type == 2) {
                                if (item.extraTitle != null && item.extraTitle.length() > 0) {
                                    cardItem.cardName = String.format(item.extraTitle, String.valueOf(cardItem.openLevel));
                                }
                                if (item.extraDescription != null && item.extraDescription.length() > 0) {
                                    cardItem.description = String.format(item.extraDescription, String.valueOf(cardItem.openLevel));
                                }
                                if (cardItem.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level)) {
                                    cardItem.imageUrl = EventUrls.imageBase + cardItem.itemId + "_1.png";
                                } else {
                                    cardItem.imageUrl = EventUrls.imageBase + cardItem.itemId + "_0.png";
                                }
                            }
                            AppLogger.debugAndSend("receive get treasure data success",
                                    String.format("MemberID: %s, ItemType: %s, ItemID: %s, ItemName: %s, ActID: %s, OpenLevel: %s",
                                            ModelHelper.getInt(GlobalModel.ProfileKeys.memberId),
                                            cardItem.type,
                                            cardItem.itemId,
                                            cardItem.cardName,
                                            cardItem.actId,
                                            cardItem.openLevel));
                            items.add(cardItem);
                        } else {
                            AppLogger.debugAndSend("receive get treasure data error",
                                    String.format("MemberID: %s, ItemID not found (%s [ItemName: %s- ItemType: %s])",
                                            ModelHelper.getInt(GlobalModel.ProfileKeys.memberId),
                                            cardItem.itemId,
                                            cardItem.cardName,
                                            cardItem.type));
                            cardListResult.cards.remove(cardItem);
                        }
                    }
                }
            } else {
                AppLogger.debugAndSend("receive get treasure data response Error :", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + cardListResult.resultCode + " ResultCode: " + cardListResult.resultCode + " ResultMessage: " + cardListResult.resultMsg);
            }
            // Paging restarts so the market rows are appended after the rebuilt cards. Notifying
            // now keeps the adapter in step with the cleared list before the market response
            // arrives; on the first load the adapter is still null, and updateList creates it
            // later.
            pageIndex = 1;
            loadedCount = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            GetGiftMarketListRequest giftMarketListRequest = new GetGiftMarketListRequest(marketListListener);
            // Pages are requested 100 entries at a time, here and in onLoadMore.
            giftMarketListRequest.setParameter(pageIndex, 100);
            giftMarketListRequest.send();
        }
    };

    /**
     * Appends gift-market entries to `items` as type 4 rows; it is the last step of each load and
     * of each load-more.
     */
    private GetGiftMarketListRequest.GetGiftMarketListListener marketListListener = new GetGiftMarketListRequest.GetGiftMarketListListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive get gift market list response Error:\n" + error);
            AppLogger.debugAndSend("receive get gift market list Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
            ((NewMainActivity) requireActivity()).dismissProgress();
            updateList();
        }

        @Override
        public void onSuccess(ActListApi.ActListResult actListResult) {
            if (actListResult.resultCode == 1) {
                // Reports only whether this page was empty, so a later empty page reports false
                // even though earlier rows remain.
                if (contentListener != null) {
                    contentListener.onContentChanged(!actListResult.items.isEmpty());
                }
                for (ActListApi.ActItem getkItem : actListResult.items) {
                    CardListApi.CardItem cardItem = new CardListApi.CardItem();
                    cardItem.actId = getkItem.act.actId;
                    cardItem.count = 1;// 個數
                    cardItem.description = "";
                    cardItem.imageUrl = getkItem.imageUrl;
                    // The market entry's level and VIP requirements are copied into the fields
                    // that the type 4 click check reads.
                    cardItem.openLevel = getkItem.memberLevel;
                    cardItem.sortOrder = getkItem.vipLevel;
                    cardItem.cardName = getkItem.actName;
                    cardItem.type = 4;
                    cardItem.slotIndex = getkItem.act.slotIndex;
                    // The end time is parsed with a dash-separated date-time pattern, and only its
                    // date part is kept, rewritten with slashes. On a ParseException the stack
                    // trace is printed and expireDate keeps CardItem's default.
                    try {
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                        Date startDate = sdf.parse(getkItem.endDate);
                        cardItem.expireDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(startDate);
                    } catch (ParseException exception) {
                        exception.printStackTrace();
                    }
                    items.add(cardItem);
                    AppLogger.debugAndSend("receive get gift market list onResponse:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "ResponseData:" + items.toString());
                }

                // For example, with 150 totalRecords, page 1 brings loadedCount to 100, which is
                // not equal, so pull-to-load turns on. Page 2 adds 50 to reach 150 and turns it
                // off.
                loadedCount += actListResult.items.size();
                if (actListResult.totalRecords == loadedCount) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                // Advanced only on success, so a failed page is requested again by the next
                // load-more.
                pageIndex++;
            }
            ((NewMainActivity) requireActivity()).dismissProgress();
            updateList();
        }
    };

    /**
     * Handles the result of opening a single row.
     */
    private GetGiftsRequest.GetGiftsListener getGiftsListener = new GetGiftsRequest.GetGiftsListener() {

        // Restores row clicks, dismisses progress and shows a failure toast; `items` is left
        // unchanged.
        @Override
        public void onFailure(String error) {
            listView.setOnItemClickListener(itemClickListener);
            AppLogger.error("receive get gifts response Error:\n" + error);
            AppLogger.debugAndSend("receive get gifts Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
            ((NewMainActivity) requireActivity()).dismissProgress();
            Toast.makeText(getContext(), getString(R.string.treasure_fail), Toast.LENGTH_SHORT).show();
        }

        // On success it shows a toast and the detail dialog, which also broadcasts boxItemOpen. On
        // any other code, 999 is replaced by the local no-gift message, the server message is
        // shown otherwise, and the card list is reloaded.
        @Override
        public void onSuccess(GiftInfoApi.GiftInfoResult giftInfoResult) {
            String message;
            ((NewMainActivity) requireActivity()).dismissProgress();
            if (giftInfoResult.resultCode == 1) {
                // Treasure Success
                Toast.makeText(getContext(), getString(R.string.treasure_get_success), Toast.LENGTH_SHORT).show();
                showDetailDialog(R.string.general_congratulation, giftInfoResult.gifts, giftInfoResult.records);
                if (awaitingGift) {
                    awaitingGift = false;
                    for (AccountInfo info : giftInfoResult.gifts) {
                        AppLogger.debugAndSend("Get treasure Response", "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + info.itemName);
                    }
                    for (TableInfo info : giftInfoResult.records) {
                        AppLogger.debugAndSend("Get treasure Response", "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemID: " + info.itemId);
                        // The format uses the record's titleReplaceParam. Example: extraTitle "%s coins"
                        // with titleReplaceParam "500" gives "500 coins". When either is empty, the item name is
                        // used, or the item id when no rule is loaded.
                        ItemParser.Item item = GiftItemRuleManager.getRuleById(info.itemId);

                        if (info.titleReplaceParam != null && info.titleReplaceParam.length() > 0 && item != null && item.extraTitle != null && item.extraTitle.length() > 0) {
                            message = String.format(item.extraTitle, info.titleReplaceParam);
                        } else {
                            message = item != null ? item.itemName : String.valueOf(info.itemId);
                        }
                        AppLogger.debugAndSend("Get treasure Response", "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + message);
                    }
                }
            } else {
                String msg = giftInfoResult.resultMsg;
                if (giftInfoResult.resultCode == 999) {
                    msg = getString(R.string.treasure_no_gift);
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                new MemberVTList2Request(treasureDataListener).send();
            }
            // Row clicks are restored after both result branches, pairing with their removal in
            // the click handler.
            listView.setOnItemClickListener(itemClickListener);
        }
    };

    /**
     * Handles claiming all gifts at once. It matches getGiftsListener, except that a failure opens
     * the OPEN_BAG_TIMEOUT dialog and the click listener is left alone, since that path never
     * removed it.
     */
    private GetAllGiftsRequest.GetAllGiftsListener allGiftsListener = new GetAllGiftsRequest.GetAllGiftsListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("receive get all gifts response Error:\n" + error);
            ((NewMainActivity) requireActivity()).dismissProgress();
            showTypedDialog(getString(R.string.treasure_get_all_fail), null, DialogType.OPEN_BAG_TIMEOUT);
        }

        @Override
        public void onSuccess(GiftInfoApi.GiftInfoResult giftInfoResult) {
            String message;

            ((NewMainActivity) requireActivity()).dismissProgress();
            if (giftInfoResult.resultCode == 1) {
                // Treasure Success
                Toast.makeText(getContext(), getString(R.string.treasure_get_success), Toast.LENGTH_SHORT).show();
                showDetailDialog(R.string.general_congratulation, giftInfoResult.gifts, giftInfoResult.records);
                // awaitingGift is set only by a row tap, so this logging runs only if that flag is
                // still set from one.
                if (awaitingGift) {
                    awaitingGift = false;
                    for (AccountInfo info : giftInfoResult.gifts) {
                        AppLogger.debugAndSend("Get treasure Response", "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + info.itemName);
                        if (info.itemName.contains("卡")) {

                        }
                    }
                    for (TableInfo info : giftInfoResult.records) {
                        AppLogger.debugAndSend("Get treasure Response", "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemID: " + info.itemId);
                        ItemParser.Item item = GiftItemRuleManager.getRuleById(info.itemId);

                        if (info.titleReplaceParam != null && info.titleReplaceParam.length() > 0 && item != null && item.extraTitle != null && item.extraTitle.length() > 0) {
                            message = String.format(item.extraTitle, info.titleReplaceParam);
                        } else {
                            message = item != null ? item.itemName : String.valueOf(info.itemId);
                        }
                        AppLogger.debugAndSend("Get treasure Response", "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + message);
                    }
                }
            } else {
                String msg = giftInfoResult.resultMsg;
                if (giftInfoResult.resultCode == 999) {
                    msg = getString(R.string.treasure_no_gift);
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                new MemberVTList2Request(treasureDataListener).send();
            }
        }
    };

    /**
     * Only load-more is used, and it requests page pageIndex; pull-to-refresh is disabled in
     * initViews.
     */
    private XListView.IXListViewListener pullListener = new XListView.IXListViewListener() {

        // Shows progress, which marketListListener dismisses on both success and error.
        @SuppressLint("NewApi")
        @Override
        public void onLoadMore() {
            ((NewMainActivity) requireActivity()).showProgress(getString(R.string.package_is_loading));
            GetGiftMarketListRequest giftMarketListRequest = new GetGiftMarketListRequest(marketListListener);
            giftMarketListRequest.setParameter(pageIndex, 100);
            giftMarketListRequest.send();
        }

        @Override
        public void onRefresh() {
        }

    };

    /**
     * Replaces any activity dialog that is showing with an expired-coupon list dialog.
     */
    private void showExpiredDialog(int title, List<ShopItemParser.ShopItem> items) {
        dismissActivityDialog();
        activityDialog = new ActivityDialog(getContext(), ActivityDialog.Style.COUPON_BAG_EXTRA_EXPIRED, ScaledHelper.getMinScale());
        activityDialog.showCoupons(items);
        showActivityDialog(title);
    }

    /**
     * Replaces any showing activity dialog with the claim details. It then broadcasts boxItemOpen
     * through the host activity, so a host must be attached.
     */
    private void showDetailDialog(int title, List<AccountInfo> gifts, List<TableInfo> records) {
        dismissActivityDialog();
        activityDialog = new ActivityDialog(getContext(), ActivityDialog.Style.DETAIL, ScaledHelper.getMinScale());
        activityDialog.showRecords(getFragmentManager(), gifts, records);
        showActivityDialog(title);
        Intent intent = new Intent(AppConfig.BroadcastActions.boxItemOpen);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Expects activityDialog to be already built; both callers assign it just before calling.
     */
    private void showActivityDialog(int title) {
        activityDialog.setTitle(title);
        activityDialog.setActionListener(activityDialogListener);
        activityDialog.show();
    }

    /**
     * The reference is cleared only when the dialog is showing, the same rule as
     * dismissNoviceDialog.
     */
    private void dismissActivityDialog() {
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
            activityDialog = null;
        }
    }

    /**
     * dialogType is recorded even when an existing dialog causes the early return, and
     * commonDialogListener acts on that latest value.
     */
    public void showTypedDialog(String title, String message, DialogType type) {
        dialogType = type;
        if (isCommonDialogShowing()) {
            return;
        }
        CommonDialog dialog = null;
        // Single-button types show only the title, while OK and cancel types also set the message,
        // which callers of the single-button types pass as null.
        switch (type) {
            case NORMAL:
            case OPEN_BAG_TIMEOUT:
            case TREASURE_BOX:
                dialog = createCommonDialog(getContext(), CommonDialog.Style.SINGLE);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.base_button_green_solid_selector, R.drawable.text_enter);
                break;
            case COUPON:
            case OPEN_BAG_HINT:
            case BANK_MESSAGE:
                dialog = createCommonDialog(getContext(), CommonDialog.Style.SINGLE);
                dialog.setMessage(message);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(R.drawable.base_button_black_solid_selector, R.drawable.text_cancel);
                dialog.setConfirmButtonStyle(R.drawable.base_button_green_solid_selector, R.drawable.text_enter);
                break;
        }
        // The title is set as HTML.
        dialog.setTitleHtml(title);
        dialog.setButtonListener(commonDialogListener);
        dialog.show();
    }

    public void dismissCommonDialog() {
        if (commonDialog != null) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    /**
     * Dismisses and drops any previous dialog before building a new one, so at most one
     * CommonDialog is held at a time.
     */
    protected CommonDialog createCommonDialog(Context context, CommonDialog.Style style) {
        dismissCommonDialog();
        commonDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return commonDialog;
    }

    /**
     * Tracks the held reference, not on-screen state, so a dialog closed without
     * dismissCommonDialog still counts until it is cleared.
     */
    public boolean isCommonDialogShowing() {
        return commonDialog != null;
    }

    /**
     * Stored as the row view's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView tagView = null;
        private TextView detailText = null;
        private TextView nameText = null;
        private TextView descriptionText = null;

        private ImageView iconImage = null;
        private ImageView badgeImage = null;
        private ImageView checkImage = null;

        public ViewHolder(TextView tagView, TextView detailText, TextView nameText, TextView descriptionText, ImageView iconImage, ImageView badgeImage, ImageView checkImage) {
            this.tagView = tagView;
            this.detailText = detailText;
            this.nameText = nameText;
            this.descriptionText = descriptionText;
            this.iconImage = iconImage;
            this.badgeImage = badgeImage;
            this.checkImage = checkImage;
        }
    }

    /**
     * Reads the fragment's `items` list through the reference given at construction, so
     * notifyDataSetChanged is enough to show edits.
     */
    private class BoxItemAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<CardListApi.CardItem> items = null;

        public BoxItemAdapter(Context context, List<CardListApi.CardItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Inflates and scales a row only when none is recycled, then binds name, HTML description,
         * icon and the detail text chosen by type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CardListApi.CardItem item = items.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_bag_item, viewGroup, false);

                TextView titleText = convertView.findViewById(R.id.name);
                TextView detailText = convertView.findViewById(R.id.detail);
                TextView describeText = convertView.findViewById(R.id.describe);
                TextView tagText = convertView.findViewById(R.id.tag);
                ImageView iconImage = convertView.findViewById(R.id.icon);
                ImageView badgeImage = convertView.findViewById(R.id.more_arrow_right);
                ImageView checkImage = convertView.findViewById(R.id.check_icon);
                viewHolder = new ViewHolder(tagText, detailText, titleText, describeText, iconImage, badgeImage, checkImage);
                convertView.setTag(viewHolder);

                // Scaling is applied once when a row is inflated, and recycled rows keep it.
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.iconImage.setTag(item.imageUrl);
            ImageLoader.loadImageWithTag(item.imageUrl, viewHolder.iconImage,
                    AppConfig.ListDimens.dimen1, AppConfig.ListDimens.dimen2, AppConfig.ListDimens.dimen3,
                    0, item.imageUrl);

            // 禮物名稱
            viewHolder.nameText.setText(item.cardName);
            // 詳細描述
            viewHolder.descriptionText.setText(Html.fromHtml(item.description));
            // 選取狀態
            viewHolder.checkImage.setVisibility(View.INVISIBLE);
            // 替圖說明
            viewHolder.tagView.setVisibility(View.INVISIBLE);
            // 道具狀態
            switch (item.type) {
                // Type 2 shows "draw now" when openLevel is at or below the player level,
                // otherwise the unlock-level message filled with openLevel. Type 3 shows the
                // expired text when isDeadLine is 0, otherwise its expireDate. Type 4 shows
                // expireDate.
                case 2:
                    if (item.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level)) {
                        viewHolder.detailText.setText(R.string.immediate_draw);
                    } else {
                        viewHolder.detailText.setText(getString(R.string.please_get_to_the_level_to_unlock, item.openLevel));
                    }
                    viewHolder.badgeImage.setVisibility(View.VISIBLE);
                    break;
                case 3:// 新手幣
                    if (item.isDeadLine == 0) {
                        viewHolder.detailText.setText(R.string.expired);
                    } else {
                        viewHolder.detailText.setText(item.expireDate);
                    }
                    viewHolder.badgeImage.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    viewHolder.detailText.setText(item.expireDate);
                    break;
                case 1:
                    break;
            }

            return convertView;
        }

        /**
         * Rows of type 1 cannot be clicked, and positions past the end fall back to BaseAdapter's
         * answer.
         */
        @Override
        public boolean isEnabled(int position) {
            if (items.size() <= position) {
                return super.isEnabled(position);
            }
            int type = items.get(position).type;
            boolean enable = type != 1;
            return enable;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The id is the position, because the rows have no stable ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Receives boxItemUpdate broadcasts from the registration in onSafeCreate.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The host must be a NewMainActivity for this cast to succeed.
            BaseActivity baseActivity = (NewMainActivity) getActivity();
            if (baseActivity == null) {
                AppLogger.warn("ChatLobbyFragment receive broadcast when NewMainActivity has been destroyed.");
                return;
            }

            // When networkState is non-zero it only dismisses progress and makes no request.
            if (ModelHelper.getInt(GlobalModel.CacheKeys.networkState) != 0) {
                baseActivity.dismissProgress();
                return;
            }

            String action = intent.getAction();
            if (action.equals(AppConfig.BroadcastActions.boxItemUpdate)) {
                // 當收到抽取廣播時 計算與暫存時間差異
                // 當不同天時 重新呼叫一次彈出框
                String TIME_STAMP = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
                // Both values are formatted as yyyy/MM/dd in the default time zone, so only a
                // change of calendar day sends ExpiredItemRequest. An empty server stamp leaves
                // strData empty, which never equals a formatted date, so the request is sent.
                Format formatter = new SimpleDateFormat("yyyy/MM/dd");
                String strData = "";
                if (TIME_STAMP != null && TIME_STAMP.length() > 0) {
                    strData = formatter.format(Long.parseLong(TIME_STAMP));
                }
                String expiredTime = formatter.format(ModelHelper.getLong(GlobalModel.ProfileKeys.expiredTime));
                if (!strData.equals(expiredTime)) {
                    new ExpiredItemRequest(expiredItemsListener).send();
                }
            }
        }
    };

}

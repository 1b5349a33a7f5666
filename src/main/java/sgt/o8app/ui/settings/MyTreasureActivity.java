/*
 * Shows the member's stored gifts, treasure boxes and coupons together with paged gift-market
 * offers in one list, and lets the member claim one item or all of them. Loading is a chain of
 * callbacks: the item rules are fetched if they are not already loaded, then MemberVTList2Request
 * fills treasureItems with cards enriched by those rules, and then GetGiftMarketListRequest
 * appends market offers one page at a time before refreshList redraws. Claims go through
 * GetGiftsRequest or GetAllGiftsRequest, and their results appear in an ActivityDialog whose
 * closing reloads the whole chain. The dialogType field holds the kind of the last CommonDialog
 * requested, so the shared button listener knows what each button should do.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;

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
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GiftItemRuleManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ConfirmDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.game.GameActivity;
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

public class MyTreasureActivity extends BaseActivity {

    /**
     * Selects how showCommonDialog builds its dialog and what commonDialogListener does when a
     * button is pressed.
     */
    public enum DialogType {
        TREASURE_BOX, //礼包dialog
        COUPON, //优惠券dialog
        NORMAL, //普通dialog
        OPEN_BAG_TIMEOUT,
        OPEN_BAG_HINT
    }

    /**
     * Created in onInitialize.
     */
    private Handler handler;
    private XListView listView = null;
    private TextView emptyView = null;
    private RelativeLayout headerLayout = null;
    private RelativeLayout footerLayout = null;
    /**
     * Backing list shared by reference with TreasureAdapter, so changes made here appear in the
     * list after refreshList calls notifyDataSetChanged. Only items whose type is not 1 are added
     * to it: 2, 3 and other types from the member list, and 4 from the gift market.
     */
    private List<CardListApi.CardItem> treasureItems = new ArrayList<>();
    private TreasureAdapter adapter = null;

    private ConfirmDialog couponDialog = null;
    /**
     * URL shown by the coupon dialog's web page action; showCouponDialog sets it and
     * couponListener.onCancel reads it.
     */
    private String webUrl = null;

    private ActivityDialog activityDialog = null;

    private DialogType dialogType = DialogType.NORMAL;

    /**
     * Set to true only when a single item is claimed from the list; the success handlers write
     * their detailed claim log only while it is set, and then clear it.
     */
    private boolean awaitingGift = false;
    private Boolean loading = false;
    /**
     * Next gift-market page to request; starts at 1 and is reset to 1 on each member-list reload.
     */
    private int pageIndex = 1;
    /**
     * Running count of gift-market offers received since the last reset, compared with
     * totalRecords to decide whether another page exists.
     */
    private int loadedCount = 0;

    @Override
    protected void onInitialize() {
        // The progress indicator stays up until a list callback calls dismissProgress at the end
        // of the load chain.
        showProgress(getString(2131756005));
        ModelHelper.setInt(GlobalModel.ProfileKeys.treasureBoxCount, 1);
        // Both dates are formatted to calendar-day precision with the default time zone, so the
        // expired-items request runs at most once per server day. If no server timestamp is
        // stored, stringServerDate is empty and never equals the formatted date, so the request is
        // sent.
        Format jsonFormat = new SimpleDateFormat("yyyy/MM/dd");
        String serverTimeStamp = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
        String stringServerDate = null;
        if(serverTimeStamp != null && serverTimeStamp.length() > 0){
            Date serverDate = new Date(Long.parseLong(serverTimeStamp));
            stringServerDate = jsonFormat.format(serverDate);
        }else{
            stringServerDate = "";
        }

        // expiredTime is written by expiredItemsCallback.onSuccess with the server timestamp of
        // the last check.
        String stringExpiredDate = jsonFormat.format(new Date(ModelHelper.getLong(GlobalModel.ProfileKeys.expiredTime)));

        // Only a differing day triggers the check. Two timestamps a few hours apart on the same
        // calendar day format to equal strings and skip it.
        if(stringServerDate.equals(stringExpiredDate) == false){
            ExpiredItemRequest expiredItemRequest = new ExpiredItemRequest(expiredItemsCallback);
            expiredItemRequest.send();
        }

        // Runs after the optional request is sent; the request's callback uses views from
        // initViews, so a reply that arrived before this point would find them unset.
        handler = new Handler();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResumed() {
        // Card names, descriptions and images come from the item rules, so the rules must be
        // loaded before the member list is parsed. Without them, itemRuleCallback loads them first
        // and then sends the same MemberVTList2Request.
        if (GiftItemRuleManager.isRulesLoaded()) {
            new MemberVTList2Request(treasureCallback).send();
            loading = false;
        }
        else {
            GetItemListRequest itemListRequest = new GetItemListRequest(itemRuleCallback);
            itemListRequest.send();
        }
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return 2131492944;
    }

    private void initViews() {
        listView = (XListView)findViewById(R.id.treasure_list);
        emptyView = (TextView)findViewById(R.id.txt_no_data);

        headerLayout = (RelativeLayout) findViewById(R.id.header_relativelayout);
        footerLayout = (RelativeLayout) findViewById(R.id.footer_relativelayout);
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);

        listView.setOnItemClickListener(itemClickListener);
        // Pull-to-load stays off until giftMarketCallback finds that more pages remain, and
        // pull-to-refresh is never turned on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listViewListener);
    }

    private void initTitleBar() {
        setTitle(2131755807);
        setBackListener(clickListener);
        setRightText(2131755801);
        setRightListener(clickListener);
    }

    /**
     * The field is cleared only when the dialog was still showing; a dialog that is already closed
     * keeps its reference until it is replaced.
     */
    private void dismissCouponDialog() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
            couponDialog = null;
        }
    }

    private void dismissActivityDialog() {
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
            activityDialog = null;
        }
    }

    /**
     * The confirm button is shown only for a non-empty URL, for example a rule whose externalUrl
     * is null or "" gets a dialog without it.
     */
    private void showCouponDialog(String imageUrl, String description, String webUrl) {
        this.webUrl = webUrl;
        dismissCouponDialog();
        boolean showConfirmButton = (this.webUrl != null) && (this.webUrl.length() != 0);
        couponDialog = new ConfirmDialog(this, ScaledHelper.getMinScale(), imageUrl, description, showConfirmButton);
        couponDialog.setListener(couponListener);
        couponDialog.show();
    }

    /**
     * The type is recorded before the early returns, so a request that is dropped still changes
     * what commonDialogListener does on the next button press.
     */
    private void showCommonDialog(String message, String sub, DialogType type) {
        this.dialogType = type;
        if (isFinishing()) {
            // should not show dialog in this state.
            return;
        }
        // Only one common dialog is shown at a time; a second request while one is open is
        // ignored.
        if (hasDialog()) {
            return;
        }
        CommonDialog dialog = null;
        // All five DialogType values have a case, so dialog is assigned before the calls after the
        // switch. COUPON and OPEN_BAG_HINT use OK and cancel buttons with a sub-message; the
        // others use a single button.
        switch (this.dialogType) {
            case TREASURE_BOX:
            case NORMAL:
            case OPEN_BAG_TIMEOUT:
                dialog = this.createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(2131231070, 2131231057);
                break;
            case COUPON:
                dialog = this.createCommonDialog(this, CommonDialog.Style.NORMAL);
                dialog.setMessage(sub);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setMessageGravity(Gravity.LEFT);
                dialog.setCancelButtonStyle(2131231065, 2131231055);
                dialog.setConfirmButtonStyle(2131231082, 2131231057);
                break;
            case OPEN_BAG_HINT:
                dialog = this.createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setMessage(sub);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(2131231065, 2131231055);
                dialog.setConfirmButtonStyle(2131231070, 2131231057);
                break;
            default:
                break;
        }
        dialog.setTitleHtml(message);
        dialog.setButtonListener(this.commonDialogListener);
        dialog.show();
    }

    /**
     * Each dialog helper closes any open ActivityDialog first, so only the newest one is
     * referenced by activityDialog.
     */
    private void showExpiredItemsDialog(int titleResId, List<ShopItemParser.ShopItem> itemList) {
        dismissActivityDialog();
        activityDialog = new ActivityDialog(this, ActivityDialog.Style.COUPON_BAG_EXTRA_EXPIRED, ScaledHelper.getMinScale());
        activityDialog.showCoupons(itemList);
        showActivityDialog(titleResId);
    }

    /**
     * Shows what a claim returned: the gifts as AccountInfo entries and the records as TableInfo
     * entries.
     */
    private void showDetailDialog(int titleResId, List<AccountInfo> accountInfoList, List<TableInfo> tableInfoList) {
        dismissActivityDialog();
        activityDialog = new ActivityDialog(this, ActivityDialog.Style.DETAIL, ScaledHelper.getMinScale());
        activityDialog.showRecords(getSupportFragmentManager(), accountInfoList, tableInfoList);
        showActivityDialog(titleResId);
    }

    /**
     * Callers must assign activityDialog before calling this.
     */
    private void showActivityDialog(int titleResId) {
        activityDialog.setTitle(titleResId);
        activityDialog.setActionListener(activityDialogListener);
        activityDialog.show();
    }

    /**
     * The adapter is created on the first call and then reused; because it holds treasureItems
     * itself, later calls only need to notify it. An empty list hides the list view and shows
     * emptyView instead.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new TreasureAdapter(this, treasureItems);
            listView.setAdapter(adapter);
        }

        if (treasureItems.size() > 0) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each CardItem to a row; the status text depends on the card type, and badges are shown
     * for types 2 and 3.
     */
    private class TreasureAdapter extends BaseAdapter {
        private List<CardListApi.CardItem> items;
        private LayoutInflater inflater;

        public TreasureAdapter(Context context, List<CardListApi.CardItem> items) {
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

        /**
         * Uses the row position as the item id.
         */
        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            CardListApi.CardItem item = this.items.get(pos);
            ViewHolder holder = null;
            View v = convertView;
            // A new row is inflated, its views are cached in a ViewHolder tag and the row is
            // scaled once; recycled rows reuse the holder and are not scaled again.
            if (v == null) {
                v = this.inflater.inflate(2131493194, parent, false);
                holder = new ViewHolder((TextView)v.findViewById(R.id.treasureitem_txtCount),
                        (TextView)v.findViewById(R.id.treasureitem_txtType),
                        (TextView)v.findViewById(R.id.treasureitem_txtname),
                        (TextView)v.findViewById(R.id.treasureitem_txtInfo),
                        (ImageView)v.findViewById(R.id.treasureitem_imageView),
                        (ImageView)v.findViewById(R.id.treasureitem_imgUsed),
                        (ImageView)v.findViewById(R.id.treasureitem_imgNew));
                v.setTag(holder);

                ViewScaler.scaleView(v, ScaledHelper.getMinScale());
            }
            else {
                holder = (ViewHolder) v.getTag();
            }

            // The image URL is set as the view tag, and the same URL is passed to the loader as
            // its tag.
            holder.imageView.setTag(item.imageUrl);
            ImageLoader.loadImageWithTag(item.imageUrl, holder.imageView, AppConfig.ListDimens.dimen1, AppConfig.ListDimens.dimen2, AppConfig.ListDimens.dimen3, 0, item.imageUrl);
            holder.nameText.setText(item.cardName);
            holder.descriptionText.setText(Html.fromHtml(item.description));
            // The overlay and count views are hidden on every bind, whatever the type.
            holder.overlayView.setVisibility(View.INVISIBLE);
            holder.countText.setVisibility(View.INVISIBLE);

            switch(item.type) {
                // Market offers show the end date that giftMarketCallback formatted as yyyy/MM/dd;
                // if parsing failed, expireDate was never set.
                case 4: // gift market item
                    holder.statusText.setText(item.expireDate);
                    break;

                case 3: // coupon
                    // An isDeadLine value of 0 shows a fixed string resource instead of the expiry
                    // date.
                    if(item.isDeadLine == 0) {
                        holder.statusText.setText(2131755794);
                    } else {
                        holder.statusText.setText(item.expireDate);
                    }
                    holder.badgeView.setVisibility(View.VISIBLE);
                    break;

                case 2: // treasure box
                    // Unlocked boxes, where openLevel is at or below the member's level, get one
                    // string. Locked boxes get a string formatted with the required level, for
                    // example openLevel 10 when the member is at level 8.
                    if (item.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level)) {
                        holder.statusText.setText(2131755775);
                    }
                    else {
                        holder.statusText.setText(getString(2131755800,item.openLevel));
                    }
                    holder.badgeView.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            return v;
        }

        /**
         * Rows of type 1 are not clickable. Positions past the end of the list, such as footer
         * rows, fall back to BaseAdapter's default.
         */
        @Override
        public boolean isEnabled(int position) {
            if (items.size() <= position) {
                return super.isEnabled(position);
            }
            return items.get(position).type != 1;
        }

        private class ViewHolder {
            private TextView countText;
            private TextView statusText;
            private TextView nameText;
            private TextView descriptionText;
            private ImageView imageView;
            private ImageView badgeView;
            private ImageView overlayView;

            /**
             * The constructor stores its overlayView argument in badgeView and its badgeView
             * argument in overlayView. With getView's call, badgeView holds treasureitem_imgUsed
             * and overlayView holds treasureitem_imgNew.
             */
            public ViewHolder(TextView countText,
                              TextView statusText,
                              TextView nameText,
                              TextView descriptionText,
                              ImageView imageView,
                              ImageView overlayView,
                              ImageView badgeView) {
                this.countText = countText;
                this.statusText = statusText;
                this.nameText = nameText;
                this.descriptionText = descriptionText;
                this.imageView = imageView;
                this.badgeView = overlayView;
                this.overlayView = badgeView;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.title_bar_right:
                    // Rapid repeat taps are ignored so that the open-all confirmation is not
                    // requested twice.
                    if(CommonUtils.isRapidClick()) {
                        return;
                    }
                    // Confirming this OPEN_BAG_HINT dialog starts the bulk claim in
                    // commonDialogListener.
                    showCommonDialog(getString(2131756407), null, DialogType.OPEN_BAG_HINT);
                    break;

                case R.id.title_bar_back:
                    finish();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(CommonUtils.isRapidClick()) {
                return;
            }

            // The header row count is subtracted because XListView counts its header rows in the
            // position. With one header, tapping position 1 selects treasureItems index 0.
            final CardListApi.CardItem item = treasureItems.get(position - listView.getHeaderViewsCount());
            if (item.type == 2) { // treasure box
                if (item.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level)) {
                    // Claims are sent only while getGameActivity returns null; otherwise a notice
                    // dialog is shown.
                    if (GameActivity.getGameActivity() == null) {
                        // Item clicks stay disabled until getGiftCallback answers, so the same
                        // item cannot be claimed twice while the request is pending. Both callback
                        // paths reattach the listener.
                        listView.setOnItemClickListener(null);
                        String message = getString(2131756006);
                        showProgress(message);

                        // The claim is identified by actId and slotIndex. For type 2 cards,
                        // slotIndex was filled from the rule's typeGroupId in treasureCallback.
                        List<ValueItem> items = new ArrayList<>();
                        ValueItem valueItem = new ValueItem();
                        valueItem.actId = item.actId;
                        valueItem.slotIndex = item.slotIndex;
                        items.add(valueItem);

                        // Log: Get treasure
                        AppLogger.debugAndSend("Get treasure", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + item.cardName + " ,ItemActID: " + item.actId);
                        awaitingGift = true;

                        GetGiftsRequest sendItemRequest = new GetGiftsRequest(getGiftCallback);
                        sendItemRequest.setParameter(items);

                        sendItemRequest.send();
                    } // endif
                    else {
                        showCommonDialog(getString(2131756405), null, DialogType.TREASURE_BOX);
                    } // end else
                } // endif
                else {
                    // A locked box shows its rule's info image, description and external link in
                    // the coupon dialog.
                    ItemParser.Item it = GiftItemRuleManager.getRuleById(item.itemId);
                    showCouponDialog(it.infoImageUrl, it.infoDescription, it.externalUrl);
                }
            }
            else if (item.type == 3) { // coupon
                showCommonDialog(getString(2131756412), getString(2131756411), DialogType.COUPON);
            }
            else if (item.type == 4) { // gift market item
                // Market offers need both the member level (openLevel) and the VIP level
                // (sortOrder) to qualify. For example, memberLevel 5 with vipLevel 2 requires
                // level 5 or higher and VIP 2 or higher, and otherwise the else branch shows a
                // notice.
                if (item.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level) &&
                    item.sortOrder <= ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
                    if (GameActivity.getGameActivity() == null) {
                        listView.setOnItemClickListener(null);
                        String message = getString(2131756006);
                        showProgress(message);

                        List<ValueItem> items = new ArrayList<>();
                        ValueItem valueItem = new ValueItem();
                        valueItem.actId = item.actId;
                        valueItem.slotIndex = item.slotIndex;
                        items.add(valueItem);

                        // Log: Get treasure
                        AppLogger.debugAndSend("Get treasure", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + item.cardName + " ,ItemActID: " + item.actId);
                        awaitingGift = true;

                        GetGiftsRequest sendItemRequest = new GetGiftsRequest(getGiftCallback);
                        sendItemRequest.setParameter(items);

                        sendItemRequest.send();
                    } // endif
                    else {
                        // The notice is formatted with the offer's name.
                        showCommonDialog(getString(2131756408, item.cardName), null, DialogType.TREASURE_BOX);
                    } // end else
                } else {
                    showCommonDialog(getString(2131756406),null, DialogType.TREASURE_BOX);
                }
            }
        }
    };

    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
        }

        // Requests the next page using the current pageIndex, which giftMarketCallback advances
        // after each successful page. New offers are appended to treasureItems.
        @Override
        public void onLoadMore() {
            String message = getString(2131756005);
            showProgress(message);
            GetGiftMarketListRequest itemListRequest = new GetGiftMarketListRequest(giftMarketCallback);
            itemListRequest.setParameter(pageIndex, 100);
            itemListRequest.send();
        }
    };

    private ConfirmDialog.ConfirmListener couponListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onCancel() {
            dismissCouponDialog();

            Intent intent = new Intent(MyTreasureActivity.this, WebViewActivity.class);
            intent.putExtra("title",getString(2131755809));
            intent.putExtra("url",webUrl);
            MyTreasureActivity.this.startActivity(intent);
        }

        @Override
        public void onConfirm() {
            dismissCouponDialog();
        }
    };

    private CommonDialog.NoOpButtonListener commonDialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onConfirmClick() {
            // The action depends on the dialogType recorded by the last showCommonDialog call.
            // COUPON opens a fixed explanation page in an external browser, and OPEN_BAG_HINT
            // starts the bulk claim of all items.
            if (dialogType == DialogType.COUPON) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://static.games.example/mobile/Explanation/NoviceEgg.html"));
                startActivity(intent);
            }
            else if(dialogType == DialogType.OPEN_BAG_HINT) {
                String message = getString(2131756006);
                showProgress(message);
                // The open-all button stays hidden during the bulk request; openBagCallback.onSuccess
                // shows it again.
                setRightVisible(false);

                GetAllGiftsRequest allGiftsRequest = new GetAllGiftsRequest(openBagCallback);
                allGiftsRequest.send();
            }
            // Every confirm press closes the dialog, whatever the type.
            dismissDialog();
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
            // After a bulk claim fails, dismissing the timeout dialog reloads the list, because
            // the server may have handed out some of the items.
            if(dialogType == DialogType.OPEN_BAG_TIMEOUT) {
                new MemberVTList2Request(treasureCallback).send();
            }
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
        }
    };

    private ActivityDialog.ActionListener activityDialogListener = new ActivityDialog.ActionListener() {
        @Override
        public void onCancel() {
            // Closing the results dialog reloads the member list and then the gift market, so
            // claimed items disappear from the list.
            activityDialog.dismiss();
            activityDialog = null;
            String message = getString(2131756005);
            showProgress(message);

            MemberVTList2Request treasureRequest = new MemberVTList2Request(treasureCallback);
            treasureRequest.send();
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onTabSelected(int position) {

        }

        @Override
        public void onAction() {

        }
    };

    private ExpiredItemRequest.ExpiredItemListener expiredItemsCallback = new ExpiredItemRequest.ExpiredItemListener() {

        @Override
        public void onError(String error) {
            AppLogger.error("receive get expired item response Error:\n" + error);
            AppLogger.debugAndSend("receive get expired Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
        }

        // The dialog appears only for result code 1 with a non-empty list. The stored check date
        // is updated even when nothing expired or the code is not 1, so the next onInitialize on
        // the same server day skips the request.
        @Override
        public void onSuccess(int resultCode, String errorMessage, List<ShopItemParser.ShopItem> itemData) {
            if (resultCode == 1 && itemData != null && itemData.size() > 0) {
                showExpiredItemsDialog(2131755093, itemData);
                // Log: Response
                AppLogger.debugAndSend("receive get expired onResponse:\n","MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "resultCode:" + resultCode + "resultMessage:" + errorMessage + "ExpirationInfo:" + itemData.toString());
            }

            //For update expired coupon
            String serverDate = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
            // An absent or empty timestamp leaves expiredTime unchanged, so onInitialize will
            // repeat the check.
            if (serverDate != null && serverDate.length() > 0) {
                long baseInMilli = Long.parseLong(serverDate);
                ModelHelper.setLong(GlobalModel.ProfileKeys.expiredTime, baseInMilli);
            }
            // Log: Response
            AppLogger.debugAndSend("receive get expired onResponse:\n","MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "resultCode:" + resultCode + "resultMessage:" + errorMessage);



        }
    };

    private GetItemListRequest.GetItemListListener itemRuleCallback = new GetItemListRequest.GetItemListListener() {
        @Override
        public void onError(String error) {
            //Log: receive response state
            AppLogger.error("receive get ItemList rule response Error:\n" + error);
            AppLogger.debugAndSend("receive get ItemList rule Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);

            // Without rules the member list is never requested, so the screen falls back to the
            // empty view.
            dismissProgress();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<ItemParser.Item> itemData) {
            // The rules are stored before the member list is requested, because treasureCallback
            // looks up each card's rule.
            GiftItemRuleManager.create(itemData);
            new MemberVTList2Request(treasureCallback).send();
            loading = false;
            // Log: Response
            AppLogger.debugAndSend("receive get ItemList rule onResponse:\n","MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "ItemData:" + itemData.toString());
        }
    };

    private MemberVTList2Request.MemberVTList2Listener treasureCallback = new MemberVTList2Request.MemberVTList2Listener() {
        @Override
        public void onError(String error) {
            //Log: receive response state
            AppLogger.error("receive get treasure data response Error:\n" + error);
            AppLogger.debugAndSend("receive get treasure data error", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);

            dismissProgress();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(CardListApi.CardListResult cardListResult) {
            //Log: receive response state
            AppLogger.debugAndSend("receive get treasure data", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            // Only result code 1 rebuilds the list; any other code keeps treasureItems as it was,
            // logs the failure and still goes on to fetch the gift market.
            if (cardListResult.resultCode == 1) {
                // Market offers from earlier pages are cleared here too, so together with the
                // paging reset below the whole list is rebuilt.
                treasureItems.clear();
                List<CardListApi.CardItem> cardsToRemove = new ArrayList<>();
                for (CardListApi.CardItem item : cardListResult.cards) {
                    // Type 1 cards are skipped entirely and never reach the adapter.
                    if (item.type != 1) {
                        ItemParser.Item it = GiftItemRuleManager.getRuleById(item.itemId);
                        // Cards whose itemId has no loaded rule are logged and dropped, so every
                        // listed card has a name and description taken from its rule.
                        if (it != null) {
                            item.cardName = it.itemName;
                            item.description = it.description;
                            item.slotIndex = it.typeGroupId;

                            if(item.type == 2) { // treasure box

                                // Box titles and descriptions may be format templates filled with
                                // the open level. For example, an extraTitle of "Lv.%s box" with
                                // openLevel 10 gives "Lv.10 box".
                                if (it.extraTitle != null && it.extraTitle.length() > 0) {
                                    item.cardName = String.format (it.extraTitle, String.valueOf(item.openLevel));
                                }
                                if (it.extraDescription != null && it.extraDescription.length() > 0) {
                                    item.description = String.format (it.extraDescription, String.valueOf(item.openLevel));
                                }
                                // The image file name encodes whether the box is open to the
                                // member: with itemId 57, openLevel 10 and member level 12 it is
                                // imageBaseUrl + "57_1.png", and at member level 8 it would end in
                                // "57_0.png".
                                if (item.openLevel <= ModelHelper.getInt(GlobalModel.ProfileKeys.level)) {
                                    item.imageUrl = EventUrls.imageBaseUrl + item.itemId + "_1.png";
                                }
                                else {
                                    item.imageUrl = EventUrls.imageBaseUrl + item.itemId + "_0.png";
                                }
                            }

                            // Log: Response state
                            AppLogger.debugAndSend("receive get treasure data success",
                                    String.format("MemberID: %s, ItemType: %s, ItemID: %s, ItemName: %s, ActID: %s, OpenLevel: %s",
                                            ModelHelper.getInt(GlobalModel.ProfileKeys.memberId),
                                            item.type,
                                            item.itemId,
                                            item.cardName,
                                            item.actId,
                                            item.openLevel));

                            treasureItems.add(item);
                        } // endif
                        else {
                            AppLogger.debugAndSend("receive get treasure data error",
                                    String.format("MemberID: %s, ItemID not found (%s [ItemName: %s- ItemType: %s])",
                                            ModelHelper.getInt(GlobalModel.ProfileKeys.memberId),
                                            item.itemId,
                                            item.cardName,
                                            item.type));
                            // removed after the loop, the list must not change while it is iterated
                            cardsToRemove.add(item);
                        } // end else
                    }
                }
                // Removing the dropped cards from cardListResult.cards does not affect
                // treasureItems, which only ever received the cards that matched a rule.
                cardListResult.cards.removeAll(cardsToRemove);
            }
            else {
                //Log: receive response state
                AppLogger.debugAndSend("receive get treasure data response Error :","MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + cardListResult.resultCode + " ResultCode: " + cardListResult.resultCode +" ResultMessage: " + cardListResult.resultMsg);
            }

            // Paging restarts with each member-list load; pages hold up to 100 offers.
            pageIndex = 1;
            loadedCount = 0;
            GetGiftMarketListRequest itemListRequest = new GetGiftMarketListRequest(giftMarketCallback);
            itemListRequest.setParameter(pageIndex, 100);
            itemListRequest.send();
        }
    };

    private GetGiftMarketListRequest.GetGiftMarketListListener giftMarketCallback = new GetGiftMarketListRequest.GetGiftMarketListListener() {
        @Override
        public void onError(String message) {
            AppLogger.error("receive get gift market list response Error:\n" + message);
            AppLogger.debugAndSend("receive get gift market list Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + message);

            // On failure the member cards already gathered are still shown.
            dismissProgress();
            refreshList();
        }

        @Override
        public void onSuccess(ActListApi.ActListResult actListResult) {
            // Offers are appended only for result code 1; for any other code the list is redrawn
            // with what it already holds.
            if (actListResult.resultCode == 1) {
                // The open-all button is shown only when this page returned items.
                setRightVisible(actListResult.items.size() > 0);
                for (ActListApi.ActItem actItem : actListResult.items) {
                    CardListApi.CardItem card = new CardListApi.CardItem();
                    card.actId = actItem.act.actId;
                    card.count = 1;
                    card.description = "";
                    card.imageUrl = actItem.imageUrl;
                    // For market offers, openLevel holds the member level and sortOrder holds the
                    // VIP level that itemClickListener checks.
                    card.openLevel = actItem.memberLevel;
                    card.sortOrder = actItem.vipLevel;
                    card.cardName = actItem.actName;
                    card.type = 4; // gift market item
                    card.slotIndex = actItem.act.slotIndex;

                    // The end date is parsed with a 12-hour hour pattern and reformatted to
                    // yyyy/MM/dd. A string that cannot be parsed leaves expireDate unset, and the
                    // card is still added.
                    SimpleDateFormat actDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                    Date actEndDate = null;
                    try {
                        actEndDate = actDateFormat.parse(actItem.endDate);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        card.expireDate = dateFormat.format(actEndDate);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                    treasureItems.add(card);

                    // Log: Response
                    AppLogger.debugAndSend("receive get gift market list onResponse:\n","MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "ResponseData:" + treasureItems.toString());
                }

                // Further pages remain while the running total is below totalRecords. For example,
                // with 150 records, page 1 brings 100 and leaves pull-to-load on, and page 2
                // brings 50, reaching 150 and switching it off.
                loadedCount += actListResult.items.size();
                if (actListResult.totalRecords == loadedCount) {
                    listView.setPullLoadEnable(false);
                }
                else {
                    listView.setPullLoadEnable(true);
                }
                // pageIndex advances only after a successful page, so a failed page is requested
                // again on the next pull.
                pageIndex++;
            }
            dismissProgress();
            refreshList();
        }
    };

    private GetGiftsRequest.GetGiftsListener getGiftCallback = new GetGiftsRequest.GetGiftsListener() {
        @Override
        public void onFailure(String error) {
            // Restores the listener that itemClickListener removed before sending the claim.
            listView.setOnItemClickListener(itemClickListener);
            AppLogger.error("receive get gifts response Error:\n" + error);
            AppLogger.debugAndSend("receive get gifts Error:\n", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
            dismissProgress();
            Toast.makeText(MyTreasureActivity.this, getString(2131755781), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(GiftInfoApi.GiftInfoResult giftInfoResult) {
            dismissProgress();
            // Result code 1 shows the claimed gifts and records in the detail dialog, whose
            // closing reloads the list. Other codes show a message and reload at once.
            if (giftInfoResult.resultCode == 1) {
                Toast.makeText(MyTreasureActivity.this, getString(2131755566), Toast.LENGTH_SHORT).show();
                showDetailDialog(2131755091, giftInfoResult.gifts, giftInfoResult.records);

                // Log: Get treasure response
                if (awaitingGift) {
                    awaitingGift = false;
                    for (AccountInfo gift : giftInfoResult.gifts) {
                        String message = "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + gift.itemName;
                        AppLogger.debugAndSend("Get treasure Response", message);
                    }

                    for (TableInfo gift : giftInfoResult.records) {
                        String message = "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemID: " + gift.itemId;
                        AppLogger.debugAndSend("Get treasure Response", message);

                        String itemName;
                        ItemParser.Item itemRule = GiftItemRuleManager.getRuleById(gift.itemId);
                        // The title template is applied to titleReplaceParam only when both are
                        // non-empty; otherwise the rule's plain itemName, or the item id when no
                        // rule is loaded, is logged.
                        if (gift.titleReplaceParam != null && gift.titleReplaceParam.length() > 0 && itemRule != null && itemRule.extraTitle != null && itemRule.extraTitle.length() > 0) {
                            itemName = String.format (itemRule.extraTitle, gift.titleReplaceParam);
                        }
                        else {
                            itemName = itemRule != null ? itemRule.itemName : String.valueOf(gift.itemId);
                        }
                        message = "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + itemName;
                        AppLogger.debugAndSend("Get treasure Response", message);
                    }
                }
            }
            else {
                String errorMessage = giftInfoResult.resultMsg;
                // Code 999 uses a local string in place of the server's message.
                if (giftInfoResult.resultCode == 999) {
                    errorMessage = getString(2131755782);
                }
                Toast.makeText(MyTreasureActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                new MemberVTList2Request(treasureCallback).send();
            }
            // Reached on both success branches, so item clicks work again after every answered
            // claim.
            listView.setOnItemClickListener(itemClickListener);
        }
    };

    private GetAllGiftsRequest.GetAllGiftsListener openBagCallback = new GetAllGiftsRequest.GetAllGiftsListener() {

        @Override
        public void onError(String error) {
            // Handles a failed bulk claim, started from the OPEN_BAG_HINT confirm.
            AppLogger.error("receive get all gifts response Error:\n" + error);

            dismissProgress();
            // The OPEN_BAG_TIMEOUT dialog reloads the list when its single button is pressed.
            showCommonDialog(getString(2131756409), null, DialogType.OPEN_BAG_TIMEOUT);
        }

        @Override
        public void onSuccess(GiftInfoApi.GiftInfoResult giftInfoResult) {
            dismissProgress();
            // The result handling matches getGiftCallback.onSuccess: result code 1 shows the
            // detail dialog, and other codes show a message, with 999 mapped to a local string,
            // and then reload the list.
            if (giftInfoResult.resultCode == 1) {
                Toast.makeText(MyTreasureActivity.this, getString(2131755566), Toast.LENGTH_SHORT).show();
                showDetailDialog(2131755091, giftInfoResult.gifts, giftInfoResult.records);

                // Log: Get treasure response
                if (awaitingGift) {
                    awaitingGift = false;
                    for (AccountInfo gift : giftInfoResult.gifts) {
                        String message = "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + gift.itemName;
                        AppLogger.debugAndSend("Get treasure Response", message);
                    }

                    for (TableInfo gift : giftInfoResult.records) {
                        String message = "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemID: " + gift.itemId;
                        AppLogger.debugAndSend("Get treasure Response", message);

                        String itemName;
                        ItemParser.Item itemRule = GiftItemRuleManager.getRuleById(gift.itemId);
                        // Same naming rule as in getGiftCallback: the template is used only when
                        // both the template and its parameter are non-empty, then the plain rule
                        // name, then the item id.
                        if (gift.titleReplaceParam != null && gift.titleReplaceParam.length() > 0 && itemRule != null && itemRule.extraTitle != null && itemRule.extraTitle.length() > 0) {
                            itemName = String.format (itemRule.extraTitle, gift.titleReplaceParam);
                        }
                        else {
                            itemName = itemRule != null ? itemRule.itemName : String.valueOf(gift.itemId);
                        }
                        message = "MemeberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemName: " + itemName;
                        AppLogger.debugAndSend("Get treasure Response", message);
                    }
                }
            }
            else {
                String errorMessage = giftInfoResult.resultMsg;
                if (giftInfoResult.resultCode == 999) {
                    errorMessage = getString(2131755782);
                }
                Toast.makeText(MyTreasureActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                new MemberVTList2Request(treasureCallback).send();
            }
            // The open-all button is restored here because it was hidden when the bulk request started.
            setRightVisible(true);
        }
    };
}

/*
 * Shows the signed-in member's gift records in a paged pull-to-load list, where each row can offer
 * an exchange-for-points action. Pages of 30 rows are requested through GiftCenterRecordRequest.
 * Three listeners handle the results: one appends newer pages, one prepends older pages, and one
 * patches row status in place. The shared fields nextPage and pageOffset keep a sliding window of
 * at most 50 pages in memory. A row's exchange button records the chosen row in the selected*
 * fields and opens a confirmation dialog. Confirming sends a change-point request, and on
 * resultCode 1 the page holding that row is fetched again.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.ActParamsParser;
import app.webapi.GiftRecordApi;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GiftCenterChangePointRequest;
import sgt.utils.website.request.GiftCenterRecordRequest;

public class GiftRecordActivity extends BaseActivity {

    /**
     * Selects how showDialog builds the dialog. The confirm handler also reads it, and only
     * CHANGE_POINT there sends a request.
     */
    private enum DialogType {
        HINT, ALERT, CHANGE_POINT
    }

    private GiftRecordAdapter adapter;

    private XListView recordList;
    private TextView emptyView;

    /**
     * Backing list shared by reference with the adapter. The listeners mutate it in place and then
     * call notifyDataSetChanged.
     */
    private List<GiftRecordApi.GiftRecordItem> records = new ArrayList<GiftRecordApi.GiftRecordItem>();

    /**
     * nextPage is the next page number to request, starting at 1. pageOffset counts full pages
     * dropped from the front, so the first held row belongs to page pageOffset + 1.
     */
    private int nextPage = 1, pageOffset = 0;

    private GiftRecordActivity.DialogType dialogType = GiftRecordActivity.DialogType.ALERT;

    /**
     * Row position of the last pressed exchange button, or -1 before any press. reloadRecordPage
     * turns it into a page number.
     */
    private int selectedPosition = -1;
    private long selectedGiftId = 0;
    private int selectedGiftType = 0;

    /**
     * One listener serves every dialog, so the buttons act on the current dialogType rather than
     * on the dialog that was built.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {

        @Override
        public void onConfirmClick() {
            dismissDialog();
            // Sends the exchange only after the user confirms a CHANGE_POINT dialog. The id and
            // type come from the row stored when its button was pressed.
            if (GiftRecordActivity.this.dialogType == GiftRecordActivity.DialogType.CHANGE_POINT) {
                GiftCenterChangePointRequest request = new GiftCenterChangePointRequest(GiftRecordActivity.this.exchangeListener);
                request.setParameter(selectedGiftId, selectedGiftType);
                request.send();
            }
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
        }
    };

    /**
     * Registered as the title bar back listener. It reacts only to the back view id.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_bar_back){
                // When opened with isFromOpPage set, it first brings the main screen forward on
                // its game tab (SINGLE_TOP plus REORDER_TO_FRONT). The screen then finishes in
                // both cases.
                if(getIntent().getBooleanExtra("isFromOpPage", false)){
                    Intent intent = new Intent(GiftRecordActivity.this, NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                    startActivity(intent);
                }
                finish();
            }
        }
    };

    private XListView.IXListViewListener listListener = new XListView.IXListViewListener() {
        @Override
        public void onLoadMore() { // load next page
            // Requests page nextPage. Its result is appended by recordResponseListener.
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(GiftRecordActivity.this.recordResponseListener);
            request.setParameter(nextPage, 30);
            request.send();
        }

        @Override
        public void onRefresh() { // load previous page
            // Requests page pageOffset, which is the page just before the first one held. Its
            // result is prepended by olderRecordsListener.
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(GiftRecordActivity.this.olderRecordsListener);
            request.setParameter(pageOffset, 30);
            request.send();
        }
    };

    /**
     * Handles the first load from onInitialize and every load-more. It appends a page and trims
     * the front of the window when needed.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener recordResponseListener = new GiftCenterRecordRequest.GiftCenterRecordListener() {
        @Override
        public void onFailure(String s) {
            AppLogger.error("receive get gift record response Error:\n" + s);
            dismissProgress();
            recordList.stopLoadMore();
            // display empty view
            if (records.isEmpty()) {
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(int rowCount, List<GiftRecordApi.GiftRecordItem> recordList) {
            // An empty result ends paging. On a non-empty result, nextPage advances before the
            // window check below uses it.
            if (rowCount > 0) {
                nextPage++;
                records.addAll(recordList);

                for (GiftRecordApi.GiftRecordItem item : recordList){
                    String msg = "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
                    msg += " GiftName: " + item.giftName + " ImageUrl: " + item.imageUrl;
                    AppLogger.debugAndSend("GiftCenterRecord", msg);
                }

                // A page with fewer than 30 rows is taken as the last one, so load-more is
                // switched off. Every page before it therefore holds 30 rows, which lets the trim
                // below drop exactly 30.
                if (rowCount < 30) {
                    GiftRecordActivity.this.recordList.setPullLoadEnable(false);
                }
                // Keeps at most 49 full pages. For example, after loading page 50, nextPage is 51
                // and 51 - 0 > 50. So pageOffset becomes 1, page 1's 30 rows are removed, and
                // pull-to-refresh is enabled to bring them back.
                if (nextPage - pageOffset > 50) {
                    pageOffset++;
                    for (int i = 0; i < 30; ++i)
                        records.remove(0);
                    GiftRecordActivity.this.recordList.setPullRefreshEnable(true);
                }

                // The adapter is created only on the first successful response. pageOffset is
                // reset to 0 there, so the window starts at page 1.
                if (adapter == null) {
                    pageOffset = 0;
                    setupAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                    // Call onRefreshComplete when List refresh complete
                    GiftRecordActivity.this.recordList.stopRefresh();
                    GiftRecordActivity.this.recordList.stopLoadMore();
                }
            } else {
                // No rows came back, so load-more is switched off. The empty view replaces the
                // list only when nothing was ever loaded.
                GiftRecordActivity.this.recordList.setPullLoadEnable(false);
                if (records.size() == 0) {
                    // display empty view
                    GiftRecordActivity.this.recordList.setVisibility(View.GONE);
                    GiftRecordActivity.this.emptyView.setVisibility(View.VISIBLE);
                }
            }
            dismissProgress();
        }
    };

    /**
     * Handles pull-to-refresh by restoring the page just before the window and dropping the last
     * 30 rows. Both page counters move back by one.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener olderRecordsListener = new GiftCenterRecordRequest.GiftCenterRecordListener() {
        @Override
        public void onFailure(String s) {
            AppLogger.error("receive get gift record response Error:\n" + s);
            dismissProgress();
            recordList.stopRefresh();
            // display empty view
            if (records.isEmpty()) {
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(int rowCount, List<GiftRecordApi.GiftRecordItem> recordList) {
            // Decremented first, so pageOffset again equals the number of pages before the first
            // held row.
            pageOffset--;
            List<GiftRecordApi.GiftRecordItem> tmp = new ArrayList<>();
            tmp.addAll(records);

            records.clear();
            records.addAll(recordList);
            records.addAll(tmp);
            // Drops 30 rows from the tail so the window stays the same size as before the refresh.
            for (int i = 0; i < 30; ++i)
                records.remove(records.size() - 1);

            // The tail page was dropped, so it must be requested again. Load-more is re-enabled
            // because a later page now exists.
            nextPage--;
            GiftRecordActivity.this.recordList.setPullLoadEnable(true);

            // At offset 0 the first page is in memory again, so there is nothing older to pull.
            if (pageOffset == 0)
                GiftRecordActivity.this.recordList.setPullRefreshEnable(false);

            adapter.notifyDataSetChanged();
            // Call onRefreshComplete when List refresh complete
            GiftRecordActivity.this.recordList.stopRefresh();
            GiftRecordActivity.this.recordList.stopLoadMore();
            // Moves the selection past the 30 rows just prepended, so the rows that were on screen
            // stay near the top.
            GiftRecordActivity.this.recordList.setSelection(31);

            dismissProgress();
        }
    };

    /**
     * Updates rows after an exchange without changing the window. For each returned item it copies
     * buttonStatus and isSend into the first held record with the same actId. Returned items with
     * no match are ignored.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener statusRefreshListener = new GiftCenterRecordRequest.GiftCenterRecordListener() {
        @Override
        public void onFailure(String s) {
            AppLogger.error("receive get gift record response Error:\n" + s);
            dismissProgress();
        }

        @Override
        public void onSuccess(int rowCount, List<GiftRecordApi.GiftRecordItem> recordList) {
            for (GiftRecordApi.GiftRecordItem item : recordList)
                for (GiftRecordApi.GiftRecordItem record : GiftRecordActivity.this.records) {
                    if (item.actId == record.actId) {
                        record.buttonStatus = item.buttonStatus;
                        record.isSend = item.isSend;
                        break;
                    }
                }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles the change-point result. The server message is always shown, and resultCode 1
     * refreshes the page that holds the exchanged row.
     */
    GiftCenterChangePointRequest.GiftCenterChangePointListener exchangeListener = new GiftCenterChangePointRequest.GiftCenterChangePointListener() {
        @Override
        public void onError(String message) {
            AppLogger.warn("gift exchange fail: " + message);
            showDialog(getString(R.string.gift_exchange_fail), null, GiftRecordActivity.DialogType.ALERT);
        }

        @Override
        public void onSuccess(ActParamsParser.ActResult result) {
            showDialog(result.resultMsg, null, GiftRecordActivity.DialogType.ALERT);
            if (result.resultCode == 1)
                GiftRecordActivity.this.reloadRecordPage();
        }
    };

    /**
     * 設置 {@link BaseActivity} 預設標題列
     */
    private void setupToolbar() {
        setTitle(R.string.menu_exchange);
        setBackListener(backClickListener);
        setRightVisible(false);
    }

    private void initViews() {
        recordList = (XListView) findViewById(R.id.gift_record_list);
        emptyView = (TextView) findViewById(R.id.gift_record_empty_view);

        // Pull-to-refresh starts disabled because no earlier pages have been dropped yet.
        recordList.setPullLoadEnable(true);
        recordList.setPullRefreshEnable(false);
        recordList.setDivider(null);

        LinearLayout header = new LinearLayout(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(layoutParams);
        TextView headerLabel = new TextView(this);
        headerLabel.setLayoutParams(layoutParams);
        headerLabel.setText(getString(R.string.gift_record_header));
        headerLabel.setTextColor(getResources().getColor(R.color.lightgrey));
        // The hint text size is the dimension in pixels multiplied by ScaledHelper's minimum
        // scale, so it matches the rows that ViewScaler scales with the same factor.
        headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float)((double) getResources().getDimension(R.dimen.textHint) * ScaledHelper.getMinScale()));
        headerLabel.setGravity(Gravity.CENTER);
        headerLabel.setPadding(0,30,0,15);
        header.addView(headerLabel);
        // The header is added before setAdapter, which happens on the first successful load.
        recordList.addHeaderView(header);

        recordList.setXListViewListener(listListener);
    }

    private void setupAdapter() {
        adapter = new GiftRecordAdapter(this, records);
        recordList.setAdapter(adapter);
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gift_record;
    }

    /**
     * Returns without showing anything if the activity is finishing. content2 is accepted but
     * never read.
     */
    private void showDialog(final String content1, final String content2, final GiftRecordActivity.DialogType type) {
        if (isFinishing()) {
            AppLogger.warn("wanna show dialog when GiftRecordActivity has been finished.");
            return;
        }
        // Runs on the UI thread, so network callbacks can call it directly. The previous dialog is
        // dismissed before dialogType is replaced, so only one dialog is shown at a time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                dialogType = type;
                switch (dialogType) {
                    case CHANGE_POINT: {
                        CommonDialog dialog = createCommonDialog(GiftRecordActivity.this, CommonDialog.Style.SINGLE);
                        dialog.setTitleHtml(content1);
                        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                        dialog.setCancelButtonStyle(R.drawable.dialog_blue_btn, R.drawable.dialog_btn_text_color);
                        dialog.setConfirmButtonStyle(R.drawable.dialog_red_btn, R.drawable.dialog_red_btn_text_color);
                        dialog.setButtonListener(dialogListener);
                        dialog.show();
                        break;
                    }
                    case ALERT: {
                        CommonDialog dialog = createCommonDialog(GiftRecordActivity.this, CommonDialog.Style.SINGLE);
                        dialog.setTitleHtml(content1);
                        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog.setSingleButtonStyle(R.drawable.dialog_red_btn, R.drawable.dialog_red_btn_text_color);
                        dialog.setButtonListener(dialogListener);
                        dialog.show();
                        break;
                    }
                    case HINT: {
                        CommonDialog dialog = createCommonDialog(GiftRecordActivity.this, CommonDialog.Style.SINGLE);
                        dialog.setTitleHtml(content1);
                        dialog.setTitleGravity(Gravity.START);
                        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog.setSingleButtonStyle(R.drawable.dialog_red_btn, R.drawable.dialog_red_btn_text_color);
                        dialog.setButtonListener(dialogListener);
                        dialog.show();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Does nothing until an exchange button has been pressed (selectedPosition is -1 before that).
     */
    private void reloadRecordPage() {
        if (selectedPosition >= 0) {
            // Turns the row position into a page number within the current window. For example,
            // position 45 with pageOffset 2 gives 45 / 30 + 2 + 1 = page 4.
            int pageIndex = selectedPosition / 30 + pageOffset + 1;
            // Reset to 0, not -1. From then on, each onResumed refreshes the first held page.
            selectedPosition = 0;
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(GiftRecordActivity.this.statusRefreshListener);
            request.setParameter(pageIndex, 30);
            request.send();
        }
    }

    /**
     * Builds the toolbar and list, then requests the first page (nextPage is 1 here).
     */
    @Override
    protected void onInitialize() {
        setupToolbar();
        initViews();
        setTitle(getString(R.string.gift_record_title));

        GiftCenterRecordRequest request = new GiftCenterRecordRequest(GiftRecordActivity.this.recordResponseListener);
        request.setParameter(nextPage, 30);
        request.send();
    }

    /**
     * Before any exchange press this is a no-op, because selectedPosition is still -1.
     */
    @Override
    protected void onResumed() {
        reloadRecordPage();
    }

    /**
     * Adapter over the activity's records list. Because the list is shared by reference, the
     * activity's in-place edits show up after notifyDataSetChanged.
     */
    private class GiftRecordAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<GiftRecordApi.GiftRecordItem> records;

        private class GiftRecordViewHolder {
            private TextView titleView;
            private TextView subtitleView;
            private TextView dateView;
            private LinearLayout rowLayout;
            private Button exchangeButton;
            private CustomButton customButton;
            private ImageView giftImage;
            private TextView statusView;

            public GiftRecordViewHolder(TextView titleView, TextView subtitle, TextView dateView,
                                        LinearLayout rowLayout, Button exchangeButton, CustomButton customButton, ImageView giftImage,
                                        TextView statusView) {
                this.titleView = titleView;
                this.subtitleView = subtitle;
                this.dateView = dateView;
                this.rowLayout = rowLayout;
                this.exchangeButton = exchangeButton;
                this.customButton = customButton;
                this.giftImage = giftImage;
                this.statusView = statusView;
            }
        }

        public GiftRecordAdapter(Context context, List<GiftRecordApi.GiftRecordItem> list) {
            this.inflater = LayoutInflater.from(context);
            this.records = list;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returning false makes rows unselectable in the list. Taps are handled only by each row's
         * exchange button.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Binds a row. Note that the date view shows the gift name, the subtitle view shows the
         * creation date, and the status view shows the end date.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final GiftRecordApi.GiftRecordItem recordItem = records.get(position);

            GiftRecordViewHolder vh;

            // View-holder pattern: a new row is inflated, its views are looked up once and kept in
            // the tag, and it is scaled once. Recycled rows reuse the holder.
            if (convertView == null) {
                View view = inflater.inflate(R.layout.gift_record_list_row, viewGroup, false);
                vh = new GiftRecordViewHolder((TextView) view.findViewById(R.id.gift_record_row_title)
                        , (TextView) view.findViewById(R.id.gift_record_row_subtitle)
                        , (TextView) view.findViewById(R.id.gift_record_row_date)
                        , (LinearLayout) view.findViewById(R.id.gift_record_row_linearLayout)
                        , (Button) view.findViewById(R.id.gift_record_row_exchange_bt)
                        , (CustomButton) view.findViewById(R.id.gift_record_row_custom_bt)
                        , (ImageView) view.findViewById(R.id.gift_image)
                        , (TextView) view.findViewById(R.id.gift_record_row_status));
                view.setTag(vh);
                ViewScaler.scaleView(view, ScaledHelper.getMinScale());
                convertView = view;
            } else {
                vh = (GiftRecordViewHolder) convertView.getTag();
            }
            vh.titleView.setText(recordItem.actName);
            vh.subtitleView.setText(recordItem.createDate);
            vh.dateView.setText(recordItem.giftName);
            vh.statusView.setText(recordItem.endDate);

            // The button label is the record's isSend text. The same text decides below whether
            // the button is active.
            vh.exchangeButton.setText(recordItem.isSend);

            // The image URL is the base value from WebsiteFacade.getValue(2) followed by the
            // record's relative imageUrl. It is also stored as the view's tag and passed to the
            // loader as the tag argument.
            String imageUrl = WebsiteFacade.getInstance().getValue(2) + recordItem.imageUrl;
            vh.giftImage.setTag(imageUrl);
            ImageLoader.loadImageWithTag(WebsiteFacade.getInstance().getValue(2) + recordItem.imageUrl, vh.giftImage
                    ,(int) (getResources().getDimension(R.dimen.gift_height_108)), (int) (getResources().getDimension(R.dimen.gift_height_108))
                    , 0, 0, imageUrl);

            // Only rows whose isSend equals this fixed label get an enabled red button with a
            // click handler. Every other row gets a disabled orange button.
            if (recordItem.isSend.equals("\u514c\u63db\u6210\u8001\u5e63")) {
                vh.exchangeButton.setEnabled(true);
                vh.exchangeButton.setBackground(GiftRecordActivity.this.getResources().getDrawable(R.drawable.rounded_red_btn));
                // set button listener
                vh.exchangeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the row position, actId and type before any dialog appears. The
                        // confirm handler and reloadRecordPage read them later.
                        GiftRecordActivity.this.selectedPosition = position;
                        GiftRecordActivity.this.selectedGiftId = recordItem.actId;
                        GiftRecordActivity.this.selectedGiftType = recordItem.type;
                        double changePoint = recordItem.changePoints;
                        // A positive point cost shows a confirm/cancel dialog with the cost cut to
                        // an int. Zero or negative costs show a plain alert, which sends nothing.
                        if (changePoint > 0) {
                            GiftRecordActivity.this.showDialog(getString(R.string.gift_exchange_confirm, (int) changePoint), null, DialogType.CHANGE_POINT);
                        } else {
                            GiftRecordActivity.this.showDialog(getString(R.string.gift_exchange_alert), null, GiftRecordActivity.DialogType.ALERT);
                        }
                    }
                });
            } else {
                vh.exchangeButton.setEnabled(false);
                vh.exchangeButton.setBackground(GiftRecordActivity.this.getResources().getDrawable(R.drawable.rounded_orange_btn));
            }

            return convertView;
        }
    }
}

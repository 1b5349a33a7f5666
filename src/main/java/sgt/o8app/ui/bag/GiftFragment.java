/*
 * Shows the user's gift records as a paged, pull-to-load list, 30 rows per request, and lets
 * eligible rows be exchanged through a confirm dialog. onSafeResume resets the paging state and
 * requests page 1; recordsCallback appends each page, refreshCallback prepends an earlier page,
 * and both share the records list that GiftAdapter renders directly. Once many pages are loaded,
 * the oldest page is dropped from the front and pull-down refresh brings it back. An exchange goes
 * from the row button to a CHANGE_POINT dialog, then GiftCenterChangePointRequest, then
 * exchangeCallback, and on success loadPendingRecordPage re-fetches the row's page to update its
 * status.
 */
package sgt.o8app.ui.bag;

import android.content.Context;
import android.os.Bundle;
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

import app.base.BaseFragment;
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
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GiftCenterChangePointRequest;
import sgt.utils.website.request.GiftCenterRecordRequest;

public class GiftFragment extends BaseFragment {

    private View rootView = null;
    private CommonDialog dialog = null;
    private XListView listView;
    private TextView emptyView;
    private GiftAdapter adapter;
    /**
     * The same list instance is handed to GiftAdapter, so it must be changed in place
     * (clear/addAll/remove), never reassigned, or the adapter would keep showing the old list.
     */
    private List<GiftRecordApi.GiftRecordItem> records = new ArrayList<>();
    /**
     * 1-based number of the next page to request when loading more; it rises by one per non-empty
     * page and falls by one after each refresh.
     */
    private int nextPage = 1;
    /**
     * Count of leading pages dropped from records, so the first row held belongs to page headPage
     * + 1; 0 means nothing earlier exists and pull-refresh stays off.
     */
    private int headPage = 0;
    /**
     * Set just before each dialog is shown, so onConfirmClick knows whether the confirm press
     * should send an exchange request.
     */
    private DialogType dialogType = DialogType.ALERT;
    /**
     * Row index, item id and item type captured when an exchange button is pressed; they are read
     * later by the confirm handler and by loadPendingRecordPage.
     */
    private int pendingIndex = -1;
    private long pendingGiftId = 0;
    private int pendingPoints = 0;

    private enum DialogType {
        HINT,
        ALERT,
        CHANGE_POINT
    }

    /**
     * The same listener serves every dialog style; every button closes the dialog, and only a
     * confirm press on a CHANGE_POINT dialog goes on to send the exchange.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onConfirmClick() {
            dismissDialog();
            if (dialogType == DialogType.CHANGE_POINT) {
                GiftCenterChangePointRequest request = new GiftCenterChangePointRequest(exchangeCallback);
                request.setParameter(pendingGiftId, pendingPoints);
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
     * Pull-up and pull-down each send one 30-row request; their callbacks do all the list
     * bookkeeping.
     */
    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onLoadMore() { // load the next page
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(recordsCallback);
            request.setParameter(nextPage, 30);
            request.send();
        }

        @Override
        public void onRefresh() { // reload the page before the first shown one
            // headPage is the number of the page just before the first one held, because records
            // start at page headPage + 1.
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(refreshCallback);
            request.setParameter(headPage, 30);
            request.send();
        }
    };

    /**
     * Handles page 1 on resume and each pull-up load; on failure the whole list is hidden behind
     * the empty text.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener recordsCallback = new GiftCenterRecordRequest.GiftCenterRecordListener() {
        @Override
        public void onFailure(String resp) {
            AppLogger.error("receive get gift record response Error:\n" + resp);
            ((NewMainActivity) requireActivity()).dismissProgress();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int recordCount, List<GiftRecordApi.GiftRecordItem> records) {
            int itemCount = recordCount;

            // A non-empty page is counted and appended; an empty reply means there is nothing
            // further to load.
            if (itemCount > 0) {
                nextPage++;
                GiftFragment.this.records.addAll(records);

                for (GiftRecordApi.GiftRecordItem item : records) {
                    AppLogger.debugAndSend("GiftCenterRecord", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " GiftName: " + item.giftName + " ImageUrl: " + item.imageUrl);
                }

                // A page shorter than 30 rows is taken as the last one, so pull-up loading is
                // switched off.
                if (itemCount < 30) {
                    listView.setPullLoadEnable(false);
                }

                // Example: loading page 50 leaves nextPage at 51, and 51 - 0 > 50, so headPage
                // becomes 1 and the first 30 rows are removed. Each drop keeps the window bounded
                // and turns on pull-refresh to reach the dropped page.
                if (nextPage - headPage > 50) { // clear 1 page if reach 50 pages
                    headPage++;
                    // Only the last loaded page can hold fewer than 30 rows, so the front page
                    // always has exactly 30 to remove.
                    for (int i = 0; i < 30; i++) {
                        GiftFragment.this.records.remove(0);
                    }
                    listView.setPullRefreshEnable(true);
                }

                // The first successful load builds the adapter; later loads only notify it and end
                // the pull animations.
                if (adapter == null) {
                    headPage = 0;
                    createAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else { //total 0 page
                listView.setPullLoadEnable(false);
                if (GiftFragment.this.records.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            ((NewMainActivity) requireActivity()).dismissProgress();
        }
    };

    /**
     * Handles the earlier page requested by pull-down refresh. It assumes that page is full, since
     * only the last page can be short and refresh never reaches it.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener refreshCallback = new GiftCenterRecordRequest.GiftCenterRecordListener() {
        @Override
        public void onFailure(String resp) {
            AppLogger.error("receive get gift record response Error:\n" + resp);
            ((NewMainActivity) requireActivity()).dismissProgress();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int recordCount, List<GiftRecordApi.GiftRecordItem> records) {
            // The fetched page becomes the new front, so one fewer page lies before the window.
            headPage--;

            // prepend the earlier page and drop the last page
            List<GiftRecordApi.GiftRecordItem> itemList = new ArrayList<>();
            // Copies the current rows first, because records is cleared before the new page is
            // inserted ahead of them.
            itemList.addAll(GiftFragment.this.records);

            GiftFragment.this.records.clear();
            GiftFragment.this.records.addAll(records);
            GiftFragment.this.records.addAll(itemList);

            // Dropping the newest page's rows keeps the window the same size after the prepend.
            // nextPage then steps back so the next pull-load fetches the dropped page again.
            int tailCount = GiftFragment.this.records.size() % 30 == 0 ? 30 : GiftFragment.this.records.size() % 30;
            for (int i = 0; i < tailCount; i++) {
                GiftFragment.this.records.remove(GiftFragment.this.records.size() - 1);
            }

            // With the newest page removed, nextPage steps back so that page is loaded again on
            // the next pull-up, which is why loading is re-enabled here.
            nextPage--;
            listView.setPullLoadEnable(true);
            // Back at page 1 there is nothing earlier to refresh, so pull-down is switched off.
            if (headPage == 0) {
                listView.setPullRefreshEnable(false);
            }
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            // Moves the view past the 30 newly added rows so the rows the user was looking at stay
            // near the top instead of jumping to page start.
            listView.setSelection(31);
            ((NewMainActivity) requireActivity()).dismissProgress();
        }
    };

    /**
     * Receives a re-fetched page after an exchange and copies only buttonStatus and isSend onto
     * rows with the same actId. The first match wins, and fetched rows with no match are ignored.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener pendingUpdateCallback = new GiftCenterRecordRequest.GiftCenterRecordListener() {
        @Override
        public void onFailure(String resp) {
            AppLogger.error("receive get gift record response Error:\n" + resp);
            ((NewMainActivity) requireActivity()).dismissProgress();
        }

        @Override
        public void onSuccess(int recordCount, List<GiftRecordApi.GiftRecordItem> records) {
            for (GiftRecordApi.GiftRecordItem pendingRecord : records) {
                for (GiftRecordApi.GiftRecordItem adapterRecord : GiftFragment.this.records) {
                    if (pendingRecord.actId == adapterRecord.actId) {
                        adapterRecord.buttonStatus = pendingRecord.buttonStatus;
                        adapterRecord.isSend = pendingRecord.isSend;
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reply to an exchange request. Both outcomes open an ALERT dialog, and only resultCode 1
     * triggers a reload of the exchanged row's page.
     */
    GiftCenterChangePointRequest.GiftCenterChangePointListener exchangeCallback = new GiftCenterChangePointRequest.GiftCenterChangePointListener() {
        @Override
        public void onError(String allPointTip) {
            AppLogger.warn("gift exchange fail: " + allPointTip);
            // The server text in allPointTip is only logged; the user always sees the generic
            // network message.
            showMessageDialog(getString(R.string.network_unavailable),null,DialogType.ALERT);
        }

        @Override
        public void onSuccess(ActParamsParser.ActResult result) {
            showMessageDialog(result.resultMsg,null,DialogType.ALERT);
            if (result.resultCode == 1) {
                loadPendingRecordPage();
            }
        }
    };

    /**
     * Runs once, when the root view is first built. Pull-refresh starts off because headPage
     * starts at 0 and no earlier page exists.
     */
    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.list_gift);
        emptyView = (TextView) rootView.findViewById(R.id.txt_gift_empty);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setDivider(null);

        LinearLayout header = new LinearLayout(getContext());
        AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(headerParam);
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(headerParam);
        textView.setText(getString(R.string.gift_record));
        textView.setTextColor(getResources().getColor(R.color.colorBlack5));
        // The dimension is multiplied by the app's minimum scale and applied in pixels, matching
        // the scaling ViewScaler gives each row.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (getResources().getDimension(R.dimen.f22sp) * ScaledHelper.getMinScale()));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0,30,0,15);
        header.addView(textView);
        listView.addHeaderView(header);

        listView.setXListViewListener(listViewListener);
    }

    /**
     * The adapter wraps the fragment's own records list, so later notifyDataSetChanged calls show
     * whatever that list now holds.
     */
    private void createAdapter() {
        adapter = new GiftAdapter(getContext(), records);
        listView.setAdapter(adapter);
    }

    /**
     * Opens at most one dialog at a time, styled by type. The cmd argument is not read.
     */
    private void showMessageDialog(final String message, String cmd, final DialogType type) {
        // Skips the dialog when the activity is finishing, since a dialog cannot be shown on a
        // window that is going away.
        if(getActivity().isFinishing()) {
            AppLogger.warn("wanna show dialog when GiftFragment has been finished.");
            return;
        }

        // runOnUiThread runs at once on the UI thread and posts otherwise, so network callbacks
        // can call this method too.
        getActivity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
                dismissDialog();

                // Set before the dialog is built, so a confirm press is matched with the type of
                // dialog shown last.
                dialogType = type;
                switch (type) {
                    case HINT: {
                        CommonDialog dialog02 = createDialog(getContext(), CommonDialog.Style.SINGLE);
                        dialog02.setTitleHtml(message);
                        dialog02.setTitleGravity(Gravity.START);
                        dialog02.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog02.setSingleButtonStyle(R.drawable.btn_g_green, R.color.common_confirm_button_text_color);
                        dialog02.setButtonListener(dialogListener);
                        dialog02.show();
                        break;
                    }
                    case ALERT: {
                        CommonDialog dialog01 = createDialog(getContext(), CommonDialog.Style.SINGLE);
                        dialog01.setTitleHtml(message);
                        dialog01.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog01.setSingleButtonStyle(R.drawable.btn_g_green, R.color.common_confirm_button_text_color);
                        dialog01.setButtonListener(dialogListener);
                        dialog01.show();
                        break;
                    }
                    case CHANGE_POINT: {
                        CommonDialog dialog03 = createDialog(getContext(), CommonDialog.Style.SINGLE);
                        dialog03.setTitleHtml(message);
                        dialog03.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                        dialog03.setCancelButtonStyle(R.drawable.btn_g_grey, R.color.common_cancel_button_text_color);
                        dialog03.setConfirmButtonStyle(R.drawable.btn_g_green, R.color.common_confirm_button_text_color);
                        dialog03.setButtonListener(dialogListener);
                        dialog03.show();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Does nothing when no exchange was started (pendingIndex is still -1).
     */
    private void loadPendingRecordPage() {
        if (pendingIndex >= 0) {
            // Turns the row index into the server page number. Example: index 45 with headPage 2
            // gives 45 / 30 + 2 + 1 = 4, the second page held in the window.
            int needPage = pendingIndex / 30 + headPage + 1;

            pendingIndex = 0;
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(pendingUpdateCallback);
            request.setParameter(needPage, 30);
            request.send();
        }
    }

    /**
     * Renders records directly, so getCount and getItem always reflect the fragment's shared list.
     */
    private class GiftAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GiftRecordApi.GiftRecordItem> records;

        public GiftAdapter(Context context, List<GiftRecordApi.GiftRecordItem> records) {
            this.inflater = LayoutInflater.from(context);
            this.records = records;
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

        @Override
        public boolean isEnabled(int position) {
            // Rows are never clickable as a whole; the exchange button inside each row takes its
            // own clicks.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GiftRecordApi.GiftRecordItem item = records.get(position);
            ViewHolder holder;
            // Views are inflated and scaled only when no recycled view is offered. A recycled view
            // already carries its holder and its scaling, so scaling it again would shrink it
            // twice.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_gift_item, parent, false);
                holder = new ViewHolder(convertView.findViewById(R.id.txt_gift_create)
                        ,convertView.findViewById(R.id.txt_gift_ac_name)
                        , convertView.findViewById(R.id.txt_gift_name)
                        , convertView.findViewById(R.id.view_gift_item_main)
                        , convertView.findViewById(R.id.btn_gift_exchange)
                        , convertView.findViewById(R.id.btn_gift_action)
                        , convertView.findViewById(R.id.gift_image)
                        , convertView.findViewById(R.id.txt_gift_end_date));
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView,ScaledHelper.getMinScale());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(item.createDate);
            holder.subtitleText.setText(item.actName);
            holder.nameText.setText(item.giftName);
            holder.pointsText.setText(item.endDate);

            //status
            holder.exchangeButton.setText(item.isSend);

            String imgUrl = WebsiteFacade.getInstance().getValue(2) + item.imageUrl;
            // The image URL is set as the view's tag and also passed to the loader as its tag
            // argument.
            holder.imageView.setTag(imgUrl);
            ImageLoader.loadImageWithTag(WebsiteFacade.getInstance().getValue(2) + item.imageUrl,
                    holder.imageView, // set to image view dimens
                    (int) getResources().getDimension(R.dimen.content_gift_image_length),
                    (int) getResources().getDimension(R.dimen.content_gift_image_length),
                    0,0,imgUrl);

            // Only rows whose isSend text equals this exact label get an active button; every
            // other status shows a grey, disabled button.
            if (item.isSend.equals("兌換成老幣")) {
                holder.exchangeButton.setEnabled(true);
                holder.exchangeButton.setBackground(getResources().getDrawable(R.drawable.btn_c_green));
                holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is set again on every bind, so a recycled view always
                        // captures the position and item of the row it now shows.
                        pendingIndex = position;
                        pendingGiftId = item.actId;
                        pendingPoints = item.type;

                        // The exchange is offered only when no GameActivity exists and the game
                        // web view is absent or reports game id 1295; otherwise an alert is shown.
                        // A zero or negative changePoints value also ends in an alert instead of
                        // the confirm dialog.
                        if ((GameWebViewActivity.getInstance() == null || GameWebViewActivity.getInstance().getCurrentGameId() == 1295) &&
                                GameActivity.getGameActivity() == null) {
                            if (item.changePoints > 0) {
                                showMessageDialog(getString(R.string.dialog_msg_gift_exchange_points, (int) item.changePoints), null, DialogType.CHANGE_POINT);
                            } else {
                                showMessageDialog(getString(R.string.gift_error_points_0), null, DialogType.ALERT);
                            }
                        } else {
                            showMessageDialog(getString(R.string.gift_error_playing_game), null, DialogType.ALERT);
                        }
                    }
                });
            } else {
                // The old listener is left in place on recycled views; the disabled state is what
                // stops its clicks.
                holder.exchangeButton.setEnabled(false);
                holder.exchangeButton.setBackground(getResources().getDrawable(R.drawable.btn_c_grey));
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView titleText;
            private TextView subtitleText;
            private TextView nameText;
            private LinearLayout rowLayout;
            private Button exchangeButton;
            private CustomButton actionButton;
            private ImageView imageView;
            private TextView pointsText;

            public ViewHolder(View titleText,View subtitleText, View nameText, View rowLayout, View exchangeButton, View actionButton, View imageView, View pointsText) {
                this.titleText = (TextView) titleText;
                this.subtitleText = (TextView) subtitleText;
                this.nameText = (TextView) nameText;
                this.rowLayout = (LinearLayout) rowLayout;
                this.exchangeButton = (Button) exchangeButton;
                this.actionButton = (CustomButton) actionButton;
                this.imageView = (ImageView) imageView;
                this.pointsText = (TextView) pointsText;
            }
        }
    }

    /**
     * Clears the field after dismissing, so calling this repeatedly or with no dialog open does
     * nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes any open dialog before storing the new one in the field, so only the latest dialog is
     * tracked and dismissDialog can reach it.
     */
    protected CommonDialog createDialog(Context context, CommonDialog.Style style) {
        dismissDialog();

        dialog = new CommonDialog(context, style, ScaledHelper.getMinScale());

        return dialog;
    }

    @Override
    protected void onSafeCreate() {

    }

    /**
     * Each resume discards the loaded window and starts again from page 1, showing progress until
     * the first reply dismisses it.
     */
    @Override
    protected void onSafeResume() {
        ((NewMainActivity) requireActivity()).showProgress(getString(R.string.loading));
        records.clear();
        nextPage = 1;
        headPage = 0;
        // Once the adapter exists it must see the cleared list at once, and the pull settings go
        // back to their starting state, because recordsCallback will not rebuild the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(false);
        }
        // While adapter is still null, the reply to this request builds it and resets headPage to
        // 0.
        GiftCenterRecordRequest request = new GiftCenterRecordRequest(recordsCallback);
        request.setParameter(1, 30);
        request.send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and set up only once and reused when the fragment's view is
        // created again; initViews runs only if isNotReady() returns false at that moment.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if(!isNotReady())
                initViews();
        }

        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned for a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_otherwallet;
    }
}

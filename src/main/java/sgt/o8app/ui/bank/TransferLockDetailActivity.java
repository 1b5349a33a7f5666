/*
 * Shows the frozen-point transactions for the signed-in member, under a header line built from the
 * lock date and the point total passed in the launching intent. onInitialize reads those extras,
 * builds the title bar and the non-selectable header, and then sends one FreezePointsRequest while
 * a progress indicator shows. The request callback appends the returned rows to lockItems. That
 * list is the same one the adapter holds, so the callback shows an empty message, creates the
 * adapter on the first data, or notifies an existing adapter. Request errors and non-success
 * result codes show a single-button dialog, and its button closes the activity.
 */
package sgt.o8app.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseActivity;
import listener.SafeClickListener;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.TransactionListApi;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.FreezePointsRequest;

public class TransferLockDetailActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyText;

    private LockDetailAdapter adapter;
    /**
     * Shared with LockDetailAdapter, which keeps this same reference, so rows added here are what
     * the list draws.
     */
    private List<TransactionListApi.TransactionItem> lockItems = new ArrayList<>();

    private String lockDate        = null;
    private String lockPoints      = null;

    @Override
    protected void onInitialize() {
        Intent data = getIntent();
        lockDate = data.getStringExtra("LockDate");
        // A missing extra falls back to 0 and shows as "0". With an English default locale,
        // 1234567.0 formats as "1,234,567", with grouping and no decimals.
        lockPoints = String.format("%,.0f", data.getDoubleExtra("LockPoint", 0));

        // initViews needs lockDate and lockPoints already read, because the header text is built
        // from them.
        setupTitleBar();
        initViews();

        // The progress indicator stays up until a callback calls dismissProgress.
        showProgress(getString(R.string.transfer_lock_freeze_list));
        FreezePointsRequest request = new FreezePointsRequest(requestCallback);
        request.send();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.transfer_lock_detail_activity;
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    private void initViews() {
        emptyText = findViewById(R.id.empty_text);

        // The padding is divided by the minimum scale here, and the whole header is then passed to
        // scaleView with that same factor.
        int paddingNormal = (int)(getResources().getDimension(R.dimen.padding_normal) / ScaledHelper.getMinScale());
        TextView header = new TextView(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The header's format string takes the lock date first and the formatted point total
        // second.
        header.setText(getString(R.string.freeze_points_message, lockDate, lockPoints));
        header.setTextColor(getResources().getColor(R.color.clr_black));
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.font_normal) * ScaledHelper.getMinScale()));
        header.setGravity(Gravity.START);
        header.setPadding(0, paddingNormal, 0, paddingNormal);
        ViewScaler.scaleView(header, ScaledHelper.getMinScale());

        listView = findViewById(R.id.freeze_points_list);
        // Passing false makes the header row unselectable. It is added here, before setupAdapter
        // runs from the callback, because older Android versions reject a header added after the
        // adapter is set.
        listView.addHeaderView(header, null, false);


    }

    private void setupTitleBar() {
        setTitle(R.string.transfer_freeze_points);
        // The listener finishes the page only for the title bar back id.
        setBackListener(backClickListener);
        setBackVisible(false);
    }

    /**
     * 若列表有資料, 則準備好adapter並設給列表
     */
    private void setupAdapter() {
        // Called once, on the first non-empty success. Later results reuse this adapter through
        // notifyDataSetChanged.
        adapter = new LockDetailAdapter(this, lockItems);
        listView.setAdapter(adapter);


    }

    public void showErrorDialog(String message) {
        // Skips the dialog while the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        CommonDialog dialog = createCommonDialog( this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(R.drawable.btn_dialog_white, 2131231057);
        // The dialog's only button closes the page, so every error shown through here also ends
        // the activity.
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }


    private View.OnClickListener backClickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            int id = v.getId();

            if (id == R.id.title_bar_back) {
                finish();
            }
        }
    };


    private FreezePointsRequest.FreezePointsListener requestCallback = new FreezePointsRequest.FreezePointsListener() {


        @Override
        public void onError(String message) {

            // The page falls back to the empty message behind the error dialog.
            AppLogger.error("receive member transfer freeze points response Error:\n" + message);

            showErrorDialog(TransferLockDetailActivity.this.getString(R.string.transfer_lock_request_error));
            dismissProgress();
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(TransactionListApi.TransactionListResult lstinfo) {
            // Only result code 1 counts as success. Any other code shows the server's resultMsg in
            // the closing dialog, and the list is left untouched.
            if (lstinfo.resultCode == 1){
                // Rows are appended, not replaced, so a second success would add to what is
                // already shown.
                lockItems.addAll(lstinfo.items);
                if (lockItems.size() == 0) {
                    // Hiding the ListView also hides the header, so an empty result shows only the
                    // empty message.
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    if (adapter == null) {
                        setupAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else {
                showErrorDialog(lstinfo.resultMsg);
            }
            // Runs on both the success and the result-code error branches.
            dismissProgress();
        }
    };


    private CommonDialog.ButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {




        @Override
        public void onSingleClick() {
            // Dismisses the dialog before finishing, so the activity does not close with the
            // dialog still attached.
            dismissDialog();
            finish();
        }
    };

    /**
     * 解凍點數清單列表元件
     *
     */

    private class LockDetailAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final List<TransactionListApi.TransactionItem> items;


        /**
         * Keeps the caller's list rather than a copy, so getCount follows every change the
         * activity makes to it.
         */
        public LockDetailAdapter(Context context, List<TransactionListApi.TransactionItem> items) {
            super();
            inflater = LayoutInflater.from(context);
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so no row reacts to taps or selection.
            return false;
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
            LockItemHolder holder;
            TransactionListApi.TransactionItem lockItem = items.get(position);
            // The view holder pattern: lookups and scaling run only when a row view is first
            // inflated. A recycled row gets its holder back from the tag, so scaleView is never
            // applied twice to the same view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.freeze_points_item, parent, false);
                TextView rankText = convertView.findViewById(R.id.rank_text);
                TextView nameText = convertView.findViewById(R.id.name_text);
                TextView memberIdText = convertView.findViewById(R.id.memberID_text);
                TextView pointsText = convertView.findViewById(R.id.points_text);
                TextView dateText = convertView.findViewById(R.id.date_text);
                holder = new LockItemHolder(rankText, nameText, memberIdText, pointsText, dateText);
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (LockItemHolder) convertView.getTag();
            }
            // The text views do not show what their ids suggest: rank_text shows rowNo, name_text
            // shows createDate, memberID_text shows the product type name, and date_text shows
            // lockDate.
            holder.rankText.setText(Integer.toString(lockItem.rowNo));
            holder.nameText.setText(lockItem.createDate);
            holder.memberIdText.setText(lockItem.productTypeName); //產品名稱
            // Points use the same grouping format as the header. For example, 2500.0 shows as
            // "2,500".
            holder.pointsText.setText(String.format("%,.0f", lockItem.finalPoints));
            holder.dateText.setText(lockItem.lockDate);

            return convertView;
        }
    }

    /**
     * Caches the five text views of a freeze_points_item row. It is stored as the row's tag.
     */
    private class LockItemHolder {

        private TextView rankText;
        private TextView nameText;
        private TextView memberIdText;
        private TextView pointsText;
        private TextView dateText;

        public LockItemHolder(TextView rankText, TextView nameText, TextView memberIdText, TextView pointsText, TextView dateText) {
            this.rankText = rankText;
            this.nameText = nameText;
            this.memberIdText = memberIdText;
            this.pointsText = pointsText;
            this.dateText = dateText;
        }
    }

}

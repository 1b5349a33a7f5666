/*
 * Lists the scratch card records for one game and date range, passed as the "GameName",
 * "StartDate" and "EndDate" extras, in a pull-to-load list fetched 30 rows per page. Loading the
 * next page appends it; once the page window limit is passed, the first page is dropped and
 * pull-to-refresh is enabled. A refresh then fetches the page just before the window and drops the
 * last page. nextPage and loadedPageOffset describe the window together. records is the same list
 * the adapter reads, so it is only changed in place and followed by notifyDataSetChanged.
 */
package sgt.o8app.ui.member;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import listener.SafeClickListener;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.webapi.BetRecordApi;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.GameNameListManager;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.ScratchRecordDetailRequest;

/** 刮刮樂詳情. */
public class ScratchDetailActivity extends BaseActivity {


    private RecordAdapter recordAdapter;

    private XListView listView;
    private TextView emptyView;
    private List<BetRecordApi.BetRecord> records = new ArrayList<>();

    /**
     * nextPage is the next page number to append, and loadedPageOffset counts pages dropped from
     * the front, so the window holds pages loadedPageOffset+1 to nextPage-1; e.g. after 50
     * appends, nextPage is 51, the offset is 1 and pages 2 to 50 are held.
     */
    private int nextPage = 1;
    private int loadedPageOffset = 0;
    private String gameName = null;
    private String startDate = null;
    private String endDate = null;
    /**
     * Both stay -999 until onInitialize looks them up by game name.
     */
    private int gameId = -999;
    private int gameType = -999;


    /**
     * Finishes the activity when the toolbar back control is clicked; setupToolbar hides that
     * control.
     */
    private View.OnClickListener backClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_back:
                    ScratchDetailActivity.this.finish();
                    break;
            }
        }
    };

    private XListView.IXListViewListener listLoadListener = new XListView.IXListViewListener() {
        // requests the next page
        @Override
        public void onLoadMore() {
            // Sent with refreshCallback, which appends the returned page.
            ScratchRecordDetailRequest request = new ScratchRecordDetailRequest(refreshCallback);
            request.setParameter(nextPage, 30, startDate, endDate, gameId, gameType, gameName);
            request.send();
        }

        // requests the page before the first loaded one
        @Override
        public void onRefresh() {
            // Sent with loadMoreCallback, which prepends the page; pull-to-refresh is enabled only
            // after a page has been dropped, so the offset is at least 1 here.
            ScratchRecordDetailRequest request = new ScratchRecordDetailRequest(loadMoreCallback);
            request.setParameter(loadedPageOffset, 30, startDate, endDate, gameId, gameType, gameName);
            request.send();
        }
    };

    private ScratchRecordDetailRequest.ScratchRecordDetailListener refreshCallback = new ScratchRecordDetailRequest.ScratchRecordDetailListener() {
        @Override
        public void onResult(int count, List<BetRecordApi.BetRecord> data) {
            if (count > 0) {
                nextPage++;
                records.addAll(data);

                // A page shorter than 30 rows is the last one, so pulling for more is turned off.
                if (count < 30) {
                    listView.setPullLoadEnable(false);
                }

                // keep at most 50 pages, dropping the oldest one
                if (nextPage - loadedPageOffset > 50) {
                    loadedPageOffset++;
                    // Removes one full page from the front; pages before the end of the window are
                    // full because a shorter page stops further loading.
                    for(int i = 0; i < 30; i++) {
                        records.remove(0);
                    }
                    listView.setPullRefreshEnable(true);
                }

                // The first successful page creates and binds the adapter; later pages only
                // refresh it and end the list's pull animations.
                if (recordAdapter == null) {
                    loadedPageOffset = 0;
                    bindAdapter();
                } else {
                    recordAdapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                // An empty page ends loading; the empty view replaces the list only when nothing
                // has been loaded at all.
                listView.setPullLoadEnable(false);
                if (records.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            dismissProgress();
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive get scratch record detail response Error:\n" + errorMessage);
            dismissProgress();
            listView.stopLoadMore();
            // A failure hides the list and shows the empty view only when no rows were loaded.
            if (records.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    private ScratchRecordDetailRequest.ScratchRecordDetailListener loadMoreCallback = new ScratchRecordDetailRequest.ScratchRecordDetailListener() {
        @Override
        public void onResult(int count, List<BetRecordApi.BetRecord> data) {
            // The earlier page is prepended and the records of the last page are removed, so the
            // window stays at 50 pages. The data is assumed to hold 30 entries.
            loadedPageOffset--;
            // Copies the current rows, then refills the same list with the new page first, so the
            // adapter keeps reading the right list.
            List<BetRecordApi.BetRecord> tempRecords = new ArrayList<>();
            tempRecords.addAll(records);
            records.clear();
            records.addAll(data);
            records.addAll(tempRecords);

            // Removes the last page, full or partial: e.g. 1,482 rows leave a remainder of 12, so
            // 12 rows go; 1,500 rows leave none, so 30 go.
            int tailCount = records.size() % 30 == 0 ? 30 : records.size() % 30;
            for (int i = 0; i < tailCount; i++) {
                records.remove(records.size() - 1);
            }
            // With a page gone from the end, more can be loaded again, and nextPage steps back to
            // that page.
            listView.setPullLoadEnable(true);

            nextPage--;

            // An offset of 0 means page 1 is at the top again, so pulling for earlier pages is
            // turned off.
            if (loadedPageOffset == 0) {
                listView.setPullRefreshEnable(false);
            }
            recordAdapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();

            dismissProgress();
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive get scratch record detail response Error:\n" + errorMessage);
            dismissProgress();
            // Only the refresh animation is stopped, matching the pull that sent this request.
            listView.stopRefresh();
            if (records.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 投注詳情表头
     */
    private void initListHeader() {
        // Builds a header holding the game name and sets the list's pull modes: loading more is
        // on, and refreshing stays off until a page is dropped.
        emptyView = (TextView) findViewById(R.id.scratch_empty_view);
        // gamename
        TextView textView = new TextView(this);
        AbsListView.LayoutParams paramsTextView = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(paramsTextView);
        textView.setText(getString(R.string.gamecenter_bet_record_list_header_gamename, gameName));
        textView.setTextColor(getResources().getColor(R.color.myfile_gamename_header_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (getResources().getDimension(R.dimen.myfile_item_gamename) * ScaledHelper.getMinScale()));
        textView.setGravity(Gravity.START);
        textView.setPadding(0, (int) (getResources().getDimension(R.dimen.myfile_gold) / ScaledHelper.getMinScale()), 0, 0);
        // The game name header is hidden when the name equals the all-sports string.
        if (getString(R.string.all_sgtsports).equals(gameName)) {
            textView.setVisibility(View.GONE);
        }

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(paramsTextView);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(textView);
        ViewScaler.scaleView(linearLayout, ScaledHelper.getMinScale());

        // list_view
        listView = (XListView) findViewById(R.id.scratch_list);
        // Passing false makes the header not selectable.
        listView.addHeaderView(linearLayout, null, false);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listLoadListener);
    }

    private void setupToolbar() {
        setTitle(R.string.gamecenter_bet_record_detail_title);
        setBackListener(backClickListener);
        setBackVisible(false);
    }

    /**
     * The adapter receives the records list itself, so later in-place changes appear after
     * notifyDataSetChanged.
     */
    private void bindAdapter() {
        recordAdapter = new RecordAdapter(this, records);
        listView.setAdapter(recordAdapter);
    }

    /**
     * Keeps a row's views so getView looks them up only once per inflated row.
     */
    private class RowHolder {
        public RowHolder(TextView idText, TextView nameText, TextView typeText,
                         TextView amountText, RelativeLayout rowLayout, TextView incomeText, TextView outcomeText, TextView balanceText) {
            this.idText = idText;
            this.nameText = nameText;
            this.typeText = typeText;
            this.amountText = amountText;
            this.rowLayout = rowLayout;
            this.incomeText = incomeText;
            this.outcomeText = outcomeText;
            this.balanceText = balanceText;
        }
        private TextView idText;
        private TextView nameText;
        private TextView typeText;
        private TextView amountText;
        private RelativeLayout rowLayout;
        private TextView incomeText;
        private TextView outcomeText;
        private TextView balanceText;
    }

    private class RecordAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<BetRecordApi.BetRecord> items;

        public RecordAdapter(Context context, List<BetRecordApi.BetRecord> items) {
            inflater = LayoutInflater.from(context);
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
        public boolean isEnabled(int position) {
            // Every row is disabled, so no row reacts to taps.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BetRecordApi.BetRecord item = items.get(position);
            View rowView = convertView;
            RowHolder holder;

            // New rows are inflated, given a holder as their tag and scaled once; recycled rows
            // reuse their holder and keep that scaling.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.item_record_content, parent, false);
                holder = new RowHolder((TextView) rowView.findViewById(R.id.record_row_id),
                        (TextView) rowView.findViewById(R.id.record_row_name),
                        (TextView) rowView.findViewById(R.id.record_row_bet_type),
                        (TextView) rowView.findViewById(R.id.record_row_bet_amount),
                        (RelativeLayout) rowView.findViewById(R.id.record_row_layout),
                        (TextView) rowView.findViewById(R.id.record_row_win_amount),
                        (TextView) rowView.findViewById(R.id.record_row_win_title),
                        (TextView) rowView.findViewById(R.id.record_row_win_amount_value));
                //bind the view holder with the view
                rowView.setTag(holder);

                ViewScaler.scaleView(rowView, ScaledHelper.getMinScale());
            } else {
                holder = (RowHolder) rowView.getTag();
            }

            holder.idText.setText(Integer.toString(item.rowNo));
            holder.nameText.setText(item.createDate);
            holder.typeText.setText(getString(R.string.gamecenter_myfile_column_bet_amount));
            // Amounts use two decimals with grouping in the default locale, e.g. 1234.5 shows as
            // 1,234.50 in an English locale.
            holder.amountText.setText(String.format("%,.2f", item.bet));

            // content行
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.incomeText.setText(String.format("%,.2f", item.win));
            holder.outcomeText.setText(getString(R.string.gamecenter_myfile_column_gift));
            holder.balanceText.setText(String.format("%,.2f", (item.winLose)));

            // A negative net amount uses the income color; zero or above uses red.
            if (item.winLose < 0.00d) {
                holder.balanceText.setTextColor(getResources().getColor(R.color.myfile_record_income));
            } else {
                holder.balanceText.setTextColor(getResources().getColor(R.color.red));
            }
            return rowView;
        }
    }

    @Override
    protected void onInitialize() {
        // 取得IntentExtra "GameName"
        gameName = getIntent().getStringExtra("GameName");
        startDate = getIntent().getStringExtra("StartDate");
        endDate = getIntent().getStringExtra("EndDate");
        // Category id and type are looked up from the game name.
        gameId = GameNameListManager.getCategoryIdByName(gameName);
        gameType = GameNameListManager.getCategoryTypeByName(gameName);
        setupToolbar();
        initListHeader();

        // For the all-sports entry no request is sent: loading is turned off and an adapter over
        // the empty list is bound.
        if(getString(R.string.all_sgtsports).equals(gameName)) {
            listView.setPullLoadEnable(false);
            bindAdapter();
        } else {
            // Otherwise page 1 is requested, and its result or error dismisses the progress.
            showProgress(getString(R.string.dialog_message_loading));
            ScratchRecordDetailRequest request = new ScratchRecordDetailRequest(refreshCallback);
            request.setParameter(nextPage, 30, startDate, endDate, gameId, gameType, gameName);
            request.send();
        }
    }

    @Override
    protected String getPageName() { return this.getClass().getName(); }

    @Override
    protected int getLayoutResId() { return R.layout.act_my_file_scratch_detail; }

}

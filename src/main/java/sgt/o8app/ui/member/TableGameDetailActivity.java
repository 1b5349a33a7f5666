/*
 * Lists one game's point records for the date range and point type passed in the launching intent,
 * fetching them 30 at a time through TableGameRecordRequest into an XListView. Pulling up calls
 * onLoadMore, whose replies go to refreshCallback and append a page. Pulling down calls onRefresh,
 * whose replies go to loadMoreCallback and put back a page that was trimmed earlier from the
 * front. Both callbacks change the shared records list and pageSizes together with nextPage and
 * previousPage, and RecordAdapter reads that same list. A game id of 0 skips every request and
 * shows an empty list.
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
import android.widget.TextView;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import model.TableGameRecordResponse;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.TableGameRecordRequest;

import listener.SafeClickListener;

/**
 * A paged list of table game point records, with 30 per page. The list keeps a sliding window of
 * pages: each time a page is added at one end, the rows of one page are cut from the other.
 */
public class TableGameDetailActivity extends BaseActivity {

    private XListView listView;
    /**
     * Shown in place of listView when a load ends with no rows at all.
     */
    private TextView emptyView;
    /**
     * Stays null until the first page with records arrives, or until onInitialize binds it for
     * game id 0. refreshCallback uses this null to tell the first page from later ones.
     */
    private RecordAdapter recordAdapter;
    /**
     * The adapter holds this same list object, so it is only ever changed in place and never
     * reassigned.
     */
    private List<TableGameRecordResponse.TableGameRecord> records = new ArrayList<>();
    /**
     * nextPage is the page onLoadMore() requests next. previousPage is the page onRefresh()
     * requests, which is the one just before the oldest kept page. A previousPage of 0 means
     * nothing has been dropped.
     */
    private int nextPage = 1;
    private int previousPage = 0;
    // Number of rows kept for each page in the window, oldest page first.
    private List<Integer> pageSizes = new ArrayList<>();

    private String gameName = null;
    /**
     * These defaults match the fallbacks used when reading the intent in onInitialize.
     */
    private int pointType = 2;
    private String startDate = null;
    private String endDate = null;
    private int gameId = -999;

    /**
     * Only the title bar's back view finishes the activity. Clicks from other ids are ignored.
     */
    private View.OnClickListener backClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.title_bar_back) {
                finish();
            }
        }
    };

    private XListView.IXListViewListener listListener = new XListView.IXListViewListener() {
        @Override
        public void onLoadMore() {
            // The page size of 30 is the size of one page in the window.
            TableGameRecordRequest request = new TableGameRecordRequest(refreshCallback);
            request.setParameter(nextPage, 30, startDate, endDate, gameId, pointType);
            request.send();
        }

        @Override
        public void onRefresh() {
            // Requests previousPage, the page just before the oldest kept page. Pull-to-refresh is
            // enabled only once such a page exists.
            TableGameRecordRequest request = new TableGameRecordRequest(loadMoreCallback);
            request.setParameter(previousPage, 30, startDate, endDate, gameId, pointType);
            request.send();

        }
    };

    /**
     * Handles the first request from onInitialize and every page appended by onLoadMore.
     */
    private TableGameRecordRequest.RecordResponseListener refreshCallback = new TableGameRecordRequest.RecordResponseListener() {
        @Override
        public void onError(String errorReason) {
            // An error hides the list only when no rows were loaded.
            AppLogger.error("receive get table game record detail response Error:\n" + errorReason);

            dismissProgress();
            // The page counters are left unchanged on error, so the next pull asks for the same
            // page again.
            listView.stopLoadMore();

            if (records.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(int recordCount, List<TableGameRecordResponse.TableGameRecord> newRecords) {
            // recordCount is the count from the response before filtering. A count of zero goes to
            // the else branch.
            if (recordCount > 0) {
                // nextPage advances before the trimming check, so that check counts the page just
                // added.
                nextPage++;
                int sizeBefore = records.size();
                //濾掉欄位為'總點數異動'的資料
                for (TableGameRecordResponse.TableGameRecord record : newRecords) {
                    // Rows whose category equals this fixed string are left out. A page can
                    // therefore keep fewer than 30 rows, or none.
                    if (!record.category.equals("\u7e3d\u9ede\u6578\u7570\u52d5")) {
                        records.add(record);
                    }
                }


                // Stores the kept count rather than recordCount, so that trimming later removes
                // exactly the rows this page added. For example, 30 rows fetched with 2 filtered
                // out stores 28.
                pageSizes.add(records.size() - sizeBefore);

                // A page with fewer than 30 records is the last one, so onLoadMore() loading is
                // turned off.
                if (recordCount < 30) {
                    listView.setPullLoadEnable(false);
                }

                // Example: after page 50 arrives, nextPage is 51. Since 51 - 0 > 50, page 1's
                // rows are dropped and previousPage becomes 1, which is the page onRefresh() would fetch
                // back.
                if (nextPage - previousPage > 50) {
                    previousPage++;
                    // Takes the oldest page's count and removes that many rows from the front,
                    // which keeps records and pageSizes aligned.
                    int dropped = pageSizes.remove(0);
                    for (int i = 0; i < dropped; i++) {
                        records.remove(0);
                    }

                    // Once a page has been dropped, onRefresh() can fetch it again.
                    listView.setPullRefreshEnable(true);
                }

                // The adapter wraps the records list itself, so later pages only need
                // notifyDataSetChanged.
                if (recordAdapter == null) {
                    previousPage = 0;
                    bindAdapter();
                } else {
                    recordAdapter.notifyDataSetChanged();

                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                // On an empty page onLoadMore() loading stops. The empty view appears only if nothing at
                // all was loaded.
                listView.setPullLoadEnable(false);
                if (records.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            dismissProgress();
        }
    };

    /**
     * Handles pages fetched by onRefresh. It puts the page back at the front and trims one page
     * from the end, so the number of kept pages stays the same.
     */
    private TableGameRecordRequest.RecordResponseListener loadMoreCallback = new TableGameRecordRequest.RecordResponseListener() {
        @Override
        public void onError(String errorReason) {
            AppLogger.error("receive get table game record detail response Error:\n" + errorReason);

            dismissProgress();
            // As in refreshCallback, the counters stay unchanged on error, so the same page is
            // asked for again.
            listView.stopRefresh();

            if (records.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(int recordCount, List<TableGameRecordResponse.TableGameRecord> newRecords) {
            //解析資料
            previousPage--;

            // Copies the current rows so that records can be cleared and refilled with the new
            // page first. The list object itself must stay the same, because the adapter holds it.
            List<TableGameRecordResponse.TableGameRecord> existsRecords = new ArrayList<>();
            existsRecords.addAll(records);

            records.clear();
            //濾掉欄位為'總點數異動'的資料
            for (TableGameRecordResponse.TableGameRecord record : newRecords) {
                if (!record.category.equals("\u7e3d\u9ede\u6578\u7570\u52d5")) {
                    records.add(record);
                }
            }
            // The new page's kept count goes to the front of pageSizes, which matches the position
            // of its rows at the front of records.
            pageSizes.add(0, records.size());
            records.addAll(existsRecords);

            // Drops the newest page's rows from the end. Example: with pages 2 to 50 kept,
            // previousPage 1 and nextPage 51, fetching page 1 leaves previousPage 0, nextPage 50
            // and pages 1 to 49 kept.
            int tailSize = pageSizes.remove(pageSizes.size() - 1);
            for (int i = 0; i < tailSize; i++) {
                records.remove(records.size() - 1);
            }

            nextPage--;
            // A page was just removed from the end, so loading more is possible again even if an
            // earlier short page had turned it off.
            listView.setPullLoadEnable(true);
            // At previousPage 0 there is no page left before the first kept one.
            if (previousPage == 0) {
                listView.setPullRefreshEnable(false);
            }
            recordAdapter.notifyDataSetChanged();

            listView.stopRefresh();
            listView.stopLoadMore();

            dismissProgress();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_point_detail_by_table_game;
    }

    @Override
    protected String getPageName() {
        return (this.getClass().getName());
    }

    @Override
    protected void onInitialize() {
        // Missing extras fall back to null strings, a point type of 2 and a game id of -999.
        gameName = getIntent().getStringExtra("GameName");
        pointType = getIntent().getIntExtra("PointType", 2);
        startDate = getIntent().getStringExtra("StartDate");
        endDate = getIntent().getStringExtra("EndDate");
        gameId = getIntent().getIntExtra("GameID", -999);

        initTitleBar();

        initListView();

        //傳入的遊戲id為 0，表該次紀錄查詢不需介接網頁
        if (gameId == 0) {
            listView.setPullLoadEnable(false);
            // Binds an adapter over the still-empty list without sending any request, so no rows
            // are shown.
            bindAdapter();
        } else {
            // Either callback of refreshCallback dismisses this progress dialog.
            showProgress(getString(R.string.txt_please_wait));
            TableGameRecordRequest refreshRequest = new TableGameRecordRequest(refreshCallback);
            refreshRequest.setParameter(nextPage, 30, startDate, endDate, gameId, pointType);
            refreshRequest.send();
        }
    }

    private void initTitleBar() {
        setTitle(R.string.title_table_game);

        setBackListener(backClickListener);
        setRightVisible(false);
    }

    private void initListView() {
        emptyView = (TextView) findViewById(R.id.empty_view);

        // Header row above the records that shows the game name. It is hidden for game id 0.
        TextView headerCopy = new TextView(this);
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerCopy.setLayoutParams(headerLayoutParams);
        headerCopy.setText(getString(R.string.tdgdp_current_game, gameName));
        headerCopy.setTextColor(getResources().getColor(R.color.status_inactive_grey));
        // The text size is the body_1 dimension multiplied by the minimum scale, while the top
        // padding below divides space_20 by it. The whole container is then passed to ViewScaler.
        headerCopy.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.body_1) * ScaledHelper.getMinScale()));
        headerCopy.setGravity(Gravity.START);
        headerCopy.setPadding(0, (int)(getResources().getDimension(R.dimen.space_20) / ScaledHelper.getMinScale()), 0, 0);

        //傳入的遊戲id為 0，表該次紀錄查詢不需介接網頁
        //遊戲名稱敘述，隱藏禁用
        if (gameId == 0) {
            headerCopy.setVisibility(View.GONE);
        }

        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setLayoutParams(headerLayoutParams);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.addView(headerCopy);

        ViewScaler.scaleView(headerContainer, ScaledHelper.getMinScale());

        listView = (XListView) findViewById(R.id.list_view);
        // Added before any adapter is set, because older Android versions reject addHeaderView
        // after setAdapter. The false flag makes the header unselectable.
        listView.addHeaderView(headerContainer, null, false);

        // At first only onLoadMore() loading is on. onRefresh() is enabled only once a page is
        // trimmed off the front.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listListener);
    }

    /**
     * Runs from onInitialize when gameId is 0, and otherwise from the first page that has records.
     */
    private void bindAdapter() {
        recordAdapter = new RecordAdapter(this, records);
        listView.setAdapter(recordAdapter);
    }

    /**
     * Reads the activity's records list directly, so a row's position changes whenever pages are
     * trimmed from the front.
     */
    private class RecordAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<TableGameRecordResponse.TableGameRecord> records;

        public RecordAdapter(Context context, List<TableGameRecordResponse.TableGameRecord> records) {
            this.inflater = LayoutInflater.from(context);
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids, so an id does not stay tied to one record after the front
            // of the list is trimmed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            RecordViewHolder recordHolder;

            TableGameRecordResponse.TableGameRecord record = records.get(position);

            // Scaling runs only when a row is first inflated. A recycled row keeps its scaled
            // sizes and only gets new text.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_record, parent, false);

                recordHolder = new RecordViewHolder(
                        (TextView) rowView.findViewById(R.id.record_index),
                        (TextView) rowView.findViewById(R.id.record_description),
                        (TextView) rowView.findViewById(R.id.record_amount),
                        (TextView) rowView.findViewById(R.id.record_remark)
                );

                rowView.setTag(recordHolder);
                ViewScaler.scaleView(rowView, ScaledHelper.getMinScale());
            } else {
                recordHolder = (RecordViewHolder) rowView.getTag();
            }

            recordHolder.indexText.setText(Integer.toString(record.index));
            recordHolder.descriptionText.setText(record.description);
            // Formats with grouping and two decimals in the default locale, so 1234.5 becomes
            // 1,234.50.
            recordHolder.amountText.setText(String.format("%,.2f", record.amount));
            recordHolder.remarkText.setText(record.remark);

            // Negative amounts are shown in red; zero and positive amounts in green.
            if(record.amount < 0) {
                recordHolder.amountText.setTextColor(getResources().getColor(R.color.primary_red));
            } else {
                recordHolder.amountText.setTextColor(getResources().getColor(R.color.status_completed_green));
            }

            return rowView;
        }

        @Override
        public boolean isEnabled(int i) {
            // Every row reports itself as disabled, so rows do not respond to taps or show a
            // selection.
            return false;
        }
    }

    /**
     * Kept in each row's tag so that a recycled row skips repeated findViewById lookups.
     */
    private class RecordViewHolder {

        private TextView indexText;
        private TextView descriptionText;
        private TextView amountText;
        private TextView remarkText;

        public RecordViewHolder(TextView indexText, TextView descriptionText, TextView amountText, TextView remarkText) {
            this.indexText = indexText;
            this.descriptionText = descriptionText;
            this.amountText = amountText;
            this.remarkText = remarkText;
        }
    }
}

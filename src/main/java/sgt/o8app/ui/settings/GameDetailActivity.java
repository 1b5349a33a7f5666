/*
 * Shows a paged, scrollable list of one game's bet and win/loss records for the date range, point
 * type and game ID passed in the Intent. onInitialize reads those extras, builds the header and
 * the XListView, then requests the first page. loadNextCallback appends pages when the user pulls
 * to load more, and loadPrevCallback puts back an earlier page when the user pulls to refresh.
 * Both callbacks change the one records list that RecordAdapter reads, and nextPage and firstPage
 * track which pages that list holds, so the loaded window stays bounded. A GameID of 0 sends no
 * request and binds an empty list.
 */
package sgt.o8app.ui.settings;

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

import app.webapi.GameProfitApi.ProfitRecord;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.utils.website.request.GameRecordDetailRequest;

import listener.SafeClickListener;

public class GameDetailActivity extends BaseActivity {

    private TextView emptyView;

    private XListView recordList;
    private RecordAdapter adapter;
    /**
     * RecordAdapter keeps this same list object, so it is only changed in place and never
     * reassigned; notifyDataSetChanged then shows each change.
     */
    private List<ProfitRecord> records = new ArrayList<ProfitRecord>();

    /**
     * Page number the next load-more request asks for. It starts at 1 and rises by one for each
     * non-empty page received.
     */
    private int nextPage = 1;
    /**
     * Page number a pull-to-refresh asks for, one below the oldest page still held; 0 means no
     * page has been dropped, and refresh stays disabled.
     */
    private int firstPage = 0;
    private String gameName = null;
    private int pointType = 2;
    private String startDate = null;
    private String endDate = null;
    private int gameId = -999;

    @Override
    protected int getLayoutResId() {
        return 2131492950;
    }

    @Override
    protected void onInitialize() {
        // Missing extras fall back to the field defaults: point type 2 and game ID -999.
        gameName = this.getIntent().getStringExtra("GameName");
        pointType = this.getIntent().getIntExtra("PointType", 2);
        startDate = this.getIntent().getStringExtra("StartDate");
        endDate = this.getIntent().getStringExtra("EndDate");
        gameId = this.getIntent().getIntExtra("GameID", -999);

        initTitleBar();
        initListView();

        // GameID 0 sends no request: load-more is turned off and an adapter is bound over the
        // still-empty list.
        if (gameId == 0) {
            recordList.setPullLoadEnable(false);
            bindAdapter();
        } else {
            showProgress(getString(2131756005));
            // The first page is requested at 30 records per page; the adapter is bound only when
            // this response arrives in loadNextCallback.
            GameRecordDetailRequest request = new GameRecordDetailRequest(loadNextCallback);
            request.setParameter(nextPage, 30, startDate,
                    endDate, gameId, pointType);
            request.send();
        }

    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();

        // Drops the adapter and the loaded records and puts both page counters back to their
        // starting values.
        adapter = null;
        records.clear();
        nextPage = 1;
        firstPage = 0;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    private void initTitleBar() {
        setTitle(2131755550);
        setBackListener(backClickListener);
        setRightVisible(false);
    }

    private void initListView() {

        emptyView = (TextView) findViewById(R.id.record_empty);

        TextView txtGameRule = new TextView(this);
        AbsListView.LayoutParams laypamSource = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        txtGameRule.setLayoutParams(laypamSource);
        // The game name is passed as a format argument to the string resource.
        txtGameRule.setText(getString(2131755923, gameName));
        txtGameRule.setTextColor(getResources().getColor(
                2131099707));
        // The text size is the dimension multiplied by the minimum scale, while the padding below
        // is the dimension divided by it.
        txtGameRule.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (getResources().getDimension(2131166121) * ScaledHelper
                        .getMinScale()));
        txtGameRule.setGravity(Gravity.START);
        //TextView position
        final float paddingId = getResources().getDimension(2131165496);
        final int padding = (int) (paddingId / ScaledHelper
                .getMinScale());
        txtGameRule.setPadding(0, padding, 0, 0);
        // Same GameID 0 case as in onInitialize. The rule text is hidden, but the header layout
        // is still added.
        if(gameId == 0){
            txtGameRule.setVisibility(View.GONE);
        }

        LinearLayout headerTextView = new LinearLayout(this);
        headerTextView.setLayoutParams(laypamSource);
        headerTextView.setOrientation(LinearLayout.VERTICAL);
        headerTextView.addView(txtGameRule);

        boolean isSupport = GameListManager.getInstance().isGameSupported(gameId);
        // Extra result hint for supported, 1289 and web-only games
        if (isSupport || gameId == 1289 || GameIconMapping.getType(gameId) == 20) {

            TextView txtGameCharacter = new TextView(this);

            txtGameCharacter.setLayoutParams(laypamSource);
            // Type-20 games get one hint string and every other qualifying game gets the other.
            txtGameCharacter.setText(getString(GameIconMapping.getType(gameId)==20?
                    2131755925:2131755924));
            txtGameCharacter.setTextColor(getResources().getColor(
                    2131099797));
            txtGameCharacter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (getResources().getDimension(2131166121) * ScaledHelper
                            .getMinScale()));
            txtGameCharacter.setGravity(Gravity.START);
            txtGameCharacter.setPadding(0, 0, 0, padding);

            headerTextView.addView(txtGameCharacter);
        }



        // The whole header is scaled once, after all its children are added.
        ViewScaler.scaleView(headerTextView, ScaledHelper.getMinScale());

        recordList = (XListView) findViewById(R.id.record_list);
        // Added as non-selectable, so the header cannot be clicked.
        recordList.addHeaderView(headerTextView, null, false);

        // Load-more starts enabled; refresh starts disabled and is turned on only once trimming
        // drops the oldest page.
        recordList.setPullLoadEnable(true);
        recordList.setPullRefreshEnable(false);
        recordList.setXListViewListener(pullListener);
    }

    private View.OnClickListener backClickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.title_bar_back) {
                finish();
            }
        }
    };

    private XListView.IXListViewListener pullListener = new XListView.IXListViewListener() {

        @Override
        public void onLoadMore() {
            // Asks for the page after the last one held; the response goes to loadNextCallback.
            GameRecordDetailRequest request = new GameRecordDetailRequest(loadNextCallback);
            request.setParameter(nextPage, 30, startDate,
                    endDate, gameId, pointType);
            request.send();
        }

        @Override
        public void onRefresh() {
            // Asks for page firstPage, the one just before the oldest page held; the response goes
            // to loadPrevCallback.
            GameRecordDetailRequest request = new GameRecordDetailRequest(loadPrevCallback);
            request.setParameter(firstPage, 30, startDate,
                    endDate, gameId, pointType);
            request.send();
        }
    };

    private GameRecordDetailRequest.GameRecordDetailListener loadNextCallback = new GameRecordDetailRequest.GameRecordDetailListener() {

        @Override
        public void onFailure(String error) {
            // A failure shows the empty view only when nothing was loaded; records already shown
            // stay.
            AppLogger.error("receive get game record detail response Error:\n"
                    + error);

            dismissProgress();
            recordList.stopLoadMore();

            if (GameDetailActivity.this.records.isEmpty()) {
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(int total, List<ProfitRecord> records) {
            // The code treats total as this page's record count: zero ends paging, and fewer than
            // 30 means no later page exists.
            if (total > 0) {
                nextPage++;
                GameDetailActivity.this.records.addAll(records);

                if (total < 30) {
                    recordList.setPullLoadEnable(false);
                }

                // Keep at most 50 pages loaded
                if (nextPage - firstPage > 50) {
                    // Example: after 50 successful loads nextPage is 51, and 51 - 0 > 50, so
                    // firstPage becomes 1 and page 1's 30 records are removed, leaving pages 2 to
                    // 50.
                    firstPage++;

                    // Remove first page data
                    for (int i = 0; i < 30; i++) {
                        GameDetailActivity.this.records.remove(0);
                    }

                    recordList.setPullRefreshEnable(true);
                }

                // Only the first successful response binds the adapter, and firstPage is set to 0
                // there so the window starts at page 1.
                if (adapter == null) {
                    firstPage = 0;
                    bindAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                    recordList.stopRefresh();
                    recordList.stopLoadMore();
                }
            } else {
                // An empty page turns load-more off; the empty view replaces the list only if no
                // record was ever loaded.
                recordList.setPullLoadEnable(false);

                if (GameDetailActivity.this.records.size() == 0) {
                    recordList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            dismissProgress();
        }
    };

    private GameRecordDetailRequest.GameRecordDetailListener loadPrevCallback = new GameRecordDetailRequest.GameRecordDetailListener() {

        @Override
        public void onFailure(String error) {
            AppLogger.error("receive get game record detail response Error:\n"
                    + error);

            dismissProgress();
            recordList.stopRefresh();

            if (GameDetailActivity.this.records.isEmpty()) {
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(int total, List<ProfitRecord> records) {
            // Moves the window back one page, since this response holds the page just before the
            // oldest one kept.
            firstPage--;

            // Combine new data and old data
            List<ProfitRecord> tempRecords = new ArrayList<ProfitRecord>();

            // The old records are copied out before clear() because the adapter holds this list
            // object, which must be refilled in place with the earlier page first.
            tempRecords.addAll(GameDetailActivity.this.records);

            GameDetailActivity.this.records.clear();
            GameDetailActivity.this.records.addAll(records);
            GameDetailActivity.this.records.addAll(tempRecords);

            // Remove last page data
            int lastPageSize = tempRecords.size() % 30 == 0 ? 30 : tempRecords.size() % 30;
            for(int i=0;i<lastPageSize;i++){
                // Only the bottom page can hold fewer than 30 records.
                GameDetailActivity.this.records.remove(GameDetailActivity.this.records.size() - 1);
            }
            // With the bottom page dropped, load-more must ask for that page again, so nextPage
            // goes back one and load-more is re-enabled.
            nextPage--;
            recordList.setPullLoadEnable(true);

            // Back at firstPage 0 nothing earlier was dropped, so refresh is turned off again.
            if (firstPage == 0) {
                recordList.setPullRefreshEnable(false);
            }

            adapter.notifyDataSetChanged();
            recordList.stopRefresh();
            recordList.stopLoadMore();

            dismissProgress();
        }
    };

    private void bindAdapter() {
        // The adapter gets the activity's own records list, not a copy.
        adapter = new RecordAdapter(this, records);
        recordList.setAdapter(adapter);
    }

    /**
     * Read-only adapter over the shared records list: one row per ProfitRecord, with no row
     * clickable.
     */
    private class RecordAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<ProfitRecord> records;

        public RecordAdapter(Context context, List<ProfitRecord> records) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated, scaled and tagged with a holder only when no recycled view is
            // given; recycled rows reuse the holder from their tag.
            RecordHolder holder = null;
            ProfitRecord record = records.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(2131493110,
                        parent, false);

                TextView rankView = (TextView) convertView
                        .findViewById(R.id.rank);
                TextView nameView = (TextView) convertView
                        .findViewById(R.id.date);
                TextView valueView = (TextView) convertView
                        .findViewById(R.id.value);
                TextView rateView = (TextView) convertView
                        .findViewById(R.id.rate);

                holder = new RecordHolder(rankView, nameView, valueView,
                        rateView);

                convertView.setTag(holder);

                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (RecordHolder) convertView.getTag();
            }

            holder.rankView.setText(Integer.toString(record.rowNo));
            holder.nameView.setText(record.createDate);
            // Both amounts use grouping and two decimals, e.g. 1234.5 becomes "1,234.50".
            holder.valueView.setText(String.format("%,.2f", Double.valueOf(record.bet)));
            holder.rateView.setText(String.format("%,.2f", Double.valueOf(record.winLose)));

            // A negative win/loss gets one colour; zero or positive gets the other.
            if(record.winLose < 0.0){
                holder.rateView.setTextColor(getResources().getColor(2131099717));
            }else{
                holder.rateView.setTextColor(getResources().getColor(2131099768));
            }

            return convertView;
        }

        /**
         * Returning false for every position makes all record rows non-clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

    /**
     * Caches a row's four text views so getView does not look them up again on recycled rows.
     */
    private class RecordHolder {

        private TextView rankView;
        private TextView nameView;
        private TextView valueView;
        private TextView rateView;

        public RecordHolder(TextView rankView, TextView nameView,
                            TextView valueView, TextView rateView) {
            this.rankView = rankView;
            this.nameView = nameView;
            this.valueView = valueView;
            this.rateView = rateView;
        }

    }

}

/*
 * Lets the user pick a game and a start and end date on a wheel picker dialog, then queries game
 * records in pages of 30 and lists them under a column-header row. The first view creation runs
 * initViews, which either sets default filters and clicks the query button at once, or first
 * fetches the game list and lets gameListCallback do the same. The query click checks the dates,
 * then copies the filters into startDate, endDate and selectedGameName, which load-more, refresh
 * and item clicks later reuse. filterType must be set before showWheel, because the dialog's show
 * listener and value callbacks read it to decide what each wheel value means. recordCallback and
 * refreshCallback change the shared records list, pageNumber and the adapter that displays that
 * list.
 */
package app.gamerecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.webapi.GameRecordApi.GameRecordItem;
import app.webapi.GameTypeParser.GameInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameNameListManager;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WheelPickerDialog;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.settings.GameDetailActivity;
import sgt.utils.website.request.GameRecordRequest;
import sgt.utils.website.request.GetGameListforRecordRequest;

import listener.SafeClickListener;

/**
 * Many callbacks cast getContext() or getActivity() to MemberPortfolioActivity for progress and
 * dialogs, so this fragment must be hosted by that activity.
 */
public class GameRecordFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the views and their listeners are built only once.
     */
    private View rootView = null;
    /**
     * Non-null while a picker is open; showWheel does nothing while it is set, and dismissWheel
     * clears it.
     */
    private WheelPickerDialog wheelDialog = null;

    private Button startDateButton = null;
    private Button endDateButton = null;
    private TextView gameNameText = null;
    private Button queryButton = null;

    /**
     * Gets its single entry, indexed by GAME_NAME_FILTER (0), in initDefaultFilters.
     */
    private List<FilterValue> gameFilters = new ArrayList<FilterValue>();
    /**
     * Start date sits at index 0 and end date at index 1, hence the START_DATE_FILTER - 1 and
     * END_DATE_FILTER - 1 lookups. It stays empty until initDefaultFilters runs, and the click
     * listener uses that to ignore date and query clicks.
     */
    private List<FilterValue> dateFilters = new ArrayList<FilterValue>();

    /**
     * Index into gameNames. When gameListCallback built the list, index 0 is the prepended
     * all-games entry.
     */
    private int selectedGameIndex = 0;
    /**
     * Year wheel index = year - baseYear, so index 0 is 1900 and index 5 is 1905.
     */
    private final int baseYear = 1900;
    /**
     * Raised to the current year in initDefaultFilters and used as the year wheel's upper bound.
     */
    private int maxYear = baseYear;
    /**
     * Holds {year, 1-based month, day of month}, as read and written by the wheel callbacks.
     */
    private int[] startDateParts = { 0, 0, 0 };
    private int[] endDateParts = { 0, 0, 0 };
    private List<String> gameNames = new ArrayList<String>();

    /**
     * Snapshot of the filters at the last successful query click, so moving the pickers without
     * querying does not change later paging or detail requests.
     */
    String startDate;
    String endDate;
    String selectedGameName;

    /**
     * Next page to request; each non-empty recordCallback reply increments it and each refresh
     * reply decrements it.
     */
    private int pageNumber = 1;
    /**
     * Reset to 0 when the adapter is first built and decremented per refresh reply;
     * pull-to-refresh is turned off when it equals 0.
     */
    private int loadingCount = 0;
    private List<GameRecordItem> records = new ArrayList<GameRecordItem>();
    private XListView listView = null;
    private RecordAdapter recordAdapter = null;
    /**
     * gameListCallback reads this to choose between first-time setup plus query and simply opening
     * the game wheel.
     */
    private boolean firstLoad = true;

    /**
     * Values of filterType; the two date values minus one are also the dateFilters indexes.
     */
    private static final int GAME_NAME_FILTER = 0;
    private static final int START_DATE_FILTER = 1;
    private static final int END_DATE_FILTER = 2;
    private int filterType;

    /**
     * Text of one filter as shown on screen; dates use the yyyy/MM/dd pattern that the query
     * parses back.
     */
    public class FilterValue
    {
        public String value;
        public boolean enabled = true;
    }

    public GameRecordFragment()
    {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report;
    }

    private View.OnClickListener buttonListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // The game name label stays clickable before defaults exist, because a click on it
            // loads the game list. Date and query clicks would index an empty dateFilters, so they
            // are dropped until then.
            if (v.getId() != R.id.textGameName && dateFilters.isEmpty()) {return;}
            switch (v.getId())
            {
                case R.id.btnDateStart:
                    AnalyticsHelper.logEvent(getClass().getName(), "game_record_btn");
                    filterType = START_DATE_FILTER;
                    showWheel();
                    break;
                case R.id.btnDateEnd:
                    AnalyticsHelper.logEvent(getClass().getName(), "game_record_btn");
                    filterType = END_DATE_FILTER;
                    showWheel();
                    break;
                case R.id.textGameName:
                {
                    // If the names are missing, they are fetched; gameListCallback then opens the
                    // wheel, or sets the defaults if this is the first load.
                    if(GameNameListManager.isGameNamesLoaded())
                    {
                        filterType = GAME_NAME_FILTER;
                        showWheel();
                    }
                    else
                    {
                        ((MemberPortfolioActivity) getContext()).showProgress(getString(R.string.progress_msg));
                        GetGameListforRecordRequest gameListRequest = new GetGameListforRecordRequest(gameListCallback);
                        gameListRequest.setParameter(0);
                        gameListRequest.send();
                    }
                }
                    break;
                case R.id.btnQuery:
                    // Repeated fast taps are dropped, so only one record request is sent.
                    if (CommonUtils.isRapidClick()) {return;}

                    if(!isDateRangeValid()) {
                        showError(getString(R.string.game_record_date_out_of_range), null);
                        return;
                    }

                    // Only the last seven days can be queried
                    Calendar cal = Calendar.getInstance();
                    // Adding to DAY_OF_WEEK shifts by whole days, so the cutoff is now minus seven
                    // days at the current time of day. Parsed dates fall at midnight, so with now
                    // at 15:00, a date seven days back (00:00) is before the 15:00 cutoff and is
                    // rejected, while six days back passes.
                    cal.add(Calendar.DAY_OF_WEEK, -7);
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    Date startDate = null, endDate = null;
                    try
                    {
                        // Both strings were written with this same pattern by initDefaultFilters
                        // or the wheel callback.
                        startDate = dateFormat.parse(dateFilters.get(START_DATE_FILTER - 1).value);
                        endDate = dateFormat.parse(dateFilters.get(END_DATE_FILTER - 1).value);

                        if(startDate.getTime() < cal.getTimeInMillis() || endDate.getTime() < cal.getTimeInMillis())
                        {
                            showError(getString(R.string.game_record_date_out_of_range1), null);
                            return;
                        }
                    }
                    catch(ParseException e)
                    {
                        e.printStackTrace();
                        return;
                    }

                    // These fields are the snapshot that onLoadMore, onRefresh and the detail
                    // intent use.
                    selectedGameName = gameFilters.get(GAME_NAME_FILTER).value;
                    GameRecordFragment.this.startDate = dateFilters.get(START_DATE_FILTER - 1).value;
                    GameRecordFragment.this.endDate = dateFilters.get(END_DATE_FILTER - 1).value;
                    // Cleared first because recordCallback appends to this list, and the adapter
                    // shares the same list object.
                    records.clear();
                    ((MemberPortfolioActivity) getContext()).showProgress(getString(R.string.progress_msg));
                    GameRecordRequest recordRequest = new GameRecordRequest(recordCallback);
                    // Asks for page 1 with 30 rows. The time suffixes make the range span whole
                    // days, and the game id is looked up from the selected name.
                    recordRequest.setParameter(1, 30, GameRecordFragment.this.startDate + " 00:00:00", GameRecordFragment.this.endDate + " 23:59:59", GameNameListManager.getIdByName(selectedGameName), 0, 2);
                    recordRequest.send();
                    break;
            }
        }
    };

    /**
     * Runs when the dialog appears and fills its wheels for the current filterType.
     */
    private DialogInterface.OnShowListener wheelShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            switch(filterType){
                case GAME_NAME_FILTER:
                    // The current selection is also written to the filter and label, so they match
                    // even if the wheel is never moved.
                    wheelDialog.setWheelItems(gameNames, selectedGameIndex);
                    gameFilters.get(GAME_NAME_FILTER).value = gameNames.get(selectedGameIndex);
                    gameNameText.setText(gameNames.get(selectedGameIndex));
                    break;
                case START_DATE_FILTER:
                case END_DATE_FILTER:
                    // Built from the stored parts so getActualMaximum gives that month's length,
                    // for example 30 for month 4.
                    Calendar cal = Calendar.getInstance();

                    switch (filterType)
                    {
                        case START_DATE_FILTER:
                            cal.set(Calendar.YEAR, startDateParts[0]);
                            cal.set(Calendar.MONTH, startDateParts[1] - 1);
                            cal.set(Calendar.DAY_OF_MONTH, startDateParts[2]);
                            break;
                        case END_DATE_FILTER:
                            cal.set(Calendar.YEAR, endDateParts[0]);
                            cal.set(Calendar.MONTH, endDateParts[1] - 1);
                            cal.set(Calendar.DAY_OF_MONTH, endDateParts[2]);
                            break;
                    }

                    // Each column gets the current value and its bounds: years between baseYear
                    // and maxYear, months 1 to 12, days 1 to the month's length.
                    wheelDialog.setWheelRange(0, cal.get(Calendar.YEAR), maxYear, baseYear);
                    wheelDialog.setWheelRange(1, cal.get(Calendar.MONTH) + 1, 12, 1);
                    wheelDialog.setWheelRange(2, cal.get(Calendar.DAY_OF_MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 1);

                    wheelDialog.setButtonText(0, getString(R.string.year_unit));
                    wheelDialog.setButtonText(1, getString(R.string.month_unit));
                    wheelDialog.setButtonText(2, getString(R.string.day_unit));
                    break;
            }
        }
    };

    private WheelPickerDialog.WheelPickerListener wheelCallback = new WheelPickerDialog.WheelPickerListener()
    {
        @Override
        public void onValueChanged(int column, int value) {
            switch (filterType)
            {
                case GAME_NAME_FILTER:
                    // value is the wheel index, used directly as an index into gameNames.
                    selectedGameIndex = value;
                    gameFilters.get(GAME_NAME_FILTER).value = gameNames.get(selectedGameIndex);
                    gameNameText.setText(gameNames.get(selectedGameIndex));
                    break;
                case START_DATE_FILTER:
                case END_DATE_FILTER:
                {
                    switch (column)
                    {
                        // Wheel values are zero-based indexes: year = index + baseYear, while
                        // month and day = index + 1, so index 2 in the month column means month 3.
                        case 0:
                            if(filterType == START_DATE_FILTER)
                                startDateParts[0] = value + baseYear;
                            else
                                endDateParts[0] = value + baseYear;
                            break;
                        case 1:
                        case 2:
                            if(filterType == START_DATE_FILTER)
                                startDateParts[column] = value + 1;
                            else
                                endDateParts[column] = value + 1;
                            break;
                    }

                    // Calendar is lenient, so a day past the month's end rolls forward: parts {y,
                    // 4, 31} format as the 1st of month 5, while the parts array keeps 31.
                    Calendar cal = Calendar.getInstance();
                    if(filterType == START_DATE_FILTER)
                    {
                        cal.set(Calendar.YEAR, startDateParts[0]);
                        cal.set(Calendar.MONTH, startDateParts[1] - 1);
                        cal.set(Calendar.DAY_OF_MONTH, startDateParts[2]);
                    }
                    else
                    {
                        cal.set(Calendar.YEAR, endDateParts[0]);
                        cal.set(Calendar.MONTH, endDateParts[1] - 1);
                        cal.set(Calendar.DAY_OF_MONTH, endDateParts[2]);
                    }

                    // The same string is shown on the button and stored in dateFilters, where the
                    // query click parses it again.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    switch (filterType)
                    {
                        case START_DATE_FILTER:
                            startDateButton.setText(dateFormat.format(cal.getTime()));
                            dateFilters.get(START_DATE_FILTER - 1).value = dateFormat.format(cal.getTime());
                            dateFilters.get(END_DATE_FILTER - 1).enabled = true;
                            break;
                        case END_DATE_FILTER:
                            endDateButton.setText(dateFormat.format(cal.getTime()));
                            dateFilters.get(END_DATE_FILTER - 1).value = dateFormat.format(cal.getTime());
                            break;
                    }
                    break;
                }
            }
        }

        @Override
        public void onCancelled() {
            // Dismissing also nulls wheelDialog, so the next click can open a fresh dialog.
            if(filterType == GAME_NAME_FILTER)
                AnalyticsHelper.logEvent(getClass().getName(), "event_label_game_record_filter_game");
            dismissWheel();
        }

        @Override
        public void onButtonClicked(int column) {
            Calendar cal = Calendar.getInstance();
            switch (column)
            {
                case 0:
                    break;
                case 1:
                    cal.add(Calendar.DAY_OF_MONTH, -7);
                    break;
                case 2:
                    cal.add(Calendar.DAY_OF_MONTH, -30);
                    break;
            }
            // These preset indexes mirror onValueChanged: year minus baseYear, the 0-based
            // Calendar month as is, and day minus one. Preset 0 is today, 1 is seven days back,
            // and 2 is thirty days back.
            wheelDialog.setSelectedItem(0, cal.get(Calendar.YEAR) - baseYear);
            wheelDialog.setSelectedItem(1, cal.get(Calendar.MONTH));
            wheelDialog.setSelectedItem(2, cal.get(Calendar.DAY_OF_MONTH) - 1);
        }
    };

    /**
     * Opens the detail screen for a tapped record, using the date range of the last query.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            if (CommonUtils.isRapidClick()) {return;}
            // The adapter's first row is the column header
            GameRecordItem record = records.get(index - listView.getHeaderViewsCount() - 1);
            // A -1 from both the name lookup and the record's own gameId means there is no game id
            // to send, so only a toast is shown.
            if (GameNameListManager.getIdByName(record.gameName) == -1 && record.gameId == -1) {
                Toast.makeText(getContext(), getString(R.string.game_record_no_detail), Toast.LENGTH_SHORT).show();
            } else {
                if (record.gameName.equals(getString(R.string.gamename_all))) {
                    AnalyticsHelper.logEvent(getClass().getName(), "my_file_click_game_record_filter_game");
                } else {
                    AnalyticsHelper.logEvent(getClass().getName(), "event_label_game_record_detail");
                }
                Intent intent = new Intent(getContext(), GameDetailActivity.class);
                intent.putExtra("GameName", record.gameName);
                // The record's own gameId is used when set; otherwise the id is looked up by name.
                if (record.gameId == -1) {
                    intent.putExtra("GameID", GameNameListManager.getIdByName(record.gameName));
                } else {
                    intent.putExtra("GameID", record.gameId);
                }
                intent.putExtra("PointType", 2);
                // Same whole-day bounds as the list request, taken from the query snapshot.
                intent.putExtra("StartDate", GameRecordFragment.this.startDate + " 00:00:00");
                intent.putExtra("EndDate", GameRecordFragment.this.endDate + " 23:59:59");
                startActivity(intent);
            }
        }
    };

    /**
     * Both requests reuse the query snapshot and the current pageNumber; only the reply handler
     * differs.
     */
    private XListView.IXListViewListener listListener = new XListView.IXListViewListener() {
        @Override
        public void onLoadMore() {
            GameRecordRequest loadMoreRequest = new GameRecordRequest(recordCallback);
            loadMoreRequest.setParameter(pageNumber,  30, startDate + " 00:00:00", endDate + " 23:59:59", GameNameListManager.getIdByName(selectedGameName), 0, 2);
            loadMoreRequest.send();
        }

        @Override
        public void onRefresh() {
            GameRecordRequest loadMoreTopRequest = new GameRecordRequest(refreshCallback);
            // This sends the same request as onLoadMore(), but the reply goes to refreshCallback,
            // which prepends it.
            loadMoreTopRequest.setParameter(pageNumber,  30, startDate + " 00:00:00", endDate + " 23:59:59", GameNameListManager.getIdByName(selectedGameName), 0, 2);
            loadMoreTopRequest.send();
        }
    };

    /**
     * Handles the first query and load-more replies by appending pages to records.
     */
    private GameRecordRequest.GameRecordListener recordCallback = new GameRecordRequest.GameRecordListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive get game record response Error:\n" + error);
            ((MemberPortfolioActivity) getContext()).dismissProgress();
        }

        @Override
        public void onSuccess(int recordSize, List<GameRecordItem> newRecords) {
            // A non-empty reply moves pageNumber forward and appends rows. The first reply creates
            // the adapter, and later ones only notify it because it holds this same list. The
            // progress indicator is dismissed in every case.
            if(recordSize > 0) {
                ++pageNumber;
                records.addAll(newRecords);
                if(recordAdapter == null) {
                    loadingCount = 0;
                    setupAdapter();
                } else {
                    recordAdapter.notifyDataSetChanged();
                }
            } else if (recordAdapter != null){
                recordAdapter.notifyDataSetChanged();
            }
            ((MemberPortfolioActivity) getContext()).dismissProgress();
        }
    };

    private GameRecordRequest.GameRecordListener refreshCallback = new GameRecordRequest.GameRecordListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive get game record response Error:\n" + error);
            ((MemberPortfolioActivity) getContext()).dismissProgress();
            // A failed refresh hides the whole list.
            listView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int recordSize, List<GameRecordItem> newRecords) {
            // Handles pull-to-refresh replies.
            List<GameRecordItem> recordCache = new ArrayList<GameRecordItem>();
            --loadingCount;
            // Put the refreshed page in front and drop one page from the tail
            recordCache.addAll(records);
            records.clear();
            records.addAll(newRecords);
            records.addAll(recordCache);
            // Each pass removes the last element, so the merged list must hold at least 30
            // entries. For example, 60 old plus 30 new leaves 60.
            for (int i = 0; i < 30; ++i) {
                records.remove(records.size() - 1);
            }
            // Steps the page counter back one page, matching the page dropped from the tail.
            --pageNumber;

            if(loadingCount == 0) { listView.setPullRefreshEnable(false); }
            // Refresh replies assume setupAdapter has already run.
            recordAdapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            ((MemberPortfolioActivity) getContext()).dismissProgress();
        }
    };

    private GetGameListforRecordRequest.GameRecordListener gameListCallback = new GetGameListforRecordRequest.GameRecordListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive get game name list response Error:\n" + error);
            ((MemberPortfolioActivity) getContext()).dismissProgress();
            Toast.makeText(getContext(), R.string.game_record_game_list_not_support, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(List<GameInfo> gameList) {
            // An all-games entry with id 0 and game type 0 is put ahead of the server's list.
            List<GameInfo> newGameList = new ArrayList<GameInfo>();
            GameInfo newGame = new GameInfo();
            newGame.gameId = 0;
            newGame.gameName = getString(R.string.item_all);
            newGame.gameTypeId = 0;
            newGameList.add(newGame);
            newGameList.addAll(gameList);

            GameNameListManager.create();
            GameNameListManager.setGameNames(newGameList);

            ((MemberPortfolioActivity) getContext()).dismissProgress();

            // On first load this sets the defaults and runs a query; later it opens the game wheel
            // the user asked for.
            if (firstLoad) {
                initDefaultFilters();
                queryButton.performClick();
            } else {
                filterType = GAME_NAME_FILTER;
                showWheel();
            }
        }
    };

    /**
     * Sets firstLoad to false, fills the game filter from selectedGameIndex, and sets start to
     * yesterday and end to today, with maxYear set to the current year. It must run before any
     * date or query click, since those index dateFilters and the date part arrays.
     */
    private void initDefaultFilters()
    {
        firstLoad = false;
        gameNames = GameNameListManager.getNames();
        FilterValue gameFilter = new FilterValue();
        gameFilter.value = gameNames.get(selectedGameIndex);
        gameFilters.add(gameFilter);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        maxYear = cal.get(Calendar.YEAR);
        // Calendar.add rolls across month and year ends, so on day 1 of a month the start becomes
        // the last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        startDateParts[0] = cal.get(Calendar.YEAR);
        startDateParts[1] = cal.get(Calendar.MONTH) + 1;
        startDateParts[2] = cal.get(Calendar.DAY_OF_MONTH);
        FilterValue startDateFilter = new FilterValue();
        startDateButton.setText(dateFormat.format(cal.getTime()));
        startDateFilter.value = dateFormat.format(cal.getTime());
        dateFilters.add(startDateFilter);
        // Moves back to today for the end date.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        endDateParts[0] = cal.get(Calendar.YEAR);
        endDateParts[1] = cal.get(Calendar.MONTH) + 1;
        endDateParts[2] = cal.get(Calendar.DAY_OF_MONTH);
        FilterValue endDateFilter = new FilterValue();
        endDateButton.setText(dateFormat.format(cal.getTime()));
        endDateFilter.value = dateFormat.format(cal.getTime());
        dateFilters.add(endDateFilter);
    }

    /**
     * Binds the filter controls, sets up the list, then either applies the defaults and queries at
     * once, or fetches the game list first.
     */
    private void initViews()
    {
        this.startDateButton = (Button)rootView.findViewById(R.id.btnDateStart);
        this.startDateButton.setOnClickListener(buttonListener);
        this.endDateButton = (Button)rootView.findViewById(R.id.btnDateEnd);
        this.endDateButton.setOnClickListener(buttonListener);
        this.gameNameText = (TextView)rootView.findViewById(R.id.textGameName);
        this.gameNameText.setOnClickListener(buttonListener);
        this.queryButton = (Button)rootView.findViewById(R.id.btnQuery);
        this.queryButton.setOnClickListener(buttonListener);

        // A single blank view of a fixed dimension, scaled like the rest of the screen, serves as
        // both a non-selectable header and footer spacer.
        AbsListView.LayoutParams headerLParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.game_record_list_header));
        View headerView = new View(getContext());
        headerView.setLayoutParams(headerLParams);
        ViewScaler.scaleView(headerView, ScaledHelper.getMinScale());

        listView = (XListView)rootView.findViewById(R.id.listGameRecord);
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(headerView, null, false);
        // Both pull gestures start off; refreshCallback may turn pull-to-refresh off again.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listListener);
        listView.setOnItemClickListener(itemClickListener);

        if (GameNameListManager.isGameNamesLoaded())
        {
            initDefaultFilters();
            // performClick goes through buttonListener, so the first query gets the same date
            // checks as a tap.
            queryButton.performClick();
        }
        else
        {
            ((MemberPortfolioActivity) getContext()).showProgress(getString(R.string.progress_msg));
            GetGameListforRecordRequest gameListRequest = new GetGameListforRecordRequest(gameListCallback);
            gameListRequest.setParameter(0);
            gameListRequest.send();
        }
    }

    /**
     * The adapter keeps a reference to records, so later list changes appear after
     * notifyDataSetChanged.
     */
    private void setupAdapter() {
        recordAdapter = new RecordAdapter(getContext(), records);
        listView.setAdapter(recordAdapter);
    }

    /**
     * Returns true when the start date is not after the end date, so a one-day range is valid; an
     * unparseable date returns false.
     */
    private boolean isDateRangeValid() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date startDate = null, endDate = null;
        try
        {
            startDate = dateFormat.parse(dateFilters.get(START_DATE_FILTER - 1).value);
            endDate = dateFormat.parse(dateFilters.get(END_DATE_FILTER - 1).value);

            if(startDate.getTime() > endDate.getTime())
                return false;
            else
                return true;
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private void showError(String error, String detail)
    {
        // No dialog is shown while the activity is finishing.
        if(getActivity().isFinishing())
            return;

        ((MemberPortfolioActivity)getActivity()).showDialog(error, null);
    }

    /**
     * Opens at most one picker at a time. The caller must set filterType first, because the show
     * listener and wheelCallback read it.
     */
    private void showWheel() {
        if(wheelDialog == null) {
            switch (filterType) {
                case GAME_NAME_FILTER:
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(), false, 4, wheelShowListener);
                    break;
                case START_DATE_FILTER:
                case END_DATE_FILTER:
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(), false, 0, wheelShowListener);
                    break;
            }
            wheelDialog.setListener(wheelCallback);
            wheelDialog.show(getFragmentManager(), "WheelDialog");
        }
    }

    /**
     * Clearing the field lets showWheel create a new dialog next time.
     */
    private void dismissWheel()
    {
        if(wheelDialog != null)
        {
            wheelDialog.dismissAllowingStateLoss();
            wheelDialog = null;
        }
    }

    private class ViewHolder {
        private TextView rankView;
        private TextView nameView;
        private ImageView arrowView;

        public ViewHolder(TextView rankView, TextView nameView, ImageView arrowView) {
            this.rankView = rankView;
            this.nameView = nameView;
            this.arrowView = arrowView;
        }
    }

    /**
     * Row 0 is a header, so the count is records.size() + 1 and row n shows records.get(n - 1).
     */
    private class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GameRecordItem> records;

        public RecordAdapter(Context context, List<GameRecordItem> records) {
            this.inflater = LayoutInflater.from(context);
            this.records = records;
        }

        @Override
        public int getCount() {
            return (records.size() + 1);
        }

        @Override
        public Object getItem(int pos) {
            return (records.get(pos));
        }

        @Override
        public long getItemId(int pos) {
            return (pos);
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables the header row so it cannot be tapped.
            if (position == 0)
                return false;
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are recycled through the ViewHolder tag and scaled only once, when inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.item_rank_list_item, parent, false);

                TextView rankView = (TextView) view.findViewById(R.id.textRank);
                TextView nameView = (TextView) view.findViewById(R.id.textName);
                ImageView arrowView = (ImageView) view.findViewById(R.id.imgArrow);

                viewHolder = new ViewHolder(rankView, nameView, arrowView);
                view.setTag(viewHolder);
                ViewScaler.scaleView(view, ScaledHelper.getMinScale());
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Autosizes the name text between 12 and the txt_size_m dimension in steps of 1; the
            // last argument 2 is TypedValue.COMPLEX_UNIT_SP.
            TextViewCompat
                    .setAutoSizeTextTypeUniformWithConfiguration(viewHolder.nameView, 12, (int) getContext().getResources().getDimension(R.dimen.txt_size_m), 1,
                            2);

            // Row 0 is the column header
            if (position == 0) {
                // Size, color and text are set again for the header because a recycled view may
                // come from a data row, and data rows reset them the same way.
                viewHolder.rankView.setText(R.string.game_record_rank);
                viewHolder.rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_l));
                ViewScaler.scaleText(viewHolder.rankView, ScaledHelper.getMinScale());
                viewHolder.rankView.setTextColor(getResources().getColor(R.color.DimGray));

                viewHolder.nameView.setText(R.string.game_record_game);
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_l));
                ViewScaler.scaleText(viewHolder.nameView, ScaledHelper.getMinScale());
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.DimGray));
            } else {
                GameRecordItem record = records.get(position - 1);
                // The rank shown is the row position, so records.get(0) is ranked 1.
                viewHolder.rankView.setText(String.valueOf(position));
                viewHolder.rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.txt_size_m) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(viewHolder.rankView, ScaledHelper.getMinScale());
                viewHolder.rankView.setTextColor(getResources().getColor(R.color.Teal));

                viewHolder.nameView.setText(String.valueOf(record.gameName));
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.txt_size_m) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(viewHolder.nameView, ScaledHelper.getMinScale());
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.Teal));

                viewHolder.arrowView.setVisibility(View.VISIBLE);
            }

            // The arrow's visibility is set on both paths because recycled views keep the previous
            // row's state.
            if (position == 0) {
                viewHolder.arrowView.setVisibility(View.INVISIBLE);
            }

            if (position > 0) {
                // The background is cleared for the header, since a recycled data-row view would
                // still carry repeating_bg.
                view.setBackgroundResource(R.drawable.repeating_bg);
            } else {
                view.setBackgroundResource(0);
            }

            return (view);
        }
    }

    @Override
    protected void onSafeCreate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; initViews runs only on that first creation and only when
        // isNotReady() returns false.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (!isNotReady()) {
                initViews();
            }
        }

        // A View can have only one parent, so the cached rootView is detached from its old
        // container before being returned for re-attachment.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void onSafeResume() {

    }
}

/*
 * Shows a member's scratch-card records for a chosen game and date range, 30 rows per page, in an
 * XListView. Views are bound once in bindViews. If the game category list is not cached yet,
 * GetScratchNameForRecordRequest fills GameNameListManager first, and its listener then sets the
 * default filters and clicks search. One WheelPickerDialog serves the game, start-date and
 * end-date pickers, and the mode field tells its show and value listeners which filter to edit.
 * Search snapshots the filters; recordListener appends pages and drops the oldest page whenever 50
 * are held; refresh reloads dropped pages in front while refreshRecordListener trims the tail.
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

import app.base.BaseFragment;
import listener.SafeClickListener;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.webapi.GameListParser;
import app.webapi.RecordListApi;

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
import sgt.o8app.ui.member.ScratchDetailActivity;
import sgt.utils.website.request.GetScratchNameForRecordRequest;
import sgt.utils.website.request.ScratchRecordRequest;

public class ScratchRecordFragment extends BaseFragment {

    /**
     * Which picker the shared wheel dialog serves: 0 is the game, 1 the start date, 2 the end
     * date. It is set before showWheelDialog and read by dialogShowListener and wheelListener.
     */
    private int mode;
    /**
     * Cached across onCreateView calls, so bound views, listeners and loaded records survive a
     * recreated view hierarchy.
     */
    private View rootView = null;
    /**
     * At most one picker at a time. onCancelled clears it so the next tap can build a new one.
     */
    private WheelPickerDialog wheelDialog = null;
    private Button startDateButton = null;
    private Button endDateButton = null;
    private TextView gameNameView = null;
    private Button searchButton = null;
    /**
     * Only element 0 is read; its value is the selected game name sent with the search.
     */
    private List<FilterItem> gameFilters = new ArrayList<>();
    /**
     * Element 0 is the start and element 1 the end, both as yyyy/MM/dd strings that the search
     * parses back with the same pattern.
     */
    private List<FilterItem> dateFilters = new ArrayList<>();
    private int selectedGameIndex = 0;
    /**
     * Year wheel positions are offsets from this year: position 0 means 1900, and year minus
     * baseYear gives the position to select.
     */
    private final int baseYear = 1900;
    /**
     * initDefaultDates replaces this with the current year, and it is passed with baseYear when
     * the year wheel's range is set.
     */
    private int minYear = baseYear;
    /**
     * The month is stored 1-based, unlike Calendar.MONTH, so every reader subtracts 1 before
     * setting a Calendar.
     */
    private int[] startDateValues = new int[] { 0,0,0 }; //Y,M,D
    private int[] endDateValues = new int[] { 0,0,0 };
    private List<String> gameNames = new ArrayList<>();

    /**
     * Next page for load-more. Search requests page 1, and each non-empty response advances this
     * counter.
     */
    private int pageNumber = 1;
    /**
     * Number of pages dropped from the head of records. Refresh requests this page number, which
     * is the most recently dropped page.
     */
    private int trimmedPageCount = 0;
    /**
     * The same list instance is handed to RecordAdapter, so clearing or editing it here only needs
     * notifyDataSetChanged.
     */
    private List<RecordListApi.Record> records = new ArrayList<>();
    private XListView listView = null;
    private RecordAdapter adapter = null;
    /**
     * initDefaultDates clears this. It tells scratchNameListener whether to set the defaults and
     * search, or just open the game picker.
     */
    private boolean firstLoad = true;
    /**
     * Filters captured when search runs. Load-more and refresh reuse them, so picker edits made
     * after a search do not change later pages of that result.
     */
    String selectedGame;
    String startDate;
    String endDate;


    @Override
    protected void onSafeCreate() {
    }

    @Override
    protected void onSafeResume() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scratch_record_s;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound only the first time. A later call reuses the cached root with its
        // listeners and data.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady())
                bindViews();
        }

        // A cached root may still be attached to the container of an earlier creation, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * dismissAllowingStateLoss avoids throwing when state is already saved. Nulling the field lets
     * showWheelDialog build a fresh dialog.
     */
    private void dismissWheelDialog() {
        if (wheelDialog != null) {
            wheelDialog.dismissAllowingStateLoss();
            wheelDialog = null;
        }
    }

    /**
     * Needs the category names loaded and the date buttons bound. Sets the game filter to
     * gameNames[selectedGameIndex] and the range to yesterday through today. Each date is written
     * to its value array, its button text and dateFilters, in the order the search reads them.
     */
    private void initDefaultDates() {
        firstLoad = false;

        gameNames = GameNameListManager.getCategoryNames();

        //選擇全部
        FilterItem game = new FilterItem();
        game.value = gameNames.get(selectedGameIndex);
        gameFilters.add(game);

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

        Calendar now = Calendar.getInstance();
        // minYear becomes the current year, not a past one.
        minYear = now.get(Calendar.YEAR);

        //start date預設為昨天
        now.add(Calendar.DATE, -1);
        startDateValues[0] = now.get(Calendar.YEAR);
        startDateValues[1] = now.get(Calendar.MONTH) + 1;
        startDateValues[2] = now.get(Calendar.DATE);

        FilterItem startDate = new FilterItem();
        startDateButton.setText(df.format(now.getTime()));
        startDate.value = df.format(now.getTime());
        dateFilters.add(startDate);

        //預設為一天
        now.add(Calendar.DATE, 1);
        endDateValues[0] = now.get(Calendar.YEAR);
        endDateValues[1] = now.get(Calendar.MONTH) + 1;
        endDateValues[2] = now.get(Calendar.DATE);

        FilterItem endDate = new FilterItem();
        endDateButton.setText(df.format(now.getTime()));
        endDate.value = df.format(now.getTime());
        dateFilters.add(endDate);
    }

    /**
     * Wires the filter controls and the list, then either runs the first search at once or waits
     * for the category list. A missing list is fetched, and scratchNameListener resumes the flow.
     */
    private void bindViews() {
        startDateButton = (Button) rootView.findViewById(R.id.btn_scratch_start_date1);
        startDateButton.setOnClickListener(buttonClickListener);
        endDateButton = (Button) rootView.findViewById(R.id.btn_scratch_end_date1);
        endDateButton.setOnClickListener(buttonClickListener);
        gameNameView = (TextView) rootView.findViewById(R.id.tv_scratch_game_name);
        gameNameView.setOnClickListener(buttonClickListener);

        searchButton = (Button) rootView.findViewById(R.id.btn_scratch_search);
        searchButton.setOnClickListener(buttonClickListener);

        //ListView底下留白
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.game_record_list_bottom));
        // A blank spacer sized from game_record_list_bottom pads the top and bottom of the list.
        // Adding it with isSelectable false keeps it from taking clicks.
        View blankView = new View(getContext());
        blankView.setLayoutParams(listParams);
        ViewScaler.scaleView(blankView, ScaledHelper.getMinScale());

        listView = (XListView) rootView.findViewById(R.id.listview_scratch_record);
        listView.addHeaderView(blankView, null, false);
        listView.addFooterView(blankView, null, false);
        // Load-more is on from the start. Pull-to-refresh stays off until recordListener drops a
        // page, because refresh only restores dropped pages.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setOnItemClickListener(itemClickListener);

        // With cached categories, the defaults are set and the search is started through the
        // button's own click handler, so it passes the same checks as a tap.
        if (GameNameListManager.isCategoryNamesLoaded()) {
            initDefaultDates();
            searchButton.performClick();
        }
        else {
            //若遊戲類別清單還未取得，to get category list
            ((MemberPortfolioActivity)getContext()).showProgress(getString(R.string.wait));
            // The progress shown here is dismissed by scratchNameListener on both success and
            // error.
            new GetScratchNameForRecordRequest(scratchNameListener).send();
        }
    }

    /**
     * Parses both filter strings. Equal dates pass; a later start date or an unparsable string
     * returns false.
     */
    private boolean isStartBeforeEnd()
    {
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date date1, date2;
        try {
            date1 = sdFormat.parse(dateFilters.get(0).value);
            date2 = sdFormat.parse(dateFilters.get(1).value);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (date1.getTime() > date2.getTime()) //Start後於End，無法取得記錄
            return false;

        return true;
    }

    private void createAdapter() {
        adapter = new RecordAdapter(getContext(), records);
        listView.setAdapter(adapter);
    }

    private void showMessage(String message, String title) {
        if (getActivity().isFinishing())
            return;

        ((MemberPortfolioActivity)getActivity()).showDialog(message, null);
    }

    /**
     * Does nothing while a picker is open. The game picker (mode 0) and the date pickers differ
     * only in the fourth argument to newInstance. dialogShowListener fills the wheels once the
     * dialog is shown, so mode must already be set.
     */
    private void showWheelDialog() {
        if (wheelDialog == null) {
            switch (mode) {
                case 0:
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(), false, 4, dialogShowListener);
                    break;
                case 1:
                case 2:
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(), false, 0, dialogShowListener);
                    break;
            }

            wheelDialog.setListener(wheelListener);
            wheelDialog.show(getFragmentManager(), "WheelDialog");
        }
    }

    /**
     * A single listener serves the search button, the game label and both date buttons, and
     * dispatches on the view id.
     */
    private View.OnClickListener buttonClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch(v.getId()) {
                case R.id.btn_scratch_search: {
                    if (CommonUtils.isRapidClick())
                        return;

                    // Order is checked before the seven-day window, so a reversed range always
                    // gets the order message.
                    if (!isStartBeforeEnd()) {
                        //擷取日期早於截止日期
                        showMessage(getString(R.string.game_record_date_order_error), null);
                        return;
                    }

                    //若超過七天，不能查詢
                    SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    Date date1, date2;
                    try {
                        date1 = sdFormat.parse(dateFilters.get(0).value);
                        date2 = sdFormat.parse(dateFilters.get(1).value);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return;
                    }
                    // c is now minus seven days, including the time of day; adding to DAY_OF_WEEK
                    // shifts the date as DATE does. The parsed dates are at midnight, so at 10:00
                    // a date seven days back fails (its midnight is before 10:00 that day) and one
                    // six days back passes.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_WEEK, -7);

                    if (date1.getTime() < c.getTimeInMillis()
                            || date2.getTime() < c.getTimeInMillis()) {
                        showMessage(getString(R.string.game_record_date_range_error), null);
                        return;
                    }

                    // Snapshot the filters and reset paging. Page 1 is requested here, so on
                    // success pageNumber becomes 2 and load-more continues from page 2.
                    selectedGame = gameFilters.get(0).value;
                    startDate = dateFilters.get(0).value;
                    endDate = dateFilters.get(1).value;
                    pageNumber = 1;
                    trimmedPageCount = 0;
                    listView.setPullLoadEnable(true);
                    listView.setPullRefreshEnable(false);
                    records.clear();
                    // The adapter is still null before the first search succeeds; recordListener
                    // creates it.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);

                    ((MemberPortfolioActivity)getContext()).showProgress(getString(R.string.wait));
                    ScratchRecordRequest request = new ScratchRecordRequest(recordListener);
                    // The appended times make the range cover the whole start day through the last
                    // second of the end day.
                    request.setParameter(1, 30, startDate + " 00:00:00", endDate + " 23:59:59",
                            GameNameListManager.getCategoryIdByName(selectedGame), GameNameListManager.getCategoryTypeByName(selectedGame), selectedGame);
                    request.send();
                    break;
                }
                case R.id.tv_scratch_game_name:
                    // If the names are missing they are fetched first; once firstLoad has been
                    // cleared, scratchNameListener opens the picker after the fetch.
                    if (GameNameListManager.isCategoryNamesLoaded()) {
                        mode = 0;
                        showWheelDialog();
                    } else {
                        //若遊戲類別清單還未取得，to get category list
                        ((MemberPortfolioActivity)getContext()).showProgress(getString(R.string.wait));
                        new GetScratchNameForRecordRequest(scratchNameListener).send();
                    }
                    break;
                case R.id.btn_scratch_end_date1:
                    AnalyticsHelper.logEvent(getClass().getName(), "scratch_record_btn");
                    mode = 2;
                    showWheelDialog();
                    break;
                case R.id.btn_scratch_start_date1:
                    AnalyticsHelper.logEvent(getClass().getName(), "scratch_record_btn");
                    mode = 1;
                    showWheelDialog();
                    break;
            }
        }
    };

    /**
     * Fills the wheels when the dialog appears, using the fields for the current mode. For the
     * game picker it also writes the preselected name to the filter and the label, so both match
     * the wheel's starting item.
     */
    private DialogInterface.OnShowListener dialogShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            switch (mode) {
                case 0: //遊戲
                    wheelDialog.setWheelItems(gameNames, selectedGameIndex);
                    gameFilters.get(0).value = gameNames.get(selectedGameIndex);
                    gameNameView.setText(gameNames.get(selectedGameIndex));
                    break;
                case 1: //起始日期
                case 2: //截止日期
                    // Rebuilt from the stored year, 1-based month and day. It gives the wheel
                    // positions and, through getActualMaximum, the month's length, e.g. 29 for
                    // February of a leap year.
                    Calendar startDate = Calendar.getInstance();
                    switch (mode) {
                        case 1:
                            startDate.set(Calendar.YEAR, startDateValues[0]);
                            startDate.set(Calendar.MONTH, startDateValues[1] - 1);
                            startDate.set(Calendar.DAY_OF_MONTH, startDateValues[2]);
                            break;
                        case 2:
                            startDate.set(Calendar.YEAR, endDateValues[0]);
                            startDate.set(Calendar.MONTH, endDateValues[1] - 1);
                            startDate.set(Calendar.DAY_OF_MONTH, endDateValues[2]);
                            break;
                    }

                    // The year wheel gets the stored year with minYear and baseYear, the month
                    // wheel 1 to 12, and the day wheel 1 to the month length. The three buttons
                    // are labelled for today, a week and a month, matching indices 0, 1 and 2 in
                    // onButtonClicked.
                    wheelDialog.setWheelRange(0, startDate.get(Calendar.YEAR), minYear, baseYear);
                    wheelDialog.setWheelRange(1, startDate.get(Calendar.MONTH) + 1, 12, 1);
                    wheelDialog.setWheelRange(2, startDate.get(Calendar.DAY_OF_MONTH), startDate.getActualMaximum(Calendar.DAY_OF_MONTH), 1);
                    wheelDialog.setButtonText(0, getString(R.string.game_record_today));
                    wheelDialog.setButtonText(1, getString(R.string.game_record_date_week));
                    wheelDialog.setButtonText(2, getString(R.string.game_record_date_month));
                    break;
            }
        }
    };

    private WheelPickerDialog.WheelPickerListener wheelListener = new WheelPickerDialog.WheelPickerListener() {
        @Override
        public void onValueChanged(int wheelIndex, int value) {
            switch (mode) {
                case 0: //遊戲
                    selectedGameIndex = value;
                    gameFilters.get(0).value = gameNames.get(selectedGameIndex);
                    gameNameView.setText(gameNames.get(selectedGameIndex));
                    break;
                case 1: { //起始日期
                    switch (wheelIndex) {
                        case 0: {
                            startDateValues[0] = value + baseYear;
                            break;
                        }
                        case 1:
                        case 2:
                            startDateValues[wheelIndex] = value + 1;
                            break;
                    }

                    // The Calendar is lenient, so a day past the month's end rolls over. Day 31 in
                    // a 30-day month formats as the 1st of the next month, while startDateValues
                    // keeps the raw 31.
                    Calendar startDate = Calendar.getInstance();
                    startDate.set(Calendar.YEAR, startDateValues[0]);
                    startDate.set(Calendar.MONTH, startDateValues[1] - 1);
                    startDate.set(Calendar.DAY_OF_MONTH, startDateValues[2]);

                    Date date = startDate.getTime();
                    DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

                    // Inside case 1, mode is always 1, so only the start button and dateFilters[0]
                    // are written here. Moving the start date also flags the end filter as
                    // changed.
                    switch(mode) {
                        case 1:
                            startDateButton.setText(df.format(date));
                            dateFilters.get(0).value = df.format(date);
                            dateFilters.get(1).changed = true;
                            break;
                        case 2:
                            endDateButton.setText(df.format(date));
                            dateFilters.get(1).value = df.format(date);
                            break;
                    }
                    break;
                }
                case 2: { //截止日期
                    switch (wheelIndex) {
                        case 0: {
                            endDateValues[0] = value + baseYear;
                            break;
                        }
                        case 1:
                        case 2:
                            endDateValues[wheelIndex] = value + 1;
                            break;
                    }

                    // Mirrors the start-date branch using endDateValues; since mode is 2 here,
                    // only the end button and dateFilters[1] are written.
                    Calendar endDate = Calendar.getInstance();
                    endDate.set(Calendar.YEAR, endDateValues[0]);
                    endDate.set(Calendar.MONTH, endDateValues[1] - 1);
                    endDate.set(Calendar.DAY_OF_MONTH, endDateValues[2]);

                    Date date = endDate.getTime();
                    DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

                    switch(mode) {
                        case 1:
                            startDateButton.setText(df.format(date));
                            dateFilters.get(0).value = df.format(date);
                            dateFilters.get(1).changed = true;
                            break;
                        case 2:
                            endDateButton.setText(df.format(date));
                            dateFilters.get(1).value = df.format(date);
                            break;
                    }
                    break;
                }
            }
        }

        @Override
        public void onCancelled() {
            if (mode == 0)
                AnalyticsHelper.logEvent(getClass().getName(), "event_label_scratch_card_record_filter_game");

            dismissWheelDialog();
        }

        @Override
        public void onButtonClicked(int buttonIndex) {
            Calendar now = Calendar.getInstance();
            switch (buttonIndex) {
                case 1: //週
                    now.add(Calendar.DATE, -7);
                    break;
                case 2: //月
                    now.add(Calendar.DATE, -30);
                    break;
            }

            wheelDialog.setSelectedItem(0, now.get(Calendar.YEAR) - baseYear);
            wheelDialog.setSelectedItem(1, now.get(Calendar.MONTH));
            wheelDialog.setSelectedItem(2, now.get(Calendar.DAY_OF_MONTH) - 1);
        }
    };

    /**
     * Both requests reuse the snapshot taken by search. Load-more asks for pageNumber. Refresh
     * asks for trimmedPageCount: after two pages are dropped, rows from page 3 on are held, and
     * refresh fetches page 2.
     */
    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onLoadMore() {
            ScratchRecordRequest request = new ScratchRecordRequest(recordListener);
            request.setParameter(pageNumber, 30, startDate + " 00:00:00", endDate + " 23:59:59",
                    GameNameListManager.getIdByName(selectedGame), GameNameListManager.getCategoryTypeByName(selectedGame), selectedGame);
            request.send();
        }

        @Override
        public void onRefresh() {
            ScratchRecordRequest request = new ScratchRecordRequest(refreshRecordListener);
            request.setParameter(trimmedPageCount, 30, startDate + " 00:00:00", endDate + " 23:59:59",
                    GameNameListManager.getIdByName(selectedGame), GameNameListManager.getCategoryTypeByName(selectedGame), selectedGame);
            request.send();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CommonUtils.isRapidClick())
                return;

            // The adapter position counts the list's header views plus the adapter's own title row
            // at position 0, so both are subtracted to index records.
            RecordListApi.Record record = records.get(position - listView.getHeaderViewsCount() - 1);
            // Details open only for a game that GameNameListManager knows, or for the all-games
            // label. They receive the game name and the searched range; any other name shows a
            // warning toast.
            if (GameNameListManager.findCategoryByName(record.gameName) != null || getString(R.string.game_record_filter_all).equals(record.gameName)) {
                if (record.gameName.equals(getString(R.string.game_record_filter_all)))
                    AnalyticsHelper.logEvent(getClass().getName(), "my_file_click_scratch_record_filter_game");
                else
                    AnalyticsHelper.logEvent(getClass().getName(), "event_label_game_record_detail");

                Intent intent = new Intent(getContext(), ScratchDetailActivity.class);
                intent.putExtra("GameName", record.gameName);
                intent.putExtra("StartDate", startDate + " 00:00:00");
                intent.putExtra("EndDate", endDate + " 23:59:59");
                startActivity(intent);
            }
            else {
                Toast.makeText(getContext(), getString(R.string.test_game_play_warning), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the first page of a search and every load-more page.
     */
    private ScratchRecordRequest.ScratchRecordListener recordListener = new ScratchRecordRequest.ScratchRecordListener() {
        @Override
        public void onError(String errorBody) {
            AppLogger.error("receive get game record response Error:\n" + errorBody);
            ((MemberPortfolioActivity)getContext()).dismissProgress();
            listView.stopLoadMore();
        }

        @Override
        public void onSuccess(int dataCount, List<RecordListApi.Record> recordList) {
            // A non-empty page advances pageNumber and is appended; an empty page only turns
            // load-more off.
            if (dataCount > 0) {
                pageNumber++;
                records.addAll(recordList);

                //若當前請求獲得的資料筆數少於請求的資料筆數，設定不再做loadmore
                if (dataCount < 30) {
                    listView.setPullLoadEnable(false); //不再loadmore
                }

                //刪除開頭的資料
                if (pageNumber - trimmedPageCount > 50) {
                    trimmedPageCount++;
                    for(int i = 0 ; i < 30 ; i++)
                        records.remove(0);

                    listView.setPullRefreshEnable(true);
                }
            }
            else {
                listView.setPullLoadEnable(false); //不再loadmore
            }

            // The first successful page creates the adapter; later searches reuse it and only
            // notify.
            if (adapter == null) {
                trimmedPageCount = 0;
                createAdapter();
            }
            else {
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            ((MemberPortfolioActivity)getContext()).dismissProgress();
        }
    };

    /**
     * Handles the dropped page that onRefresh requests; records is non-empty and the adapter
     * exists, since refresh is enabled only after a page was dropped.
     */
    private ScratchRecordRequest.ScratchRecordListener refreshRecordListener = new ScratchRecordRequest.ScratchRecordListener() {
        @Override
        public void onError(String errorBody) {
            AppLogger.error("receive get game record response Error:\n" + errorBody);
            ((MemberPortfolioActivity)getContext()).dismissProgress();
            listView.stopRefresh();
        }

        @Override
        public void onSuccess(int dataCount, List<RecordListApi.Record> recordList) {
            // Restoring the newest dropped page moves both counters back by one: trimmedPageCount
            // here and pageNumber below. The next load-more then re-requests the page whose rows
            // are cut from the tail.
            trimmedPageCount--;

            // The reloaded page goes in front of the kept rows and the newest page's rows come off
            // the end, the reverse of the trim in recordListener. The list must hold at least 30 rows
            // after the merge.
            List<RecordListApi.Record> tempList = new ArrayList<>();
            tempList.addAll(records);
            records.clear();
            records.addAll(recordList);
            records.addAll(tempList);

            //刪除尾端的資料
            int tailCount = records.size() % 30 == 0 ? 30 : records.size() % 30;
            for(int i = 0 ; i < tailCount ; i++)
                records.remove(records.size() - 1);
            listView.setPullLoadEnable(true);

            pageNumber--;
            // Once no dropped page remains, pull-to-refresh goes off.
            if (trimmedPageCount == 0)
                listView.setPullRefreshEnable(false);

            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            ((MemberPortfolioActivity)getContext()).dismissProgress();
        }
    };

    /**
     * Row views are cached in the convertView tag, so recycled rows skip findViewById.
     */
    private class ViewHolder1 {
        private TextView indexView; //第幾名
        private TextView nameView; //遊戲名稱
        private ImageView arrowView; //向右前進

        public ViewHolder1(TextView indexView, TextView nameView, ImageView arrowView) {
            this.indexView = indexView;
            this.nameView = nameView;
            this.arrowView = arrowView;
        }
    }

    /**
     * Shows a title row at position 0 followed by one row per record, so getCount and getView are
     * shifted by one against records.
     */
    private class RecordAdapter extends BaseAdapter {

        private LayoutInflater inflater; //宣告佈局繪製器：
        private List<RecordListApi.Record> records; //記錄資料

        public RecordAdapter(Context c, List<RecordListApi.Record> recordList) {
            inflater = LayoutInflater.from(c); //透過context得到layoutinflater
            records = recordList;
        }

        @Override
        public int getCount() {
            return records.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        /**
         * The title row takes no clicks, which keeps onItemClick from computing an index before
         * the first record.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position == 0)
                return false;

            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_list_game_record, parent, false);

                TextView indexView = convertView.findViewById(R.id.tv_list_index); //名次
                TextView nameView = convertView.findViewById(R.id.tv_list_title); //遊戲名稱
                ImageView arrowView = convertView.findViewById(R.id.iv_list_arrow); //箭頭圖示

                holder = new ViewHolder1(indexView, nameView, arrowView);
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            }
            else {
                holder = (ViewHolder1) convertView.getTag();
            }

            // Both branches set text, size and color, because a recycled view may arrive styled as
            // the other kind of row.
            if (position == 0) {
                holder.indexView.setText(R.string.game_record_list_index_name);
                holder.indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.type_large_size) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.indexView, ScaledHelper.getMinScale());
                holder.indexView.setTextColor(getResources().getColor(R.color.defaultTextColor));

                holder.nameView.setText(R.string.game_record_list_name);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.type_large_size) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.nameView, ScaledHelper.getMinScale());
                holder.nameView.setTextColor(getResources().getColor(R.color.defaultTextColor));
            }
            else {
                RecordListApi.Record record = records.get(position - 1);
                // The number shown is the position in the current list, so after a page is dropped
                // the first kept row shows 1 again.
                holder.indexView.setText(Integer.toString(position));
                holder.indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.ranking_list_item_search_size) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.indexView, ScaledHelper.getMinScale());
                holder.indexView.setTextColor(getResources().getColor(R.color.rankListItemDateColor));

                holder.nameView.setText(String.valueOf(record.gameName));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.ranking_list_item_search_size) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.nameView, ScaledHelper.getMinScale());
                holder.nameView.setTextColor(getResources().getColor(R.color.rankListItemDateColor));

                holder.arrowView.setVisibility(View.VISIBLE);
            }

            // Arrow and background are set for every position, because recycled views keep
            // whatever the previous row set.
            if (position == 0) {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }

            if (position > 0)
                convertView.setBackgroundResource(R.drawable.rank_list_pic_01);
            else
                convertView.setBackgroundResource(0);

            return convertView;
        }
    }

    /**
     * value holds a game name or a yyyy/MM/dd date. changed starts true and is set again whenever
     * the start date moves.
     */
    public class FilterItem {
        public String value;
        public boolean changed = true;
    }

    /**
     * Caches the fetched names with an all-records entry (gameId 0) placed first in the list
     * handed to GameNameListManager. It then either runs the first-time defaults and search, or
     * opens the game picker that a game-label tap asked for. On error, only the progress is
     * dismissed and a toast is shown.
     */
    GetScratchNameForRecordRequest.ScratchNameListener scratchNameListener = new GetScratchNameForRecordRequest.ScratchNameListener() {
        @Override
        public void onError(String s) {
            AppLogger.error("receive get scratch name list response Error:\n" + s);
            ((MemberPortfolioActivity)getContext()).dismissProgress();
            Toast.makeText(getContext(), R.string.scratch_getNameFail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(List<GameListParser.GameInfo> data) {
            //將遊戲類別都存起來
            List<GameListParser.GameInfo> categories = new ArrayList<>();
            GameListParser.GameInfo category = new GameListParser.GameInfo();
            category.gameId = 0;
            category.gameName = getString(R.string.game_record_all_record);
            categories.add(category);
            categories.addAll(data);
            GameNameListManager.setCategoryNames(categories);

            ((MemberPortfolioActivity)getContext()).dismissProgress();

            if (firstLoad) {
                initDefaultDates();
                searchButton.performClick();
            }
            else {
                mode = 0;
                showWheelDialog();
            }
        }
    };
}

/*
 * Drives the game-record fragment of the RECORD tab inside MemberPortfolioActivity through the
 * shared helpers of MemberPortfolioActivityTest: open builds the page, tab and records find the
 * fragment, and AppRun.await polls until the list's adapter holds the expected row count. The
 * tests check the default list and the 7-day rule. A start date eight days back is refused with a
 * dialog, while three days back queries again and adds a row. Tapping a row starts
 * GameDetailActivity with that game's plays. pickStartDate turns the three wheels of the shared
 * WheelDialog and checks that the start button's text follows them.
 */
package app.gamerecord;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.MyFileFragment;
import sgt.o8app.ui.settings.GameDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.dialogText;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.latestDialog;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.row;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.rows;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.settle;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.started;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.tab;

/** The game records of the RECORD tab: the games played from yesterday to today, a game's detail, and the 7-day rule. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordFragmentTest
{
    @Test
    public void listsTheGamesPlayedSinceYesterday() throws Exception
    {
        ListView list = records(open()).getView().findViewById(R.id.listGameRecord);
        // the header row, then 1001, played today (StandInMember)
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 2, 60);
        assertEquals("麻將", ((TextView) row(list, 1).findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void queriesOnlyTheLastSevenDays() throws Exception
    {
        MemberPortfolioActivity page = open();
        Fragment records = records(page);
        ListView list = records.getView().findViewById(R.id.listGameRecord);
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 2, 60);

        // Eight days back is outside the 7-day window, so the query shows the out-of-range dialog
        // instead of loading. After that dialog is dismissed and settled, the list still holds the
        // original two rows.
        pickStartDate(records, -8);
        click(records.getView().findViewById(R.id.btnQuery));
        assertTrue(dialogText().contains(page.getString(R.string.game_record_date_out_of_range1)));
        click(latestDialog().findViewById(R.id.btn_dialog_single));
        settle(2);
        assertEquals(2, rows(list).getCount());

        // three days back is inside the range: 1001 (today) and 1002 (three days ago)
        pickStartDate(records, -3);
        click(records.getView().findViewById(R.id.btnQuery));
        assertFalse(dialogText().contains(page.getString(R.string.game_record_date_out_of_range1)));
        // Waits for the reload: the header plus two games gives 3 rows, and row 2 is the older
        // game.
        AppRun.await(() -> rows(list).getCount() == 3, 60);
        assertEquals("百家樂", ((TextView) row(list, 2).findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void opensTheDetailOfTheGameTapped() throws Exception
    {
        MemberPortfolioActivity page = open();
        ListView list = records(page).getView().findViewById(R.id.listGameRecord);
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 2, 60);
        settle(1);
        // the adapter's first row is the column header; 1001's row is the one after it
        int position = list.getHeaderViewsCount() + 1;
        // performItemClick takes the row view, the adapter position (header views included) and an
        // id; the same position value is passed as the id.
        list.performItemClick(row(list, 1), position, position);
        Activity detail = started(page, GameDetailActivity.class);

        ListView details = detail.findViewById(R.id.record_list);
        // 1001's one play, today: a stake of 100 (StandInMember)
        AppRun.await(() -> rows(details) != null && rows(details).getCount() == 1, 60);
        View first = row(details, 0);
        // Formatted with Locale.US from today's date, so the check expects the detail's date
        // column to begin with today's yyyy/MM/dd.
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date());
        assertTrue(((TextView) first.findViewById(R.id.date)).getText().toString().startsWith(today));
        // The stake is shown with two decimals, so 100 becomes "100.00".
        assertEquals("100.00", ((TextView) first.findViewById(R.id.value)).getText().toString());
    }

    /**
     * The game records are a child fragment of the RECORD tab's fragment, tagged with the name of
     * MyFileFragment.Tab.GAME.
     */
    static Fragment records(MemberPortfolioActivity page) throws Exception
    {
        Fragment myFile = tab(page, MemberPortfolioActivity.Tab.RECORD);
        return myFile.getChildFragmentManager().findFragmentByTag(MyFileFragment.Tab.GAME.name());
    }

    /** Opens the start date's wheels, turns them to the day days from today and closes them. */
    static void pickStartDate(Fragment records, int days) throws Exception
    {
        click(records.getView().findViewById(R.id.btnDateStart));
        Dialog wheels = ((DialogFragment) records.getParentFragmentManager().findFragmentByTag("WheelDialog")).getDialog();
        // Calendar.add rolls across month and year ends; for example, days -3 on March 2 gives
        // February 27, or February 28 in a leap year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(day.get(Calendar.YEAR) - 1900);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
        // The wheels above take indexes, not values: the year minus 1900, Calendar's 0-based
        // month, and the day minus 1, so 2024/03/05 is items 124, 2 and 4. Turning them updates
        // the start button at once, and its text is checked against the same date formatted in the
        // default locale.
        String shown = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault()).format(day.getTime());
        assertEquals(shown, ((TextView) records.getView().findViewById(R.id.btnDateStart)).getText().toString());
        // Tapping cancel_area closes the wheels; the date they were turned to stays on the button,
        // which the query that follows relies on.
        click(wheels.findViewById(R.id.cancel_area));
    }
}

/*
 * Tests ReserveScheduler, which turns a member's reserved seats into an alarm per group, shows a
 * reminder through AlarmReceiver and logs it in ReserveSeatLog. Before each test four singletons
 * are cleared by reflection, the scheduler and log are set up again, the model is built for member
 * 42, and one game (id 5, group 1) is loaded. seat() builds SeatInfo for that game, so reminders
 * can name it. The tests set reservations, read the next alarm from the shadow AlarmManager, move
 * the clock and fire it.
 */
package sgt.o8app.main.ReserveSeat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvitix.laozi.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.reserve.ReserveSeatLog;
import app.webapi.GameSeatApi;
import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;
import standin.StandInReserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReserveSchedulerTest
{
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager, set up after init; the tests read the next
     * scheduled alarm from it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void newProcessWithOneGame() throws Exception
    {
        // the scheduler and its store live as long as the process; here each test has a new application,
        // with no lobby open yet
        for (Class<?> type : new Class<?>[] {ReserveScheduler.class, SeatStore.class, ReserveSeatLog.class, NewMainActivity.class})
        {
            // Each of these classes keeps its singleton in a static field named instance; nulling
            // it stops one test's state from carrying into the next.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        NewMainActivity.isRunning = false;
        ReserveScheduler.init(app);
        ReserveSeatLog.init(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The model is created before ModelHelper sets member 42 and the notify flag on it.
        app.createModel();
        ModelHelper.setCurrentId(42);
        // The id 42 matches the member id each test passes to updateReservations.
        ModelHelper.setBoolean(GlobalModel.ProfileKeys.isReseatNotify, true);
        // With an empty icon list and one game in the menu, the reminder text can turn game 5 into
        // its name.
        GameIconMapping.setIcons(Collections.emptyList());
        GameInfo game = new GameInfo();
        game.gameId = 5;
        game.groupId = 1;
        game.gameName = "麻將";
        GameMenuManager.getInstance().loadGameLists(Collections.singletonList(game),
                Collections.emptyList(), Collections.emptyList());
    }

    @Test
    public void reservedSeatSetsAlarmWhoseReminderOpensLaunchActivityAndReschedules()
    {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // the lobby of this class's lobby test still draws; its frames would move the clock set here by hand
        ShadowChoreographer.setPaused(true);
        // seat 2 (shown as 3) ends in 10 minutes, seat 6 (shown as 7) in 25 minutes: two groups
        ReserveScheduler.getInstance().updateReservations(Arrays.asList(seat(2, 600_000), seat(6, 1_500_000)), 42);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The first group ends in 600_000 ms and the alarm is set 300_000 ms before that, at
        // elapsedRealtime plus 300_000.
        assertEquals(SystemClock.elapsedRealtime() + 300_000, alarm.getTriggerAtMs());
        // Exact alarms are allowed at this point, so the window is exact.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // the alarm goes off five minutes before the first seat ends; meanwhile exact alarms were revoked
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Moving the clock 300_000 ms makes the first group due while the second, ending at
        // 1_500_000 ms, is not yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300_000));
        alarms.fireAlarm(alarm);
        // Idling the main looper runs anything the receiver left on it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel exists after the firing, and the reminder is posted on it.
        assertNotNull(manager.getNotificationChannel("878"));
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(1, notifications.size());
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals("878", reminder.getChannelId());
        assertEquals(app.getString(R.string.hint_renew_reserve),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text joins the game name from the menu, the seat label and the shown seat number.
        assertTrue(text, text.contains("麻將" + app.getString(R.string.lab_no) + "3"));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        // the reminder is kept in the seat log, which the app reports for members under watch
        assertEquals(1, ReserveSeatLog.getInstance().getPushes().size());
        String logged = ReserveSeatLog.getInstance().getPushes().get(0);
        assertTrue(logged, logged.endsWith(", offset:0, seat:麻將" + app.getString(R.string.lab_no) + "3"));

        // the second group is due 15 minutes later, on the inexact fallback
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The second group ends 1_500_000 ms from the start and is due 300_000 ms before that;
        // 300_000 ms have passed, so 1_500_000 - 300_000 - 300_000 = 900_000.
        assertEquals(SystemClock.elapsedRealtime() + 900_000, next.getTriggerAtMs());
        // Exact alarms were revoked before the firing, so the rescheduled alarm uses the heuristic
        // window and may fire while idle.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, next.getWindowLengthMs());
        assertTrue(next.isAllowWhileIdle());
    }

    @Test
    public void eachOfTwoRemindersFromOneAlarmOpensLaunchActivity() throws Exception
    {
        // The same two groups as above, with no change made to exact alarms here.
        ReserveScheduler.getInstance().updateReservations(Arrays.asList(seat(2, 600_000), seat(6, 1_500_000)), 42);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        // the alarm comes late, when both groups are due: two reminders, and a tap on one leaves the other's tap working
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_200_000));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> reminders = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, reminders.size());
        for (Notification reminder : reminders)
        {
            // getNextStartedActivity takes each start off the queue, so every loop turn checks
            // only the start caused by its own tap.
            reminder.contentIntent.send();
            assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void seatTakenBeforeItsAlarmGetsNoReminder()
    {
        ReserveScheduler.getInstance().updateReservations(Collections.singletonList(seat(2, 600_000)), 42);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        // the seat was taken: the lobby cancels and updates, the server now lists only a seat about to end
        ReserveScheduler.getInstance().cancelAlarm();
        // The only seat left has 240_000 ms to go, under the 300_000 ms lead, and no alarm is set
        // for it.
        ReserveScheduler.getInstance().updateReservations(Collections.singletonList(seat(9, 240_000)), 42);
        assertNull(alarms.peekNextScheduledAlarm());

        // an alarm already on its way still arrives
        ShadowSystemClock.advanceBy(Duration.ofMillis(300_000));
        // The cancelled alarm is no longer in the shadow, so its saved intent is delivered by
        // hand; the receiver finds nothing due and schedules nothing.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void seatKeptAtATableIsAlarmedFromTheLobbyWhichStaysSilentWhileInFront() throws Exception
    {
        StandIn server = AppRun.standIn();
        StandIn.Member me = server.member("player01");
        StandIn.Game mahjong = server.games().get(0);
        // the game server keeps seat 4 at the member's mahjong table for ten minutes
        StandInReserve.reserve(me.id, mahjong.id, me.vipLevel > 0 ? 2 : 1, 4, 600_000);
        // Wall-clock time of the reservation, so the check below can allow for the time the lobby
        // takes to start.
        long reservedAt = System.currentTimeMillis();
        try
        {
            NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
            AppRun.await(() -> alarms.peekNextScheduledAlarm() != null, 60);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            long due = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            // five minutes before the seat's end, which comes nearer as the start path takes its time
            long since = System.currentTimeMillis() - reservedAt;
            // For example, with since = 5_000 the alarm must be due in more than 235_000 ms and at
            // most 300_000 ms.
            assertTrue(due + " after " + since, due > 240_000 - since && due <= 300_000);
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            // the reminder's time comes while the lobby is in front: no reminder, and nothing left to remind
            assertTrue(NewMainActivity.getInstance() == lobby);
            ShadowSystemClock.advanceBy(Duration.ofMillis(due));
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
            // After the silent firing the store holds no groups, so nothing is left to schedule.
            assertTrue(SeatStore.getInstance().loadGroups().isEmpty());
        }
        finally
        {
            // The same member, game, level and seat as the reserve call, in finally so the
            // reservation is removed even when an assertion fails.
            StandInReserve.release(me.id, mahjong.id, me.vipLevel > 0 ? 2 : 1, 4);
        }
    }

    /**
     * Builds a seat for game 5 in group 1, the game loaded before each test; remainTime is in
     * milliseconds, as the alarm sums show.
     */
    private static GameSeatApi.SeatInfo seat(int number, int remainTime)
    {
        GameSeatApi.SeatInfo seat = new GameSeatApi.SeatInfo();
        seat.gameId = 5;
        seat.groupId = 1;
        seat.seatNumber = number;
        seat.remainTime = remainTime;
        return seat;
    }
}

/*
 * Turns seat data from the server into reminder groups, stores them through SeatStore and arms a
 * single elapsed-realtime wakeup alarm that delivers to AlarmReceiver. Seats are filtered and
 * converted, sorted by remaining time, then clustered so seats ending within a short window share
 * one reminder set five minutes before the earliest of them. init must run before getInstance is
 * used, and it also initializes SeatStore, which the receiver depends on. Access to the feature is
 * gated by remote configuration and a profile flag.
 */
package sgt.o8app.main.ReserveSeat;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.util.AppLogger;

import app.reserve.ReserveSeatLog;

import app.webapi.GameSeatApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * 使用 AlarmManager 來管理預約
 */
public class ReserveScheduler
{
    @SuppressLint("StaticFieldLeak")
    private static ReserveScheduler instance;
    private final AlarmManager am;
    private final Context context;

    /**
     * Keeps only the application context passed by init, so the static instance does not hold an
     * Activity.
     */
    private ReserveScheduler(Context context)
    {
        this.context = context;
        SeatStore.init(context);
        // AlarmManager 設置
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createPendingIntent(Context context)
    {
        int FLAG = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Fixed request code 878 with FLAG_UPDATE_CURRENT makes every call yield the same pending
        // intent, so a new schedule replaces the old alarm and cancelAlarm can match it.
        return PendingIntent.getBroadcast(context, 878, intent,FLAG);
    }

    public static void init(Context context)
    {
        if (instance == null) instance = new ReserveScheduler(context.getApplicationContext());
    }


    private boolean isSubscribed(int memberId)
    {
        List<Integer> debugMemberIds = RemoteConfigHelper.getReserveSeatLogMemberIds();
        return debugMemberIds.contains(memberId);
    }

    // 將遠端伺服器的座位資料轉換為 本機座位資料
    private List<SeatGroup.SeatInfo> toSeatInfos(List<GameSeatApi.SeatInfo> seats)
    {
        List<SeatGroup.SeatInfo> result = new ArrayList<>();
        for (GameSeatApi.SeatInfo seat : seats)
        {

            // Seats with under five minutes left are skipped, which keeps every group offset
            // (remainTime minus 300,000) at zero or above.
            if (seat.remainTime < 300000) continue;
            GameMenuItem item = GameMenuManager.getInstance().getItem(seat.gameId, seat.groupId);
            // Seats whose game cannot be found in the menu are dropped, so the game name lookup
            // below finds an item.
            if (item == null) continue;

            SeatGroup.SeatInfo seatInfo = new SeatGroup.SeatInfo();
            seatInfo.setGameId(seat.gameId);
            // The stored seat number is one more than the server value.
            seatInfo.setSeatNumber(seat.seatNumber + 1);
            seatInfo.setGroupId(seat.groupId);
            seatInfo.setRemainTime(seat.remainTime);
            seatInfo.setGameName(Objects.requireNonNull(GameMenuManager.getInstance().getItem(seat.gameId, seat.groupId)).gameName);
            result.add(seatInfo);
        }
        return result;
    }

    private static int compareByTime(SeatGroup.SeatInfo s1, SeatGroup.SeatInfo s2) { return Long.compare(s1.getRemainTime(), s2.getRemainTime()); }

    private boolean isNearby(SeatGroup.SeatInfo s1, SeatGroup.SeatInfo s2)
    {
        // True only when s2 ends later than s1 by at most 480,000 ms; an equal remaining time
        // counts as not nearby.
        long d1 = s2.getRemainTime() - s1.getRemainTime();
        return s2.getRemainTime() > s1.getRemainTime() && d1 <= 480000L;
    }

    public void cancelAlarm()
    {
        if (am != null) am.cancel(createPendingIntent(context));
    }


    // 設置下一次提醒時間
    public void scheduleAlarm(Context context, long durationMillis)
    {
        PendingIntent pi = createPendingIntent(context);
        long triggerTime = SystemClock.elapsedRealtime() + durationMillis;
        // On Android S and later exact alarms need permission, so without it an inexact
        // idle-allowed alarm is used and may fire late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (am.canScheduleExactAlarms())
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
            else
                am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
        else
        {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
    }


    // 是否開啟預約時間的提醒功能
    public boolean isReserveEnabled()
    {
        int reserveSeatApplyUserType = RemoteConfigHelper.getReserveSeatApplyUserType();
        // Type 1 disables the feature for all, type 2 enables it only for listed members, type 3
        // only for unlisted members, and any other value enables it for everyone.
        if (reserveSeatApplyUserType == 1) return false;
        boolean existMember = RemoteConfigHelper.getReserveSeatApplyMemberIds().contains(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
        if (reserveSeatApplyUserType == 2 && !existMember) return false;
        return reserveSeatApplyUserType != 3 || !existMember;
    }

    // 進行分組
    public List<SeatGroup> groupSeats(List<SeatGroup.SeatInfo> seats)
    {
        List<SeatGroup> groups = new ArrayList<>();
        for (int i = 0; i < seats.size(); ++i)
        {
            SeatGroup.SeatInfo seat = seats.get(i);
            SeatGroup g;
            // Input must be sorted ascending. A seat joins the last group when it is nearby that
            // group's first seat, otherwise it starts a new group due 300,000 ms before its own
            // end; remaining times 600,000, 900,000 and 1,200,000 give groups with howSoon 300,000
            // (first two seats) and 900,000.
            if (!groups.isEmpty() && isNearby((groups.get(groups.size() - 1)).getSeats().get(0), seat))
            {
                g = groups.get(groups.size() - 1);
            } else
            {
                g = new SeatGroup();
                g.setHowSoon(seat.getRemainTime() - 300000L);
                g.setSeats(new ArrayList<>());
                groups.add(g);
            }
            List<SeatGroup.SeatInfo> gSeats = g.getSeats();
            gSeats.add(seat);
        }
        return groups;
    }

    public void updateReservations(List<GameSeatApi.SeatInfo> remoteSeats, int debugMemberId)
    {
        if (!ModelHelper.getBoolean(GlobalModel.ProfileKeys.isReseatNotify))
            return;

        boolean isReportData = isSubscribed(debugMemberId);
        if (isReportData)
        {
            String reseatJson = ReserveSeatLog.getInstance().seatsToJson(remoteSeats);
            AppLogger.debugAndSend("ReserveSeat", "MemberID:" + debugMemberId + "," + reseatJson);
        }

        SeatStore store = SeatStore.getInstance();

        // 依照時間長短進行排序
        List<SeatGroup.SeatInfo> seats = toSeatInfos(remoteSeats);
        Collections.sort(seats, ReserveScheduler::compareByTime);

        List<SeatGroup> seatGroups = groupSeats(seats);
        // Groups and the elapsed-realtime stamp are saved together because AlarmReceiver measures
        // each howSoon from this stamp.
        store.saveGroups(seatGroups).saveUpdateTime(SystemClock.elapsedRealtime());

        if (isReportData)
        {
            String seatGroupJson = SeatStore.getInstance().serializeGroups(seatGroups);
            AppLogger.debugAndSend("ReserveSeatGroup", "MemberID:" + debugMemberId + "," + seatGroupJson);
        }

        // With no groups the stored list is empty, so a still-armed alarm finds nothing to notify.
        if (seatGroups.isEmpty()) return;
        long howSoon = seatGroups.get(0).getHowSoon();
        scheduleAlarm(context, howSoon);
    }

    public static ReserveScheduler getInstance()
    {
        return instance;
    }

}

/*
 * Fires when the scheduled alarm arrives, loads the saved seat groups, posts one notification for
 * each group whose reminder time has passed, then keeps only the later groups and arms the alarm
 * for the next one. Timing is measured against the elapsed-realtime stamp that ReserveScheduler
 * saved with the groups, so group offsets and the alarm clock share one time base. No notification
 * is posted while NewMainActivity has a live instance, but due groups are still consumed.
 * Notifications open LaunchActivity through a one-shot pending intent on a max-importance channel.
 */
package sgt.o8app.main.ReserveSeat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

import app.reserve.ReserveSeatLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;

public class AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SeatStore store = SeatStore.getInstance();
        List<SeatGroup> groups = store.loadGroups();
        if(groups.isEmpty()) return;
        boolean isAppFront = this.isAppInForeground(); //在app前景不會提醒
        // Time passed since the groups were saved. E.g. saved at elapsed 1,000,000 and now
        // 1,600,000 gives 600,000 ms; a group with howSoon 500,000 is then 100,000 ms overdue.
        long currentElapsed = SystemClock.elapsedRealtime()  - store.getUpdateTime();
        SeatGroup group2 = null;

        // Every due group is notified, and group2 ends up as the last due one in list order, which
        // marks where the remaining groups start.
        for(SeatGroup group1 : groups)
        {
            long diffTime = currentElapsed - group1.getHowSoon();
            if(diffTime >= 0)
            {
                group2 = group1;
                if(!isAppFront)
                {
                    String seatsText = describeSeats(context, group1);
                    long sendTimeMillis = System.currentTimeMillis();
                    this.logNotification(sendTimeMillis, diffTime, seatsText);
                    // The shown time is backdated by the overdue amount so it matches the moment
                    // the group fell due rather than when the alarm was delivered.
                    this.showNotification(context, store.nextId(), getTitle(context), formatMessage(context, seatsText), sendTimeMillis - diffTime);
                }
            }

        }
        // Nothing was due, so nothing is saved or rescheduled.
        if(group2 == null) return;

        SeatGroup nextGroup =  this.getNextGroup(groups, group2);
        if(nextGroup == null) return;
        // Delay from now until the next group's offset; with currentElapsed 600,000 and a next
        // howSoon of 900,000 the alarm is set 300,000 ms ahead.
        long scheduleTime = nextGroup.getHowSoon() - currentElapsed;
        ReserveScheduler.getInstance().scheduleAlarm(context, scheduleTime);
    }

    private String getTitle(Context context)
    {
        return context.getString(R.string.hint_renew_reserve);
    }


    private String describeSeats(Context context, SeatGroup seat)
    {
        StringBuilder sb = new StringBuilder();
        boolean lfMark = false;
        // Builds entries of game name, the lab_no text and seat number, joined by 、; lfMark keeps
        // the separator off the first entry.
        for(SeatGroup.SeatInfo seatInfo : seat.getSeats())
        {
            if(lfMark) sb.append("、");
            sb.append(seatInfo.getGameName());
            sb.append(context.getString(R.string.lab_no));
            sb.append(seatInfo.getSeatNumber());
            lfMark = true;
        }
        return sb.toString();
    }


    private String formatMessage(Context context, String seatsText)
    {
        return context.getString(R.string.msg_renew_court_alert, seatsText);
    }


    private void showNotification(Context context, int notificationId, String title, String message, long sendTime)
    {
        // Must match the id used in createNotificationChannel, or on Android O and later the
        // notification targets a channel that was never created.
        String CHANNEL_ID = "878";
        int FLAG = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT;
        // 創建一個 channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel(context);
        }
        // Create an explicit intent for an Activity in your app
        Intent intent2 = new Intent(context, LaunchActivity.class);
        // The notification id doubles as the request code so each notification gets its own
        // one-shot pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent2, FLAG);

        SpannableString spannableString = new SpannableString(title);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 建立通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_alarm)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_notification_activity))
                .setWhen(sendTime)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentText(message)
                .setContentTitle(spannableString);

        // show the notification
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());

    }

    // 創建 channel id
    public void createNotificationChannel(Context context)
    {
        String CHANNEL_ID = "878";
        CharSequence name = context.getString(R.string.msg_renew_court_push_name);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_MAX);
        channel.enableLights(true);
        channel.enableVibration(true);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null)
        {
            notificationManager.createNotificationChannel(channel);
        }
    }


    private boolean isAppInForeground()
    {
        NewMainActivity activity = NewMainActivity.getInstance();
        return activity != null;
    }

    private void logNotification(long sendTime, long diffTime, String seatText)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String timeStr = sdf.format(new Date(sendTime));
        ReserveSeatLog.getInstance().savePush(sendTime, "sendTime:" + timeStr + ", offset:" + diffTime + ", seat:" + seatText);
    }

    /**
     * Drops the given group and every group before it, saves the rest as the new stored list and
     * returns its first entry, or null when nothing is left, which stops further scheduling.
     */
    private SeatGroup getNextGroup(List<SeatGroup> groups, SeatGroup seat)
    {
        List<SeatGroup> newGroups = new ArrayList<>();
        int index = groups.indexOf(seat);
        for(int i = 0; i < groups.size(); i++)
        {
            if(i <= index) continue;
            SeatGroup group = groups.get(i);
            newGroups.add(group);
        }

        SeatStore spm = SeatStore.getInstance();
        spm.saveGroups(newGroups);
        return newGroups.isEmpty() ? null : newGroups.get(0);
    }
}

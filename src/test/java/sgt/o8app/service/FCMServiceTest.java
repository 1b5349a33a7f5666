/*
 * Feeds push messages into FCMService.onMessageReceived and checks the notifications it posts and
 * the intents their taps carry. Before each test, member 42 is signed in with ringing on under the
 * keys GlobalModel uses, and the lobby singleton is cleared so no lobby is open. push() builds a
 * message bundle and adds from_jid and to_jid only for chat pushes. The last test follows a tap
 * through LaunchActivity and sign-in to the lobby and checks that the saved FCM token reaches the
 * server.
 */
package sgt.o8app.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvitix.laozi.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.login.LoginActivity;
import sgt.utils.website.model.GlobalModel;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest
{
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, read by each test after the service has run.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void memberWithRingingOn() throws Exception
    {
        // a new process: no lobby open yet
        Field lobby = NewMainActivity.class.getDeclaredField("instance");
        lobby.setAccessible(true);
        lobby.set(null, null);
        NewMainActivity.isRunning = false;
        // member 42 is signed in and has ringing on, under the keys GlobalModel writes them to
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(GlobalModel.ProfileKeys.memberId.text, 42)
                .putBoolean("42." + GlobalModel.CacheKeys.notificationRinging.text, true)
                .commit();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void chatPushShowsNotificationWhoseTapOpensLaunchActivity()
    {
        // The message carries HTML bold tags, and the notification text checked below has them
        // stripped.
        receive(push("小明", "<b>你好</b>", "m-77", "7@chat"));

        // The channel id is the package name plus .notification, and the channel must exist once
        // the push is shown.
        String channel = app.getPackageName() + ".notification";
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(channel, notification.getChannelId());
        assertEquals("小明", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("你好", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("launchByNotification", false));
        assertEquals("m-77", tap.getStringExtra("msgid"));
        assertEquals("7@chat", tap.getStringExtra("from_jid"));
        // to_jid is the one push() puts in, 42@chat.
        assertEquals("42@chat", tap.getStringExtra("to_jid"));
    }

    @Test
    public void blacklistedSenderIsSilentButUntitledSystemPushShows()
    {
        // The black list is a JSON array of sender jids stored under the member id, a dot and the
        // cache key; a push from a listed jid posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("42." + GlobalModel.CacheKeys.blackList.text, "[\"9@chat\"]").commit();
        receive(push("阿華", "嗨", "m-1", "9@chat"));
        assertEquals(0, notifications.size());

        // a system push (no sender) with no title and an id the app never sent, while no lobby is open
        receive(push(null, "維護公告", "unknown-id", null));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // A push with no title leaves EXTRA_TITLE unset.
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("unknown-id", tap.getStringExtra("msgid"));
        // A push with no sender carries no jids, so the tap intent has no from_jid extra.
        assertFalse(tap.hasExtra("from_jid"));
    }

    @Test
    public void tapOnAChatPushStartsTheAppIntoTheLobbyForThatChatWhichRegistersTheToken() throws Exception
    {
        StandIn server = AppRun.standIn();
        String friend = server.member("player02").id + "@" + server.imHost;
        String me = server.member("player01").id + "@" + server.imHost;
        // the token Firebase handed out earlier, kept where FcmHelper saves it
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("FcmHelper", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "fcm-token-h13").putInt("app_version", version).commit();

        Bundle data = new Bundle();
        data.putString("title", "玩家二號");
        data.putString("message", "在嗎？");
        data.putString("msgid", "m-501");
        data.putString("from_jid", friend);
        data.putString("to_jid", me);
        receive(new RemoteMessage(data));
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();

        AppRun.device();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        // Runs whatever LaunchActivity posted to the main looper within six seconds before follow
        // starts watching.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // follow moves through the activities the app starts until it reaches a NewMainActivity,
        // signing in as player01 if LoginActivity comes up on the way.
        Activity lobby = AppRun.follow(launch, a -> a instanceof NewMainActivity, a -> {
            if (a instanceof LoginActivity)
            {
                AppRun.logIn(a, "player01", "pass1234");
            }
        }, 60);
        assertTrue(lobby instanceof NewMainActivity);
        // The chat's jids survive the launch and sign-in and arrive on the lobby's intent.
        assertEquals(friend, lobby.getIntent().getStringExtra("from_jid"));
        assertEquals(me, lobby.getIntent().getStringExtra("to_jid"));
        // Registering the token happens in the background after the lobby opens, so the test waits
        // until the server holds it for this device's serial number.
        AppRun.await(() -> "fcm-token-h13".equals(server.deviceToken(MyApp.getSerialNumber())), 60);
    }

    private void receive(RemoteMessage message)
    {
        // A new service is built and created for each message, so nothing carries over between
        // pushes within one test.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message);
    }

    private static RemoteMessage push(String title, String message, String msgid, String fromJid)
    {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("msgid", msgid);
        // System pushes have no sender, so neither jid is put in.
        if (fromJid != null)
        {
            data.putString("from_jid", fromJid);
            data.putString("to_jid", "42@chat");
        }
        return new RemoteMessage(data);
    }
}

/*
 * Handles Firebase push messages by either showing a notification or only reporting the push id
 * back to the server. A message with a from_jid is a chat message, shown only when a member id is
 * stored, ringing is on for that member and the sender is not in the member's cached blacklist. A
 * message without from_jid is a system message, shown only while the main activity's static
 * instance is null. Per-member settings come from default shared preferences under keys of the
 * form memberId.key. A notification is built in two steps: the builder is filled here and posted
 * through a callback, either at once or after an image loads on the main thread.
 */
package sgt.o8app.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.util.AppLogger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.o8app.R;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.request.DeviceClickTraceCommand;

public class FCMService extends FirebaseMessagingService {
	/**
	 * Every notify call in this class passes this id; while it stays 1, each new notification
	 * replaces the one already on screen.
	 */
	public static int notificationId = 1;
	/**
	 * Empty until onCreate fills it; the notification builder reads it, so the channel setup must
	 * run before any message is handled.
	 */
	public static String channelId = "";
	private NotificationManager notificationManager;

	private void createNotificationChannel2() {
		// The id is assigned on every API level, but the channel is only registered from Android
		// O, where posting to an unregistered channel shows nothing.
		channelId = getPackageName() + ".notification";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					"08App Notification",
					NotificationManager.IMPORTANCE_HIGH);
			NotificationManager notificationManager = (NotificationManager) getSystemService(
					NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Returns true only when a member id is stored, ringing is enabled for that member and the
	 * sender's from_jid is absent from the blacklist; with no member (-1) it returns false
	 * whatever the settings say.
	 */
	private boolean isMuted(RemoteMessage remoteMessage) {
		Context context = getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int memberId = pref.getInt(GlobalModel.ProfileKeys.memberId.text, -1);
		String fromJid = remoteMessage.getData().get("from_jid");
		boolean isBlock = false;
		
		// The blacklist is cached as a JSON array string; an unset or malformed value makes the
		// JSONArray constructor throw, which is caught, and the sender then counts as not blocked.
		String blackListFromPref = pref.getString(prefKey(memberId, GlobalModel.CacheKeys.blackList.text), "");
		try {
			JSONArray jsonArray = new JSONArray(blackListFromPref);
			for (int i = 0; i < jsonArray.length(); i++) {
				if (fromJid != null && fromJid.equals(jsonArray.getString(i))) {
					isBlock = true;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (memberId == -1
				|| !pref.getBoolean(prefKey(memberId, GlobalModel.CacheKeys.notificationRinging.text),
						false)
				|| isBlock) ? false : true;
	}

	/**
	 * Reports the msgid back through a click-trace command with click set to false; a message
	 * without msgid is only logged, and runtime errors from the command are swallowed so handling
	 * continues.
	 */
	private void acknowledgeMessage(RemoteMessage remoteMessage) {
		try {
			String pushId = remoteMessage.getData().get("msgid");
			if (!TextUtils.isEmpty(pushId)) {
				new DeviceClickTraceCommand(null).withPushIdAndClick(pushId, false).execute();
			} else {
				AppLogger.debug("Tester", "pushID is empty");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("UnspecifiedImmutableFlag")
	private void showNotification(final RemoteMessage remoteMessage) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The pending intent is created before the builder is filled, so the callback, which may
		// run later on the main thread after an image download, already holds it.
		final PendingIntent pendingIntent = createPendingIntent(remoteMessage);

		NotificationCallback callback = new NotificationCallback() {

			@Override
			public void onBuilderReady(NotificationCompat.Builder builder) {
				builder.setContentIntent(pendingIntent);
				applySound(builder, isSystemMessage(remoteMessage));
				Notification notification = builder.build();
				// Vibration is set on the built Notification's defaults flags rather than on the
				// builder, so it has to come after build().
				setVibrate(notification, isSystemMessage(remoteMessage));

				notificationManager.notify(notificationId, notification);
			}
		};

		buildNotification(remoteMessage, callback);

	}

	private PendingIntent createPendingIntent(RemoteMessage remoteMessage) {
		Intent intent = createLaunchIntent(remoteMessage);

		// A random request code gives each notification its own PendingIntent, so extras from an
		// earlier one are not reused; FLAG_ONE_SHOT allows a single use, and from Android M the
		// intent is also immutable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return PendingIntent.getActivity(FCMService.this
					, new Random().nextInt()
					, intent
					, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			return PendingIntent.getActivity(
				FCMService.this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);
		}
		
	}

	private Intent createLaunchIntent(final RemoteMessage remoteMessage) {
		Intent intent = new Intent(FCMService.this, LaunchActivity.class);
		intent.putExtra("launchByNotification", true);
		intent.putExtra("msgid", remoteMessage.getData().get("msgid"));
		// These flags let the service context start LaunchActivity and bring an existing instance
		// forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		//將一對一聊天放入 extras
		if(isChatMessage(remoteMessage)){
			putSenderExtras(intent, remoteMessage);
		}

		return intent;
	}

	private void buildNotification (RemoteMessage remoteMessage, NotificationCallback callback){
		String title = remoteMessage.getData().get("title");
		// The message field is treated as HTML and flattened to plain text, then used for the
		// body, the ticker and the expanded text.
		String bodyText = Html.fromHtml(remoteMessage.getData().get("message")).toString();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
			FCMService.this, channelId).setContentTitle(title)
			.setContentText(bodyText)
			.setTicker(bodyText).setAutoCancel(true);

		// Below Lollipop a light small icon plus a decoded large bitmap is used; later versions
		// use the large icon drawable as the small icon.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.notification_icon_light).setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.notification_large_icon));
		} else {
			builder.setSmallIcon(R.drawable.notification_large_icon);
		}

		// With an image, posting is left to the image listener; without one, the callback fires
		// synchronously here with the body as expanded text.
		if(hasImage(remoteMessage)) {
			showNotificationWithImage(builder, remoteMessage, callback);
		} else {
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
			callback.onBuilderReady(builder);
		}
	}

	private void putSenderExtras(Intent intent, RemoteMessage remoteMessage){
		String fromJis = remoteMessage.getData().get("from_jid");
		String toJis = remoteMessage.getData().get("to_jid");
		intent.putExtra("from_jid", fromJis);
		intent.putExtra("to_jid", toJis);
	}

	private boolean hasImage (RemoteMessage remoteMessage){
		return (remoteMessage.getData().get("image") != null && remoteMessage.getData().get("image").length() > 0);
	}

	private void showNotificationWithImage(NotificationCompat.Builder builder, RemoteMessage remoteMessage, NotificationCallback callback) {
		String image = "";
		image = remoteMessage.getData().get("image");
		
		// The loader is initialised with the application context before the task posted to the
		// main looper uses it.
		ImageLoader.init(getApplicationContext());
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new ImageLoadTask(FCMService.this, image, builder, callback));
	}

	/**
	 * System messages (isDefault true) always get the default notification sound. A chat message
	 * gets a sound only if ringing is on: stored index 0 means the default sound, and any other
	 * index n selects position n-1 of the ringtone manager's notification list, so index 3 picks
	 * position 2.
	 */
	private void applySound(NotificationCompat.Builder builder, boolean isDefault) {
		if (isDefault) {
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		} else {
			Context context = getApplicationContext();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			int memberId = pref.getInt(GlobalModel.ProfileKeys.memberId.text, -1);
			if(pref.getBoolean(prefKey(memberId, GlobalModel.CacheKeys.notificationRinging.text), false)) {
				int index = pref.getInt(prefKey(memberId, GlobalModel.CacheKeys.notificationAudio.text), 0);
				if(index == 0){
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				} else {
					RingtoneManager ringtoneManager = new RingtoneManager(this);
					ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
					// getCursor loads the manager's ringtone list before getRingtoneUri is asked
					// for a position.
					ringtoneManager.getCursor();
					index = index - 1;
					builder.setSound(ringtoneManager.getRingtoneUri(index));
				}
			}
		}
	}

	/**
	 * System messages always get the default vibration; chat messages vibrate only when the
	 * member's vibrate preference is true, which defaults to false.
	 */
	private void setVibrate(Notification notification, boolean isDefault) {
		if(isDefault){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			Context context = getApplicationContext();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			int memberId = pref.getInt(GlobalModel.ProfileKeys.memberId.text, -1);
			boolean defaultVibrate = pref.getBoolean(prefKey(memberId, GlobalModel.CacheKeys.notificationVibrate.text), false);
			if(defaultVibrate) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createNotificationChannel2();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		// A notification is shown for a chat message, or for a system message while no main
		// activity instance exists; every other message is only acknowledged.
		if (!isChatMessage(remoteMessage) && !isSystemMessageInBackground(remoteMessage)) {
			if (!isChatMessage(remoteMessage)) {
				acknowledgeMessage(remoteMessage);
			}
		} else {
			showNotification(remoteMessage);
		}
	}

	/**
	 * For member 42 and key "x" this gives "42.x"; with no stored member the prefix is "-1.".
	 */
	private String prefKey(int id, String key) {
		return id + "." + key;
	}

	/**
	 * Foreground here means only that the main activity's static instance is non-null.
	 */
	private boolean isAppInForeground() {
		return NewMainActivity.getInstance() != null;
	}

	private boolean isSystemMessage(RemoteMessage remoteMessage) {
		return remoteMessage.getData().get("from_jid") == null;
	}

	private boolean isChatMessage(RemoteMessage remoteMessage) {
		return !isSystemMessage(remoteMessage) && isMuted(remoteMessage);
	}

	private boolean isSystemMessageInBackground(RemoteMessage remoteMessage) {
		return isSystemMessage(remoteMessage) && !isAppInForeground();
	}

	/**
	 * Lets the builder be finished and posted either right away or after an asynchronous image
	 * load.
	 */
	public interface NotificationCallback {
		void onBuilderReady(NotificationCompat.Builder builder);
	}

}

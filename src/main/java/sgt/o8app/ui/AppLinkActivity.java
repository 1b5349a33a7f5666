/*
 * Entry point for app links: it reads the link's scheme, host and query parameters, records a
 * table-game invitation when the link asks to join one, and forwards to LaunchActivity or
 * NewMainActivity. The target depends on whether a process with a fixed package name appears among
 * the running app processes; if none matches, the app is treated as starting fresh. On both paths,
 * deep-link parameters take priority over the game extras. After forwarding, the activity finishes
 * and kills its own process.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.AppLogger;

import java.util.Arrays;
import java.util.List;

import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.AppLink;

public class AppLinkActivity extends Activity {

	private boolean isLaunchFresh = true;

	String scheme = "";
	String host = "";
	String params = "";
	String gameId = "";
	String groupId = "";
	String shareLinkParams= "";

	String deepLinkSub = "";
	String deepLinkValue = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		scheme = uri.getScheme();
		host = uri.getHost();
		params = uri.getQueryParameter("params");

		deepLinkSub = uri.getQueryParameter("deep_link_sub1");
		deepLinkValue = uri.getQueryParameter("deep_link_value");

		if (params != null) {
			if (params.equals("joinTableGame")) {
				gameId = uri.getQueryParameter("gameid");
				groupId = uri.getQueryParameter("groupid");
				// A missing or empty groupid becomes "4", so both the stored invitation and the
				// forwarded extras have a group.
				if (TextUtils.isEmpty(groupId)) {
					groupId = "4";
				}
				shareLinkParams = uri.getQueryParameter("shareLinkParamsString");
				// Stored before forwarding when gameid and groupid are numeric, so it is set on both launch paths.
				try {
					AppLink.INSTANCE.set(Integer.parseInt(gameId), Integer.parseInt(groupId), shareLinkParams, true);
				} catch (NumberFormatException e) {
					AppLogger.error("IsAppLink", Arrays.toString(e.getStackTrace()));
				}
			}
		}
		// Processes are matched by exact name against this package; with a null list,
		// isLaunchFresh keeps its initial true.
		String packageName = "com.pelvitix.laozi";
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		if (procInfos != null) {
			// The else branch resets to true for each entry that does not match, but the loop
			// stops at the first match, so the result is false exactly when some process matches.
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
				if (runningAppProcessInfo.processName.equals(packageName)) {
					isLaunchFresh = false;
					break;
				} else {
					isLaunchFresh = true;
				}
			}
		}

		launchApp(isLaunchFresh);
	}

	private void launchApp(boolean isLaunchFresh) {
		Intent intent;
		if (isLaunchFresh) {
			AnalyticsHelper.logEvent(getClass().getName(), "push_notification_link_success");
			AnalyticsHelper.logMessageEvent("AppLink", "AppLink");

			intent = new Intent(this, LaunchActivity.class);
			intent.putExtra("IsAppLink", true);

			// A deep link forwards only the deep-link extras plus the IsAppLink flag, dropping
			// scheme, host and game data.
			if (!TextUtils.isEmpty(deepLinkSub)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				putDeepLinkExtras(intent);
			} else {
				// Scheme, host and params are passed only when both scheme and host are non-empty,
				// and the game extras are added only for joinTableGame links.
				if (!scheme.isEmpty() && !host.isEmpty()) {
					intent.putExtra("scheme", scheme);
					intent.putExtra("host", host);
					intent.putExtra("params", params);

					if (params != null && params.equals("joinTableGame")) {
						putGameExtras(intent);
					}
				}
			}
		} else {
			intent = new Intent(this, NewMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("params", params);
			intent.putExtra("is_from_app_link", true);

			// For a running app with a deep link, the intent is delivered through a PendingIntent
			// send, and this branch ends the process itself, so the startActivity below is never
			// reached.
			if (!TextUtils.isEmpty(deepLinkSub)) {
				putDeepLinkExtras(intent);
				PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
				try {
					pi.send(getApplicationContext(), 0, intent);
				}
				catch (Exception e) {
					AppLogger.error("IsAppLink", Arrays.toString(e.getStackTrace()));
				}
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				if (params != null && params.equals("joinTableGame")) {
					putGameExtras(intent);
				}
			}
		}
		startActivity(intent);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void putDeepLinkExtras(Intent intent) {
		intent.putExtra(LaunchActivity.DEEP_LINK_SUB1_EXTRA, deepLinkSub);
		intent.putExtra(LaunchActivity.DEEP_LINK_VALUE_EXTRA, deepLinkValue);
		intent.putExtra(LaunchActivity.DEEP_LINK_ENTRANCE_EXTRA, "AppLinkActivity");
	}

	/**
	 * Values are passed as the raw strings from the link, including the defaulted group id, so
	 * they are not checked as numbers here.
	 */
	private void putGameExtras(Intent intent) {
		intent.putExtra("applink_gameid", gameId);
		intent.putExtra("applink_groupid", groupId);
		intent.putExtra("shareLinkParamsString", shareLinkParams);
	}
}

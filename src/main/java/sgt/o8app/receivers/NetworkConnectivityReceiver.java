/*
 * Turns each system connectivity broadcast it receives into one of two app-level broadcasts,
 * saying whether a mobile or Wi-Fi network is connected. The static check can also be called on
 * its own: it scans every network the connectivity manager reports and treats any other network
 * type as no connectivity.
 */
package sgt.o8app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.AppLogger;

import sgt.o8app.main.AppConfig;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

	// ////////////////////////////////////////
	// ////////////BROADCAST RECEIVER///////////
	// ////////////////////////////////////////
	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(intent);
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without a connectivity manager no app broadcast is sent at all, so listeners keep
		// whatever state they last received.
		if (connectivityManager == null) {
			AppLogger.error("NetworkConnectivityReceiver",
					"Connectivity Manager is null!");
			return;
		}
		Intent local = null;
		// The decision comes from the static check below, not from the extras of the received
		// intent.
		if (isNetworkConnected(context)) {
			// there is connectivity
			local = new Intent(AppConfig.BroadcastActions.networkHasConnectivity);

		} else {
			// no connectivity
			local = new Intent(AppConfig.BroadcastActions.networkNoConnectivity);
		}

		context.sendBroadcast(local);
	}

	private void handleIntent(Intent intent) {

	}

	public static boolean isNetworkConnected(Context paramcontext) {
		ConnectivityManager cm = (ConnectivityManager) paramcontext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		// Returns true at the first mobile or Wi-Fi entry that is connected; a null array, or a
		// device whose connected networks are all of other types, falls through to false.
		NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
		if (networkInfo != null)
			for (NetworkInfo nwinfo : networkInfo) {
				int networkInfoType = nwinfo.getType();
				if (((networkInfoType == ConnectivityManager.TYPE_MOBILE || networkInfoType == ConnectivityManager.TYPE_WIFI))
						&& nwinfo.isConnected())
					return true;
			}
		return false;
	}

}

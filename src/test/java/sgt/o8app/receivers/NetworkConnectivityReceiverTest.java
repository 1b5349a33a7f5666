/*
 * Checks that NetworkConnectivityReceiver, registered in the manifest, turns the system's
 * connectivity broadcast into the app's own no-connectivity and has-connectivity broadcasts. A
 * listener registered in the test records each action it hears. The shadow ConnectivityManager is
 * set to no network and then to wifi connected, with a CONNECTIVITY_ACTION broadcast after each
 * change, and the recorded list must read no, then has.
 */
package sgt.o8app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sgt.o8app.main.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityReceiverTest
{
    @Test
    public void losingAndRegainingTheNetworkSendsNoThenHasConnectivity()
    {
        Context app = RuntimeEnvironment.getApplication();
        // Filled by the listener below; the main-looper idle in systemSays delivers each action
        // before the next step.
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(AppConfig.BroadcastActions.networkNoConnectivity);
        filter.addAction(AppConfig.BroadcastActions.networkHasConnectivity);
        // RECEIVER_NOT_EXPORTED limits the listener to broadcasts sent from inside the app, which
        // is where the two actions come from.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                heard.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Both mobile and wifi are marked disconnected, so the first broadcast finds no network at
        // all.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        systemSays(app);

        // Only wifi changes and mobile stays disconnected; one connected network is enough for
        // has-connectivity.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        systemSays(app);

        assertEquals(Arrays.asList(AppConfig.BroadcastActions.networkNoConnectivity,
                AppConfig.BroadcastActions.networkHasConnectivity), heard);
        // The action string is the package name, then the receiver's class path and an Action
        // suffix, as these two checks pin down.
        assertTrue(heard.get(0).startsWith(app.getPackageName()));
        assertTrue(heard.get(0).endsWith(".receivers.NetworkConnectivityReceiver.Action.NO_CONNECTIVITY"));
    }

    private static NetworkInfo network(int type, boolean connected)
    {
        // Builds a NetworkInfo whose detailed and plain states agree; the subtype is 0 and
        // availability is always true.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** the system's broadcast, which reaches the receiver through the manifest */
    private static void systemSays(Context app)
    {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the system broadcast to the manifest receiver and the
        // app broadcast it sends to the listener before the next change.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

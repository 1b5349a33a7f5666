/*
 * Turns ping notifications from WebsiteFacade into an app broadcast. start replaces any previous
 * instance with one holding the Context and a PingObserver; registerObserver and
 * unregisterObserver add and remove that observer on the facade, and each onPing sends the
 * pingTimingNotification broadcast through the stored Context.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.observer.PingObserver;

public class WebsitePingManager {
    private static WebsitePingManager instance;
    private final Context context;
    private PingObserver pingObserver = null;

    private WebsitePingManager(Context context) {
        this.context = context;
        pingObserver = new PingObserver(pingListener);
    }

    /**
     * Any earlier instance is stopped first; the new observer is not attached until
     * registerObserver runs.
     */
    public static void start(Context context) {
        stop();
        instance = new WebsitePingManager(context);
    }

    /**
     * Only clears the observer reference; unregisterObserver works only while an instance exists,
     * so it has to run before this to detach the observer from the facade.
     */
    public static void stop() {
        if (instance != null) {
            instance.detachObserver();
            instance = null;
        }
    }

    private PingObserver.PingCallback pingListener = new PingObserver.PingCallback() {
        @Override
        public void onPing() {
            Intent intent = new Intent(AppConfig.BroadcastActions.pingTimingNotification);
            context.sendBroadcast(intent);
        }
    };

    /**
     * Does nothing before start or when the facade is unavailable; a RemoteException is printed.
     */
    public static void registerObserver() {
        if (instance != null) {
            WebsiteFacade websiteFacade = WebsiteFacade.getInstance();

            if (websiteFacade != null) {
                try {
                    websiteFacade.addObserver(instance.pingObserver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void unregisterObserver() {
        if (instance != null) {
            WebsiteFacade websiteFacade = WebsiteFacade.getInstance();

            if (websiteFacade != null) {
                try {
                    websiteFacade.removeObserver(instance.pingObserver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void detachObserver() {
        pingObserver = null;
    }
}

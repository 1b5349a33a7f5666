/*
 * Relays maintenance notices from the website service as app broadcasts. init replaces any earlier
 * instance and creates an observer; register and unregister attach it to and detach it from
 * WebsiteFacade; release detaches it and empties the shared notice list. The callback stores each
 * incoming list and sends one of three broadcasts. It sends system maintenance when a notice has
 * game 0 and group 0, and game maintenance when a non-empty list has no such notice. It sends
 * maintenance end when the new list is shorter than the stored one.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.MaintainNotice;
import sgt.utils.website.observer.MaintainNotificationObserver;

public class MaintainNotifier {

    private final Context appContext;

    private static MaintainNotifier instance;

    private MaintainNotificationObserver maintainObserver = null;

    /**
     * Static, so getLatestList can be called without an instance; release empties this list.
     */
    private static List<MaintainNotice> latestMaintainList = new ArrayList<>();

    private MaintainNotificationObserver.MaintainCallback maintainObserverCallback = new MaintainNotificationObserver.MaintainCallback() {

        @Override
        public void onNotification(List<MaintainNotice> list) {
            // count is the number of notices before the first system notice, meaning game 0 in
            // group 0.
            int count = 0;
            // A list at least as long as the stored one counts as ongoing maintenance. For
            // example, 2 stored and 3 received with no 0/0 notice makes count 3 and sends the game
            // broadcast, while an empty list after an empty one sends nothing.
            if (latestMaintainList.size() <= list.size()) {
                latestMaintainList.clear();
                latestMaintainList.addAll(list);
                for (MaintainNotice notice : list) {
                    if (notice.gameId == 0 && notice.groupId == 0) {
                        Intent intent = new Intent(AppConfig.BroadcastActions.maintainNotificationSystem);
                        appContext.sendBroadcast(intent);
                        break;
                    }
                    ++count;
                }

                // no system notice in a non-empty list
                if (count > 0 && count == list.size()) {
                    Intent intent = new Intent(AppConfig.BroadcastActions.maintainNotificationGame);
                    appContext.sendBroadcast(intent);
                }
            } else {
                // maintain end
                latestMaintainList.clear();
                latestMaintainList.addAll(list);
                Intent intent = new Intent(AppConfig.BroadcastActions.maintainNotificationEnd);
                appContext.sendBroadcast(intent);
            }
        }
    };

    /**
     * Create maintain notifier
     * @param context application context
     */
    public static void init(Context context) {
        // Calling release first means an earlier observer is detached before the instance is
        // replaced.
        release();
        instance = new MaintainNotifier(context);
    }

    /**
     * Destroy maintain notifier
     */
    public static void release() {
        if (instance != null) {
            instance.clearState();
            instance = null;
        }
    }

    /**
     * Create with required context
     * @param context application level context
     */
    private MaintainNotifier(Context context) {
        appContext = context;
        maintainObserver = new MaintainNotificationObserver(maintainObserverCallback);
    }

    private void clearState() {
        // unregister reads instance.maintainObserver, so it must run before the observer is nulled
        // and before release clears instance.
        unregister();
        maintainObserver = null;
        latestMaintainList.clear();
    }

    public static void register() {
        if (instance != null) {
            WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
            if (websiteFacade != null) {
                try {
                    // A RemoteException only prints its stack trace, which leaves the observer
                    // unattached.
                    websiteFacade.addObserver(instance.maintainObserver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void unregister() {
        if (instance != null) {
            WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
            if (websiteFacade != null) {
                try {
                    websiteFacade.removeObserver(instance.maintainObserver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<MaintainNotice> getLatestList() {
        // A read-only view of the shared list, so later callbacks show through it.
        return Collections.unmodifiableList(latestMaintainList);
    }
}

/*
 * Holds a static FIFO of picture-and-text notices, capped at maxSize, and hands the head item to
 * the app through a broadcast. enqueue broadcasts at once when the queue was empty; later items
 * wait, and their pictures are preloaded. onItemFinished drops the head and broadcasts the next
 * item, or empties the queue when the isOpNotify profile flag is off. init must run before any
 * broadcast, because appContext is set there.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class NotificationQueue {

    private static NotificationQueue instance;
    private static Context appContext;

    private static List<QueueItem> queue = new ArrayList<>();
    /**
     * Once ten items are queued, new ones are dropped silently; the item currently broadcast
     * counts toward the cap.
     */
    private static int maxSize = 10;
    private static String pendingUrl = null;
    /**
     * The page that last came to the front and registered here; notices are shown only there.
     */
    private static String currentPage = "";

    private NotificationQueue(Context _appContext) {
        appContext = _appContext;
    }

    public static void init(Context _appContext) {
        if (instance == null) {
            instance = new NotificationQueue(_appContext);
        }
    }

    public static void broadcastHead() {
        if (queue.isEmpty())
            return;

        // Broadcasting does not remove the head; it stays queued until onItemFinished.
        Intent intent = new Intent(AppConfig.BroadcastActions.opNotifyBox);
        intent.putExtra("picture_url", queue.get(0).pictureUrl);
        intent.putExtra("text", queue.get(0).text);
        appContext.sendBroadcast(intent);
    }

    public static void enqueue(String info, String text) {
        QueueItem item = new QueueItem();
        item.pictureUrl = info;
        item.text = text;
        if (queue.isEmpty()) {
            queue.add(item);
            broadcastHead();
        } else {
            if (queue.size() < maxSize) {
                queue.add(item);
                ImageLoader.preloadImage(info);
            }
        }
    }

    public static void onItemFinished() {
        if (!queue.isEmpty()) {
            queue.remove(0);
        }
        if (!ModelHelper.getBoolean(GlobalModel.ProfileKeys.isOpNotify)) {
            queue.clear();
        } else {
            broadcastHead();
        }
    }

    public static void reset() {
        // Only the instance is cleared; the queue, appContext and other static fields remain, and
        // the next init stores a new context.
        instance = null;
    }

    public static void setPendingUrl(String url) {
        pendingUrl = url;
    }

    public static String getPendingUrl() {
        return pendingUrl;
    }

    public static void setCurrentPage(String page) {
        currentPage = page;
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    public final static class QueueItem {
        public String pictureUrl;
        public String text;
    }
}

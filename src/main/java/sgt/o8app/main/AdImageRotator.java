/*
 * Cycles through a list of ad image URLs on the main thread and tells registered listeners the
 * current image and its matching link. init creates the single instance, and its constructor
 * schedules the first step. Each step advances a shared index, notifies the listeners and
 * reschedules itself. addListener hands over the current pair at once, and destroy stops the loop
 * and drops the instance so init can run again.
 */
package sgt.o8app.main;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLogger;

public class AdImageRotator {

    private static AdImageRotator instance;
    private final Context context;
    private static int intervalMs = 5000;
    private static int currentIndex;
    /**
     * Read at the same index as imageUrls, so it needs at least as many entries.
     */
    private static List<String> imageUrls;
    private static List<String> linkUrls;
    private List<ImageChangeListener> listeners = null;
    private Handler handler = null;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            currentIndex++;
            // Wraps the index: with three images it runs 0, 1, 2, 0.
            if (currentIndex >= imageUrls.size()) {
                currentIndex = 0;
            }
            for (ImageChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onImageChanged(imageUrls.get(currentIndex), linkUrls.get(currentIndex));
                }
            }
            // Reposting keeps the rotation going until destroy removes this callback.
            handler.postDelayed(this, intervalMs);
        }
    };

    public synchronized static void init(Context context, int intervalSeconds, ArrayList argImageUrls, ArrayList argLinkUrls) {
        if (instance == null) {
            instance = new AdImageRotator(context);
            // Seconds to milliseconds, for example 8 becomes 8000.
            intervalMs = intervalSeconds * 1000;
            imageUrls = argImageUrls;
            linkUrls = argLinkUrls;
            return;
        }
        AppLogger.warn("AdImgBattleHallManager has already been created.");
    }

    public synchronized static boolean addListener(ImageChangeListener listener) {
        if (instance != null) {
            instance.listeners.add(listener);

            // Sends the current pair right away instead of waiting for the next step; without an
            // instance nothing is added and false is returned.
            listener.onImageChanged(imageUrls.get(currentIndex), linkUrls.get(currentIndex));
            return true;
        }
        return false;
    }

    public synchronized static void destroy() {
        if (instance != null) {
            instance.handler.removeCallbacks(instance.rotateTask);
            instance.listeners.clear();
            instance.listeners = null;
            instance = null;
        }
    }

    public synchronized static void removeListener(ImageChangeListener listener) {
        if(instance != null) {
            instance.listeners.remove(listener);
        }
    }

    public static AdImageRotator getInstance() {
        return instance;
    }

    private AdImageRotator(Context context) {
        this.context = context.getApplicationContext();
        currentIndex = 0;
        listeners = new ArrayList<>();
        handler =  new Handler(this.context.getMainLooper());
        this.handler.postDelayed(rotateTask, intervalMs);
    }

    public interface ImageChangeListener {
        void onImageChanged(String imageUrl, String linkUrl);
    }
}

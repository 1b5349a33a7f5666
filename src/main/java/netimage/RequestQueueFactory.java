package netimage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Starts a volley queue whose disk cache, in the app's cache folder, may grow to the given size.
 */
public class RequestQueueFactory
{
    /**
     * Builds the queue by hand instead of using Volley.newRequestQueue so that the caller can
     * choose the cache size. start() launches the queue's cache and network threads before it is
     * returned.
     */
    public static RequestQueue create(Context context, int maxDiskCacheBytes)
    {
        // Cache files go in a "volley" folder under the app's cache directory, which the system
        // may clear when storage runs low.
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}

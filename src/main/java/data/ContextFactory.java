/*
 * Wraps one volley RequestQueue, built from the application context, and installs a process-wide
 * default cookie manager before building it, so every request shares cookies. The four add methods
 * are aliases: all of them end in queue.add and return what it returns.
 */
package data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * The app's web request queue (ServiceRegistry.getDataService()): one volley queue for the whole
 * process. add, addRequest, a and enqueue are the names its callers use for the same step.
 */
public class ContextFactory {
    private final RequestQueue queue;

    public ContextFactory(Context context) {
        // The website keeps the session in a cookie, so the calls that send no parameters still
        // reach the logged-in member.
        if (CookieHandler.getDefault() == null) CookieHandler.setDefault(new CookieManager());
        // The application context is used so the queue does not keep alive the activity or service
        // that created it.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return add(request);
    }

    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }

    public <T> Request<T> enqueue(Request<T> request) {
        return add(request);
    }
}

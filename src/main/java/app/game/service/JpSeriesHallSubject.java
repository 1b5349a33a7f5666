/*
 * Polls AgGetJP.ashx with POST at a fixed rate while observers are registered, and pushes each
 * JSON object reply to them as text under "JSONString". It uses a poller per key, but
 * getSubjectKey always returns "", so the pollers map holds at most one JpSeriesHallPoller. The
 * poller owns the schedule and the latest request, and its listener notifies through the enclosing
 * subject under that key. Observer count changes create and start the poller, restart it when more
 * observers join, and stop it, cancel its request and remove it when none remain.
 */
package app.game.service;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public final class JpSeriesHallSubject extends sgt.utils.website.internal.Subject
{
    private ScheduledExecutorService scheduler;
    /**
     * Only ever holds the "" key, since every put uses the key from getSubjectKey.
     */
    private Map<String, JpSeriesHallPoller> pollers = new HashMap<String, JpSeriesHallPoller>();

    private class JpSeriesHallPoller
    {
        private String key;
        /**
         * Set on each run of pollTask; stop(true) cancels only this newest request.
         */
        private JsonObjectRequest request = null;
        private ScheduledFuture<?> scheduledTask = null;

        JpSeriesHallPoller(String key)
        {
            this.key = key;
        }

        private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                AppLogger.debug("Observer", "JpSeriesHallSubject.mHttpListener.onResponse : " + response.toString());
                Bundle args = new Bundle();
                args.putString("JSONString", response.toString());
                // Every observer receives the same reply, because key is always "".
                getOuter().notifyObservers(key, args);
            }
        };

        private Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppLogger.warn("Observer", "JpSeriesHallSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
            }
        };

        private Runnable pollTask = new Runnable()
        {
            public void run()
            {
                // No parameter map is passed, unlike the GetJPInfo poller, so every run sends the
                // same POST.
                request = new WebsiteJsonObjectRequest(Request.Method.POST,
                                                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AgGetJP.ashx",
                                                        responseListener,
                                                        errorListener
                                                        );
                sgt.utils.website.internal.ServiceRegistry.getDataService().addRequest(request);
            }
        };

        private void start()
        {
            stop(false);
            if (scheduledTask == null) {
                AppLogger.debug("Observer", "JpInfoSubject start...scheduleAtFixedRate.");
                // A 1 ms initial delay and a 6000 ms period: polls at about t=1, 6001 and 12001
                // ms.
                scheduledTask = scheduler.scheduleAtFixedRate(pollTask, 1, 6000, TimeUnit.MILLISECONDS);
            }
        }

        private void stop(boolean stopRequest)
        {
            if (scheduledTask != null) {
                // The schedule is dropped only on a successful cancel; start() relies on
                // scheduledTask being null before it schedules again.
                if (scheduledTask.cancel(false)) {
                    AppLogger.debug("Observer", "CheckGameLMSubject stop...cancel ok.");
                    scheduledTask = null;
                }
            }
            if (stopRequest) {
                AppLogger.debug("Observer", "CheckGameLMSubject stop...Request cancel ok.");
                if (request != null) {
                    request.cancel();
                }
            }
        }

        /**
         * Lets the anonymous listener call notifyObservers on the enclosing subject by an explicit
         * reference.
         */
        final JpSeriesHallSubject getOuter()
        {
            return JpSeriesHallSubject.this;
        }
    }

    public JpSeriesHallSubject(ScheduledExecutorService scheduler)
    {
        AppLogger.debug("Observer", "JpInfoSubject.");
        this.scheduler = scheduler;
    }

    public static JSONObject parseJsonObject(Bundle args)
    {
        JSONObject jsonObj = null;

        try {
            // Uses the "JSONString" entry set by responseListener; invalid text gives null after
            // the stack trace is printed.
            jsonObj = new JSONObject(args.getString("JSONString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        // Always "" here; args is not read for anything else in this method.
        String key = getSubjectKey(args);
        if ((prev == 0) && (curr > 0)) {
            JpSeriesHallPoller poller = new JpSeriesHallPoller(key);
            pollers.put(key, poller);
            poller.start();
        } else if ((prev > 0) && (curr == 0)) {
            JpSeriesHallPoller poller = pollers.get(key);
            if (poller != null) {
                poller.stop(true);
                pollers.remove(key);
            }
        } else if (curr > prev) {
            JpSeriesHallPoller poller = pollers.get(key);
            if (poller != null) {
                poller.stop(false);
                poller.start();
            }
        }
    }

    @Override
    protected void onObserversChanged(String key, int size)
    {
        // Once the poller has been removed, a repeated call finds nothing and returns.
        if (size == 0) {
            JpSeriesHallPoller poller = pollers.get(key);
            if (poller != null) {
                poller.stop(true);
                pollers.remove(key);
            }
        }
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }
}

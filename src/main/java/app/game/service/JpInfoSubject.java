/*
 * Runs one repeating POST to GetJPInfo.ashx for each point type that has observers, and forwards
 * every reply as JSON text. Observers pass the point type in their Bundle through PointTypeHelper,
 * and getSubjectKey turns it into the string key that indexes the pollers map. Each JpInfoPoller
 * owns its parameters, schedule and latest request. Its listener notifies the enclosing subject
 * under the poller's own key, so a point type never receives another's data. The first observer
 * for a key creates and starts a poller, a later one restarts it, and the last to leave stops it,
 * cancels its request and drops it from the map.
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

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetJpInfo;
import sgt.utils.website.request.WebsiteJsonArrayRequest;

public final class JpInfoSubject extends sgt.utils.website.internal.Subject
{
    private ScheduledExecutorService scheduler;
    /**
     * Keyed by getSubjectKey, the point type as a decimal string; an entry stays only from the
     * first observer of a key until its count returns to zero.
     */
    private Map<String, JpInfoPoller> pollers = new HashMap<String, JpInfoPoller>();

    private class JpInfoPoller
    {
        private String key;
        private JsonArrayRequest request = null;
        private ScheduledFuture<?> scheduledTask = null;
        /**
         * Filled once by the constructor through GetJpInfo.putPointType and sent unchanged with
         * every POST of this poller.
         */
        private Map<String, Object> params = new HashMap<String, Object>();

        JpInfoPoller(String key, int pointType)
        {
            this.key = key;
            GetJpInfo.putPointType(params, pointType);
        }

        private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                AppLogger.debug("Observer", "JpInfoSubject.mHttpListener.onResponse : " + response.toString());
                Bundle args = new Bundle();
                args.putString("JSONString", response.toString());
                // getOuter() reaches the enclosing subject; notifying under key delivers the reply
                // only to observers of this point type.
                getOuter().notifyObservers(key, args);
            }
        };

        private Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppLogger.warn("Observer", "JpInfoSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
            }
        };

        private Runnable pollTask = new Runnable()
        {
            public void run()
            {
                // Replaces request on every run, so stop(true) can cancel only the newest request.
                request = new WebsiteJsonArrayRequest(Request.Method.POST,
                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetJPInfo.ashx",
                        responseListener, errorListener, params, null);
                sgt.utils.website.internal.ServiceRegistry.getDataService().addRequest(request);
            }
        };

        private void start()
        {
            stop(false);
            if (scheduledTask == null) {
                AppLogger.debug("Observer", "JpInfoSubject start...scheduleAtFixedRate.");
                // First poll after 1 ms, then every 6000 ms: roughly t=1, 6001, 12001 ms and so
                // on.
                scheduledTask = scheduler.scheduleAtFixedRate(pollTask, 1, 6000, TimeUnit.MILLISECONDS);
            }
        }

        private void stop(boolean stopRequest)
        {
            if (scheduledTask != null) {
                // cancel(false) lets a poll that is already running finish; the field is cleared
                // only on a successful cancel, which is what lets start() schedule again.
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

        final JpInfoSubject getOuter()
        {
            return JpInfoSubject.this;
        }
    }

    public JpInfoSubject(ScheduledExecutorService scheduler)
    {
        AppLogger.debug("Observer", "JpInfoSubject.");
        this.scheduler = scheduler;
    }

    public static class PointTypeHelper
    {
        private static String pointTypeKey = "PointType";

        public static int getPointType(Bundle args)
        {
            // Bundle.getInt returns 0 when the key is absent, so a Bundle with no point type maps
            // to key "0".
            return args.getInt(pointTypeKey);
        }

        public static void setPointType(int pointType, Bundle args)
        {
            args.putInt(pointTypeKey, pointType);
        }

    }

    public static JSONArray parseJsonArray(Bundle args)
    {
        JSONArray jsonArray = null;

        try {
            // Reads the "JSONString" entry written by the poller's listener; invalid text yields
            // null after the stack trace is printed.
            jsonArray = new JSONArray(args.getString("JSONString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        String key = getSubjectKey(args);
        if ((prev == 0) && (curr > 0)) {
            // The point type is read from args only here, when the poller is built; later
            // observers of the same key reuse it.
            JpInfoPoller poller = new JpInfoPoller(key, PointTypeHelper.getPointType(args));
            pollers.put(key, poller);
            poller.start();
        } else if ((prev > 0) && (curr == 0)) {
            JpInfoPoller poller = pollers.get(key);
            if (poller != null) {
                poller.stop(true);
                pollers.remove(key);
            }
        } else if (curr > prev) {
            JpInfoPoller poller = pollers.get(key);
            if (poller != null) {
                poller.stop(false);
                poller.start();
            }
        }
    }

    @Override
    protected void onObserversChanged(String key, int size)
    {
        // Mirrors the zero-count branch; once the poller is removed, a repeated call finds nothing
        // and returns.
        if (size == 0) {
            JpInfoPoller poller = pollers.get(key);
            if (poller != null) {
                poller.stop(true);
                pollers.remove(key);
            }
        }
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        // For example, a point type of 3 becomes key "3".
        return String.valueOf(PointTypeHelper.getPointType(args));
    }
}

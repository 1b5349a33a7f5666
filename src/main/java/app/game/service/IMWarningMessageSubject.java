/*
 * Polls a JSON array of IM warning messages with HTTP GET while observers are registered, and
 * hands each reply to them as text in a Bundle. On each run, pollTask builds a request from the
 * website base value and queues it on the data service. responseListener then stores the array's
 * string under "response" and notifies the single "" key, while errors are only logged. The
 * observer hooks start the schedule when observers appear, and stop it and cancel the last request
 * when none remain; parseResponse rebuilds the array from the Bundle.
 */
package app.game.service;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.WebsiteJsonArrayRequest;

public final class IMWarningMessageSubject extends sgt.utils.website.internal.Subject
{
    private ScheduledExecutorService scheduler = null;
    /**
     * Handle of the repeating poll; null means no schedule is active, which start() checks before
     * scheduling another.
     */
    private ScheduledFuture<?> scheduledTask = null;
    /**
     * Latest request queued by pollTask; stop(true) cancels only this one, and earlier ones are
     * left to finish.
     */
    private JsonArrayRequest request = null;

    public IMWarningMessageSubject(ScheduledExecutorService scheduler)
    {
        AppLogger.debug("Observer", "create IMWarningMessageSubject.");

        this.scheduler = scheduler;
    }

    /**
     * Reads responseListener and errorListener when it runs, not when it is built, so declaring
     * them below this field still gives non-null listeners.
     */
    private Runnable pollTask = new Runnable()
    {   
        public void run()
        {   
            request = new WebsiteJsonArrayRequest(Request.Method.GET,
                                    WebsiteFacade.getInstance().getValue(2) +
                                    "/Html/UploadFiles/MiscData/IMWarningMessage.json",
                                    responseListener, errorListener);
            sgt.utils.website.internal.ServiceRegistry.getDataService().addRequest(request);
        }   
    };

    protected Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
    {
        @Override
        public void onResponse(JSONArray response)
        {
            AppLogger.debug("Observer", "IMWarningMessageSubject.mHttpListener.onResponse :\n" + response.toString());
            Bundle args = new Bundle();
            args.putString("response", response.toString());
            // The key is always "" here, so every observer of this subject receives the same
            // reply.
            notifyObservers(getSubjectKey(null), args);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            AppLogger.warn("Observer", "IMWarningMessageSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };

    /**
     * Returns null and prints the stack trace when the stored text is not a valid JSON array.
     */
    public static JSONArray parseResponse(Bundle data)
    {
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(data.getString("response"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void start()
    {
        // Clears any existing schedule first; the field is reset only when that cancel succeeds,
        // and the check below schedules only when it is null.
        stop(false);
        if (scheduledTask == null) {
            AppLogger.debug("Observer", "IMWarningMessageSubject start...scheduleAtFixedRate.");
            // 首次延遲1秒查詢, 後續每10分鐘查詢一次
            scheduledTask = scheduler.scheduleAtFixedRate(pollTask,
                                                          1000L,
                                                          10 * 60 * 1000L,
                                                          TimeUnit.MILLISECONDS);
        }
    }

    private void stop(boolean stopRequest)
    {   
        if (scheduledTask != null) {
            if (scheduledTask.cancel(false)) {
                AppLogger.debug("Observer", "IMWarningMessageSubject stop...cancel ok.");
                scheduledTask = null;
            }
        }   
        if (stopRequest) {
            AppLogger.debug("Observer", "IMWarningMessageSubject stop...Request cancel ok.");
            if (request != null) {
                request.cancel();
            }
        }
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        AppLogger.debug("Observer", "onObserverChanged IMWarningMessageSubject.");
        // Acts only on the 0-to-positive and positive-to-0 transitions; going from 2 to 3
        // observers leaves the running schedule as it is.
        if ((prev == 0) && (curr > 0)) {
            start();
        } else if ((prev > 0) && (curr == 0)) {
            stop(true);
        }
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }

    @Override
    protected void onObserversChanged(String key, int size)
    {
        // Also tears down when the observer list empties; after a successful cancel scheduledTask
        // is null, so a second call only logs and cancels the last request again.
        if (size == 0) {
            stop(true);
        }
    }
}

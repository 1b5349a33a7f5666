/*
 * Polls GetMemberReserveSeat.ashx with POST every 30 s while observers are registered, and hands
 * each JSON array reply to all of them as text under "JSONString". The whole subject has one
 * schedule and one latest request, since getSubjectKey always returns "". The observer-count hook
 * starts polling on the first observer, restarts it when more join, and stops it and cancels the
 * request when none are left. parseJsonArray turns a delivered Bundle back into an array.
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
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteJsonArrayRequest;

public final class MemberReserveSeatSubject extends sgt.utils.website.internal.Subject
{
    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> scheduledTask = null;
    /**
     * Newest request queued by pollTask; stop(true) cancels only this one.
     */
    private JsonArrayRequest request = null;

    public MemberReserveSeatSubject(ScheduledExecutorService scheduler)
    {

        AppLogger.debug("Observer", "create MemberReserveSeatSubject.");

        this.scheduler = scheduler;

    }

    /**
     * Reads the listeners at run time, so declaring them below this field still gives non-null
     * listeners.
     */
    private Runnable pollTask = new Runnable()
    {
        public void run()
        {
            request = new WebsiteJsonArrayRequest(Request.Method.POST,
                                                  WebsiteFacade.getInstance().getValue(1) +
                                                  "/MobileApp/GetMemberReserveSeat.ashx",
                                                  responseListener, errorListener);
            ServiceRegistry.getDataService().addRequest(request);
        }
    };

    protected Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
    {
        @Override
        public void onResponse(JSONArray response)
        {
            Bundle args = new Bundle();
            args.putString("JSONString", response.toString());
            notifyObservers(getSubjectKey(null), args);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Failures are only logged; observers are not notified of errors.
            AppLogger.warn("Observer", "MemberReserveSeatSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };

    public static JSONArray parseJsonArray(Bundle args)
    {
        JSONArray jsonArray = null;

        try {
            // Invalid text gives null after the stack trace is printed.
            jsonArray = new JSONArray(args.getString("JSONString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void start()
    {
        stop(false);
        if (scheduledTask == null) {
            AppLogger.debug("Observer", "MemberReserveSeatSubject start...scheduleAtFixedRate.");
            // 1 ms before the first poll, then every 30000 ms, which is 30 s.
            scheduledTask = scheduler.scheduleAtFixedRate(pollTask, 1, 30000, TimeUnit.MILLISECONDS);
        }
    }

    private void stop(boolean stopRequest)
    {   
        if (scheduledTask != null) {
            if (scheduledTask.cancel(false)) {
                AppLogger.debug("Observer", "MemberReserveSeatSubject stop...cancel ok.");
                scheduledTask = null;
            }
        }   
        if (stopRequest) {
            AppLogger.debug("Observer", "MemberReserveSeatSubject stop...Request cancel ok.");
            if (request != null) {
                request.cancel();
            }
        }
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        if ((prev == 0) && (curr > 0)) {
            start();
        } else if ((prev > 0) && (curr == 0)) {
            stop(true);
        } else if (curr > prev) {
            stop(false);
            start();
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
        // Same teardown as the zero-count branch; a second call finds scheduledTask already null
        // and only cancels the last request again.
        if (size == 0) {
            stop(true);
        }
    }
}

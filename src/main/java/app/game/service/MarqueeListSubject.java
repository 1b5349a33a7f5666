/*
 * Polls two website endpoints on the injected scheduler while the subject has observers. Each tick
 * posts GetMarquee; its success stores the text in marqueeJson and chains the GetMarqueeForNewSlot
 * post, and that success notifies every observer of key "" with both strings. start and stop
 * manage the single ScheduledFuture. onObserverCountChanged starts polling on the first observer,
 * cancels the timer and both pending requests on the last, and reschedules when observers grow.
 * Observers read each string back with parseJsonArray.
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

/**
 * Fetches the marquee list and then the new-slot marquee list once a minute. Observers are
 * notified only after both have arrived.
 */
public final class MarqueeListSubject extends sgt.utils.website.internal.Subject
{
    /**
     * The caller's executor runs pollTask on its own threads; this class only schedules and
     * cancels tasks on it and never shuts it down.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Non-null while a periodic tick is scheduled. start schedules only when it is null, and stop
     * clears it only if cancel succeeds.
     */
    private ScheduledFuture<?> scheduledTask = null;
    /**
     * Each tick overwrites this field, so stop(true) cancels the request of the latest tick.
     */
    private JsonArrayRequest marqueeRequest = null;
    private JsonArrayRequest newSlotRequest = null;
    /**
     * Static, so it is shared by every instance and keeps the last marquee text even after polling
     * stops.
     */
    public static String marqueeJson = "";

    public MarqueeListSubject(ScheduledExecutorService scheduler)
    {
        this.scheduler = scheduler;
    }

    private Runnable pollTask = new Runnable()
    {
        public void run()
        {
            requestMarquee();
        }
    };

    private void requestMarquee()
    {
        // The base URL comes from WebsiteFacade.getValue(1) and is read again on every tick, so a
        // changed value takes effect on the next poll.
        marqueeRequest = new WebsiteJsonArrayRequest(Request.Method.POST,
                                                     WebsiteFacade.getInstance().getValue(1) +
                                                     "/MobileApp/GetMarquee.ashx",
                                                     marqueeListener, errorListener);
        ServiceRegistry.getDataService().addRequest(marqueeRequest);
    }

    private void requestMarqueeForNewSlot()
    {
        newSlotRequest = new WebsiteJsonArrayRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) +
                        "/MobileApp/GetMarqueeForNewSlot.ashx",
                newSlotListener, errorListener);
        ServiceRegistry.getDataService().addRequest(newSlotRequest);
    }

    protected Response.Listener<JSONArray> marqueeListener = new Response.Listener<JSONArray>()
    {
        @Override
        public void onResponse(JSONArray response)
        {
            // The second request starts only after the first succeeds. If either fails, the error
            // is only logged and observers get nothing that cycle.
            marqueeJson = response.toString();
            requestMarqueeForNewSlot();
        }
    };

    protected Response.Listener<JSONArray> newSlotListener = new Response.Listener<JSONArray>()
    {
        @Override
        public void onResponse(JSONArray response)
        {
            String newSlotJson = response.toString();
            Bundle args = new Bundle();
            // Pairs the new-slot list with the marquee text saved just before, under "response"
            // and "responseForNewSlot".
            args.putString("response", marqueeJson);
            args.putString("responseForNewSlot", newSlotJson);
            notifyObservers(getSubjectKey(null), args);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Both requests share this listener, so the log does not say which of the two failed.
            AppLogger.warn("Observer", "MarqueeSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };

    /**
     * key is "response" or "responseForNewSlot". Returns null when the text is not a valid JSON
     * array.
     */
    public static JSONArray parseJsonArray(Bundle args, String key)
    {
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(args.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void start()
    {
        // Any previous timer is cancelled first so that only one periodic tick is scheduled.
        // Requests already in flight are left to finish.
        stop(false);
        if (scheduledTask == null) {
            // The first run comes after 1 ms, then every 60 * 1000 = 60000 ms.
            scheduledTask = scheduler.scheduleAtFixedRate(pollTask,
                                                          1,
                                                          60 * 1000,
                                                          TimeUnit.MILLISECONDS);
        }
    }

    private void stop(boolean stopRequest)
    {
        if (scheduledTask != null) {
            // cancel(false) lets a tick that is already running finish. The field is cleared only
            // when the cancellation succeeds.
            if (scheduledTask.cancel(false)) {
                scheduledTask = null;
            }
        }
        if (stopRequest) {
            // Both requests of the chain are cancelled, since either one may be in flight.
            if (marqueeRequest != null) {
                marqueeRequest.cancel();
            }
            if (newSlotRequest != null) {
                newSlotRequest.cancel();
            }
        }
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        // For example, 0 to 1 starts polling, and 2 to 0 stops it and cancels the requests. Going
        // from 1 to 2 restarts the timer, so the first tick comes again after 1 ms and the new
        // observer gets data at once.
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
        // Also stops the timer and cancels the requests when the base class reports that no
        // observers are left for a key.
        if (size == 0) {
            stop(true);
        }
    }
}

/*
 * Polls a bulletin endpoint over HTTP while anyone observes it, and republishes each JSON reply to
 * observers. All observers share one subject key, the empty string, so there is a single poll
 * schedule on the injected executor. Observer-count callbacks start, restart or stop that
 * schedule. Each tick posts a request whose listener stores the reply text under "response", and
 * getBulletin turns that text back into a JSONObject.
 */
package app.game.service;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public final class BulletinSubject extends Subject
{
    private ScheduledExecutorService executor = null;
    private ScheduledFuture<?> future = null;
    /**
     * Only the most recently queued request is kept, so a cancelling stop can reach just that one.
     */
    private JsonObjectRequest request = null;
    private Runnable pollTask = new Runnable()
    {

        @Override
        public void run()
        {
            request = new WebsiteJsonObjectRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetBulletin.ashx",
                    successListener, errorListener);

            ServiceRegistry.getDataService().add(request);
        }

    };

    protected Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            // The reply travels as JSON text, and receivers call getBulletin to get an object
            // back.
            String responseStr = response.toString();

            Bundle bundle = new Bundle();
            bundle.putString("response", responseStr);
            notifyObservers(getSubjectKey(null), bundle);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            AppLogger.warn("Observer", "BulletinSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };


    public static JSONObject getBulletin(Bundle bundle)
    {
        try
        {
            // Returns null, after printing the stack trace, when the stored text is not valid
            // JSON.
            return new JSONObject(bundle.getString("response"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public BulletinSubject(ScheduledExecutorService executor)
    {
        this.executor = executor;
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }

    private void startPolling()
    {
        this.stopPolling(false);

        if (this.future == null)
        {
            // The first poll runs after 1 ms, then every 60000 ms (one minute); scheduling happens
            // only if the preceding stop left future null.
            this.future = executor.scheduleAtFixedRate(pollTask, 1L, 60000L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopPolling(boolean cancelRequest)
    {
        if (this.future != null)
        {
            // cancel(false) lets a poll that is already running finish; future is cleared only
            // when cancel reports success.
            if (this.future.cancel(false))
            {
                this.future = null;
            }
        }
        if (cancelRequest)
        {
            if (request != null)
            {
                request.cancel();
            }
        }
    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        // Going from 0 to any number of observers starts polling, and dropping to 0 stops it and
        // cancels the last request. A rise such as 2 to 3 restarts the schedule, so the new
        // observer gets a poll within about 1 ms. A drop such as 3 to 2 changes nothing.
        if (oldObservers == 0 && newObservers > 0)
        {
            // start
            this.startPolling();
        }
        else if (oldObservers > 0 && newObservers == 0)
        {
            // stop
            this.stopPolling(true);
        }
        else if (newObservers > oldObservers)
        {
            // restart
            this.stopPolling(false);
            this.startPolling();
        }
    }

    @Override
    protected void onObserversChanged(String subjectKey, int obervers)
    {
        if (obervers == 0)
        {
            this.stopPolling(true);
        }
    }
}

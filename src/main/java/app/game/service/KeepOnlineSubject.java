/*
 * POSTs to UserKeepOnline.ashx every 30 s while observers exist, and also relays connection
 * messages for command 115. Every outcome goes to the single "" key as a Bundle whose "result"
 * entry names its kind: "http body", "http error" or "fds msg". The payload is stored under that
 * same string. Observers test the kind with isHttpBody or isFdsMsg, then read it with getHttpBody,
 * getHttpError or getFdsMsg. start() schedules the poll and registers the message listener; stop()
 * cancels the schedule and unregisters it, and with true also cancels the last request.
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
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public class KeepOnlineSubject extends sgt.utils.website.internal.Subject
{
    /**
     * Latest request from pollTask; stop(true) cancels only this one.
     */
    private JsonObjectRequest request = null;
    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> scheduledTask = null;

    public KeepOnlineSubject(ScheduledExecutorService scheduler)
    {
        AppLogger.debug("create KeepOnlineSubject.");

        this.scheduler = scheduler;
    }

    public static boolean isHttpBody(Bundle data)
    {
        String result = data.getString("result");
        // Compares the "result" tag that each listener below sets before notifying.
        return result.equals("http body");
    }

    public static JSONObject getHttpBody(Bundle data)
    {
        JSONObject obj = null;

        try {
            // Invalid JSON yields null after the stack trace is printed.
            obj = new JSONObject(data.getString("http body"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static String getHttpError(Bundle data)
    {
        // Can be null or empty when the error had neither a message nor a network response.
        return data.getString("http error");
    }

    public static boolean isFdsMsg(Bundle data)
    {
        String result = data.getString("result");
        return result.equals("fds msg");
    }

    public static byte[] getFdsMsg(Bundle data)
    {
        return data.getByteArray("fds msg");
    }
    
    private Runnable pollTask = new Runnable() {
        public void run() {
            AppLogger.debug("KeepOnlinleSubject mTimerTask run...");
            request = new WebsiteJsonObjectRequest(Request.Method.POST,
                                        WebsiteFacade.getInstance().getValue(1) +
                                        "/MobileApp/UserKeepOnline.ashx",
                                        responseListener, errorListener);
            sgt.utils.website.internal.ServiceRegistry.getDataService().addRequest(request);
        }
    };

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Bundle data = new Bundle();
            data.putString("result", "http body");
            data.putString("http body", response.toString());
            notifyObservers(getSubjectKey(null), data);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String errMsg = error.getMessage();
            // Falls back to the HTTP status when the message is empty, so a 503 reply gives "http
            // error code 503"; with no response either, errMsg stays as it was.
            if ((errMsg == null) || errMsg.isEmpty()) {
                if (error.networkResponse != null) {
                    errMsg = "http error code " + error.networkResponse.statusCode;
                }
            }
            Bundle data = new Bundle();
            data.putString("result", "http error");
            data.putString("http error", errMsg);
            notifyObservers(getSubjectKey(null), data);
        }
    };

    private MessageListener fdsListener = new MessageListener() {
        @Override
        public void onMessage(int cmd, byte[] msg)
        {
            // cmd is not stored; the raw bytes reach observers unparsed.
            Bundle data = new Bundle();
            data.putString("result", "fds msg");
            data.putByteArray("fds msg", msg);
            notifyObservers(getSubjectKey(null), data);
        }
    };

    private void start()
    {
        // stop(false) also removes fdsListener, so the add at the end of this method always
        // follows a removal of the same listener and commands.
        stop(false);
        if (scheduledTask == null) {
            AppLogger.debug("KeepOnlineSubject start...scheduleAtFixedRate.");
            // First poll after 1000 ms, then every 30 * 1000 = 30000 ms.
            scheduledTask = scheduler.scheduleAtFixedRate(pollTask,
                                                          1000L,
                                                          30 * 1000L,
                                                          TimeUnit.MILLISECONDS);
        }

        int[] commands = {115};
        sgt.utils.website.internal.ServiceRegistry.getConnection().addMessageListener(commands, fdsListener);
    }

    private void stop(boolean stopRequest)
    {   
        if (scheduledTask != null) {
            if (scheduledTask.cancel(false)) {
                AppLogger.debug("KeepOnlineSubject stop...cancel ok.");
                scheduledTask = null;
            }
        }   
        if (stopRequest) {
            AppLogger.debug("KeepOnlineSubject stop...Request cancel ok.");
            if (request != null) {
                request.cancel();
            }
        }
        int[] commands = {115};
        // Runs even when stopRequest is false, so every start() unregisters the listener before
        // registering it again.
        sgt.utils.website.internal.ServiceRegistry.getConnection().removeMessageListener(commands, fdsListener);
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        // There is no branch for a rising nonzero count, so extra observers get the next 30 s
        // result rather than a restart.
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
        // Also reached after the count path; after a successful cancel scheduledTask is null, so a
        // second call only cancels the last request and removes the listener again.
        if (size == 0) {
            stop(true);
        }
    }
}

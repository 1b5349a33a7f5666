/*
 * Polls a game-status endpoint over HTTP, with one independent schedule for each game id that has
 * observers. The subject key is the game id as text, and sessions maps each key to a
 * CheckGameLMTask holding its own future, last request, request parameters and listeners.
 * Observer-count callbacks create, restart or remove the task for a key. Each tick posts the
 * stored parameters, and the listener forwards the raw reply string to that key's observers.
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

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.DataParamApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;
import sgt.utils.website.request.WebsiteRequest;

public final class CheckGameLMSubject extends Subject
{
    private ScheduledExecutorService executor = null;
    /**
     * Holds a task only while its key has observers; entries are removed when the count reaches 0.
     */
    private Map<String, CheckGameLMTask> sessions = new HashMap<String, CheckGameLMTask>();

    private class CheckGameLMTask
    {
        private StringRequest request = null;
        private ScheduledFuture<?> future = null;
        /**
         * Despite its name this holds the subject key string, which is what notifyObservers needs.
         */
        private String gameId;
        /**
         * Filled once in the constructor and sent unchanged on every poll.
         */
        private Map<String, Object> params = new HashMap<String, Object>();

        private Response.Listener<String> successListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Bundle bundle = new Bundle();
                bundle.putString("response", response);

                // Only observers of this task's key receive the reply, e.g. key "42" for game 42.
                notifyObservers(gameId, bundle);
            }
        };

        private Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppLogger.warn("Observer", "CheckGameLMSubject.mErrorListener.onErrorResponse : " + error.getMessage());
            }
        };
        private Runnable pollTask = new Runnable()
        {

            @Override
            public void run()
            {
                request = new WebsiteRequest(Request.Method.POST,
                        WebsiteFacade.getInstance().getValue(1) + "/MacOS/CheckGameLM.ashx",
                        successListener, errorListener, params, null);

                ServiceRegistry.getDataService().add(request);
            }

        };

        CheckGameLMTask(String subjectKey, int gameId)
        {
            this.gameId = subjectKey;
            DataParamApi.putDataParam(gameId, params);
        }

        private void start()
        {
            this.stop(false);

            if (this.future == null)
            {
                AppLogger.debug("Observer", "CheckGameLMSubject start...scheduleAtFixedRate.");
                // The first poll runs after 1 ms, then every 30000 ms; start schedules only when
                // the stop above left future null.
                this.future = executor.scheduleAtFixedRate(pollTask, 1L, 30000L, TimeUnit.MILLISECONDS);
            }
        }

        private void stop(boolean cancelRequest)
        {
            if (this.future != null)
            {
                // cancel(false) lets an in-flight tick finish; future is cleared only when cancel
                // succeeds.
                if (this.future.cancel(false))
                {
                    AppLogger.debug("Observer", "CheckGameLMSubject stop...cancel ok.");
                    this.future = null;
                }
            }
            if (cancelRequest)
            {
                AppLogger.debug("Observer", "CheckGameLMSubject stop...Request cancel ok.");
                if (request != null)
                {
                    request.cancel();
                }
            }
        }
    }

    public static class GameKeys
    {
        private static String gameIdKey = "GameId";

        /**
         * Bundle.getInt yields 0 when no id was put, so such params map to subject key "0".
         */
        public static int getGameId(Bundle subjectParams)
        {
            return subjectParams.getInt(gameIdKey);
        }

        public static void putGameId(int gameId, Bundle subjectParams)
        {
            subjectParams.putInt(gameIdKey, gameId);
        }
    }

    /**
     * Returns the raw response body that the success listener stored, or null if none is present.
     */
    public static String getResponseString(Bundle notifyParams)
    {
        return notifyParams.getString("response");
    }

    public CheckGameLMSubject(ScheduledExecutorService executor)
    {
        AppLogger.debug("Observer", "CheckGameLMSubject.");

        this.executor = executor;
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return String.valueOf(GameKeys.getGameId(args));
    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        String subjectKey = getSubjectKey(subjectParams);
        // Example for game 42: going from 0 to 1 observer creates and starts the task under "42",
        // and 1 to 0 stops it, cancels its last request and removes it. Going from 1 to 2 restarts
        // it for an almost immediate poll, and 2 to 1 does nothing.
        if (oldObservers == 0 && newObservers > 0)
        {
            // start
            CheckGameLMTask task = new CheckGameLMTask(subjectKey, GameKeys.getGameId(subjectParams));
            sessions.put(subjectKey, task);

            task.start();
        }
        else if (oldObservers > 0 && newObservers == 0)
        {
            // stop
            CheckGameLMTask task = sessions.get(subjectKey);

            if (task != null)
            {
                task.stop(true);
                sessions.remove(subjectKey);
            }
        }
        else if (newObservers > oldObservers)
        {
            // restart
            CheckGameLMTask task = sessions.get(subjectKey);

            if (task != null)
            {
                task.stop(false);
                task.start();
            }
        }
    }

    @Override
    protected void onObserversChanged(String subjectKey, int obervers)
    {
        // Same teardown as a drop to 0 in onObserverCountChanged, looked up directly by the
        // subject key.
        if (obervers == 0)
        {
            CheckGameLMTask task = sessions.get(subjectKey);

            if (task != null)
            {
                task.stop(true);
                sessions.remove(subjectKey);
            }
        }
    }
}

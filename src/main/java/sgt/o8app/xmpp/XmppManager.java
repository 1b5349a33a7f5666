/*
 * Drives one XMPP facade through a small state machine: CREATING, INIT, CONNECTING, CONNECTED and
 * STOPPING. startXmppWorking asks the facade to connect only from INIT. A connection-changed
 * broadcast with status 1 marks CONNECTED, and any other broadcast the connect receiver gets calls
 * stopXmppWorking. Stopping registers a second receiver and starts a one-second countdown;
 * whichever comes first, the stop-complete broadcast or the end of the countdown, calls
 * stopAndCheckRetry, which returns to INIT and, on timeout, replaces the facade and its thread. A
 * start asked for while busy is kept in startPending and replayed after the stop finishes.
 */
package sgt.o8app.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.util.AppLogger;

import app.xmpp.XmppFacade;

import sgt.o8app.main.AppConfig;

public class XmppManager {
    private static XmppManager instance = null;
    private final Context context;
    private XmppFacade connection = null;
    private Looper looper = null;

    /**
     * Volatile so that each read sees the latest write; the broadcast receivers, the handler
     * callback and the public methods all call setState.
     */
    private volatile XmppState state = XmppState.CREATING;

    private boolean receiverRegistered = false;
    /**
     * Set when startXmppWorking is called outside INIT and not while CONNECTING. stopAndCheckRetry
     * uses it to restart, and both a successful connect and a new stop clear it.
     */
    private boolean startPending = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * timeoutCheck runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before a stop is treated as hung; reset to 15 at every stop and after each
     * timeout.
     */
    private int timeoutCounter = 15;

    private enum XmppState
    {
        CREATING,
        INIT,
        CONNECTING,
        CONNECTED,
        STOPPING
    }

    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLogger.debug("XmppManager", "onReceive action: " + intent.getAction());
            // Only status 1 marks CONNECTED. Status 0 (also the default when the extra is
            // missing), any other status, and the retry-fail action all fall through to stopping.
            if(intent.getAction().equals(AppConfig.BroadcastActions.xmppConnectionChanged))
            {
                int newStatus = intent.getIntExtra(AppConfig.BroadcastActions.xmppNewStatus, 0);
                if(newStatus == 1)
                {
                    setState(XmppState.CONNECTED);
                    startPending = false;
                    return;
                }
            }
            // stopXmppWorking ignores this call if a stop is already in progress.
            stopXmppWorking();
        }
    };

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter also admits the retry-fail action, but only stop-complete is acted on
            // here.
            if(intent.getAction().equals(AppConfig.BroadcastActions.xmppStopWorkingComplete))
            {
                AppLogger.debug("XmppManager", "receive XMPP_STOP_WORKING_COMPLETE");
                // Cancels the countdown so it stops polling once the facade has confirmed the
                // stop.
                handler.removeCallbacks(timeoutCheck);
                stopAndCheckRetry(false);
            }
        }
    };

    /**
     * Polls once a second while a stop is pending. Example: stopXmppWorking posts it with the
     * counter at 15, and each run decrements and reposts. The run about 15 seconds later sees 0
     * and calls stopAndCheckRetry(true), which rebuilds the facade.
     */
    private Runnable timeoutCheck = new Runnable() {
        @Override
        public void run()
        {
            // Clears any queued copy before deciding whether to repost, so only one copy is ever
            // pending.
            handler.removeCallbacks(timeoutCheck);
            if(timeoutCounter <= 0)
            {
                AppLogger.debug("XmppManager", "xmpp timeout stop, drop dead thread");
                stopAndCheckRetry(true);
                timeoutCounter = 15;
                return;
            }
            AppLogger.trace("XmppManager", "TimeoutCheck.run ...");
            timeoutCounter--;
            handler.postDelayed(timeoutCheck, 1000);
        }
    };

    /**
     * Must run before getInstance. Later calls log a warning and return the existing instance,
     * ignoring the new context.
     */
    public static XmppManager createInstance(Context context)
    {
        if (XmppManager.instance == null)
        {
            XmppManager.instance = new XmppManager(context);
        } else
        {
            AppLogger.warn("XmppManager", "XmppManager::createInstance() does not need to be called more than once.");
        }
        return XmppManager.instance;
    }

    /**
     * Gives each facade its own daemon HandlerThread, named with the current time, and passes that
     * thread's Looper to the facade. A forced restart calls this again, which builds a fresh
     * thread.
     */
    private void initFacade()
    {
        AppLogger.warn("XmppManager", "create xmpp facade.");
        HandlerThread xmppThread = new HandlerThread("xmpp_facade_" + System.currentTimeMillis());
        xmppThread.setDaemon(true);
        xmppThread.start();
        looper = xmppThread.getLooper();
        connection = XmppFacade.createInstance(context.getApplicationContext(), looper);
    }

    public static XmppManager getInstance()
    {
        if (XmppManager.instance == null)
        {
            throw new IllegalStateException("XmppManager::createInstance() needs to be called before XmppManager::getInstance()");
        }
        return XmppManager.instance;
    }

    /**
     * The receiver is registered and the facade built before the state becomes INIT, the only
     * state from which startXmppWorking connects.
     */
    private XmppManager(Context context)
    {
        this.context = context;
        registerConnectReceiver();
        initFacade();
        setState(XmppState.INIT);
    }

    private void registerConnectReceiver()
    {
        // The flag keeps the connect receiver from being registered twice.
        if(!receiverRegistered)
        {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.xmppConnectionChanged);
            filter.addAction(AppConfig.BroadcastActions.xmppConnectionRetryFail);
            context.registerReceiver(connectReceiver, filter);
        }
    }

    private void setState(XmppState newState)
    {
        AppLogger.info("XmppManager", "update xmpp state: " + newState);
        state = newState;
    }

    /**
     * Returns at once unless the state is STOPPING. With force set, the old facade is released and
     * a new one built on a new thread; otherwise the existing facade is kept.
     */
    private void stopAndCheckRetry(boolean force)
    {
        AppLogger.trace("XmppManager", "XmppManager::stopAndCheckRetry called");

        if(!isState(XmppState.STOPPING))
        {
            return;
        }
        AppLogger.debug("XmppManager", "XmppManager::stopAndCheckRetry::" + force);

        // While the state is CREATING, a call to startXmppWorking only records a pending start.
        setState(XmppState.CREATING);
        // stopReceiver is registered once per stop in stopXmppWorking and unregistered once here.
        context.unregisterReceiver(stopReceiver);
        if(force)
        {
            if(connection != null)
            {
                connection.release();
                connection = null;
            }
            initFacade();
        }
        setState(XmppState.INIT);
        // Replays a start requested during the stop, now that the state is INIT.
        if(startPending)
        {
            startPending = false;
            startXmppWorking();
        }
    }

    public boolean isConnected()
    {
        if(connection != null)
        {
            return connection.isConnected();
        }
        return false;
    }

    /**
     * Connects only from INIT, with a facade that exists and is not already connected. Otherwise
     * the request is kept in startPending, unless a connect is already under way (CONNECTING), in
     * which case it is dropped.
     */
    public void startXmppWorking()
    {
        AppLogger.trace("XmppManager", "XmppManager::startXmppWorking called");
        if(!isState(XmppState.INIT) || connection == null || connection.isConnected())
        {
            if(!isState(XmppState.CONNECTING))
            {
                AppLogger.warn("XmppManager", "XmppManager::startXmppWorking waitting ...");
                startPending = true;
            }
            return;
        }
        AppLogger.debug("XmppManager", "XmppManager::startXmppWorking");
        setState(XmppState.CONNECTING);
        connection.startWorking();
    }

    /**
     * Repeat calls during STOPPING are ignored. Otherwise it clears any pending start, listens for
     * stop-complete or retry-fail, asks the facade to stop and starts the 15-second countdown for
     * the case where no completion broadcast arrives.
     */
    public void stopXmppWorking()
    {
        AppLogger.trace("XmppManager", "XmppManager::stopXmppWorking called");
        if(!isState(XmppState.STOPPING))
        {
            AppLogger.debug("XmppManager", "XmppManager::stopXmppWorking");
            setState(XmppState.STOPPING);
            startPending = false;

            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.xmppStopWorkingComplete);
            filter.addAction(AppConfig.BroadcastActions.xmppConnectionRetryFail);
            // The receiver is registered before stopWorking, so a completion broadcast sent
            // straight away is not missed.
            context.registerReceiver(stopReceiver, filter);
            connection.stopWorking();

            timeoutCounter = 15;
            handler.post(timeoutCheck);
        }
    }

    private boolean isState(XmppState checkState)
    {
        return state == checkState;
    }
}

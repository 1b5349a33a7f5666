/*
 * Publishes the current marquee entry to observers on a timer while any observer exists, and
 * relays start or stop commands to MarqueeManager. MarqueeRequests sends those commands through
 * the subject manager under this class's name, and onNotify dispatches them by MessageId. Observer
 * counts toggle the running flag. The scheduled task checks that flag each tick, publishing when
 * it is set and cancelling its own schedule when it is cleared, so a stop takes effect on the next
 * tick.
 */
package app.game.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;
import sgt.utils.website.model.MarqueeManager;

public final class MarqueeSubject extends Subject
{
    public static class MarqueeRequests
    {
        public static void requestStart() throws RemoteException
        {

            Bundle bundle = new Bundle();
            // onNotify maps MessageId 0 to MarqueeManager.start and 1 to stop.
            bundle.putInt("MessageId", 0);
            ServiceRegistry.getSubjectManager().notifySubject(MarqueeSubject.class.getName(), bundle);
        }

        public static void requestStop() throws RemoteException
        {
            Bundle bundle = new Bundle();
            bundle.putInt("MessageId", 1);
            ServiceRegistry.getSubjectManager().notifySubject(MarqueeSubject.class.getName(), bundle);
        }
    }

    private ScheduledExecutorService executor = null;
    private ScheduledFuture<?> future = null;
    /**
     * Set by start and cleared by stop; the poll task reads it under the observers lock to decide
     * between publishing and cancelling itself.
     */
    private boolean running = false;
    private Runnable pollTask = new Runnable()
    {

        @Override
        public void run()
        {
            MarqueeManager.MarqueePlayData playData = null;

            // Holding the lock on getObservers() keeps each tick's flag check and publish
            // together.
            synchronized (getObservers())
            {
                if (running)
                {
                    playData = MarqueeManager.getCurrentMarquee();
                    // A null current entry skips this tick without notifying.
                    if (playData != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("contentString", playData.contentString);
                        bundle.putBoolean("isTwinkling", playData.isTwinkling);
                        bundle.putInt("type", playData.type);
                        bundle.putString("color", playData.color);
                        bundle.putBoolean("isBattleGamePlayedOver", playData.isBattleGamePlayedOver);
                        bundle.putSerializable("instance", playData.marqueeInstance);
                        notifyObservers(getSubjectKey(null), bundle);
                    }
                }
                else
                {
                    // Stopped: the task cancels its own schedule
                    if (future != null)
                    {
                        // Clearing future lets a later start schedule again; if start ran before
                        // this tick, running is true and the existing schedule simply continues.
                        if (future.cancel(false))
                        {
                            future = null;
                        }
                    }
                }
            }
        }

    };

    public static MarqueeManager.MarqueePlayData getMarqueeData(Bundle bundle)
    {
        // Rebuilds the entry from the keys the poll task wrote; missing keys come back as false, 0
        // or null.
        MarqueeManager.MarqueePlayData playData = new MarqueeManager.MarqueePlayData();
        playData.isTwinkling = bundle.getBoolean("isTwinkling");
        playData.contentString = bundle.getString("contentString");
        playData.type = bundle.getInt("type");
        playData.color = bundle.getString("color");
        playData.isBattleGamePlayedOver = bundle.getBoolean("isBattleGamePlayedOver");
        playData.marqueeInstance = (MarqueeManager.IMarquee) bundle.getSerializable("instance");
        return playData;
    }

    public MarqueeSubject(ScheduledExecutorService executor)
    {
        this.executor = executor;
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }

    private void start()
    {
        this.running = true;
        if (this.future == null)
        {
            // The zero initial delay publishes at once; the period is MarqueeManager's default
            // duration in milliseconds.
            this.future = executor.scheduleAtFixedRate(pollTask, 0L, MarqueeManager.getDefaultDuration(), TimeUnit.MILLISECONDS);
        }
    }

    private void stop()
    {
        this.running = false;
    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        // Only transitions to or from 0 matter; a rise such as 1 to 2 neither restarts nor
        // republishes.
        if (oldObservers == 0 && newObservers > 0)
        {
            // start
            this.start();
        }
        else if (oldObservers > 0 && newObservers == 0)
        {
            // stop
            this.stop();
        }
    }

    @Override
    protected void onObserversChanged(String subjectKey, int observers)
    {
        if (observers == 0)
        {
            this.stop();
        }
    }

    @Override
    protected void onNotify(Bundle notifyParams)
    {
        int messageId = notifyParams.getInt("MessageId");
        // Any id other than 0 or 1 is ignored; a bundle without MessageId reads as 0 and so starts
        // the manager.
        switch (messageId)
        {
            case 0:
                MarqueeManager.start();
                break;
            case 1:
                MarqueeManager.stop();
                break;
        }
    }
}

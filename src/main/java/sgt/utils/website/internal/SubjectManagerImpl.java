/*
 * Registers a fixed set of Subject implementations under their fully qualified class names and
 * routes observer registration, removal and notifications to them by that name. init fills the map
 * once, and before it every lookup finds nothing. All routing happens under this object's lock.
 * The subjects built with a scheduler share one single-threaded ScheduledExecutorService, so their
 * timed work runs one task at a time.
 */
package sgt.utils.website.internal;

import android.os.Bundle;

import app.game.service.MaintainNotificationSubject;
import app.game.service.VideoLiveNotificationSubject;
import app.game.service.BulletinSubject;
import app.game.service.CheckGameLMSubject;
import app.game.service.AnnouncementRelay;
import app.game.service.FdsConnectedRelay;
import app.game.service.GameEventRelay;
import app.game.service.GameStateSubject;
import app.game.service.GroupPollSubject;
import app.game.service.IMWarningMessageSubject;
import app.game.service.JpInfoSubject;
import app.game.service.JpSeriesHallSubject;
import app.game.service.KeepOnlineSubject;
import app.game.service.MarqueeSubject;
import app.game.service.MarqueeListSubject;
import app.game.service.MemberIndexRelay;
import app.game.service.MemberReserveSeatSubject;
import service.FlashCommandRelay;
import app.game.service.PassThroughRelay;
import app.game.service.PeriodicPoller;
import app.game.service.PingRequest;
import app.game.service.PlayerPointsSharedRequest;
import app.game.service.PlayerPointsRequest;
import app.game.service.RankRewardSubject;
import app.game.service.ActivitySubject;
import app.game.service.AppraisalSubject;
import app.game.service.CommanderId1002Subject;
import app.game.service.TransferMessageSubject;
import app.game.service.VipLevelSubject;
import app.game.service.SyncRelay;
import app.game.service.TreasureService;
import app.game.service.PingRelay;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import sgt.utils.website.observer.IObserver;
import app.util.AppLogger;

public class SubjectManagerImpl implements SubjectManager {
    /**
     * Keys come from Class.getName(), so callers must pass that exact package-qualified string.
     */
    private HashMap<String, Subject> subjects = new HashMap<>();
    /**
     * Lets init run its body only once.
     */
    private volatile boolean initialized = false;
    /**
     * One thread shared by every subject constructed with it; a long task in one delays the
     * scheduled runs of the others.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    @Override
    public void addObserver(String subject, IObserver observer, Bundle parameters) {
        // Unknown names are only logged, and the observer is not kept for a subject registered
        // later.
        AppLogger.debug("Observer", "SubjectManager addObserver...");
        synchronized (this) {
            Subject aSubject = subjects.get(subject);
            if (aSubject != null) {
                aSubject.addObserver(observer, parameters);
            } else {
                AppLogger.debug("Observer", "can't find subject : " + subject);
            }
        }
    }

    @Override
    public void removeObserver(String subject, IObserver observer, Bundle parameters) {
        // Unknown names are ignored silently.
        synchronized (this) {
            Subject aSubject = subjects.get(subject);
            if (aSubject != null) {
                aSubject.removeObserver(observer, parameters);
            }
        }
    }

    @Override
    public void notifySubject(String subject, Bundle parameters) {
        // Subject.notify takes its own lock inside this one, so both are held while onNotify runs.
        synchronized (this) {
            Subject aSubject = subjects.get(subject);
            if (aSubject != null) {
                aSubject.notify(parameters);
            }
        }
    }

    @Override
    public void init() {
        synchronized (this) {
            if (initialized == false) {
                AppLogger.debug("Observer", "SubjectManager init.");
                initialized = true;
                // Subjects given the scheduler share its single thread; the others get no executor
                // from here.
                subjects.put(KeepOnlineSubject.class.getName(), new KeepOnlineSubject(scheduler));
                subjects.put(FdsConnectedRelay.class.getName(), new FdsConnectedRelay());
                subjects.put(PlayerPointsSharedRequest.class.getName(), new PlayerPointsSharedRequest());
                subjects.put(PassThroughRelay.class.getName(), new PassThroughRelay());
                subjects.put(MarqueeSubject.class.getName(), new MarqueeSubject(scheduler));
                subjects.put(GameStateSubject.class.getName(), new GameStateSubject(scheduler));
                subjects.put(TreasureService.class.getName(), new TreasureService(scheduler));
                subjects.put(GroupPollSubject.class.getName(), new GroupPollSubject(scheduler));
                subjects.put(MarqueeListSubject.class.getName(), new MarqueeListSubject(scheduler));
                subjects.put(PeriodicPoller.class.getName(), new PeriodicPoller(scheduler));
                subjects.put(MemberReserveSeatSubject.class.getName(),
                        new MemberReserveSeatSubject(scheduler));
                subjects.put(JpInfoSubject.class.getName(), new JpInfoSubject(scheduler));
                subjects.put(JpSeriesHallSubject.class.getName(), new JpSeriesHallSubject(scheduler));
                subjects.put(BulletinSubject.class.getName(), new BulletinSubject(scheduler));
                subjects.put(PlayerPointsRequest.class.getName(), new PlayerPointsRequest());
                subjects.put(MaintainNotificationSubject.class.getName(), new MaintainNotificationSubject());
                subjects.put(IMWarningMessageSubject.class.getName(), new IMWarningMessageSubject(scheduler));
                subjects.put(PingRequest.class.getName(), new PingRequest(scheduler));
                subjects.put(AppraisalSubject.class.getName(), new AppraisalSubject());
                subjects.put(VideoLiveNotificationSubject.class.getName(), new VideoLiveNotificationSubject());
                subjects.put(CommanderId1002Subject.class.getName(), new CommanderId1002Subject());
                subjects.put(RankRewardSubject.class.getName(), new RankRewardSubject());
                subjects.put(CheckGameLMSubject.class.getName(), new CheckGameLMSubject(scheduler));
                subjects.put(GameEventRelay.class.getName(), new GameEventRelay());
                subjects.put(VipLevelSubject.class.getName(), new VipLevelSubject());
                subjects.put(TransferMessageSubject.class.getName(), new TransferMessageSubject());
                subjects.put(ActivitySubject.class.getName(), new ActivitySubject());
                subjects.put(AnnouncementRelay.class.getName(), new AnnouncementRelay());
                subjects.put(MemberIndexRelay.class.getName(), new MemberIndexRelay());
                subjects.put(SyncRelay.class.getName(), new SyncRelay());
                subjects.put(FlashCommandRelay.class.getName(), new FlashCommandRelay());
                subjects.put(PingRelay.class.getName(), new PingRelay());

            }
        }
    }

}

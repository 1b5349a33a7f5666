package app.game.service;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import app.webapi.ResultParser;
import sgt.utils.website.StandInWebsite;
import sgt.utils.website.observer.IObserver;

import static org.junit.Assert.assertTrue;

/** The keep-online poll: the first observer starts it, each UserKeepOnline reply reaches the observers. */
@RunWith(RobolectricTestRunner.class)
public class KeepOnlineSubjectTest {

    @Test
    public void pollReplyReachesObserver() throws Exception {
        StandInWebsite.get().logIn("player01", "pass1234");
        // Held in an AtomicReference so that the await loop sees a bundle set from the scheduler's
        // thread.
        AtomicReference<Bundle> delivered = new AtomicReference<>();
        IObserver observer = new IObserver() {
            public String getTargetName() { return KeepOnlineSubject.class.getName(); }
            public void deliver(Bundle params) { delivered.set(params); }
            public Bundle getParams() { return null; }
        };
        KeepOnlineSubject subject = new KeepOnlineSubject(Executors.newSingleThreadScheduledExecutor());
        subject.addObserver(observer, null);
        StandInWebsite.await(() -> delivered.get() != null);
        // The observer is removed before the asserts, so a failing assertion leaves no observer
        // registered on the subject.
        subject.removeObserver(observer, null);
        assertTrue(KeepOnlineSubject.isHttpBody(delivered.get()));
        assertTrue(ResultParser.isUpdateLastAction(KeepOnlineSubject.getHttpBody(delivered.get())));
    }
}

/*
 * Runs GetDpsDataInfoUrlCommand against the StandIn server's bootstrap URL and against two bad
 * URLs. The good run must report the server's HTTPS base as both CDN and data, fill the website
 * slots with that base, and start the keep-online poll. The bad runs must end in onFailure with a
 * message that names the cause.
 */
package sgt.utils.website.command;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.game.service.KeepOnlineSubject;
import sgt.utils.website.StandInWebsite;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.observer.IObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bootstrap: POST to the bootstrap URL, its reply fills the website slots. */
@RunWith(RobolectricTestRunner.class)
public class GetDpsDataInfoUrlCommandTest {

    /** Runs the command against url; returns "success <cdn> <date> <data>" or "failure <message>". */
    private static String bootstrap(String url) throws Exception {
        // Every outcome is folded into one string so that a test can check it with a single
        // assertEquals.
        AtomicReference<String> outcome = new AtomicReference<>();
        GetDpsDataInfoUrlCommand command = new GetDpsDataInfoUrlCommand(new GetDpsDataInfoUrlCommand.DpsDataInfoListener() {
            public void onRawResponse(String rawData) { }
            public void onSuccess(String cdn, String date, String data) { outcome.set("success " + cdn + " " + date + " " + data); }
            public void onFailure(String error) { outcome.set("failure " + error); }
        });
        command.setParameter(url);
        command.execute();
        StandInWebsite.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void fillsSlotsFromTheBootstrapReply() throws Exception {
        StandInWebsite website = StandInWebsite.get();
        String base = "https://127.0.0.1:" + StandInWebsite.server.httpsPort();
        assertEquals("success " + base + " 1 " + base, bootstrap(StandInWebsite.server.bootstrapUrl()));
        // Slot 7 is not checked; every other slot from 0 to 8 must hold the same base.
        for (int slot : new int[]{0, 1, 2, 3, 4, 5, 6, 8}) assertEquals("slot " + slot, base, website.getValue(slot));
        // the bootstrap started the subjects (SubjectManager.init): the keep-online poll answers an observer
        AtomicReference<Bundle> polled = new AtomicReference<>();
        // The observer is matched by target name; deliver is called when the KeepOnlineSubject's
        // poll answers.
        WebsiteFacade.getInstance().addObserver(new IObserver() {
            public String getTargetName() { return KeepOnlineSubject.class.getName(); }
            public void deliver(Bundle params) { polled.set(params); }
            public Bundle getParams() { return null; }
        });
        // Only arrival is checked, not the bundle's contents.
        StandInWebsite.await(() -> polled.get() != null);
    }

    /** A reply without the CDN keys and an HTTP error status both end in onFailure. */
    @Test
    public void badReplyOrStatusFails() throws Exception {
        StandInWebsite.get();
        // The plain HTTP port, not the HTTPS one used for the good run.
        String http = "http://127.0.0.1:" + StandInWebsite.server.httpPort();
        // The server answers this path, but without the CDN keys, so the failure message must name
        // CdnDomain.
        String noKeys = bootstrap(http + "/Home/Other");
        assertTrue(noKeys, noKeys.startsWith("failure ") && noKeys.contains("CdnDomain"));
        // A path the server does not serve; the failure message carries the 404 status.
        assertEquals("failure Http error code: 404", bootstrap(http + "/Html/Android/none"));
    }
}

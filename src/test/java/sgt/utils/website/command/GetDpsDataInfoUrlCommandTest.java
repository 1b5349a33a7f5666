package sgt.utils.website.command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import sgt.utils.website.StandInWebsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bootstrap: POST to the bootstrap URL, its reply fills the website slots. */
// application = Application until com.pelvitix.laozi.MyApp compiles
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetDpsDataInfoUrlCommandTest {

    /** Runs the command against url; returns "success <cdn> <date> <data>" or "failure <message>". */
    private static String bootstrap(String url) throws Exception {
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
        int inits = StandInWebsite.subjectInits.get();
        String base = "https://127.0.0.1:" + StandInWebsite.server.httpsPort();
        assertEquals("success " + base + " 1 " + base, bootstrap(StandInWebsite.server.bootstrapUrl()));
        for (int slot : new int[]{0, 1, 2, 3, 4, 5, 6, 8}) assertEquals("slot " + slot, base, website.getValue(slot));
        assertEquals(inits + 1, StandInWebsite.subjectInits.get());
    }

    /** A reply without the CDN keys and an HTTP error status both end in onFailure. */
    @Test
    public void badReplyOrStatusFails() throws Exception {
        StandInWebsite.get();
        String http = "http://127.0.0.1:" + StandInWebsite.server.httpPort();
        String noKeys = bootstrap(http + "/Home/Other");
        assertTrue(noKeys, noKeys.startsWith("failure ") && noKeys.contains("CdnDomain"));
        assertEquals("failure Http error code: 404", bootstrap(http + "/Html/Android/none"));
    }
}

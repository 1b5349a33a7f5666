/*
 * Turns on the StandIn server's maintenance mode and runs CheckMaintainCommand. It checks that the
 * listener hears maintenance true and that the key exchange left a cipher in the facade.
 */
package sgt.utils.website.command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import sgt.utils.website.StandInWebsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** GetKey (RSA key out, AES key and IV back), then UserKeepOnline answers whether the site is in maintenance. */
@RunWith(RobolectricTestRunner.class)
public class CheckMaintainCommandTest {

    @Test
    public void keyExchangeThenMaintenanceStatus() throws Exception {
        // If an earlier test in this sandbox already set up the server, get reuses it.
        StandInWebsite website = StandInWebsite.get();
        AtomicReference<String> outcome = new AtomicReference<>();
        // The finally block turns this back off even after a timeout, because later tests share
        // this server.
        StandInWebsite.server.maintenance = true;
        try {
            new CheckMaintainCommand(new CheckMaintainCommand.CheckMaintainListener() {
                public void onDataReceived(String result) { }
                // Errors are recorded as well, so a failure ends the wait and shows up in the
                // assertion instead of as a timeout.
                public void onError(String errorMsg) { outcome.set("error " + errorMsg); }
                public void onMaintainStatus(boolean isMaintain) { outcome.set("maintain " + isMaintain); }
            }).execute();
            StandInWebsite.await(() -> outcome.get() != null);
        } finally {
            StandInWebsite.server.maintenance = false;
        }
        assertEquals("maintain true", outcome.get());
        assertNotNull("GetKey's AES key went to the facade", website.getConfig());
    }
}

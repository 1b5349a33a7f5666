/*
 * Once per sandbox, starts a StandIn server and the app's own Website with its data URL aimed at
 * that server's HTTPS port, then offers helpers that send real app requests to it. get must be
 * called first. exchangeKey installs the session AES cipher that postEncrypted and logIn read from
 * the facade. await drives the main looper while it waits, because replies are delivered on that
 * looper.
 */
package sgt.utils.website;

import com.android.volley.Request;
import com.pelvitix.laozi.MyApp;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.request.StringRequest;
import app.webapi.LoginRequests;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.command.CheckMaintainCommand;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test fixture, not a test: the stand-in server and the app's own Website, started as LaunchActivity
 * starts it (MyApp.loadWebsite) with its data URL (slot 1) pointed at the stand-in, set up once per
 * Robolectric sandbox (Website and ServiceRegistry take their first instance only).
 */
public final class StandInWebsite {
    /**
     * Shared by every test in the sandbox; null means nothing has been set up yet.
     */
    public static StandIn server;
    /**
     * One fixture object; its methods read the facade on every call and keep no state of their
     * own.
     */
    private static final StandInWebsite FIXTURE = new StandInWebsite();

    /**
     * Synchronized so that two callers cannot both see null and start two servers.
     */
    public static synchronized StandInWebsite get() throws Exception {
        if (server == null) {
            server = StandIn.start(0, 0, 0);
            // the JDK's TLS classes set up on this thread, as AppRun.newProcess does, not first on volley's
            javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().createSocket().close();
            ModelHelper.initModel(RuntimeEnvironment.getApplication());
            ((MyApp) RuntimeEnvironment.getApplication()).loadWebsite();
            // Slot 1 is written only after loadWebsite, so it ends up pointing at the server's
            // HTTPS port whatever loading put there.
            WebsiteFacade.getInstance().setValue(1, "https://127.0.0.1:" + server.httpsPort());
        }
        return FIXTURE;
    }

    /** Runs the main looper (volley and FdsFacade deliver there) until done, for at most 60 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 60000 ms from now. The condition is checked before each looper pass, so
        // one that is already true returns without any idling.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs queued main-thread work, where replies arrive; the 10 ms sleep gives network
            // threads time between passes.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The GetKey exchange through CheckMaintainCommand, which installs the session's AES cipher. */
    public void exchangeKey() throws Exception {
        // Kept so it can be compared by identity: the exchange is over once the facade holds a
        // different cipher object.
        AesCipher before = getConfig();
        // The listener ignores every outcome and only a cipher change ends the wait, so a failed
        // exchange ends in the 60 s timeout.
        new CheckMaintainCommand(new CheckMaintainCommand.CheckMaintainListener() {
            public void onDataReceived(String result) { }
            public void onError(String errorMsg) { }
            public void onMaintainStatus(boolean isMaintain) { }
        }).execute();
        await(() -> getConfig() != before);
    }

    /** POSTs params AES-encrypted with the session cipher through the app's StringRequest; returns the decrypted reply. */
    public JSONObject postEncrypted(String endpoint, Map<String, Object> params) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        // Read once, so the same cipher encrypts the request and decrypts its reply even if a key
        // exchange happens in between.
        AesCipher aes = getConfig();
        // The URL is slot 1 + /MobileApp/ + endpoint + .ashx; for example, AppLogin goes to <slot
        // 1>/MobileApp/AppLogin.ashx. An error is stored as "error ..." text so that the wait ends
        // either way.
        ServiceRegistry.getDataService().add(new StringRequest(Request.Method.POST,
                getValue(1) + "/MobileApp/" + endpoint + ".ashx", reply::set,
                error -> reply.set("error " + error), params, aes, aes));
        await(() -> reply.get() != null);
        byte[] plain = aes.decrypt(Base64Codec.decode(reply.get()));
        // The assertion's message is the raw reply, so a failure shows what the server (or volley)
        // actually returned.
        assertTrue(reply.get(), plain != null);
        return new JSONObject(new String(plain, "UTF-8"));
    }

    /** GetKey, then AppLogin with LoginRequests' params; returns the decrypted reply. */
    public JSONObject logIn(String account, String password) throws Exception {
        // A fresh key exchange before every login, so each login runs under its own session
        // cipher.
        exchangeKey();
        Map<String, Object> params = new java.util.HashMap<>();
        LoginRequests.putLoginParams(params, account, password, 1, "device-1", 0L, "host", "", "", "", "device-1");
        return postEncrypted("AppLogin", params);
    }

    /**
     * Keys are Website slot numbers; slot 1 is the data URL set in get.
     */
    public String getValue(int key) { return WebsiteFacade.getInstance().getValue(key); }
    public AesCipher getConfig() { return WebsiteFacade.getInstance().getConfig(); }
}

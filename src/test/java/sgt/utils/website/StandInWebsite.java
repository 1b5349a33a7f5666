package sgt.utils.website;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.request.StringRequest;
import app.webapi.LoginRequests;
import codec.Base64Codec;
import crypto.AesCipher;
import data.ContextFactory;
import sgt.utils.website.command.CheckMaintainCommand;
import sgt.utils.website.internal.FdsFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.SubjectManager;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.IObserver;
import sgt.utils.website.updator.ModuleManager;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test fixture, not a test: the stand-in server and a WebsiteFacade over a map, set up once per
 * Robolectric sandbox (WebsiteFacade and ServiceRegistry take their first instance only).
 * Website, the app's facade, does not compile yet; when it does, Website.initialize can replace
 * the map facade here.
 */
public final class StandInWebsite extends WebsiteFacade {
    public static StandIn server;
    /** Calls of SubjectManager.init (SubjectManagerImpl does not compile yet). */
    public static final AtomicInteger subjectInits = new AtomicInteger();
    private final Map<Integer, String> values = java.util.Collections.synchronizedMap(new java.util.HashMap<>());
    private volatile AesCipher config;

    public static synchronized StandInWebsite get() throws Exception {
        if (server == null) {
            server = StandIn.start(0, 0, 0);
            // the JDK's TLS classes set up on this thread, as AppRun.newProcess does, not first on volley's
            javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().createSocket().close();
            Context app = RuntimeEnvironment.getApplication();
            ModelHelper.initModel(app);
            StandInWebsite facade = new StandInWebsite();
            facade.values.put(1, "https://127.0.0.1:" + server.httpsPort());
            ServiceRegistry.init(new FdsFacade(false), new SubjectManager() {
                public void init() { subjectInits.incrementAndGet(); }
                public void addObserver(String name, IObserver observer, Bundle bundle) { }
                public void removeObserver(String name, IObserver observer, Bundle bundle) { }
                public void notifySubject(String name, Bundle bundle) { }
            }, new ContextFactory(app), null);
        }
        return (StandInWebsite) WebsiteFacade.getInstance();
    }

    /** Runs the main looper (volley and FdsFacade deliver there) until done, for at most 60 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The GetKey exchange through CheckMaintainCommand, which installs the session's AES cipher. */
    public void exchangeKey() throws Exception {
        config = null;
        new CheckMaintainCommand(new CheckMaintainCommand.CheckMaintainListener() {
            public void onDataReceived(String result) { }
            public void onError(String errorMsg) { }
            public void onMaintainStatus(boolean isMaintain) { }
        }).execute();
        await(() -> config != null);
    }

    /** POSTs params AES-encrypted with the session cipher through the app's StringRequest; returns the decrypted reply. */
    public JSONObject postEncrypted(String endpoint, Map<String, Object> params) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        AesCipher aes = getConfig();
        ServiceRegistry.getDataService().add(new StringRequest(Request.Method.POST,
                getValue(1) + "/MobileApp/" + endpoint + ".ashx", reply::set,
                error -> reply.set("error " + error), params, aes, aes));
        await(() -> reply.get() != null);
        byte[] plain = aes.decrypt(Base64Codec.decode(reply.get()));
        assertTrue(reply.get(), plain != null);
        return new JSONObject(new String(plain, "UTF-8"));
    }

    /** GetKey, then AppLogin with LoginRequests' params; returns the decrypted reply. */
    public JSONObject logIn(String account, String password) throws Exception {
        exchangeKey();
        Map<String, Object> params = new java.util.HashMap<>();
        LoginRequests.putLoginParams(params, account, password, 1, "device-1", 0L, "host", "", "", "", "device-1");
        return postEncrypted("AppLogin", params);
    }

    @Override public void setValue(int key, String value) { values.put(key, value); }
    @Override public String getValue(int key) { return values.get(key); }
    @Override public void initConfig(String key, String iv) { AesCipher c = new AesCipher(); c.setKey(key, iv); config = c; }
    @Override public AesCipher getConfig() { return config; }
    @Override public void syncWebsite() { }
    @Override public void addObserver(IObserver observer) { }
    @Override public void removeObserver(IObserver observer) { }
    @Override public ModuleManager getUpdator() { return null; }
    @Override public boolean isUpdatorReady() { return false; }
    @Override public boolean hasSocketTimestamp() { return false; }
}

package sgt.o8app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.login.LoginActivity;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture, not a test: runs the app as a device would. It starts the stand-in server once per
 * Robolectric sandbox, points the bootstrap setting (laozi.bootstrap.url) at it, gives the device what
 * a phone has, and follows the activities that the app itself starts, handing each result back to
 * its caller when an activity finishes. The shadows below are set for all tests in
 * robolectric.properties.
 */
public final class AppRun
{
    private static StandIn server;
    /** The window registry of the test that called newProcess last. */
    private static android.view.WindowManagerGlobal windows;
    /** The activities that this process (since newProcess) made, oldest first. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> made = new java.util.ArrayList<>();

    /**
     * Robolectric's device has no Google Play services package; this stands in for a device that
     * has them, so PreloadActivity's availability check passes. Nothing else of Play services changes.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent
    {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context)
        {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Robolectric's own TabHost shadow keeps tabs in a list and puts their indicators outside the
     * TabWidget; these empty shadows replace it and its TabSpec shadow, so the framework's TabHost runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup
    {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec
    {
    }

    private AppRun()
    {
    }

    /** The stand-in server (accounts player01/pass1234 and player02/pass5678), started on first use. */
    public static synchronized StandIn standIn() throws Exception
    {
        if (server == null)
        {
            server = StandIn.start(0, 0, 0);
        }
        if (System.getProperty("laozi.bootstrap.url") == null)
        {
            System.setProperty("laozi.bootstrap.url", server.bootstrapUrl());
        }
        return server;
    }

    /** An ANDROID_ID, and the package signed (with the stand-in's certificate, which is not the app's). */
    public static void device() throws Exception
    {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        app.signatures = new Signature[] { new Signature(standInCertificate()) };
    }

    /**
     * The launcher intent's LaunchActivity in a new process (newProcess), created, with its start
     * delay passed.
     */
    public static Activity launch() throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        return launch(intent);
    }

    /** The activity that intent names (the launcher's, or a link's) in a new process, created, with its start delay passed. */
    public static Activity launch(Intent intent) throws Exception
    {
        newProcess();
        StandIn server = standIn();
        device();
        // the setting that points the chat (XMPP) at the stand-in's chat server on this machine
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(GlobalModel.XmppKeys.port.text, server.chat.port()).commit();
        if (ModelHelper.isModelReady())
        {
            ModelHelper.setInt(GlobalModel.XmppKeys.port, server.chat.port());
        }
        Activity launch = create(intent);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return launch;
    }

    /** From the launcher through LoginActivity (typing account and password) to the shown lobby. */
    public static NewMainActivity lobby(String account, String password) throws Exception
    {
        return (NewMainActivity) follow(launch(), a -> a instanceof NewMainActivity, a -> {
            if (a instanceof LoginActivity)
            {
                logIn(a, account, password);
            }
        }, 180);
    }

    /** Types account and password into LoginActivity and presses its login button. */
    public static void logIn(Activity login, String account, String password)
    {
        ((TextView) login.findViewById(sgt.o8app.R.id.account)).setText(account);
        ((TextView) login.findViewById(sgt.o8app.R.id.password)).setText(password);
        login.findViewById(sgt.o8app.R.id.login_button).performClick();
    }

    /** Runs the main looper in step with real time (the stand-in answers in real time) until done. */
    public static void await(BooleanSupplier done, int seconds) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out");
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits until a shown dialog shows text. */
    public static void awaitDialog(String text) throws InterruptedException
    {
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)), 60);
    }

    /** Creates the activity that activity started last (startActivity or for a result), or null. */
    public static Activity next(Activity activity)
    {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : create(next);
    }

    /**
     * Follows the app from activity: each activity that the current one starts is created, and
     * onScreen sees it once; when a started-for-result activity finishes, its result goes back to its
     * caller, which goes on. Stops at the first activity that done accepts (or when nothing happens
     * for seconds), and returns the current activity.
     */
    public static Activity follow(Activity activity, Predicate<Activity> done, Consumer<Activity> onScreen, int seconds)
    {
        Deque<Activity> callers = new ArrayDeque<>();
        Deque<Intent> calls = new ArrayDeque<>();
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.test(activity))
        {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null)
            {
                shadowOf(activity).getNextStartedActivity(); // the same start, in the plain list
                if (next.requestCode >= 0)
                {
                    callers.push(activity);
                    calls.push(next.intent);
                }
                Activity front = reorderedToFront(next.intent);
                activity = front != null ? front : create(next.intent);
                onScreen.accept(activity);
                end = System.currentTimeMillis() + seconds * 1000L;
                continue;
            }
            if (activity.isFinishing() && !callers.isEmpty())
            {
                Activity back = callers.pop();
                shadowOf(back).receiveResult(calls.pop(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = back;
                continue;
            }
            if (System.currentTimeMillis() > end)
            {
                return activity;
            }
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return activity;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    /** Creates, starts and resumes the activity that intent names. */
    @SuppressWarnings("unchecked")
    public static Activity create(Intent intent)
    {
        try
        {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            made.add(controller);
            return controller.get();
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The live activity of the intent's class that FLAG_ACTIVITY_REORDER_TO_FRONT brings to the
     * front, paused, handed the intent (onNewIntent) and resumed, as a device does instead of making
     * another; else null.
     */
    private static Activity reorderedToFront(Intent intent)
    {
        for (int i = made.size() - 1; (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && i >= 0; i--)
        {
            Activity activity = made.get(i).get();
            if (activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isFinishing())
            {
                made.get(i).pause().newIntent(intent).resume();
                return activity;
            }
        }
        return null;
    }

    /**
     * A new process, as each run is on a device: the app's statics outlive a Robolectric test, so the
     * lobby, FDS and chat connections, game menu and login code of an earlier test in this JVM are
     * let go, and the JDK's TLS classes are set up on this thread rather than first on an SDK's
     * background thread.
     */
    public static void newProcess() throws Exception
    {
        // Robolectric resets the looper and gives each test a new window registry; an earlier test's
        // windows (activities, dialogs) with a traversal scheduled then hold a sync barrier token that
        // the new queue hands out again, and would take away another window's barrier. They let the
        // traversal go, as their process's end would.
        java.lang.reflect.Field roots = android.view.WindowManagerGlobal.class.getDeclaredField("mRoots");
        roots.setAccessible(true);
        java.lang.reflect.Method unschedule = Class.forName("android.view.ViewRootImpl").getDeclaredMethod("unscheduleTraversals");
        unschedule.setAccessible(true);
        for (Object root : windows == null ? java.util.List.of() : new java.util.ArrayList<>((java.util.List<?>) roots.get(windows)))
        {
            try
            {
                unschedule.invoke(root);
            }
            catch (java.lang.reflect.InvocationTargetException barrierGone)
            {
            }
        }
        windows = android.view.WindowManagerGlobal.getInstance();
        // replies still under way for an earlier test post to the same main looper; their screens
        // are gone, so what they throw is theirs. The module updator ends what that test started
        // (busy, it would take no new check of the modules).
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end || updatorBusy() && System.currentTimeMillis() < end + 60000)
        {
            Thread.sleep(50);
            try
            {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            catch (RuntimeException earlierTest)
            {
                System.out.println("AppRun: left from an earlier test: " + earlierTest);
            }
        }
        made.clear();
        // what the earlier test's screens still had under way ends with its process: the requests
        // (their replies would go on with its login, on this test's session key) and the session cookie
        if (ServiceRegistry.getDataService() != null)
        {
            java.lang.reflect.Field queue = data.ContextFactory.class.getDeclaredField("queue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(ServiceRegistry.getDataService())).cancelAll(request -> true);
        }
        if (java.net.CookieHandler.getDefault() instanceof java.net.CookieManager)
        {
            ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
        }
        NewMainActivity.isRunning = false;
        java.lang.reflect.Field instance = NewMainActivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        com.pelvitix.laozi.MyApp.setPageName("");
        javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().createSocket().close();
        if (ServiceRegistry.getConnection() != null)
        {
            ServiceRegistry.getConnection().disconnect();
        }
        GameMenuManager.getInstance().clear();
        // the friend list, which takes only the first login's list (FriendManager.initialize)
        sgt.o8app.main.FriendManager.clear();
        // the module list, let go as the earlier lobby's onDestroy would; the next lobby loads it anew
        sgt.o8app.main.ModuleManager.reset();
        if (app.xmpp.XmppFacade.getInstance() != null)
        {
            app.xmpp.XmppFacade.getInstance().release();
        }
        // the chat layer's process singletons: XmppManager keeps the released facade and the earlier
        // application's receivers; the chat stores keep the earlier test's database handles; TopUpManager
        // keeps the earlier lobby and its bank pages' listeners; an earlier fish lobby, not destroyed,
        // would count as a game still open (GameMenuManager.isGameActivityOpen)
        for (String[] f : new String[][] { { "sgt.o8app.xmpp.XmppManager", "instance" }, { "sgt.o8app.iab.TopUpManager", "instance" },
                { "app.chat.ChatHistoryStore", "instance" }, { "app.chat.RoomStore", "instance" },
                { "app.chat.ChatDatabase", "writableDb" }, { "app.chat.ChatDatabase", "readableDb" },
                { "sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity", "instance" } })
        {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // a new process runs the application's one-time initialize again (it opens the chat stores)
        java.lang.reflect.Field initStarted = com.pelvitix.laozi.MyApp.class.getDeclaredField("initStarted");
        initStarted.setAccessible(true);
        initStarted.set(RuntimeEnvironment.getApplication(), false);
        if (ModelHelper.isModelReady())
        {
            ModelHelper.setString(GlobalModel.CacheKeys.code, null);
        }
    }

    private static boolean updatorBusy() throws ReflectiveOperationException
    {
        if (sgt.utils.website.WebsiteFacade.getInstance() == null
                || !(sgt.utils.website.WebsiteFacade.getInstance().getUpdator() instanceof sgt.utils.website.updator.UpdatorModuleManager))
        {
            return false;
        }
        java.lang.reflect.Field inner = sgt.utils.website.updator.UpdatorModuleManager.class.getDeclaredField("updator");
        inner.setAccessible(true);
        Object updator = inner.get(sgt.utils.website.WebsiteFacade.getInstance().getUpdator());
        java.lang.reflect.Field busy = updator.getClass().getDeclaredField("busy");
        busy.setAccessible(true);
        return (Boolean) busy.get(updator);
    }

    /** The texts of all TextViews under view, shown or not, with the rows of its lists made first. */
    public static java.util.List<String> listTexts(View view)
    {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.ListView)
        {
            shadowOf((android.widget.ListView) view).populateItems();
        }
        if (view instanceof TextView)
        {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                out.addAll(listTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the shown TextViews under view, one per line. */
    public static String texts(View view)
    {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static byte[] standInCertificate() throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
        {
            store.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        return store.getCertificate(store.aliases().nextElement()).getEncoded();
    }
}

package sgt.o8app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (stubs/start.sh) runs this: the app from the launcher intent, then each
 * activity that the app itself starts next. For each screen it prints the class and the visible
 * texts and saves a PNG under target/screens. An activity started for a result hands its result
 * back to its caller when it finishes, as on a device. On LoginActivity it types the account from
 * -Dlaozi.account / -Dlaozi.password and presses login. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = { StartTour.PlayServicesPresent.class, StartTour.RealTabHost.class, StartTour.RealTabSpec.class })
public class StartTour
{
    private static final int MAX_SCREENS = 12;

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

    /** An activity waiting for the result of the one it started with intent. */
    private static final class Caller
    {
        final Activity activity;
        final Intent intent;

        Caller(Activity activity, Intent intent)
        {
            this.activity = activity;
            this.intent = intent;
        }
    }

    @Test
    public void tour() throws Exception
    {
        // a device has an ANDROID_ID; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // an installed app is signed; here with the stand-in's own certificate, which is not the
        // app's, so the lobby's signature check reports a mismatch as it should
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        app.signatures = new Signature[] { new Signature(standInCertificate()) };
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.pelvitix.laozi", "sgt.o8app.ui.LaunchActivity");
        Deque<Caller> callers = new ArrayDeque<>();
        Caller caller = null;
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++)
        {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            if (caller != null)
            {
                callers.push(caller);
            }
            Intent started = intent;
            Intent next = null;
            for (int second = 0; second < 30 && next == null; second++)
            {
                // the clock of the main looper moves only when told; the stand-in answers in real time
                Thread.sleep(1000);
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                if (second == 0)
                {
                    show(activity, screen, dir);
                    if (activity.getClass().getSimpleName().equals("LoginActivity"))
                    {
                        logIn(activity);
                    }
                }
                ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
                if (forResult != null)
                {
                    next = forResult.intent;
                    caller = forResult.requestCode >= 0 ? new Caller(activity, next) : null;
                }
                else if (activity.isFinishing() && !callers.isEmpty() && callers.peek().intent == started)
                {
                    // the result goes back to the caller, which then goes on
                    Caller back = callers.pop();
                    shadowOf(back.activity).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    System.out.println("== back to " + back.activity.getClass().getName() + " with result " + shadowOf(activity).getResultCode());
                    activity = back.activity;
                    started = callers.isEmpty() ? null : callers.peek().intent;
                    second = 0;
                }
            }
            intent = next;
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

    private static void logIn(Activity activity)
    {
        TextView account = activity.findViewById(sgt.o8app.R.id.account);
        TextView password = activity.findViewById(sgt.o8app.R.id.password);
        account.setText(System.getProperty("laozi.account", "player01"));
        password.setText(System.getProperty("laozi.password", "pass1234"));
        System.out.println("   typed account " + account.getText() + ", pressing login");
        activity.findViewById(sgt.o8app.R.id.login_button).performClick();
    }

    private static void show(Activity activity, int screen, File dir) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.print(texts);
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d_%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder out)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.append("   text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

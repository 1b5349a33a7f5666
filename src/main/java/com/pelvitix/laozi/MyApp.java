/*
 * Process-wide application object that sets up shared services and holds shared state in static
 * fields. onCreate sets up analytics SDKs, fonts from assets, a cached display scale, the default
 * uncaught-exception handler, a log under the log directory and a process lifecycle observer that
 * keeps isForeground current. A second stage, initialize, runs later when a caller asks for it, at
 * most once per instance, and builds the model, the image, sticker and chat stores, device info,
 * the XMPP manager and the device identifiers. Because the getters read static fields,
 * getAppContext and the typefaces are null before onCreate, and getDeviceUniqueId and
 * getSerialNumber stay null until initialize has run. acquireWakeLock and releaseWakeLock share
 * one static lock.
 */
package com.pelvitix.laozi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import base.BaseApplication;

import app.util.AppLogger;
import app.util.DeviceInfo;
import app.util.LogStubs;
import app.util.ScaledHelper;

import handlers.DefaultHandler;
import handlers.HandlerRegistry;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.xsg.log.LogConfig;
import com.xsg.log.XSGLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import profile.App;

import org.jetbrains.annotations.NotNull;

import sdk.SdkInitializer;
import services.AppServices;

import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.CrashDumpUploader;
import sgt.o8app.main.CustomExceptionHandler;
import sgt.o8app.main.DefaultNeedToHandleExceptions;
import sgt.o8app.main.ExpressionHelper;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.ImageUtils;
import sgt.o8app.main.StickerManager;
import sgt.o8app.main.ReserveSeat.ReserveScheduler;
import sgt.o8app.xmpp.XmppManager;
import app.utils.filehelper.FileDownloadTask;
import sgt.utils.website.Website;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.IModel;
import sgt.utils.website.model.ModelHelper;

import app.reporting.ErrorReporter;
import app.reserve.ReserveSeatLog;
import app.chat.ChatHistoryStore;
import app.chat.RoomStore;

public class MyApp extends BaseApplication implements DefaultLifecycleObserver
{
    /**
     * Starts non-null and changes only through setPageName.
     */
    private static String pageName = "";
    private static Context appContext;

    private static IModel model;
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface italicTypeface;
    private static String deviceUniqueId;
    private static String serialNumber;
    /**
     * Starts true before the lifecycle observer registered in onCreate reports any stop.
     */
    public static boolean isForeground = true;
    /**
     * Set by the lobby after its first player-status reply; cleared by onLogout so the next login
     * starts over.
     */
    public static boolean statusChecked = false;


    /**
     * Read and set inside the synchronized initialize, so a second call on the same instance
     * returns false without repeating setup.
     */
    private boolean initStarted = false;
    private static PowerManager.WakeLock wakeLock;

    /**
     * Creates and acquires a partial wake lock only while none is stored, so repeated calls keep a
     * single hold rather than stacking; the lock is tagged with this class's name and stays held
     * until releaseWakeLock.
     */
    public synchronized static void acquireWakeLock(Context context)
    {
        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyApp.class.getName());
            wakeLock.acquire();
        }
    }

    /**
     * Any style other than BOLD or ITALIC, including BOLD_ITALIC, gets the regular face, and all
     * three faces are null until onCreate has loaded them.
     */
    public static Typeface getTypeface(int style)
    {
        switch (style)
        {
            case Typeface.BOLD:
                return boldTypeface;
            case Typeface.ITALIC:
                return italicTypeface;
            case Typeface.NORMAL:
            default:
                return regularTypeface;
        }
    }

    /**
     * Looks up the com.android.chrome package and returns a fixed message string instead of null
     * when it is not installed.
     */
    public static String getChromePackageName()
    {
        try
        {
            PackageInfo packageInfo = getAppContext().getPackageManager()
                    .getPackageInfo("com.android.chrome", 0);
            return packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            return "Chrome not found";
        }
    }

    /**
     * Returns the installed version name, or a fixed message when the package lookup fails.
     */
    public static String getChromeVersionName()
    {
        try
        {
            PackageInfo packageInfo = getAppContext().getPackageManager()
                    .getPackageInfo("com.android.chrome", 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            return "Version not found";
        }
    }

    /**
     * Prefers the app's external files folder xsglog and falls back to the same name under
     * internal storage when getExternalFilesDir returns null, as it does when shared storage is
     * unavailable; the result of mkdir is not checked.
     */
    public static File getLogDirectory(Context context)
    {
        File logDir = context.getExternalFilesDir("xsglog");
        if (logDir == null)
        {
            logDir = new File(context.getFilesDir(), "xsglog");
        }

        if (!logDir.exists())
        {
            logDir.mkdir();
        }

        return logDir;
    }

    /**
     * Decides by whether a file named lib_64.so exists in the app's native library folder, so
     * below Lollipop the answer is always false.
     */
    public static boolean is64BitAbi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            String libPath = context.getApplicationInfo().nativeLibraryDir;
            File lib64 = new File(libPath + File.separator + "lib_64.so");
            if (lib64.exists())
            {
                AppLogger.debug("Process use 64bit abi");
                return true;
            }
        }

        AppLogger.debug("Process use 32bit abi");
        return false;
    }

    /**
     * Releases only a lock that is currently held and then clears the field, so the next
     * acquireWakeLock creates a fresh one.
     */
    public synchronized static void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Whenever the system font scale differs from 1.0, the configuration is replaced by defaults,
     * which sets fontScale to 1.0, so text sizes ignore the user's font-size setting.
     */
    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f)
        {
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    /**
     * Resets an existing model rather than creating a second one; a null result is only logged, so
     * later ModelHelper callers may still find no model.
     */
    public void createModel()
    {
        if (ModelHelper.isModelReady())
            model = ModelHelper.resetModel();
        else
            model = ModelHelper.initModel(getApplicationContext());

        if (model == null)
            AppLogger.warn("MyApp::createModel - create fail.");
    }

    /**
     * getResources is called for its side effect of resetting the font scale before the change
     * reaches super.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        if (newConfig.fontScale != 1.0f)
        {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate()
    {
        // appContext is stored right after the SDK initializer, so getAppContext works for every
        // later step, including getChromePackageName.
        super.onCreate();
        SdkInitializer.init(this);
        appContext = getApplicationContext();

        App.initialize(getApplicationContext());

        AppEventsLogger.activateApp(this);

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, appContext);
        AppsFlyerLib.getInstance().start(this);


        // Loading the fonts here makes getTypeface return non-null faces for the rest of the
        // process.
        regularTypeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "font/Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "font/Roboto-Bold.ttf");
        italicTypeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "font/Roboto-Italic.ttf");

        ScaledHelper.init(this);

            // The scale is cached in default shared preferences as the raw bits of a double, and a
            // missing key reads as bits 0, which is 0.0, so the first launch stores the value
            // unless getMinScale is 0.0. Example: if getMinScale returns 0.75, the bits of 0.75
            // are saved, and the next launch reads back exactly 0.75 and skips the rewrite.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final double currentScale = Double.longBitsToDouble(preferences.getLong(GlobalModel.CacheKeys.scale.text, 0));
        if (currentScale != ScaledHelper.getMinScale())
        {
            // ScaledHelper is initialized again before the new minimum scale is read and saved.
            ScaledHelper.init(this);
            final double scale = ScaledHelper.getMinScale();
            preferences.edit().putLong(GlobalModel.CacheKeys.scale.text, Double.doubleToRawLongBits(scale)).apply();
        }

        sgt.o8app.main.AppConfig.initResources(this);

        AppServices.init(this);
        new AnalyticsHelper(this);
        // readAssetText returns null when trackEvent.json cannot be read, and that null is passed
        // on unchanged.
        AnalyticsHelper.setEventConfig(readAssetText("trackEvent.json"));

        // Installed after the SDK and analytics setup, so an exception thrown earlier in onCreate
        // goes to whatever handler was already in place.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(new DefaultNeedToHandleExceptions(getApplicationContext())));

        // From Android P a WebView data directory cannot be shared by several processes, so each
        // process gets a suffix equal to its own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            WebView.setDataDirectorySuffix(processName);
        }

        HandlerRegistry.register(new DefaultHandler());

        File logDirectory = getLogDirectory(this);

        // Both paths sit inside the log directory as entries named .mmap and .log, and the
        // capacity below works out to 10 * 8 * 1024 = 81920.
        String prefix = logDirectory.getAbsolutePath() + File.separator + ".mmap";
        String name = logDirectory.getAbsolutePath() + File.separator + ".log";

        LogConfig logConfig = new LogConfig()
                .setDirectory(name)
                .setPrefix(prefix)
                .setCapacity(10 * 8 * 1024)
                .setErrorCallback(new XSGLog.ErrorCallback()
                {
                    @Override
                    public void onError(int i, int i1, String s)
                    {
                        // The three values from the logging library are packed into one message
                        // and reported as a non-fatal exception.
                        String errorMessage = "XsgLogAndroidError, code:" + i + ", errnum:" + i1 + ", str:" + s;
                        ErrorReporter.reportCrash(new Exception(errorMessage), null);
                    }
                });

        XSGLog.initialize(logConfig);

        // From here on, exceptions that AppLogger hands to its callback go to ErrorReporter
        // through reportException.
        AppLogger.getInstance().setCallback(xsglogException -> {
            reportException(xsglogException);
        });

        ReserveScheduler.init(this);

        ReserveSeatLog.init(this);

        // ProcessLifecycleOwner reports on the app as a whole, so onStart and onStop fire when the
        // first activity starts and after the last one stops, not once for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {

            @Override
            public void onStart(@NonNull @NotNull LifecycleOwner owner) {
                isForeground = true;
            }

            @Override
            public void onStop(@NonNull @NotNull LifecycleOwner owner) {
                LogStubs.clearSession();
                // onStart sets isForeground back to true.
                isForeground = false;
            }

            @Override
            public void onPause(@NonNull @NotNull LifecycleOwner owner) {
                // Pending LogStubs output is flushed on each pause, before the app may go to the
                // background.
                LogStubs.flush();
            }
        });

        // LogStubs gets its context only on Android M or later and only when the
        // draw-over-other-apps permission is granted; otherwise this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            LogStubs.initContext(appContext);
        }
    }

    /**
     * Second setup stage, run on demand. It returns true on the first call and false on every
     * later call to the same instance; because the method is synchronized, a concurrent caller
     * waits for the first call to finish and then gets false.
     */
    @SuppressLint("MissingPermission")
    public synchronized boolean initialize()
    {
        if (initStarted)
            return false;

        initStarted = true;

        FileDownloadTask.configurePools(1, 3, 3, 0);

        // The model is created before the two website values are written, so they land in the
        // model that createModel just set up.
        createModel();
        ModelHelper.setString(GlobalModel.Website.version, "2");
        ModelHelper.setString(GlobalModel.Website.productName, "GP");
        ImageLoader.init(this);
        ImageUtils.init(this);
        ExpressionHelper.init();
        StickerManager.init(this);

        RoomStore.init(this);
        ChatHistoryStore.init(this);

        DeviceInfo.init(getApplicationContext());
        DeviceInfo.getInstance().collectDeviceInfo();

        XmppManager.createInstance(this);

        CrashDumpUploader.init(this);

        // ANDROID_ID and Build.SERIAL are both uppercased with the Taiwan locale; the serial is
        // kept as it is, while the id is prefixed with the package name.
        String uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        serialNumber = Build.SERIAL;
        serialNumber = serialNumber.toUpperCase(Locale.TAIWAN);
        // Example: package "com.pelvitix.laozi" and id "ab12" give "com.pelvitix.laozi_AB12".
        deviceUniqueId = this.getPackageName() + "_" + uniqueId.toUpperCase(Locale.TAIWAN);

        return true;
    }

    /**
     * Kept apart from initialize but synchronized on the same instance, so it cannot run at the
     * same time as initialize.
     */
    public synchronized void loadWebsite()
    {
        Website.initialize(true, getApplicationContext());
    }

    public String readAssetText(String assetName)
    {
        String text = null;
        try
        {
            InputStream inputStream = getAssets().open(assetName);
            // The buffer is sized from available(), filled by one read and decoded as UTF-8; an
            // IOException is printed and leaves the result null.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            text = new String(buffer, "UTF-8");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return text;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static String getDeviceUniqueId()
    {
        return deviceUniqueId;
    }

    public static String getPageName()
    {
        return pageName;
    }

    public static String getSerialNumber()
    {
        return serialNumber;
    }

    private static void reportException(Exception xsglogException)
    {
        ErrorReporter.reportCrash(xsglogException, null);
    }

    public static void setPageName(String name)
    {
        pageName = name;
    }

    /**
     * Called on logout: clears the per-login state this class holds.
     */
    public static void onLogout()
    {
        statusChecked = false;
    }
}

/*
 * Covers the app's crash handling. Dumps left by a game engine are found by CrashDumpUploader and
 * sent over FTP once a member signs in to the lobby, and a cut-off upload is resumed. The default
 * uncaught exception handler, CustomExceptionHandler, either restarts the app through an alarm or
 * passes the throwable on. newProcess() resets the lobby singleton before each test so
 * AppRun.lobby starts sign-in from scratch. The FTP tests start FtpStandIn on port 21 and stop it
 * in finally, since the next test binds the same port.
 */
package sgt.o8app.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.widget.TextView;

import com.pelvitix.laozi.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.ExceptionActivity;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import standin.FtpStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{
    /**
     * The Robolectric application cast to MyApp; CrashDumpUploader.init and the system services
     * are taken from it.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception
    {
        // no lobby open yet
        Field lobby = NewMainActivity.class.getDeclaredField("instance");
        // The static field is private, so it is cleared by reflection; with instance null and
        // isRunning false the lobby counts as never opened.
        lobby.setAccessible(true);
        lobby.set(null, null);
        NewMainActivity.isRunning = false;
    }

    @Test
    public void gameCrashDumpIsSentByFtpToTheHostFromTheSettingsAndTheGameLogClearedWhenTheMemberSignsIn() throws Exception
    {
        // a game crashed last time and left its dump where LoadingActivity tells the engine to
        CrashDumpUploader.init(app);
        // The dump sits two folders deep under the dump directory, and those folder names come
        // back in the uploaded path and file name.
        File gameDir = new File(CrashDumpUploader.getDumpDir(), "game_mahjong/GameVersion_3");
        // mkdirs() returns false when the directory already exists, so isDirectory() keeps the
        // assertion true in that case.
        assertTrue(gameDir.mkdirs() || gameDir.isDirectory());
        byte[] dump = "MDMP crash of the mahjong engine".getBytes(StandardCharsets.US_ASCII);
        File local = new File(gameDir, "1a2b.dmp");
        Files.write(local.toPath(), dump);

        // and a battle game left its log
        GameLogFile.appendLog("round 3: seat 2 left");

        // the uploader connects to FTP's own port on the host that GetMobileSetting names
        FtpStandIn ftp = FtpStandIn.start(21, Files.createTempDirectory("ftp").toFile());
        try
        {
            AppRun.lobby("player01", "pass1234");
            int member = AppRun.standIn().member("player01").id;
            // Uploads land under ftp.root(), in GameCrashDump followed by the same game and
            // version folders as the local dump.
            File remoteDir = new File(ftp.root(), "GameCrashDump/game_mahjong/GameVersion_3");
            // The upload runs after sign-in and off the test's thread, so the test polls until
            // exactly one file ending in .dmp is there.
            AppRun.await(() -> {
                File[] sent = remoteDir.listFiles();
                return sent != null && sent.length == 1 && sent[0].getName().endsWith(".dmp");
            }, 60);
            File sent = remoteDir.listFiles()[0];
            // The name starts with the game and version taken from the folders (game_mahjong and
            // GameVersion_3 give mahjong_3_), then the signed-in member's id and an underscore.
            assertTrue(sent.getName(), sent.getName().startsWith("mahjong_3_" + member + "_"));
            assertArrayEquals(dump, Files.readAllBytes(sent.toPath()));
            // The local dump is deleted only after it is sent, so an empty gameDir shows the
            // upload finished.
            AppRun.await(() -> gameDir.list().length == 0, 60);
            // the game log was handed to the log uploader and cleared
            assertNull(GameLogFile.getLogFile());
        }
        finally
        {
            ftp.stop();
        }
    }

    @Test
    public void anUploadCutOffLastTimeGoesOnFromWhereItStoppedAndTheServerGetsTheWholeDump() throws Exception
    {
        // a dump already named by an earlier scan, whose upload broke off after its first bytes
        CrashDumpUploader.init(app);
        File gameDir = new File(CrashDumpUploader.getDumpDir(), "game_mahjong/GameVersion_3");
        assertTrue(gameDir.mkdirs() || gameDir.isDirectory());
        byte[] dump = "MDMP crash of the mahjong engine, sent in two goes".getBytes(StandardCharsets.US_ASCII);
        // The file already carries the uploaded form of the name, so the remote .temp and .dmp
        // files below use the same name.
        String name = "mahjong_3_10001_2026_01_01_08_00_00_sys(0)";
        Files.write(new File(gameDir, name + ".dmp").toPath(), dump);

        FtpStandIn ftp = FtpStandIn.start(21, Files.createTempDirectory("ftp").toFile());
        try
        {
            File remoteDir = new File(ftp.root(), "GameCrashDump/game_mahjong/GameVersion_3");
            assertTrue(remoteDir.mkdirs());
            // The .temp file holds only the first 12 bytes; the final .dmp must match the whole
            // dump, so the rest is appended to it rather than sent alone or sent twice.
            Files.write(new File(remoteDir, name + ".temp").toPath(), Arrays.copyOf(dump, 12));

            AppRun.lobby("player01", "pass1234");
            File sent = new File(remoteDir, name + ".dmp");
            // Both must hold: the finished .dmp is on the server and the local copy is gone.
            AppRun.await(() -> sent.isFile() && gameDir.list().length == 0, 60);
            assertArrayEquals(dump, Files.readAllBytes(sent.toPath()));
        }
        finally
        {
            ftp.stop();
        }
    }

    @Test
    public void fullStorageRestartsIntoExceptionActivityWithItsMessage()
    {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application installs CustomExceptionHandler as the default at start, so the test
        // takes it from there.
        assertTrue(handler instanceof CustomExceptionHandler);

        // A full disk is handled by the handler itself: the process is killed and a restart is
        // scheduled, and nothing is passed on.
        handler.uncaughtException(Thread.currentThread(), new SQLiteFullException("database or disk is full (code 13)"));

        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The restart can only come from the alarm, since the process is killed; its type is RTC
        // and its PendingIntent opens ExceptionActivity.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(restart);
        assertEquals(AlarmManager.RTC, restart.getType());
        Intent next = shadowOf(restart.operation).getSavedIntent();
        assertEquals(ExceptionActivity.class.getName(), next.getComponent().getClassName());
        // Creating the activity from the saved intent checks that the intent carries what
        // ExceptionActivity needs to show the storage message.
        Activity shown = AppRun.create(next);
        assertEquals(app.getString(R.string.not_enough_space_to_finish_setup),
                ((TextView) shown.findViewById(R.id.exception_message)).getText().toString());
    }

    @Test
    public void exceptionsNoRuleNamesGoOnToTheHandlerBeforeAndAnAssetFinalizerTimeoutRestartsTheApp()
    {
        // on a phone the handler before is Crashlytics' and the platform's, which write the crash down
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // The recording lambda is made the default before the handler is built, so
        // CustomExceptionHandler takes it as the handler before and the test sees what is passed
        // on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try
        {
            // DefaultNeedToHandleExceptions supplies the rules; an exception that no rule names
            // goes on unchanged.
            CustomExceptionHandler handler = new CustomExceptionHandler(new DefaultNeedToHandleExceptions(app));
            // Its message names a SQLite error other than a full disk; no rule takes it, so it
            // reaches passedOn and no restart alarm is set.
            RuntimeException other = new RuntimeException("android.database.sqlite.SQLiteException: no such table");
            handler.uncaughtException(Thread.currentThread(), other);
            assertEquals(Collections.singletonList(other), passedOn);
            assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

            // An AssetInputStream finalizer timeout is handled: passedOn stays at one entry, the
            // process is killed, and the restart alarm opens LaunchActivity rather than
            // ExceptionActivity.
            handler.uncaughtException(Thread.currentThread(), new TimeoutException(
                    "android.content.res.AssetManager$AssetInputStream.finalize() timed out after 10 seconds"));
            assertEquals(1, passedOn.size());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            Intent next = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        }
        finally
        {
            // The previous default handler is put back, so later tests get the app's own handler.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}

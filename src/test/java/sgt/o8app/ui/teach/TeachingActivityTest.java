/*
 * Drives the app from launch through login on the StandIn server, using a member whose web login
 * event flag has one chosen bit set, and checks where that bit leads. AppRun.follow handles each
 * Activity as it appears until its predicate matches: it logs in on LoginActivity and taps guide
 * steps on TeachingActivity. Afterwards the tests check that the bit was cleared on the server's
 * member record. For the video, they also check that the downloaded file equals the served one
 * byte for byte.
 */
package sgt.o8app.ui.teach;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.login.LoginActivity;
import standin.StandIn;
import storage.StorageHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A first login (web login event flag bit 16) opens the guide; skipping it to the end reaches the lobby, and
 * its video step shows the video that it downloaded.
 * A VIP level rise (bit 15) opens the lobby's level notice.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingActivityTest
{
    @Test
    public void firstLoginGuideSkippedReachesLobby() throws Exception
    {
        // Reset so that a lobby left by an earlier test in this JVM does not count as running when
        // this launch reaches NewMainActivity.
        NewMainActivity.isRunning = false;
        StandIn.Member member = AppRun.standIn().addAccount("novice01", "pass0001", "新手", 0);
        // Bit 16 alone: 1L << 16 = 65536.
        member.webLoginEventFlag = 1L << 16;
        // One-element array because the lambda can change its contents but cannot reassign a local
        // variable.
        boolean[] guided = { false };
        // Follows activities from launch until a NewMainActivity appears, running the handler on
        // each one met along the way, with a limit of 60.
        Activity end = AppRun.follow(AppRun.launch(), a -> a instanceof NewMainActivity, a -> {
            if (a instanceof LoginActivity)
            {
                AppRun.logIn(a, "novice01", "pass0001");
            }
            else if (a instanceof TeachingActivity)
            {
                guided[0] = true;
                // skip, then the last step, as the user taps them (taps within 0.7 s count once)
                a.findViewById(R.id.ivEnterBtn).performClick();
                // Without this gap the second tap would land inside the 0.7 s window and be merged
                // with the first.
                pause();
                a.findViewById(R.id.step13).performClick();
            }
        }, 60);
        // Fails if login went straight to the lobby without passing through the guide.
        assertTrue(guided[0]);
        assertTrue(end instanceof NewMainActivity);
        // the guide's bonus was given: the flag is cleared on the stand-in
        assertEquals(0, member.webLoginEventFlag & (1L << 16));
    }

    @Test
    public void guideDownloadsItsVideoAndOpensIt() throws Exception
    {
        NewMainActivity.isRunning = false;
        StandIn.Member member = AppRun.standIn().addAccount("novice02", "pass0003", "新手二", 0);
        member.webLoginEventFlag = 1L << 16;
        // Stops at TeachingVideoActivity rather than the lobby, so the guide is never skipped
        // here.
        Activity video = AppRun.follow(AppRun.launch(), a -> a instanceof TeachingVideoActivity, a -> {
            if (a instanceof LoginActivity)
            {
                AppRun.logIn(a, "novice02", "pass0003");
            }
            else if (a instanceof TeachingActivity)
            {
                // the next step, then the video's, as the user taps them; the guide downloads the video as it opens
                // and shows it once it is there
                a.findViewById(R.id.step1).performClick();
                pause();
                a.findViewById(R.id.step2).performClick();
            }
        }, 60);
        assertTrue(video instanceof TeachingVideoActivity);
        // Compares the file the StandIn server serves with the app's saved copy in its storage
        // directory; a partial or different download fails the comparison, and a missing file
        // makes readAllBytes throw.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/MobileApp/NoviceTeachingVideo.mp4")),
                Files.readAllBytes(new File(StorageHelper.resolvePath(StorageHelper.resolveStorageDir(video)), "NoviceTeachingVideo.mp4").toPath()));
    }

    @Test
    public void vipLevelRiseNoticeClearsItsFlagAndCloses() throws Exception
    {
        StandIn.Member member = AppRun.standIn().addAccount("riser01", "pass0002", "升級", 1);
        // Bit 15 alone: 1L << 15 = 32768.
        member.webLoginEventFlag = 1L << 15;
        NewMainActivity lobby = AppRun.lobby("riser01", "pass0002");
        Intent[] notice = { null };
        // Each poll drains every Activity start the lobby has recorded so far and keeps the one
        // aimed at VipLevelChangeDialog; any other started activities are discarded.
        AppRun.await(() -> {
            for (Intent next; (next = shadowOf(lobby).getNextStartedActivity()) != null; )
            {
                // Matched by class name because the Intent names its target through a
                // ComponentName, not a Class.
                if (VipLevelChangeDialog.class.getName().equals(next.getComponent().getClassName()))
                {
                    notice[0] = next;
                }
            }
            return notice[0] != null;
        }, 60);
        // Robolectric records startActivity without running it, so the notice is created here from
        // the captured Intent.
        Activity page = AppRun.create(notice[0]);
        // Any non-empty text passes; only an empty level notice fails.
        assertTrue(((TextView) page.findViewById(R.id.level_content_text)).getText().length() > 0);
        // the bonus is given (the flag cleared on the stand-in), then the page closes by itself
        AppRun.await(() -> (member.webLoginEventFlag & (1L << 15)) == 0 && page.isFinishing(), 60);
    }

    /**
     * Sleeps 800 ms so that the next tap falls outside the 0.7 s window in which repeated taps
     * count once.
     */
    private static void pause()
    {
        try
        {
            Thread.sleep(800);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag instead of swallowing it, so the caller or the test
            // runner can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

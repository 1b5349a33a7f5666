package sgt.o8app.ui.teach;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.login.LoginActivity;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A first login (web login event flag bit 16) opens the guide; skipping it to the end reaches the lobby. */
@RunWith(RobolectricTestRunner.class)
public class TeachingActivityTest
{
    @Test
    public void firstLoginGuideSkippedReachesLobby() throws Exception
    {
        NewMainActivity.isRunning = false;
        StandIn.Member member = AppRun.standIn().addAccount("novice01", "pass0001", "新手", 0);
        member.webLoginEventFlag = 1L << 16;
        boolean[] guided = { false };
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
                pause();
                a.findViewById(R.id.step13).performClick();
            }
        }, 60);
        assertTrue(guided[0]);
        assertTrue(end instanceof NewMainActivity);
        // the guide's bonus was given: the flag is cleared on the stand-in
        assertEquals(0, member.webLoginEventFlag & (1L << 16));
    }

    private static void pause()
    {
        try
        {
            Thread.sleep(800);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}

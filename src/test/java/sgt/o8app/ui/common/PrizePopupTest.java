/*
 * Seeds StandInGames with an ended challenge under key "1009/4" whose ranking puts player01 first,
 * logs in, and waits for the prize popup's views. It checks the rank text and the prize line,
 * presses close, and waits for the popup's views to leave the lobby. The challenge map is cleared
 * in finally, so later tests start without it.
 */
package sgt.o8app.ui.common;

import android.widget.TextView;

import com.pelvitix.laozi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The prize popup in the lobby: a challenge that player01 ended first in; its prize comes over FDS (139,
 * CmdID 1003), the lobby asks GetSmallGameInfo for the challenge by its ActivityID and shows the popup,
 * which its close button takes away.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizePopupTest
{
    @Test
    public void lobbyShowsThePrizeOfAnEndedChallenge() throws Exception
    {
        // The third argument lies a minute in the past, so the challenge has already ended when
        // the lobby asks about it.
        StandInGames.Challenge challenge = new StandInGames.Challenge(78, 1234567, System.currentTimeMillis() - 60_000);
        challenge.ranking.add(AppRun.standIn().member("player01").id);
        StandInGames.challenges.put("1009/4", challenge);
        try
        {
            NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
            AppRun.await(() -> lobby.findViewById(R.id.prize_text) != null, 60);
            assertEquals("第1名", ((TextView) lobby.findViewById(R.id.rank_text)).getText().toString());
            // the first rank's half of the pool
            String prize = ((TextView) lobby.findViewById(R.id.prize_text)).getText().toString();
            // 1,234,567 halved and truncated gives 617,283.
            assertTrue(prize, prize.endsWith("獲得獎金617,283老幣"));

            lobby.findViewById(R.id.close_button).performClick();
            AppRun.await(() -> lobby.findViewById(R.id.prize_text) == null, 10);
        }
        finally
        {
            StandInGames.challenges.clear();
        }
    }
}

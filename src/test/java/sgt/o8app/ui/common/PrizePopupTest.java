package sgt.o8app.ui.common;

import android.app.Activity;
import android.view.View;

import com.pelvitix.laozi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The prize popup's countdown: shown for 15 s, then it leaves by itself. */
@RunWith(RobolectricTestRunner.class)
public class PrizePopupTest
{
    @Test
    public void countdownDismissesAfterFifteenSeconds()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrizePopup popup = new PrizePopup(activity, 0);
        popup.showResult(1001, 2, 1234567, 2, "週賽");
        popup.startCountdown();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        View prize = activity.findViewById(R.id.prize_text);
        assertNotNull(prize);
        // the last tick at 16 s starts the exit animation, whose end removes the popup
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(activity.findViewById(R.id.prize_text));
    }
}

/*
 * Goes from launch to PreloadActivity and opens EnvironmentActivity from its environment link. It
 * then turns the server wheel to index 4 and submits, and checks the shown value, the stored index
 * and that the screen closes.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;
import sgt.o8app.R;
import sgt.o8app.ui.common.WheelPickerDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's environment link: the picker's wheel chooses a server, submit stores it. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentActivityTest
{
    @Test
    public void wheelChoiceIsStoredOnSubmit() throws Exception
    {
        Activity preload = AppRun.follow(AppRun.launch(), a -> a instanceof PreloadActivity, a -> { }, 60);
        preload.findViewById(R.id.preload_tv_chooseEnvironment).performClick();
        // A one-slot array lets the lambda below hand out the intent it finds.
        Intent[] picked = { null };
        // the start screen may open the login screen meanwhile
        AppRun.await(() -> {
            // Every queued start is drained and only the EnvironmentActivity one is kept, so a
            // login start in between cannot hide it.
            for (Intent next; (next = shadowOf(preload).getNextStartedActivity()) != null; )
            {
                if (EnvironmentActivity.class.getName().equals(next.getComponent().getClassName()))
                {
                    picked[0] = next;
                }
            }
            return picked[0] != null;
        }, 60);
        Activity screen = AppRun.create(picked[0]);
        Thread.sleep(800); // a tap within 0.7 s of the last one counts as the same tap
        screen.findViewById(R.id.environmentRow).performClick();
        // The picker is a fragment added under the tag WheelDialog; once it exists, the row tap
        // has been taken.
        AppRun.await(() -> ((WheelPickerDialog) ((EnvironmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("WheelDialog")) != null, 60);
        WheelPickerDialog wheel = (WheelPickerDialog) ((EnvironmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("WheelDialog");
        // the servers are on the wheel once it shows
        AppRun.await(() -> wheel.getView() != null
                && ((WheelView) wheel.getView().findViewById(R.id.year)).getViewAdapter() != null, 60);
        // the user turns the wheel to the fifth server
        ((WheelView) wheel.getView().findViewById(R.id.year)).setCurrentItem(4);
        // Turning the wheel updates the row at once: index 4 shows the second column of
        // serverUrls[4] before anything is submitted.
        assertEquals(GlobalModel.serverUrls[4][1], ((TextView) screen.findViewById(R.id.environmentValue)).getText().toString());
        Thread.sleep(800);
        screen.findViewById(R.id.title_bar_right).performClick();
        // Submitting stores the wheel index itself, 4, rather than the URL text.
        assertEquals(4, ModelHelper.getInt(GlobalModel.CacheKeys.environmentDomain));
        assertTrue(screen.isFinishing());
    }
}

/*
 * Checks that the application object is the app's own class with its static context set. It then
 * sets up LaunchActivity from a launcher intent and checks that its loading text is shown.
 */
package sgt.o8app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitix.laozi.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sgt.o8app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest
{
    @Test
    public void appStartsAndLaunchActivityShowsItsLayout()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertNotNull(MyApp.getAppContext());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout the activity set.
        View root = content.getChildAt(0);
        // Searching by the string resource's text, not by view id, keeps the check the same in any
        // language the resources provide.
        TextView loading = findText(root, activity.getString(R.string.launch_loading));
        assertNotNull(loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    private static TextView findText(View view, String text)
    {
        // contentEquals compares against the CharSequence as it is, so styled text matches too.
        // The search is depth first and returns the first match, or null when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}

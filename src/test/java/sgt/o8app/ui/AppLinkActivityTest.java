package sgt.o8app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import sgt.o8app.ui.common.AppLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A table-game link: the manifest hands it to AppLinkActivity, which goes on to the lobby or the launch. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkActivityTest
{
    private static final Uri LINK = Uri.parse("laozi://game?params=joinTableGame&gameid=1001&shareLinkParamsString=table7");

    @Test
    public void linkReachesRunningLobby()
    {
        Intent next = follow();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_app_link", false));
        assertEquals("joinTableGame", next.getStringExtra("params"));
        assertEquals("1001", next.getStringExtra("applink_gameid"));
        // no groupid in the link: group 4
        assertEquals("4", next.getStringExtra("applink_groupid"));
        AppLink.AppLinkValue value = AppLink.INSTANCE.getValue();
        assertEquals(1001, value.getGameid());
        assertEquals(4, value.getGroupid());
        assertTrue(value.isNeedExecute());
    }

    @Test
    public void linkStartsLaunchWithoutProcess()
    {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());
        Intent next = follow();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsAppLink", false));
        assertEquals("laozi", next.getStringExtra("scheme"));
        assertEquals("game", next.getStringExtra("host"));
        assertEquals("table7", next.getStringExtra("shareLinkParamsString"));
    }

    /** The activity that the link's VIEW intent resolves to, created; the intent it starts next. */
    private static Intent follow()
    {
        Intent view = new Intent(Intent.ACTION_VIEW, LINK);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(AppLinkActivity.class.getName(), target.activityInfo.name);
        view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        Activity link = Robolectric.buildActivity(AppLinkActivity.class, view).setup().get();
        assertTrue(link.isFinishing());
        return shadowOf(link).getNextStartedActivity();
    }
}

package sgt.o8app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sgt.o8app.main.AppConfig;
import sgt.o8app.main.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.xmpp.XmppManager;
import standin.ChatServer;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MucSettingActivity: a room is created (as SelectFriendActivity opens the screen for two or more
 * friends) with a subject and made public, the new room opens and is joined; then the owner gives it
 * another subject and makes it private again (as ChatOptionActivity opens the screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MucSettingActivityTest {

    @Test
    public void roomIsCreatedThenItsSubjectAndPrivacyChange() throws Exception {
        StandIn server = AppRun.standIn();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        AppRun.lobby("player01", "pass1234");
        AppRun.await(() -> XmppManager.getInstance().isConnected(), 60);

        Intent create = new Intent(AppConfig.BroadcastActions.mucCreate);
        create.setClass(RuntimeEnvironment.getApplication(), MucSettingActivity.class);
        create.putExtra("invite_list", new String[] { two.id + "@localhost", "10003@localhost" });
        Activity setting = AppRun.create(create);
        ((TextView) setting.findViewById(R.id.editSubject)).setText("  牌友會 ");
        setting.findViewById(R.id.btnPrivacy).performClick();
        setting.findViewById(R.id.title_bar_right).performClick();
        AppRun.await(() -> setting.isFinishing(), 60);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent opened = shadowOf(setting).getNextStartedActivity();
        assertEquals(MucActivity.class.getName(), opened.getComponent().getClassName());
        ChatServer.Room room = server.chat.rooms.get(opened.getStringExtra("room_jid"));
        assertEquals("牌友會", room.name);
        assertFalse(room.membersOnly);
        assertTrue(room.owners.contains(one.id + "@localhost"));
        AppRun.create(opened);
        AppRun.await(() -> room.occupants() == 1, 60);

        Intent edit = new Intent(AppConfig.BroadcastActions.mucUpdateSetting);
        edit.setClass(RuntimeEnvironment.getApplication(), MucSettingActivity.class);
        edit.putExtra("room_jid", room.jid);
        edit.putExtra("subject", room.name);
        edit.putExtra("is_public", true);
        Activity change = AppRun.create(edit);
        ((TextView) change.findViewById(R.id.editSubject)).setText("週末牌友會");
        change.findViewById(R.id.btnPrivacy).performClick();
        change.findViewById(R.id.title_bar_right).performClick();
        AppRun.await(() -> change.isFinishing(), 60);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("週末牌友會", shadowOf(change).getResultIntent().getStringExtra("subject"));
        assertEquals("週末牌友會", room.name);
        assertTrue(room.membersOnly);
    }
}

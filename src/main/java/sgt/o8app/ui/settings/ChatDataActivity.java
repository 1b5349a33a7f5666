/*
 * Settings screen for chat records, with a switch for whether messages from non-friends are shown
 * and two clear actions. Each clear button opens the CommonSwipeBox02 confirmation screen with
 * request code 0 or 1. onActivityResult runs clearChatRecords with that same code, but only when
 * the confirm button was pressed. Both clear paths delete stored rooms through RoomStore, set the
 * unread count to 0 and broadcast updateRoomList.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.base.SettingsPageActivity;
import app.chat.RoomStore;
import app.util.CommonUtils;
import app.xmpp.UnreadNotifier;
import app.xmpp.XmppFacade;

import org.jivesoftware.smack.util.StringUtils;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.FriendManager;
import sgt.o8app.ui.common.CommonSwipeBox02;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ChatDataActivity extends SettingsPageActivity {
    private ImageView toggleImage;
    private Button clearOneButton, clearAllButton;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (CommonUtils.isRapidClick()) {
                return;
            }
            int i = view.getId();
            if (i == R.id.button_action) {
                finish();
                overridePendingTransition(0, 0);
            } else if (i == R.id.btn_setting_clear_one) {
                showConfirmDialog(getString(R.string.clear_one_alert_title), 0);
            } else if (i == R.id.btn_setting_clear_all) {
                showConfirmDialog(getString(R.string.clear_all_alert_title), 1);
            } else if (i == R.id.imgbtn_notfriendmessage) {

                // Flips the stored preference, swaps the switch image to match and broadcasts
                // updateRoomList so the room list can apply the new setting.
                boolean b = !ModelHelper.getBoolean(GlobalModel.ProfileKeys.isShowNotFriendMessage);
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.isShowNotFriendMessage, b);

                toggleImage.setImageDrawable(getResources().getDrawable(b ? R.drawable.bg_btn_shield_switch_on : R.drawable.bg_btn_shield_switch_off));

                // 通知聊天列表更新
                sendBroadcast(new Intent(AppConfig.BroadcastActions.updateRoomList));

            }
        }
    };

    private void initLayout() {
        toggleImage = (ImageView) this.findViewById(R.id.imgbtn_notfriendmessage);
        clearOneButton = (Button) this.findViewById(R.id.btn_setting_clear_one);
        clearAllButton = (Button) this.findViewById(R.id.btn_setting_clear_all);
        clearOneButton.setOnClickListener(clickListener);
        clearAllButton.setOnClickListener(clickListener);
        toggleImage.setOnClickListener(clickListener);
        boolean showNotFriendMessage = ModelHelper.getBoolean(GlobalModel.ProfileKeys.isShowNotFriendMessage);
        // The switch image is set from the stored preference whenever the layout is initialised,
        // so it matches the saved value after a configuration change as well.
        toggleImage.setImageDrawable(showNotFriendMessage ? getResources().getDrawable(R.drawable.bg_btn_shield_switch_on) : getResources().getDrawable(R.drawable.bg_btn_shield_switch_off));
    }

    /**
     * requestCode doubles as the clear mode: 0 from the clear-one button and 1 from clear-all.
     * onActivityResult passes it straight to clearChatRecords.
     */
    private void showConfirmDialog(String text, int requestCode) {
        Intent intent = new Intent(this, CommonSwipeBox02.class);
        intent.putExtra("text", text);
        intent.putExtra("first_btn", R.drawable.btn_word_submit);
        intent.putExtra("first_btn_bg", R.drawable.btn_water);
        intent.putExtra("first_btn_color", R.color.red_one);
        intent.putExtra("cancel_btn_bg", R.drawable.btn_cancel);

        startActivityForResult(intent, requestCode);
    }

    private void initTitleBar() {
        showTitle(R.string.chat_clean_record);
        setActionListener(clickListener);
    }

    private void clearChatRecords(int requestCode) {
        String roomJid = "";
        // Mode 0 pauses conversations, then deletes every stored room except the customer-service
        // and gift-center rooms. Those two are kept and instead passed to
        // UnreadNotifier.notifyMessage with an empty message and 0.
        if (requestCode == 0) {

            XmppFacade.getInstance().pauseConversations();
            for (RoomStore.StoredRoom roomInfo2 : RoomStore.getRooms()) {
                roomJid = roomInfo2.jid;
                if (!roomJid.equals(ModelHelper.getCustomerServiceEmail())
                        && !roomJid.equals(ModelHelper.getGiftCenterEmail())) {
                    RoomStore.deleteRoom(roomInfo2.jid);
                } else {
                    UnreadNotifier.notifyMessage(this, roomInfo2.jid, "", 0L);
                }
            }
        } else if (requestCode == 1) {

            for (RoomStore.StoredRoom roomInfo2 : RoomStore.getRooms()) {
                String host = ModelHelper.getString(GlobalModel.XmppKeys.host);
                String jid = roomInfo2.jid;

                // Mode 1 deletes a room only if it is neither of the two service rooms, is not
                // with a friend according to FriendManager, and has a JID whose server part equals
                // the configured XMPP host. setPresenceStatus is called for each such JID before
                // its room is deleted.
                if (!jid.equals(ModelHelper.getCustomerServiceEmail())
                        && !jid.equals(ModelHelper.getGiftCenterEmail())
                        && !FriendManager.hasFriend(jid)
                        && StringUtils.parseServer(jid).equals(host)) {

                    XmppFacade.getInstance().setPresenceStatus(jid);
                    RoomStore.deleteRoom(roomInfo2.jid);
                }
            }
        }
        // Runs after either mode, even when no room was deleted.
        ModelHelper.setInt(GlobalModel.CacheKeys.unreadMessage, 0);
        sendBroadcast(new Intent(AppConfig.BroadcastActions.updateRoomList));
        Toast.makeText(this, getString(R.string.chat_clean_record_done), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing())
            return;

        if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
            // The confirmation screen reports which button was pressed; a missing extra defaults
            // to 0 and clears nothing, and only 1 runs the clear.
            int onButtonClick = data.getIntExtra("onButtonClick", 0);
            if (onButtonClick == 1) {
                clearChatRecords(requestCode);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats title and layout setup after a configuration change, so the views and listeners
        // are bound again.
        initTitleBar();
        initLayout();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        initTitleBar();
        initLayout();
    }

    @Override
    protected void onResumed() {
        showMessageNow("main_im_setting_clear_record_page");
    }

    @Override
    protected String getActivityName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_settings_data;
    }
}

/*
 * Edits a chat room's subject and its public or private flag. The room is either existing or about
 * to be created, depending on whether the intent action equals the update-setting action. Starting
 * values come from intent extras, and a text watcher enables the OK button at two or more
 * characters. OK trims the subject, checks its length, banned words and emoji, then sends an
 * UpdateChatRequest unless nothing changed. The request callback either updates the cached room
 * and returns the new values, or opens MucActivity for the new room, and both callbacks finish the
 * activity.
 */
package sgt.o8app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.group.ChatRoom;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.webapi.RoomCreateApi;
import app.xmpp.XmppFacade;

import java.util.regex.Pattern;

import sgt.o8app.main.AppConfig;
import sgt.o8app.main.R;
import sgt.o8app.main.ShieldedWordFilter;
import sgt.o8app.ui.common.CommonDialog;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.UpdateChatRequest;

public class MucSettingActivity extends BaseActivity {

    /**
     * The only dialog style: a single button that dismisses the dialog.
     */
    public enum DialogType {
        NORMAL
    }

    private EditText subjectEdit = null;
    private ImageView clearButton = null;
    private ImageView privacyIcon = null;
    private ImageView privacyButton = null;

    /**
     * Empty when the extra is absent; create mode sends an empty room id as well.
     */
    private String roomJid = null;
    private boolean isPrivate = false;
    /**
     * Cleared when the incoming subject already contains a banned word, so the title-bar back
     * shows a warning instead of leaving.
     */
    private boolean canExit = true;

    /**
     * Starting values. OK compares against them to skip an unchanged request, and the success
     * callback uses them to update only the room fields that changed.
     */
    private String originalSubject = "";
    private boolean originalPrivate = false;

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * The hardware back key always leaves with RESULT_CANCELED and does not check canExit, unlike
     * the title-bar back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            return false;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_muc_setting;
    }

    @Override
    protected void onInitialize() {
        // initUI must run before the banned-word check, because it loads originalSubject from the
        // intent.
        this.roomJid = this.getIntent().getStringExtra("room_jid");
        if (this.roomJid == null) {
            this.roomJid = "";
        }

        this.initUI();

        if (this.containsBannedWord(this.originalSubject)) {
            this.canExit = false;
        }
    }

    private void initUI() {
        // The same action test later picks the request target in the OK handler and the success
        // path in onSuccess.
        if (this.getIntent().getAction().equals(AppConfig.BroadcastActions.mucUpdateSetting)) {
            this.setTitle(R.string.muc_setting_title);
            this.setRightText(R.string.muc_setting_ok);
        }
        else {
            this.setTitle(R.string.muc_create_title);
            this.setRightText(R.string.muc_create_btn_ok);
        }

        this.setBackListener(this.clickListener);
        this.setRightIcon(R.mipmap.btn_add);
        // OK starts disabled with no listener; the text watcher turns both on.
        this.setRightEnabled(false);
        this.setRightListener(null);

        this.clearButton = this.findViewById(R.id.btnClearText);
        this.clearButton.setOnClickListener(this.clickListener);
        this.clearButton.setVisibility(View.GONE);

        this.subjectEdit = this.findViewById(R.id.editSubject);
        // The watcher is attached before the prefilled subject is set, so a starting subject of
        // two or more characters enables OK and shows the clear button at once.
        this.subjectEdit.addTextChangedListener(this.textWatcher);

        String subject = this.getIntent().getStringExtra("subject");
        if (subject != null) {
            this.originalSubject = subject;
            this.subjectEdit.setText(subject);
        }

        this.privacyIcon = this.findViewById(R.id.iconPrivacy);
        this.privacyButton = this.findViewById(R.id.btnPrivacy);
        this.privacyButton.setOnClickListener(this.clickListener);

        // A missing is_public extra counts as private. Private shows the off lock drawable and
        // public the on one.
        this.isPrivate = !this.getIntent().getBooleanExtra("is_public", false);
        this.originalPrivate = this.isPrivate;
        if (this.isPrivate) {
            this.privacyIcon.setBackgroundResource(R.drawable.lock_circle_off);
        }
        else {
            this.privacyIcon.setBackgroundResource(R.drawable.lock_circle_on);
        }
    }

    /**
     * find reports a match anywhere in the text, so a single emoji among other characters rejects
     * the whole subject. The pattern is compiled again on every call.
     */
    private boolean containsEmoji(String target) {
        Pattern emojiPattern = Pattern.compile(
                "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                        "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|" +
                        "[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|" +
                        "[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                        "[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|" +
                        "[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                        "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|" +
                        "[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|" +
                        "[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|" +
                        "[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|[\uD83C\uDC04]\uFE0F?|" +
                        "[\uD83C\uDCCF]\uFE0F?|" +
                        "[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)"
        );
        return emojiPattern.matcher(target).find();
    }

    /**
     * A case-sensitive substring test against each shielded word; the first hit returns true.
     */
    private boolean containsBannedWord(String target) {
        for (String word: ShieldedWordFilter.getShieldedWords()) {
            if (target.indexOf(word) != -1) {
                return true;
            }
        }
        return false;
    }

    private String getTrimmedSubject() {
        String subject = CommonUtils.getTrimBlank(this.subjectEdit.getText().toString());
        if (subject.length() > 0) {
            int i = 0;
            for (i = 0; i < subject.length(); i++) {
                if (subject.charAt(i) != ' ' && subject.charAt(i) != '　') {
                    subject = subject.substring(i);
                    break;
                }
            }

            for (i = subject.length() - 1; i >= 0; i--) {
                if (subject.charAt(i) != ' ' && subject.charAt(i) != '　') {
                    subject = subject.substring(0, i + 1);
                    break;
                }
            }

            if (subject.charAt(0) == ' ' || subject.charAt(0) == '　') {
                subject = "";
            }
        }

        return subject;
    }

    /**
     * Does nothing while the activity is finishing or while hasDialog reports an open dialog, so
     * repeated taps do not open a second one.
     */
    private void showDialog(String message, DialogType type) {
        if (this.isFinishing()) {
            return;
        }

        if (this.hasDialog()) {
            return;
        }

        CommonDialog dialog = this.createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        switch (type) {
            case NORMAL:
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.general_button_normal, R.drawable.general_button_press);
                break;
        }

        dialog.setButtonListener(this.dialogListener);
        dialog.show();
    }
    
    // ---------- Event Listener Start ----------

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String subject = s.toString();
            if (subject.length() > 0) {
                MucSettingActivity.this.clearButton.setVisibility(View.VISIBLE);
            }
            else {
                MucSettingActivity.this.clearButton.setVisibility(View.GONE);
            }

            if (subject.length() > 1) {
                MucSettingActivity.this.setRightEnabled(true);
                MucSettingActivity.this.setRightListener(MucSettingActivity.this.clickListener);
            }
            else {
                MucSettingActivity.this.setRightEnabled(false);
                MucSettingActivity.this.setRightListener(null);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Honours canExit: when the incoming subject held a banned word, this button shows
                // the banned-word warning instead of leaving.
                case R.id.title_bar_back: // Cancel
                    if (MucSettingActivity.this.canExit) {
                        MucSettingActivity.this.setResult(Activity.RESULT_CANCELED);
                        MucSettingActivity.this.finish();
                    }
                    else {
                        MucSettingActivity.this.showDialog(getString(R.string.warning_muc_subject_banned), DialogType.NORMAL);
                    }
                    break;

                case R.id.btnClearText:
                    // setText fires the watcher, which also disables OK.
                    MucSettingActivity.this.subjectEdit.setText("");
                    MucSettingActivity.this.clearButton.setVisibility(View.GONE);
                    break;

                case R.id.btnPrivacy:
                    // Only flips the local flag and icon; nothing is sent until OK.
                    MucSettingActivity.this.isPrivate = !MucSettingActivity.this.isPrivate;
                    if (MucSettingActivity.this.isPrivate) {
                        MucSettingActivity.this.privacyIcon.setBackgroundResource(R.drawable.lock_circle_off);
                    }
                    else {
                        MucSettingActivity.this.privacyIcon.setBackgroundResource(R.drawable.lock_circle_on);
                    }
                    break;

                case R.id.title_bar_right: // OK
                    // The trimmed length must be 2 to 16. For example, a 17-character subject is
                    // rejected by clearing the field, which through the watcher also disables OK.
                    String subject = MucSettingActivity.this.getTrimmedSubject();

                    if (subject.length() > 1 && subject.length() < 17) {
                        if (!MucSettingActivity.this.containsBannedWord(subject)) {
                            if (!MucSettingActivity.this.containsEmoji(subject)) {
                                // An unchanged subject and privacy finish without setting a
                                // result, so the caller gets the default RESULT_CANCELED.
                                if (subject.equals(MucSettingActivity.this.originalSubject)
                                        && MucSettingActivity.this.isPrivate == MucSettingActivity.this.originalPrivate) {
                                    MucSettingActivity.this.finish();
                                }
                                else {
                                    MucSettingActivity.this.showProgress(getString(R.string.processing));

                                    UpdateChatRequest request = new UpdateChatRequest(MucSettingActivity.this.chatCallback);
                                    if (MucSettingActivity.this.getIntent().getAction().equals(AppConfig.BroadcastActions.mucUpdateSetting)) {
                                        // The third argument is 1 for a public room and 0 for a
                                        // private one; create mode sends an empty room id.
                                        request.setParameter(MucSettingActivity.this.roomJid, ModelHelper.getContactEmail(),
                                                (!MucSettingActivity.this.isPrivate) ? 1 : 0, "", subject);
                                    }
                                    else {
                                        request.setParameter("", ModelHelper.getContactEmail(),
                                                (!MucSettingActivity.this.isPrivate) ? 1 : 0, "", subject);
                                    }
                                    request.send();
                                }
                            }
                            else {
                                MucSettingActivity.this.showDialog("輸入錯誤！<br>請勿輸入表情符號", DialogType.NORMAL);
                            }
                        }
                        else {
                            MucSettingActivity.this.showDialog(MucSettingActivity.this.getString(R.string.warning_muc_subject_banned), DialogType.NORMAL);
                        }
                    }
                    else {
                        MucSettingActivity.this.subjectEdit.setText("");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            MucSettingActivity.this.dismissDialog();
        }
    };

    // ---------- Event Listener End ----------

    // ---------- Request Callback Start ----------

    private UpdateChatRequest.UpdateChatListener chatCallback = new UpdateChatRequest.UpdateChatListener() {
        @Override
        public void onError(String name) {
            // Failure path: a generic toast, RESULT_CANCELED, then finish. Both callbacks end by
            // finishing and dismissing the progress shown before the send.
            AppLogger.warn("receive create chat result error:\n" + name);
            String errorString = MucSettingActivity.this.getResources().getString(R.string.s_server_data_error);
            Toast.makeText(MucSettingActivity.this, errorString, Toast.LENGTH_LONG).show();
            MucSettingActivity.this.setResult(Activity.RESULT_CANCELED);
            MucSettingActivity.this.finish();
            MucSettingActivity.this.dismissProgress();
        }

        @Override
        public void onSuccess(RoomCreateApi.RoomCreateResult result) {
            // Update mode shows success, patches the cached room only where something changed, and
            // returns the new subject and public flag to the caller.
            if (result.resultCode == 0) {
                if (MucSettingActivity.this.getIntent().getAction().equals(AppConfig.BroadcastActions.mucUpdateSetting)) {
                    String successStr = MucSettingActivity.this.getResources().getString(R.string.muc_setting_success);
                    Toast.makeText(MucSettingActivity.this, successStr, Toast.LENGTH_LONG).show();

                    ChatRoom room = XmppFacade.getInstance().getRoomManager().getRoom(MucSettingActivity.this.roomJid);
                    if (room != null) {
                        // Compares the server-returned name with the starting subject, so any
                        // difference between them updates the cached room.
                        if (!MucSettingActivity.this.originalSubject.equals(result.roomName)) {
                            room.setSubject(result.roomName);
                        }

                        if (MucSettingActivity.this.originalPrivate != MucSettingActivity.this.isPrivate) {
                            room.setPublic(!MucSettingActivity.this.isPrivate);
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("subject", result.roomName);
                    intent.putExtra("is_public", !MucSettingActivity.this.isPrivate);
                    MucSettingActivity.this.setResult(Activity.RESULT_OK, intent);
                }
                else {
                    // Create mode opens the new room with its id, name, both passwords and the
                    // caller's invite list, with do_join set.
                    Intent intent = new Intent(MucSettingActivity.this, MucActivity.class);
                    intent.putExtra("room_jid", result.roomJid);
                    intent.putExtra("subject", result.roomName);
                    intent.putExtra("password", result.sysPassword);
                    intent.putExtra("user_password", result.roomPassword);
                    intent.putExtra("invite_list", MucSettingActivity.this.getIntent().getStringArrayExtra("invite_list"));
                    intent.putExtra("do_join", true);
                    MucSettingActivity.this.startActivity(intent);

                    MucSettingActivity.this.setResult(Activity.RESULT_OK);
                }
            }
            else {
                // The server's message is shown when it is present and non-empty; otherwise the
                // generic data error string is shown.
                String errorString = (result.resultMessage != null && !result.resultMessage.isEmpty())
                        ? result.resultMessage
                        : MucSettingActivity.this.getResources().getString(R.string.s_server_data_error);
                Toast.makeText(MucSettingActivity.this, errorString, Toast.LENGTH_LONG).show();

                MucSettingActivity.this.setResult(Activity.RESULT_CANCELED);
            }

            MucSettingActivity.this.finish();
            MucSettingActivity.this.dismissProgress();
        }
    };

    // ---------- Request Callback End ----------
}

/*
 * Settings screen for chat and notification options. Four local toggles each invert a cached
 * boolean in ModelHelper and redraw their icon at once. The push toggle instead sends
 * SetAppPushSettingRequest, and the cache and icon change only when the server returns resultCode
 * 1. onInitData sends GetAppPushSettingRequest and then builds the screen: initLayout draws every
 * toggle from the cache, loads the notification sounds and attaches rowClickListener. The
 * hint-sound and text-size rows open sub-screens with request codes 0 and 1, and onActivityResult
 * applies what they return.
 */
package sgt.o8app.ui.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.SettingsPageActivity;

import app.util.AppLogger;
import app.util.CommonUtils;

import app.webapi.SetOpenStatusApi;
import app.webapi.SettingApi;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.ReserveSeat.ReserveScheduler;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetAppPushSettingRequest;
import sgt.utils.website.request.SetAppPushSettingRequest;

import listener.SafeClickListener;

public class OptionActivity extends SettingsPageActivity {

    /**
     * All eleven rows get rowClickListener in initLayout, and each is told apart by its view id.
     */
    private RelativeLayout hintSoundRow, blackListRow, chatDataRow, synchronousRow, textSizeRow, chatBackgroundRow, messageNotifyRow, groupNotifyRow,
            pushSettingRow, reseatNotifyRow, opNotifyRow;

    private TextView hintSoundNameText, textSizeValueText;

    /**
     * Every toggle icon follows the same rule: the seek_bait drawable means on and the
     * shape_bg_circle_gray drawable means off.
     */
    private ImageView messageToggleIcon, groupToggleIcon, pushToggleIcon, reseatToggleIcon, opToggleIcon;

    /**
     * Index 0 is always the default-sound entry, and the device notification sounds follow in
     * cursor order. A position in this list is what gets stored under notificationAudio.
     */
    private List<MessageActivity.SoundItem> hintSounds;

    /**
     * This marks the one item in hintSounds whose checked flag is true. Code that changes it must
     * first clear the old item's flag, as onActivityResult does.
     */
    private int selectedHintSoundIndex;

    /**
     * Labels for the five text sizes, indexed by the cached chatFontSizeIndex. That cached value
     * must be 0 to 4, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private final int[] textSizeNames = {R.string.setting_message_textsize_vsmall_text, R.string.setting_message_textsize_small_text,
            R.string.setting_message_textsize_normal_text, R.string.setting_message_textsize_big_text, R.string.setting_message_textsize_vbig_text};

    /**
     * This starts as true and is set only inside the two push callbacks. It is read right after it
     * is set, to choose the push icon.
     */
    private boolean pushEnabled = true;

    /**
     * Besides the rows, this listener also serves the top bar action button, because setupTopBar
     * passes it to setActionListener.
     */
    private View.OnClickListener rowClickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            if (CommonUtils.isRapidClick())
                return;

            switch (v.getId()) {
                case R.id.button_action:
                    // The action button returns RESULT_OK to the caller and closes this screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.lay_setting_message_notify: {
                    // The local toggles share one pattern: read the cached boolean, invert it,
                    // store it, then redraw the icon. For example, notificationRinging false
                    // becomes true, the value is saved and the icon switches to seek_bait.
                    DataEntry entry = GlobalModel.CacheKeys.notificationRinging;
                    boolean isOpen = !ModelHelper.getBoolean(entry);
                    ModelHelper.setBoolean(entry, isOpen);
                    messageToggleIcon.setImageDrawable(isOpen ? getResources().getDrawable(R.drawable.seek_bait) : getResources().getDrawable(R.drawable.shape_bg_circle_gray));
                    break;
                }
                case R.id.lay_setting_group_notify: {
                    DataEntry entry = GlobalModel.CacheKeys.notificationVibrate;
                    boolean isOpen = !ModelHelper.getBoolean(entry);
                    ModelHelper.setBoolean(entry, isOpen);

                    groupToggleIcon.setImageDrawable(isOpen ? getResources().getDrawable(R.drawable.seek_bait) : getResources().getDrawable(R.drawable.shape_bg_circle_gray));
                    break;
                }
                case R.id.lay_setting_push_notify:
                    // The inverse is only sent to the server here, and the cache is left as it is.
                    // settingsSaveCallback flips the cache when the server confirms, so a failed
                    // save leaves the toggle unchanged.
                    boolean result = !ModelHelper.getBoolean(GlobalModel.CacheKeys.receiveNotification);

                    SetAppPushSettingRequest request = new SetAppPushSettingRequest(settingsSaveCallback);
                    request.setParameter(result);
                    request.send();

                    break;
                case R.id.lay_setting_reseat_notify: {
                    DataEntry entry = GlobalModel.ProfileKeys.isReseatNotify;
                    boolean isOpen = !ModelHelper.getBoolean(entry);
                    ModelHelper.setBoolean(entry, isOpen);
                    reseatToggleIcon.setImageDrawable(isOpen ? getResources().getDrawable(R.drawable.seek_bait) : getResources().getDrawable(R.drawable.shape_bg_circle_gray));
                    // Turning the reseat toggle off cancels the ReserveScheduler alarm, while
                    // turning it on schedules nothing here.
                    if (!isOpen) {
                        ReserveScheduler.getInstance().cancelAlarm();
                    }

                    // Each reseat switch logs an analytics event whose value reflects the new ON
                    // or OFF state.
                    String message = isOpen ? "保留座推播開關為ON" : "保留座推播開關為OFF";
                    AnalyticsHelper.logEventWithValue(getClass().getName(), "option_btn_reseat_notification", message);
                    break;
                }
                case R.id.lay_setting_op_notify: {
                    DataEntry entry = GlobalModel.ProfileKeys.isOpNotify;
                    boolean isOpen = !ModelHelper.getBoolean(entry);
                    ModelHelper.setBoolean(entry, isOpen);
                    opToggleIcon.setImageDrawable(isOpen ? getResources().getDrawable(R.drawable.seek_bait) : getResources().getDrawable(R.drawable.shape_bg_circle_gray));
                    String message = isOpen ? "快顯通知開關為ON" : "活動推播開關為OFF";
                    AnalyticsHelper.logEventWithValue(getClass().getName(), "option_btn_op_notification", message);
                    break;
                }
                case R.id.lay_setting_go_to_message_hint_sound: {
                    // Builds two parallel arrays, names and checked flags, in hintSounds order.
                    // This lets HintSoundActivity show the current choice and return a position in
                    // the same list.
                    int len = hintSounds.size();
                    String[] soundNames = new String[len];
                    boolean[] soundStatus = new boolean[hintSounds.size()];
                    for (int i = 0; i < len; i++) {
                        MessageActivity.SoundItem item = hintSounds.get(i);
                        soundNames[i] = item.name;
                        soundStatus[i] = item.checked;
                    }
                    Intent intent = new Intent(OptionActivity.this, HintSoundActivity.class);
                    intent.putExtra("HintSoundName", soundNames);
                    intent.putExtra("HintSoundCheck", soundStatus);
                    // Request code 0 is handled in onActivityResult, where the returned
                    // "HintSound" index becomes the selection.
                    startActivityForResult(intent, 0);
                    break;
                }
                case R.id.lay_setting_go_to_message_synchronous: {
                    Intent intent = new Intent(OptionActivity.this, SynchronousActivity.class);
                    // SynchronousActivity is told where it was opened from through the
                    // "SourcePage" extra, which is 0 here.
                    intent.putExtra("SourcePage", 0);
                    startActivity(intent);
                }
                break;
                case R.id.llayout_text_size: {
                    Intent intent = new Intent(OptionActivity.this, TextSizeActivity.class);
                    // Request code 1 makes onActivityResult re-read chatFontSizeIndex and relabel
                    // the row when the result is RESULT_OK.
                    startActivityForResult(intent, 1);
                }
                break;
                case R.id.llayout_chat_background: {
                    Intent intent = new Intent(OptionActivity.this, ChatBackgroundActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.lay_setting_go_to_message_black_list: {
                    Intent intent = new Intent(OptionActivity.this, BlackListActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.lay_setting_go_to_message_chat_data: {
                    Intent intent = new Intent(OptionActivity.this, ChatDataActivity.class);
                    startActivity(intent);
                }
                break;
            }

            // This runs after every case that gets past the rapid-click check, including the
            // toggles and ids with no case. It turns off the transition animation for any activity
            // just started or finished.
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Only resultCode 1 counts as success, and then the server value overwrites both the cache and
     * the icon. Any other code, or onError, logs the member id with the details and shows a toast,
     * and the cached value and icon stay as they were.
     */
    GetAppPushSettingRequest.GetAppPushSettingListener settingsLoadCallback = new GetAppPushSettingRequest.GetAppPushSettingListener() {
        @Override
        public void onSuccess(SetOpenStatusApi.SetOpenResult response) {
            if (response.resultCode == 1) {
                ModelHelper.setBoolean(GlobalModel.CacheKeys.receiveNotification, response.isSetOpen);
                pushEnabled = response.isSetOpen;
                pushToggleIcon.setImageDrawable(pushEnabled ? getResources().getDrawable(R.drawable.seek_bait) : getResources().getDrawable(R.drawable.shape_bg_circle_gray));
            } else {
                AppLogger.debugAndSend("GetAppPushSettingRequest onResponse Error",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " response.resultCode:" + response.resultCode + " response.resultMessage:" +
                                response.resultMsg);
                Toast.makeText(OptionActivity.this, "讀取失敗", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.debugAndSend("GetAppPushSettingRequest onError", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " msg:" + msg);
            Toast.makeText(OptionActivity.this, "讀取失敗", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * On success this flips the cached value, which mirrors the inverse that the click handler
     * sent.
     */
    SetAppPushSettingRequest.Listener settingsSaveCallback = new SetAppPushSettingRequest.Listener() {

        @Override
        public void onSuccess(SettingApi.SettingResult response) {
            if (response.resultCode == 1) { // 儲存成功
                // This inverts the cache again instead of reading the value that was sent, so the
                // two agree only if the cache has not changed while the request was pending. For
                // example: the cache is true, false is sent, and on success pushEnabled becomes
                // false, the icon turns gray and the OFF message is logged.
                pushEnabled = !ModelHelper.getBoolean(GlobalModel.CacheKeys.receiveNotification);
                ModelHelper.setBoolean(GlobalModel.CacheKeys.receiveNotification, pushEnabled);
                pushToggleIcon.setImageDrawable(pushEnabled ? getResources().getDrawable(R.drawable.seek_bait) : getResources().getDrawable(R.drawable.shape_bg_circle_gray));
                String message = pushEnabled ? "活動推播開關為ON" : "活動推播開關為OFF";
                AnalyticsHelper.logEventWithValue(getClass().getName(), "option_btn_sys_notification", message);
            } else { // 伺服器回傳錯誤
                // On a server error the cache and icon are left alone, so the toggle still shows
                // the old state.
                AppLogger.debugAndSend("SetAppPushSettingRequest onResponse Error",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " response.resultCode:" + response.resultCode + " response.resultMessage:" +
                                response.resultMsg);
                Toast.makeText(OptionActivity.this, "儲存失敗", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.debugAndSend("SetAppPushSettingRequest onError", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " msg:" + msg);

            Toast.makeText(OptionActivity.this, "儲存失敗", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    /**
     * Called from onInitData and from onConfigurationChanged. Each call looks up the views again,
     * redraws every toggle from the cache, attaches the listeners and rebuilds the sound list.
     */
    private void initLayout() {
        hintSoundRow = findViewById(R.id.lay_setting_go_to_message_hint_sound);
        blackListRow = findViewById(R.id.lay_setting_go_to_message_black_list);
        chatDataRow = findViewById(R.id.lay_setting_go_to_message_chat_data);
        synchronousRow = findViewById(R.id.lay_setting_go_to_message_synchronous);
        textSizeRow = findViewById(R.id.llayout_text_size);
        chatBackgroundRow = findViewById(R.id.llayout_chat_background);
        messageNotifyRow = findViewById(R.id.lay_setting_message_notify);
        groupNotifyRow = findViewById(R.id.lay_setting_group_notify);
        pushSettingRow = findViewById(R.id.lay_setting_push_notify);
        reseatNotifyRow = findViewById(R.id.lay_setting_reseat_notify);
        opNotifyRow = findViewById(R.id.lay_setting_op_notify);

        hintSoundNameText = findViewById(R.id.text_setting_hint_sound);
        textSizeValueText = findViewById(R.id.text_size_value_text);
        messageToggleIcon = findViewById(R.id.img_setting_message);
        groupToggleIcon = findViewById(R.id.img_setting_group);
        pushToggleIcon = findViewById(R.id.img_setting_push);
        reseatToggleIcon = findViewById(R.id.img_setting_reseat);
        opToggleIcon = findViewById(R.id.img_setting_page);

        // These icons show only the cached values. The push icon can change later when
        // settingsLoadCallback returns.
        messageToggleIcon.setImageDrawable(
                ModelHelper.getBoolean(GlobalModel.CacheKeys.notificationRinging) ? getResources().getDrawable(R.drawable.seek_bait) :
                        getResources().getDrawable(R.drawable.shape_bg_circle_gray));
        groupToggleIcon.setImageDrawable(
                ModelHelper.getBoolean(GlobalModel.CacheKeys.notificationVibrate) ? getResources().getDrawable(R.drawable.seek_bait) :
                        getResources().getDrawable(R.drawable.shape_bg_circle_gray));
        pushToggleIcon.setImageDrawable(
                ModelHelper.getBoolean(GlobalModel.CacheKeys.receiveNotification) ? getResources().getDrawable(R.drawable.seek_bait) :
                        getResources().getDrawable(R.drawable.shape_bg_circle_gray));
        reseatToggleIcon.setImageDrawable(
                ModelHelper.getBoolean(GlobalModel.ProfileKeys.isReseatNotify) ? getResources().getDrawable(R.drawable.seek_bait) :
                        getResources().getDrawable(R.drawable.shape_bg_circle_gray));
        opToggleIcon.setImageDrawable(
                ModelHelper.getBoolean(GlobalModel.ProfileKeys.isOpNotify) ? getResources().getDrawable(R.drawable.seek_bait) :
                        getResources().getDrawable(R.drawable.shape_bg_circle_gray));

        textSizeValueText.setText(textSizeNames[ModelHelper.getInt(GlobalModel.CacheKeys.chatFontSizeIndex)]);

        textSizeRow.setOnClickListener(rowClickListener);
        opNotifyRow.setOnClickListener(rowClickListener);
        pushSettingRow.setOnClickListener(rowClickListener);
        messageNotifyRow.setOnClickListener(rowClickListener);
        groupNotifyRow.setOnClickListener(rowClickListener);
        hintSoundRow.setOnClickListener(rowClickListener);
        blackListRow.setOnClickListener(rowClickListener);
        chatDataRow.setOnClickListener(rowClickListener);
        synchronousRow.setOnClickListener(rowClickListener);
        chatBackgroundRow.setOnClickListener(rowClickListener);
        reseatNotifyRow.setOnClickListener(rowClickListener);

        // This runs last because loadHintSounds writes to hintSoundNameText, which is looked up
        // above.
        loadHintSounds();
    }

    /**
     * Each call replaces hintSounds with a new list, so a repeated call after a configuration
     * change does not add duplicate entries.
     */
    private void loadHintSounds() {
        hintSounds = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(this);
        // TYPE_NOTIFICATION limits the cursor to notification sounds, not ringtones or alarms.
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        MessageActivity.SoundItem item;

        // 加入預設提示音項目
        item = new MessageActivity.SoundItem();
        item.name = getString(R.string.setting_default_hint_sound);
        item.checked = false;
        hintSounds.add(item);

        // 加入系統提示音
        if (cursor.moveToFirst()) {
            do {
                item = new MessageActivity.SoundItem();
                // Column 1 is RingtoneManager's title column, so each entry shows the sound's
                // title.
                item.name = cursor.getString(1);
                item.checked = false;
                hintSounds.add(item);
            } while (cursor.moveToNext());
        }
        // A stored index outside hintSounds, as when the device now lists fewer sounds, falls back
        // to 0, the default.
        selectedHintSoundIndex = ModelHelper.getInt(GlobalModel.CacheKeys.notificationAudio);
        if (selectedHintSoundIndex < 0 || selectedHintSoundIndex >= hintSounds.size()) selectedHintSoundIndex = 0;
        // Marks the selected entry and shows its name, which restores the invariant that exactly
        // one item is checked.
        hintSounds.get(selectedHintSoundIndex).checked = true;
        hintSoundNameText.setText(hintSounds.get(selectedHintSoundIndex).name);
    }

    private void setupTopBar() {
        // The footer is hidden, and the action button reuses rowClickListener, where it is handled
        // as the button_action case.
        showTitle(R.string.setting_tab_text);
        setFooterVisible(false);
        setActionListener(rowClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isNotReady())
            return;

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // A missing extra gives 0, the default sound. The returned index is used without a
                // range check. For example, if the old choice was 0 and 3 comes back, item 0 is
                // unchecked, item 3 is checked and shown, and 3 is saved under notificationAudio.
                int keep = data.getIntExtra("HintSound", 0);// 0為預設值
                hintSounds.get(selectedHintSoundIndex).checked = false;
                selectedHintSoundIndex = keep;
                hintSounds.get(selectedHintSoundIndex).checked = true;
                hintSoundNameText.setText(hintSounds.get(selectedHintSoundIndex).name);
                ModelHelper.setInt(GlobalModel.CacheKeys.notificationAudio, selectedHintSoundIndex);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the label is refreshed here, read from the cached chatFontSizeIndex.
                textSizeValueText.setText(textSizeNames[ModelHelper.getInt(GlobalModel.CacheKeys.chatFontSizeIndex)]);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change rebuilds the top bar and the layout from the cache, but it does
        // not send the push-setting request again.
        setupTopBar();
        initLayout();
    }

    @Override
    protected void onInitData() {
        // The load callback updates the cache and pushEnabled and redraws pushToggleIcon, which is
        // first drawn from the cache when initLayout runs.
        new GetAppPushSettingRequest(settingsLoadCallback).send();
        // setupTopBar and initLayout build the screen while the push-setting request is still
        // pending.
        setupTopBar();
        initLayout();
    }

    @Override
    protected void onResumed() {
        showMessageNow("main_im_setting_page");
    }

    @Override
    protected String getActivityName() {
        // The activity name is the fully qualified class name.
        return this.getClass().getName();
    }

}

/*
 * Runs a settings menu shown as a dialog-style screen, where one shared click listener turns each
 * button tap into an action: opening a web page or another settings screen, opening an external
 * app page, returning to the main screen, showing the profile page, or asking to confirm logout. A
 * confirmed logout comes back through onActivityResult under request code 0 and restarts at the
 * preload screen. A broadcast receiver is registered in onInitialize and released in
 * onReleaseResources. While registered, it keeps the new-item hint up to date and closes the menu
 * when the connection closes or fails. The back key and a touch on the background also close the
 * menu, using the same exit animation.
 */
package sgt.o8app.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.reporting.ErrorMessages;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivityDialog;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

import listener.SafeClickListener;

/**
 * Implements OnTouchListener so that touches on the root layout's background, outside any button,
 * can close the menu.
 */
public class SettingsDialogActivity extends BaseActivity implements View.OnTouchListener {

    private ConstraintLayout rootLayout = null;
    private Button backButton = null;
    private Button facebookButton = null;
    private Button lineButton = null;
    private Button homeButton = null;
    private Button optionButton = null;
    private Button versionCheckButton = null;
    private Button qnaButton = null;
    private Button guideButton = null;
    private Button battleForumButton = null;
    private Button aboutButton = null;
    private Button gameVersionButton = null;
    private Button logoutButton = null;
    private Button profileButton = null;

    /**
     * Hint dot whose visibility comes from two model flags; it is set in initViews and set again
     * when an updateNewsHint broadcast arrives.
     */
    private ImageView newAppIcon = null;

    /**
     * Guards statusReceiver so onInitialize registers it at most once and onReleaseResources only
     * unregisters it while it is registered; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean receiverRegistered3 = false;

    /**
     * All thirteen buttons bound in initViews share this listener, which picks the action by the
     * tapped view's id.
     */
    private View.OnClickListener menuClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Drops a tap that CommonUtils.isRapidClick reports as coming too soon after an
            // earlier one, so a double tap does not start two screens.
            if (CommonUtils.isRapidClick()) {
                return;
            }

            switch (v.getId()) {
                // 回上一頁
                case R.id.return_to_previous_page:
                    finish();
                    overridePendingTransition(R.anim.default_in,R.anim.push_out);
                    break;

                case R.id.fb_btn:
                    // Tries the app deep link first; if startActivity throws, for example
                    // ActivityNotFoundException when no installed app handles the scheme, it falls
                    // back to the same page on the web.
                    try {
                        Uri uri = Uri.parse("fb://page/100000000000000");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("https://zh-tw.facebook.com/examplefanpage/");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                    break;

                case R.id.line_btn:
                    // Same pattern as the button above: the app link first, then the web page if
                    // the app link cannot be opened.
                    try {
                        Uri uri = Uri.parse("line://ti/p/@exampleid");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("https://page.line.me/?accountId=exampleid");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    break;

                case R.id.home_btn:
                    Intent intent = new Intent(SettingsDialogActivity.this, NewMainActivity.class);
                    // SINGLE_TOP together with REORDER_TO_FRONT brings an existing main-screen
                    // instance to the front instead of stacking a new one, and this menu then
                    // finishes itself.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("is_show_new_app_dialog", true);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.default_in, R.anim.push_out);
                    break;

                case R.id.option_btn:
                    // Logs the analytics event before the option screen opens; a transition of (0,
                    // 0) opens it with no animation.
                    AnalyticsHelper.logEventWithValue(getClass().getName(), "settings_option", "lobby");
                    intent = new Intent(SettingsDialogActivity.this, OptionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;

                case R.id.version_check_btn:
                    intent = new Intent(SettingsDialogActivity.this, GameVersionCheckActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;

                case R.id.qna_btn:
                    trackScreen("main_qna_page");

                    // The Q&A address is read from remote config, with a built-in default, and the
                    // product suffix for index 0 is appended to it.
                    String qaUrl = ConfigFacade.getString("static_url_qa_android", "https://static.gamesite.example/mobile/Views/CSCenter/GP/contact.html") + CommonUtils.getProductSuffix(0);
                    intent = new Intent(SettingsDialogActivity.this, WebViewActivityDialog.class);
                    intent.putExtra("title", getString(R.string.qna));
                    intent.putExtra("url", qaUrl);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.guide_btn:
                    trackScreen("main_game_guide_page");

                    String guideUrl = ConfigFacade.getString("static_url_raiders", "https://static.gamesite.example/mobile/Views/raiders/AP/raiders.html");
                    intent = new Intent(SettingsDialogActivity.this, WebViewActivityDialog.class);
                    intent.putExtra("title", getString(R.string.game_pic_info));
                    intent.putExtra("url", guideUrl);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;

                case R.id.battle_forum_btn:
                    trackScreen("main_bf_page");

                    intent = new Intent(SettingsDialogActivity.this,WebViewActivityDialog.class);
                    intent.putExtra("title", getString(R.string.battle_forum));
                    // Unlike the Q&A and guide pages, this address is fixed in code and not read
                    // from config.
                    intent.putExtra("url", "https://static.gamesite.example/Event/AT/2023/BFPage/");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;

                case R.id.game_version_btn:
                    intent = new Intent(SettingsDialogActivity.this,GameVersionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;

                case R.id.about_btn:
                    intent = new Intent(SettingsDialogActivity.this, AboutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;

                case R.id.logout_btn:
                    // The kick-out entry is logged on the tap itself, before the user confirms, so
                    // cancelling the box still leaves this entry.
                    ErrorMessages.logKickOut("05","手動登出");
                    intent = new Intent(SettingsDialogActivity.this, CommonSwipeBox.class);
                    intent.putExtra("first_btn", getString(R.string.logout));
                    intent.putExtra("first_btn_bg", R.drawable.common_button_bg_green_style);
                    intent.putExtra("first_btn_color", R.color.button_blue_text_color);
                    intent.putExtra("cancel_btn_bg", R.drawable.common_button_bg_black_style);
                    // Request code 0 ties the confirmation box's answer to the case 0 branch of
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.my_account_page_btn:
                    AnalyticsHelper.logEvent(getClass().getName(), "Lobby_Option_Click_Profile");
                    String nickName = ModelHelper.getString(GlobalModel.ProfileKeys.nickname);
                    String url = OpPageManager.getInstance().getDefaultProfileUrl(nickName);

                    // The profile page opens as a dialog inside this activity rather than as a new
                    // screen; its address is built from the stored nickname.
                    WebViewDialogV2 dialog = new WebViewDialogV2(SettingsDialogActivity.this,url);
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_dialog;
    }

    /**
     * Finds every view, attaches the shared listener to each button, attaches the close-on-touch
     * listener to the root, sets the hint dot and scales the background.
     */
    private void initViews(){
        backButton = findViewById(R.id.return_to_previous_page);
        facebookButton = findViewById(R.id.fb_btn);
        lineButton = findViewById(R.id.line_btn);
        homeButton = findViewById(R.id.home_btn);
        newAppIcon = findViewById(R.id.new_hint);
        optionButton = findViewById(R.id.option_btn);
        versionCheckButton = findViewById(R.id.version_check_btn);
        qnaButton = findViewById(R.id.qna_btn);
        profileButton = findViewById(R.id.my_account_page_btn);
        guideButton = findViewById(R.id.guide_btn);
        battleForumButton = findViewById(R.id.battle_forum_btn);
        aboutButton = findViewById(R.id.about_btn);
        gameVersionButton = findViewById(R.id.game_version_btn);
        logoutButton = findViewById(R.id.logout_btn);
        rootLayout = findViewById(R.id.settings_menu_layout);

        backButton.setOnClickListener(menuClickListener);
        facebookButton.setOnClickListener(menuClickListener);
        lineButton.setOnClickListener(menuClickListener);
        homeButton.setOnClickListener(menuClickListener);
        optionButton.setOnClickListener(menuClickListener);
        versionCheckButton.setOnClickListener(menuClickListener);
        qnaButton.setOnClickListener(menuClickListener);
        guideButton.setOnClickListener(menuClickListener);
        battleForumButton.setOnClickListener(menuClickListener);
        aboutButton.setOnClickListener(menuClickListener);
        gameVersionButton.setOnClickListener(menuClickListener);
        logoutButton.setOnClickListener(menuClickListener);
        profileButton.setOnClickListener(menuClickListener);
        // Buttons are clickable and consume their own touches, so onTouch on the root only runs
        // for touches that land outside them.
        rootLayout.setOnTouchListener(this);

        boolean unreadIsNewsInfoId = ModelHelper.getBoolean(GlobalModel.CacheKeys.unreadIsNewsInfoId);
        boolean redDotClear = ModelHelper.getBoolean(GlobalModel.ProfileKeys.redDotClear);

        // The dot is hidden only when there is no unread news and the red dot has been cleared.
        // For example, unread false and cleared true gives GONE, while unread true with cleared
        // true, or unread false with cleared false, gives VISIBLE.
        if (!unreadIsNewsInfoId && redDotClear) {
            newAppIcon.setVisibility(View.GONE);
        }else{
            newAppIcon.setVisibility(View.VISIBLE);
        }

        // Scales the root background by ScaledHelper.getMinScale.
        ViewScaler.scaleBackground(rootLayout, ScaledHelper.getMinScale());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 0:
                // RESULT_OK means logout was confirmed: it logs the event, starts the preload
                // screen with is_need_logout set and closes this menu. RESULT_CANCELED only logs
                // the cancel event, and any other result code does nothing.
                if (resultCode == RESULT_OK) {
                    AnalyticsHelper.logEvent(getPageName(), "Lobby_Option_Click_LoginOut");
                    Intent intent = new Intent(SettingsDialogActivity.this, PreloadActivity.class);
                    intent.putExtra("is_need_logout", true);
                    startActivity(intent);
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    AnalyticsHelper.logEvent(getPageName(), "event_label_logout_cancel");
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here so it closes the menu with the same exit animation as the back
        // button; other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.default_in,R.anim.push_out);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Closes on the first touch event that reaches the root, whatever its action; returning
        // false leaves that event unconsumed.
        finish();
        overridePendingTransition(R.anim.default_in,R.anim.push_out);
        return false;
    }

    @Override
    protected String getPageName() {
        // The class name serves as the page name in the logout analytics events in
        // onActivityResult.
        return SettingsDialogActivity.this.getClass().getName();
    }

    @Override
    protected void onInitialize() {
        initViews();
        // The flag stops a second registration if this runs again before onReleaseResources has
        // unregistered the receiver.
        if (!receiverRegistered3) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.updateNewsHint);
            filter.addAction(AppConfig.BroadcastActions.connectionClosed);
            filter.addAction(AppConfig.BroadcastActions.connectionError);

            registerReceiver(statusReceiver, filter);
            receiverRegistered3 = true;
        }
    }

    @Override
    protected void onReleaseResources() {
        if (receiverRegistered3) {
            receiverRegistered3 = false;
            unregisterReceiver(statusReceiver);
        }
    }

    @Override
    protected void onResumed() {
        // Records the screen view each time onResumed runs.
        trackScreen("main_lobby_option_page");
    }

    /**
     * Handles the three actions registered in onInitialize; intents with any other action are
     * ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            // Uses the same visibility rule as initViews, with the flags read again so the dot
            // follows the latest stored values.
            if (action.equals(AppConfig.BroadcastActions.updateNewsHint)) {
                boolean unreadIsNewsInfoId = ModelHelper.getBoolean(GlobalModel.CacheKeys.unreadIsNewsInfoId);
                boolean redDotClear = ModelHelper.getBoolean(GlobalModel.ProfileKeys.redDotClear);
                if (!unreadIsNewsInfoId && redDotClear) {
                    newAppIcon.setVisibility(View.GONE);
                }else{
                    newAppIcon.setVisibility(View.VISIBLE);
                }
            } else if (action.equals(AppConfig.BroadcastActions.connectionClosed)) {
                // A closed or failed connection closes the menu with the usual exit animation.
                finish();
                overridePendingTransition(R.anim.default_in,R.anim.push_out);
            }else if(action.equals(AppConfig.BroadcastActions.connectionError)) {
                finish();
                overridePendingTransition(R.anim.default_in,R.anim.push_out);
            }
        }};
}

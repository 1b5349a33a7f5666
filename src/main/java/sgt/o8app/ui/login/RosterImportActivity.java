/*
 * Lets a user importing during registration tick a single "import call list" row and press the
 * action button. With the row ticked, it asks for READ_CONTACTS and reads up to 999 phone entries.
 * Otherwise it goes on with an empty list. Collected entries are uploaded with
 * ImportFriendListRequest, and a result code of 0 triggers a friend-list refresh into
 * FriendManager. Each upload outcome ends in navigateAfterImport, which picks the next screen from
 * the web-login event flag. The shared dialogType field tells the single dialogListener what each
 * button means, and fatal broadcasts and the back key route through showDialog, possibly ending in
 * logoutAndRestart.
 */
package sgt.o8app.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import app.base.BaseActivity;
import app.reporting.ErrorMessages;
import app.reporting.ErrorReporter;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.ImportFriendListApi;

import com.facebook.login.LoginManager;
import com.pelvitix.laozi.MyApp;

import app.permission.PermissionCallback;
import app.permission.PermissionRationale;
import app.permission.PermissionRequest;
import app.permission.Permissions;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BitFlags;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.ConnectivityObserver;
import sgt.o8app.main.FavoriteListManager;
import sgt.o8app.main.FriendForbiddenManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ReelGameWebViewActivity;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.teach.TeachingActivity;
import sgt.o8app.xmpp.XmppManager;
import sgt.utils.website.command.ClearSessionCommand;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.GetFriendListRequest;
import sgt.utils.website.request.ImportFriendListRequest;

public class RosterImportActivity extends BaseActivity {


    /**
     * Caps loadPhoneContacts: the loop tests the size after adding, so it stops with exactly 999
     * entries when the phone holds more.
     */
    private final int maxContacts = 999;
    private ListView listView = null;
    private CustomButton actionButton = null;
    /**
     * Each row pairs a drawable with a string resource; the adapter's row count is this array's
     * length, currently one row.
     */
    private final int[][] menuItems = {{R.drawable.contacts_icon, R.string.import_call_list}};
    /**
     * Held by the rationale callback so dialogListener can later resume or cancel the pending
     * permission request; it is only set before a SHOW_RATIONALE dialog.
     */
    private PermissionRequest rationaleRequest = null;
    /**
     * Read from the "isRegister" extra (default false); it only selects the analytics event name
     * in navigateAfterImport.
     */
    private boolean isRegisterFlow = false;

    /**
     * Indexed by list position and toggled by itemClickListener; only index 0 is read, by the
     * action button, to decide whether contacts are requested.
     */
    private boolean[] itemChecked = {false, false};
    /**
     * Cleared on every action-button press, filled by loadPhoneContacts and sent by
     * uploadContacts.
     */
    private List<ImportFriendListApi.Friend> contacts = new ArrayList<>();
    /**
     * Set by showDialog before the dialog appears and read by dialogListener when a button is
     * pressed.
     */
    private RosterImportActivity.DialogType dialogType;


    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected void onInitialize() {
        isRegisterFlow = getIntent().getBooleanExtra("isRegister", false);
        initRegisterPage();
        initViews();
        // The observer registered here is stopped again in logoutAndRestart.
        ConnectivityObserver.registerObserver();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_roster_import;
    }

    @Override
    protected void onResumed() {
        trackScreen("phone_verify_enteraddress_page");
    }



    @Override
    protected void finishActivity() {
        // Leaving this screen through finishActivity goes back to LaunchActivity instead of just
        // closing.
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.roster_list_view);
        listView.setAdapter(new RosterAdapter(this));
        listView.setOnItemClickListener(itemClickListener);

        actionButton = (CustomButton) findViewById(R.id.roster_action_button);
        actionButton.setOnClickListener(buttonClickListener);
    }

    /**
     * One listener serves every dialog; dialogType picks the action. For EXIT, confirm only closes
     * the dialog while cancel logs out with the reject-import reason. For ALWAYS_DENIED, cancel
     * just closes and confirm opens the app's permission settings.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {

        @Override
        public void onCancelClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) {
                rationaleRequest.cancel();
            } else if (dialogType != DialogType.ALWAYS_DENIED) {
                logoutAndRestart(LOGOUT_REJECT_IMPORT_CONTACTS_);
            }
        }

        @Override
        public void onConfirmClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) {
                rationaleRequest.execute();
            } else if (dialogType == DialogType.ALWAYS_DENIED) {
                // Request code 1 is matched in onActivityResult, which rechecks the permission
                // when the user returns from settings.
                Permissions.with(RosterImportActivity.this)
                        .runtime()
                        .setting()
                        .start(1);
            }
        }

        // The single button belongs to ERROR and RECYCING dialogs; any other type reaching here
        // starts the upload.
        @Override
        public void onSingleClick() {
            dismissDialog();
            if (dialogType == DialogType.ERROR) {
                logoutAndRestart(LOGOUT_APPLICATION_ERROR);
            } else if (dialogType == DialogType.RECYCING) {
                // Unlike ERROR, this path restarts at PreloadActivity without clearing local state
                // first.
                Intent intent = new Intent(RosterImportActivity.this, PreloadActivity.class);
                intent.putExtra("is_need_logout", true);
                startActivity(intent);
                finish();
            } else
                uploadContacts();
        }

    };

    /**
     * Mapped to logged text by getLogoutReason.
     */
    private static final int LOGOUT_REJECT_IMPORT_CONTACTS_ = 1;
    private static final int LOGOUT_APPLICATION_ERROR = 0;


    /**
     * Tears the session down before restarting: background work (wake lock, XMPP) stops first,
     * then the model is reset, the cached code cleared, the logout request sent, the Facebook
     * login cleared, each manager emptied and the session command run, and only then
     * PreloadActivity starts and this activity finishes.
     */
    private void logoutAndRestart(int reasonCode) {

        MyApp.releaseWakeLock();

        XmppManager.getInstance().stopXmppWorking();

        // Tags the error report with the reset source before the model is wiped.
        ErrorReporter.setCustomKey2("ModelReset", "RosterImportActivity");


        ModelHelper.resetModel();
        ErrorMessages.logClearCode("13", getLogoutReason(reasonCode));

        ModelHelper.setString(GlobalModel.CacheKeys.code, null);

        DoLogoutRequest logoutRequest = new DoLogoutRequest();
        // No listener is passed, so nothing here reacts to the server's reply.
        logoutRequest.send();
        /**
         * 清除TP的登入資訊record
         */
        LoginManager.getInstance().logOut();

        //清空相關的資訊
        ConnectivityObserver.stop();
        ModuleManager.reset();
        GameMenuManager.getInstance().clear();
        FavoriteListManager.destroy();
        FriendManager.clear();
        BlacklistManager.clear();
        FriendForbiddenManager.reset();
        UserInfoManager.clear();

        new ClearSessionCommand().execute();

        Intent intent = new Intent(RosterImportActivity.this, PreloadActivity.class);
        intent.putExtra("is_need_logout", true);
        startActivity(intent);
        finish();


    }


    private void initRegisterPage() {
        // The back and right title-bar buttons are hidden; the hardware back key is handled by
        // onKeyDown instead.
        setTitle(R.string.register_title);
        trackScreenDelayed("register_step3_page", true);
        setBackVisible(false);
        setRightVisible(false);
    }

    /**
     * Builds one row per menuItems entry; getItem returns the row's int pair of drawable and
     * string ids.
     */
    public class RosterAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public RosterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Scaling is applied only to a freshly inflated view, so a recycled view kept in the
            // holder tag is not scaled again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pick_menu_item, null);
                holder = new ViewHolder(
                        (ImageView) convertView.findViewById(R.id.pick_menu_icon),
                        (TextView) convertView.findViewById(R.id.pick_menu_label),
                        (ImageView) convertView.findViewById(R.id.pick_menu_check));
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(menuItems[position][0]);
            holder.label.setText(menuItems[position][1]);

            // Every bind draws the unchecked box; a click updates the icon directly in
            // itemClickListener rather than through the adapter.
            holder.checkIcon.setImageResource(R.drawable.unselected_checkbox);

            // A lone row gets the full button background; otherwise top, middle and bottom pieces
            // join rows into one block. With the current single entry, getCount() is 1 and
            // button_base is used.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.button_base);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.bitmap_top);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.bitmap_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.bitmap_middle);
            }

            return convertView;

        }

        class ViewHolder {

            ImageView icon;
            TextView label;
            ImageView checkIcon;

            public ViewHolder(ImageView icon, TextView label, ImageView checkIcon) {
                this.icon = icon;
                this.label = label;
                this.checkIcon = checkIcon;
            }

        }

    }


    /**
     * Pressing the button rebuilds the contact list from scratch. Without the tick, uploadContacts
     * sees an empty list and goes straight to navigateAfterImport(false).
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.roster_action_button:
                    // Clearing first keeps a second press from sending entries twice.
                    contacts.clear();

                    if (itemChecked[0]) {
                        requestContactsPermission();
                    } else {
                        showProgress(getString(R.string.loading));
                        uploadContacts();
                    }

                    break;
            }
        }

    };


    private PermissionCallback<List<String>> onPermissionGranted = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {
            showProgress(getString(R.string.loading));
            loadPhoneContacts();
        }
    };


    /**
     * Only a permanent denial shows the settings dialog; an ordinary denial shows nothing and
     * leaves the user on this page to press again.
     */
    private PermissionCallback<List<String>> onPermissionDenied = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {

            if (Permissions.hasAlwaysDeniedPermission(RosterImportActivity.this, permissions)) {
                showDialog(getString(R.string.dialog_always_request_again_contacts), null, DialogType.ALWAYS_DENIED);
            }
        }
    };

    /**
     * Runs when the settings screen opened with request code 1 returns. The permission is
     * rechecked because the user may or may not have granted it there; if still missing, the same
     * dialog is shown again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Permissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                showProgress(getString(R.string.loading));
                loadPhoneContacts();
            } else {
                showDialog(getString(R.string.dialog_always_request_again_contacts), null, DialogType.ALWAYS_DENIED);
            }
        }
    }

    /**
     * Reads one Friend per phone-number row, so a contact with two numbers yields two entries. It
     * then calls uploadContacts, which also handles an empty result.
     */
    private void loadPhoneContacts()  {

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor phones = getContentResolver().query(uri, projection, null, null, null);

        // do-while runs its body before testing, so this guard keeps moveToFirst and the reads off
        // an empty cursor.
        if (phones.getCount() > 0) {

            int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phoneColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phones.moveToFirst();

            do {

                ImportFriendListApi.Friend friend = new ImportFriendListApi.Friend();
                friend.sourceId = 3;
                // Every non-digit is stripped, e.g. "+1 (555) 010-9999" becomes "15550109999".
                friend.sid = phones.getString(phoneColumn).replaceAll("\\D","");
                friend.name = phones.getString(nameColumn);
                contacts.add(friend);

                AppLogger.info("Address Book", "import friend data: " + friend.name + ", " + friend.sid);
            } while (phones.moveToNext() && contacts.size() < maxContacts);

        }
        // Closed before the upload so the cursor is released on every path.
        phones.close();

        uploadContacts();

    }

    /**
     * On API 23 and up READ_CONTACTS needs a runtime grant. The rationale hook parks the request
     * and asks through a SHOW_RATIONALE dialog. Below 23 the permission is granted at install, so
     * contacts are read at once.
     */
    private void requestContactsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Permissions.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_CONTACTS)
                    .rationale(new PermissionRationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, PermissionRequest request) {
                            rationaleRequest = request;
                            showDialog(getString(R.string.dialog_always_request_again_contacts), null, DialogType.SHOW_RATIONALE);
                        }

                    })
                    .onGranted(onPermissionGranted)
                    .onDenied(onPermissionDenied)
                    .start();

        } else {

            showProgress(getString(R.string.loading));
            loadPhoneContacts();
        }

    }

    /**
     * A non-empty list is uploaded with rosterUploadCallback handling the reply; an empty one
     * skips the network and finishes without import.
     */
    private void uploadContacts() {

        if (contacts.size() > 0) {
            showProgress(getString(R.string.loading));

            ImportFriendListRequest importRequest = new ImportFriendListRequest(rosterUploadCallback);
            importRequest.setParameter(contacts);
            importRequest.send();


        } else {
            navigateAfterImport(false);
        }

    }

    /**
     * The server message is toasted whatever the code. Code 0 refreshes the friend list with
     * parameter 1; any other code, or a transport error, finishes with hasImport false.
     */
    private ImportFriendListRequest.ImportFriendListListener rosterUploadCallback = new ImportFriendListRequest.ImportFriendListListener() {


        @Override
        public void onSuccess(int resultCode , String message) {
            Toast.makeText(RosterImportActivity.this, message, Toast.LENGTH_SHORT).show();
            if (resultCode == 0) {
                GetFriendListRequest friendRequest = new GetFriendListRequest(friendListCallback);
                friendRequest.setParameter(1);
                friendRequest.send();

            } else {
                navigateAfterImport(false);
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.error("receive roster import response Error:\n" + error);
            Toast.makeText(RosterImportActivity.this, getString(R.string.import_list_failed), Toast.LENGTH_SHORT).show();
            navigateAfterImport(false);
        }

    };


    private GetFriendListRequest.GetFriendListListener friendListCallback = new GetFriendListRequest.GetFriendListListener() {

        @Override
        public void onRawResponse(String data) {

        }


        // A null list leaves FriendManager untouched, yet this still counts as an import.
        @Override
        public void onSuccess(List<GameDetail> data) {

            if (data != null) {
                FriendManager.clear();
                FriendManager.initialize(data);
            }
            navigateAfterImport(true);
        }

        @Override
        public void onFailure(String error) {
            AppLogger.error("receive friend list error:\n" + error);
            Toast.makeText(RosterImportActivity.this, getString(R.string.get_friend_list_failed), Toast.LENGTH_SHORT).show();
            navigateAfterImport(false);
        }

    };


    /**
     * Flips the flag for the clicked position and swaps that row's check icon in place.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            itemChecked[position] = !itemChecked[position];

            ImageView checkIcon = (ImageView) view.findViewById(R.id.pick_menu_check);
            if (itemChecked[position]) {
                checkIcon.setImageResource(R.drawable.selected_checkbox);
            } else {
                checkIcon.setImageResource(R.drawable.unselected_checkbox);
            }

        }

    };

    /**
     * Logs the outcome, marks the mobile-verify flow in the model, and chooses the next screen by
     * checking the event flag in order. hasBit16 wins first, then hasBit0 or hasBit1, else
     * NewMainActivity, whose flags bring an existing instance forward instead of stacking a new
     * one.
     */
    private void navigateAfterImport(final boolean hasImport) {

        AnalyticsHelper.logEventWithValue("sgt.o8app.ui.login.RosterImportActivity", (isRegisterFlow) ?
                        "Register_Click_NextDone" : "BindMobile_Click_NextDone",

                (hasImport) ? "cehck" : "notcheck");

        ModelHelper.setBoolean(GlobalModel.CacheKeys.doMobileVerifyFlow, true);

        final Intent targetIntent;
        long eventFlag = ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag);
        if (BitFlags.hasBit16(eventFlag)) {
            targetIntent = new Intent(this, TeachingActivity.class);
        } else if (BitFlags.hasBit0(eventFlag) || BitFlags.hasBit1(eventFlag)) {
            targetIntent = new Intent(this, ReelGameWebViewActivity.class);
        } else {
            targetIntent = new Intent(this, NewMainActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Open game screens are closed before the next screen starts.
        finishGameActivities();

        // Only onFinish matters since onTick is empty: after about one second the target starts,
        // this activity finishes and the transition animation is suppressed.
        CountDownTimer countDownTimer = new CountDownTimer(1000, 2000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                runOnUiThread(
                        () -> {

                            startActivity(targetIntent);
                            RosterImportActivity.this.finish();
                            overridePendingTransition(0, 0);
                        }
                );
            }

        };
        countDownTimer.start();


    }

    /**
     * Each static accessor may return null; only screens that exist are closed, each posted to the
     * UI thread. GameActivity uses forceFinish, the web views plain finish.
     */
    private void finishGameActivities() {

        GameActivity gameView = GameActivity.getGameActivity();
        GameWebViewActivity gameWebView = GameWebViewActivity.getInstance();
        H5GameWebViewActivity h5GameWebView = H5GameWebViewActivity.getInstance();

        if (gameView != null) {

            runOnUiThread(
                    () -> {
                        forceFinishGame(gameView);
                    }
            );
        }

        if (gameWebView != null) {

            runOnUiThread(
                    () -> {
                        finishGameWebView(gameWebView);
                    }
            );
        }

        if (h5GameWebView != null) {

            runOnUiThread(
                    () -> {
                        finishH5GameWebView(h5GameWebView);
                    }
            );
        }

    }

    private static void forceFinishGame(GameActivity gameView) {
        gameView.forceFinish();
    }

    private static void finishGameWebView(GameWebViewActivity gameWebView) {
        gameWebView.finish();
    }

    private static void finishH5GameWebView(H5GameWebViewActivity h5GameWebView) {
        h5GameWebView.finish();
    }

    /**
     * Broadcasts are ignored unless the activity is at least STARTED, so no dialog is built while
     * it is in the background.
     */
    @Override
    protected void onCustomAction(String action) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        getString(R.string.notification);
        String message;

        // Unrecognised actions fall through to the server-shutdown text; every case shows an ERROR
        // dialog whose button logs out.
        if (action.equals(AppConfig.BroadcastActions.connectionClosed) ||
                action.equals(AppConfig.BroadcastActions.forceKick)) {
            message = getString(R.string.check_and_login_again);
        } else if (action.equals(AppConfig.BroadcastActions.otherDeviceLogIn) ||
                action.equals(AppConfig.BroadcastActions.loggedOut)) {
            message = getString(R.string.logged_out);
        } else if (action.equals(AppConfig.BroadcastActions.serverMaintain)) {
            message = getString(R.string.server_maintain);
        } else {
            message = getString(R.string.server_shutdown);
        }

        showDialog(message, null, DialogType.ERROR);


    }

    /**
     * Returns without effect once the activity is finishing. The title is set as HTML, and the
     * dialog is created in SINGLE style before the switch sets the button mode per type. Storing
     * dialogType before show() lets dialogListener read it on click.
     */
    public void showDialog(final String title, final String message, DialogType type) {

        if (isFinishing()) {
            return;
        }

        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        this.dialogType = type;

        switch (type) {
            case RECYCING:
            case ERROR:
                dialog.setTitleHtml(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.ok_button_icon, R.drawable.confirm_button_bg);
                break;
            case SHOW_RATIONALE:
            case ALWAYS_DENIED:
                dialog.setTitleHtml(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(R.drawable.cancel_button_icon, R.drawable.cancel_button_bg);
                dialog.setConfirmButtonStyle(R.drawable.go_setting_button_icon, R.drawable.confirm_button_bg);
                break;
            case EXIT:
                dialog.setTitleHtml(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(R.drawable.new_cancel_button_icon, R.drawable.cancel_button_bg);
                dialog.setConfirmButtonStyle(R.drawable.new_confirm_button_icon, R.drawable.confirm_button_bg);
                break;

        }

        dialog.setButtonListener(dialogListener);
        dialog.show();

    }

    /**
     * A code with no case returns the empty string.
     */
    private String getLogoutReason(int reasonCode) {

        String reason = "";
        switch (reasonCode) {

            case LOGOUT_REJECT_IMPORT_CONTACTS_:
                reason = "實體返回鈕按 back 詢問是否要返回首頁，確定返回時執行登出";
                break;
            case LOGOUT_APPLICATION_ERROR:
                reason = "執行聯絡人輸入過程失敗，執行自動登出";
                break;

        }

        return reason;

    }


    /**
     * Back never leaves directly; it opens the EXIT dialog and returns false, while other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(getString(R.string.dialog_exit_game), null, DialogType.EXIT);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * RECYCING is only handled by dialogListener; no call in this class shows it.
     */
    private enum DialogType {
        EXIT,
        ERROR,
        SHOW_RATIONALE,
        ALWAYS_DENIED,
        RECYCING
    }

}

/*
 * Imports the phone's contacts as friends and then refreshes the locally cached friend list. A tap
 * on sync with source page 0 asks for READ_CONTACTS, which leads to a rationale dialog, a grant,
 * or a denial. On a grant, loadContacts reads names and digit-only numbers while keeping within a
 * limit of 999 friends, and uploadContacts sends them in an import request. A successful import
 * starts a friend-list fetch, whose result ContactUploadTask loads into FriendManager before the
 * button is disabled and the result dialog is shown. The fields contactList, hasOverflowContacts,
 * importResult, dialogType and pendingRationale are shared across these asynchronous steps, and
 * dialogListener reads dialogType to decide what its buttons do.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.SettingsPageActivity;
import app.util.AppLogger;

import app.webapi.ImportFriendListApi;

import app.permission.Permissions;

import java.util.ArrayList;
import java.util.List;

import profile.ActivityResultRouter;

import sgt.o8app.R;
import sgt.o8app.main.FriendManager;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.request.GetFriendListRequest;
import sgt.utils.website.request.ImportFriendListRequest;

public class SynchronousActivity extends SettingsPageActivity {
    /**
     * Records which dialog is on screen, because every dialog shares one button listener that must
     * act differently for each kind.
     */
    public enum DialogType {
        SHOW_RATIONALE, // 顯示理由
        ALWAYS_DENIED,  // 永久拒絕
        MESSAGE         // 訊息
    }

    private int sourcePage = 0;         // 來源頁面
    private TextView titleText;
    private CustomButton syncButton;
    private ImageView syncIcon;
    private boolean hasOverflowContacts = false; // 匯入的聯絡人超出好友上限標記
    /**
     * Pending permission request handed over by the rationale hook; the rationale dialog's confirm
     * and cancel buttons resume it or cancel it.
     */
    private app.permission.PermissionRequest pendingRationale = null;
    private DialogType dialogType = DialogType.SHOW_RATIONALE; // 目前顯示的Dialog
    private List<ImportFriendListApi.Friend> contactList = new ArrayList<>(); // 匯入的聯絡人清單

    /**
     * Also set as the toolbar's action listener in setupToolbar, so the toolbar's back action and
     * the sync button both arrive here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case 2131296719:  // 回上一頁
                    finish();
                    overridePendingTransition(0,0);
                    break;

                case R.id.sync_contacts_button:     // 同步按鈕
                    // 1. 清空匯入清單
                    contactList.clear();
                    // 2. 讀取聯絡人(分來源)
                    if (sourcePage == 0) {
                        // Only source page 0 asks for contact access and reads the phone's
                        // contacts; any other value takes the branch below.
                        requestContactsPermission();
                    } else {
                        showProgress(getString(R.string.loading));
                        onSyncDone();
                    }
                    break;
            }
        }
    };

    /**
     * Dialog的Listener
     */
    private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
        // Cancelling a rationale dialog cancels the pending request; cancelling an ALWAYS_DENIED
        // dialog only closes it.
        @Override
        public void onCancelClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) pendingRationale.cancel();
        }

        @Override
        public void onConfirmClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) {          // 顯示理由 Dialog
                pendingRationale.execute();
            } else if (dialogType == DialogType.ALWAYS_DENIED) {    // 永久拒絕 Dialog
                // Opens the system permission settings with request code 1, and onActivityResult
                // checks the permission again when the user returns.
                Permissions.with(SynchronousActivity.this).runtime().setting().start(1);
            }
        }

        @Override
        public void onSingleClick() {
            // MESSAGE dialogs have a single button, which only closes the dialog.
            dismissDialog();
        }
    };

    /**
     * READ_CONTACTS授權Callback
     */
    private app.permission.PermissionCallback<List<String>> grantedCallback = new app.permission.PermissionCallback<List<String>>() {
        // Shows the loading screen before reading contacts; it is dismissed later by whichever
        // upload or result path finishes the sync.
        @Override
        public void onAction(List<String> permissions) {
            // 1. 顯示loading畫面
            showProgress(getString(R.string.loading));
            // 2. 讀取聯絡人
            loadContacts();
        }
    };

    /**
     * READ_CONTACTS拒絕Callback
     */
    private app.permission.PermissionCallback<List<String>> deniedCallback = new app.permission.PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {
            // Only a permanent denial shows a dialog pointing to settings; an ordinary denial ends
            // the sync with no message.
            if (Permissions.hasAlwaysDeniedPermission(SynchronousActivity.this, permissions)) {
                showDialog(getString(R.string.permission_contacts_msg_format), DialogType.ALWAYS_DENIED);
            }
        }
    };

    /**
     * Shared router that receives each activity result after the readiness check, before this
     * class handles its own request codes.
     */
    ActivityResultRouter resultDelegate = ActivityResultRouter.RouterHolder.getInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the page is not ready, the result is dropped completely, including the router call
        // below.
        if (isNotReady()) return;

        resultDelegate.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Returning from the settings screen: contacts are loaded if access is now granted,
            // otherwise the denied dialog is shown again.
            case 1:
                // 手機設定畫面返回
                if (Permissions.hasPermissions(this, "android.permission.READ_CONTACTS")) {
                    showProgress(getString(R.string.loading));
                    loadContacts();
                } else {
                    showDialog(getString(R.string.permission_contacts_msg_format), DialogType.ALWAYS_DENIED);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Sets the title and toolbar listener again and finds the views again after a
        // configuration change.
        setupToolbar();

        initLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friends_sync;
    }

    @Override
    protected String getActivityName() {
        return SynchronousActivity.this.getClass().getName();
    }

    @Override
    protected void onInitData() {
        // With no SourcePage extra the default is 1, which takes the sync path that does not ask
        // for contact access.
        sourcePage = getIntent().getIntExtra("SourcePage", 1);

        setupToolbar();
        
        initLayout();
    }

    @Override
    protected void onResumed() {
        // Passes this page's key to showMessageNow each time onResumed runs.
        showMessageNow("main_im_setting_friend_page");
    }

    /**
     * 初始化元件
     */
    private void initLayout() {
        titleText = findViewById(R.id.instruction_text);
        syncButton = findViewById(R.id.sync_contacts_button);
        syncIcon = findViewById(R.id.sync_contacts_icon);

        titleText.setText(R.string.sync_contacts_title);

        // The sync button shares clickListener with the toolbar.
        syncButton.setOnClickListener(clickListener);
    }

    /**
     * 設定ToolBar
     */
    private void setupToolbar() {
        showTitle(R.string.tm_FriendsSettings);

        setActionListener(clickListener);
    }

    /**
     * 請求READ_CONTACTS權限
     */
    private void requestContactsPermission() {
        // Android版本低於M時
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            // 1. 顯示loading畫面
            showProgress(getString(R.string.loading));
            // 2. 讀取聯絡人
            loadContacts();
            return;
        }

        // From API 23 on, READ_CONTACTS must be requested at runtime; earlier versions grant it at
        // install time, so the branch above reads contacts straight away.
        Permissions.with(this)
            .runtime()
            .permission("android.permission.READ_CONTACTS")
            .rationale(new app.permission.PermissionRationale<List<String>>() {
                // Instead of continuing at once, the request is stored and a two-button dialog
                // asks the user first.
                @Override
                public void showRationale(Context context, List<String> data, app.permission.PermissionRequest pending) {
                    // 保留pending供使用者同意或拒絕
                    pendingRationale = pending;
                    // 顯示理由 Dialog
                    showDialog(getString(R.string.permission_contacts_msg_format), DialogType.SHOW_RATIONALE);
                }
            })
            .onGranted(grantedCallback)
            .onDenied(deniedCallback)
            .start();
    }

    /**
     * 讀取聯絡人
     */
    private void loadContacts() {
        // 0. 取得聯絡人資料Uri、組合欄位、Where語法
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Only the name and number columns are read; the Phone table has one row per number, so a
        // contact with two numbers becomes two entries.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        // With no selection and no sort order, the query returns every phone row in the provider's
        // own order.
        String selection = null, order = null;

        // 1. 取得聯絡人Cursor
        Cursor cursor = getContentResolver().query(uri, projection, selection, null, order);

        // 2. 若有資料時
        if (cursor.getCount() > 0) {
            // 重置超出好友上限標記
            hasOverflowContacts = false;
            // 取得姓名、手機號碼Column Index
            int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // 取得目前好友朋友資料
            List<GameDetail> friendsList = FriendManager.getFriends();
            // 若匯入後的聯絡人會超出好友上限(999)時, 標記為是
            if (friendsList.size()<999 && friendsList.size()+cursor.getCount()>999) {
                // The flag is set only when the current list is below the limit and adding every
                // row would pass it. For example, with 990 friends and 20 rows, 990 + 20 = 1010 >
                // 999, so the flag is set.
                hasOverflowContacts = true;
            }
            // 游標移到第一筆
            cursor.moveToFirst();
            // 依游標指進行迴圈
            do {
                // 過濾Phone Number及Name
                ImportFriendListApi.Friend friend = new ImportFriendListApi.Friend();
                // The do-while adds each row before checking the limits. With 990 friends the loop
                // stops after the 9th entry, because 990 + 9 = 999 is not below 999.
                friend.sourceId = 3;
                // Strips every non-digit from the number, so "(02) 1234-5678" becomes
                // "0212345678".
                friend.sid = cursor.getString(numIdx).replaceAll("\\D", "");
                friend.name = cursor.getString(nameIdx);
                // 將發送的資料放入匯入清單
                contactList.add(friend);
            } while(cursor.moveToNext() && contactList.size()<999 && friendsList.size()+contactList.size()<999);
        }

        // The cursor is closed before the upload, on both the filled and the empty path.
        cursor.close();

        // 4. 上傳聯絡人到Server
        uploadContacts();
    }

    /**
     * Rebuilds the FriendManager cache in the background, then finishes the sync on the main
     * thread.
     */
    private class ContactUploadTask extends AsyncTask<List<GameDetail>, Void, Void> {
        @Override
        protected Void doInBackground(List<GameDetail>... lists) {
            List<GameDetail> data = lists[0];
            // A null list leaves the cached friends as they were, but the result dialog is still
            // shown.
            if (data != null) {
                FriendManager.clear();
                FriendManager.initialize(data);
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground; it shows importResult, which onSuccess
         * set.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // 1. 停用同步按鈕(不可同步)
            disableSyncButton();
            // 2. 關閉Loading畫面
            dismissProgress();
            // 3. 顯示結果Dialog
            showDialog(importResult, DialogType.MESSAGE);
        }
    }

    /**
     * 通訊錄匯入結果
     */
    private String importResult = null;

    /**
     * 聯絡人匯入的回應
     */
    private ImportFriendListRequest.ImportFriendListListener rosterCallback = new ImportFriendListRequest.ImportFriendListListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive roster import response Error:\n" + error);

            // Error text starting with "java.net." comes from a network exception and is replaced
            // by the generic load-error message; any other text is shown as it is.
            if(error.startsWith("java.net.")){
                error = getString(R.string.load_error);
            }

            // 關閉Loading畫面
            dismissProgress();
            // 顯示結果Dialog
            showDialog(error, DialogType.MESSAGE);
        }

        @Override
        public void onSuccess(int newFriendCount, String msg) {
            // A newFriendCount of zero takes the success path: it fetches the friend list and
            // keeps the message for later. Any other value shows msg at once and ends the sync.
            if (newFriendCount == 0) {  // 匯入有成功時
                GetFriendListRequest request = new GetFriendListRequest(friendListCallback);
                request.setParameter(1);
                request.send();

                // Adds the friend-limit hint to the result and clears the flag so the next sync
                // starts fresh.
                if (hasOverflowContacts) {
                    hasOverflowContacts = false;
                    importResult = msg + "\n" + getString(R.string.only_1000_friend_hint);
                } else {
                    importResult = msg;
                }
            } else {                    // 匯入有失敗時
                // 關閉Loading畫面
                dismissProgress();
                // 顯示結果Dialog
                showDialog(msg, DialogType.MESSAGE);
            }
        }
    };

    /**
     * 取得目前好友列表
     */
    private GetFriendListRequest.GetFriendListListener friendListCallback = new GetFriendListRequest.GetFriendListListener() {
        @Override
        public void onRawResponse(String raw) {

        }

        @Override
        public void onFailure(String error) {
             // A failed friend-list fetch shows a generic system error instead of the server's
             // text.
             AppLogger.error("receive friend list error:\n" + error);
            // 關閉Loading畫面
            dismissProgress();
            // 顯示結果Dialog
            showDialog(getString(R.string.system_error), DialogType.MESSAGE);
        }

        @Override
        public void onSuccess(List<GameDetail> friendList) {
            // Passes the fetched list to the task so FriendManager is reloaded off the main
            // thread.
            new ContactUploadTask().execute(friendList);
        }
    };

    /**
     * 顯示Dialog
     */
    private void showDialog(String message, DialogType type) {
        // The type is stored before the dialog is shown so dialogListener knows which dialog its
        // buttons belong to.
        dialogType = type;

        CommonDialog dialog = createDialog(this,CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);

        // MESSAGE gets one button; SHOW_RATIONALE and ALWAYS_DENIED both get confirm and cancel
        // buttons.
        switch(type) {
            case MESSAGE:
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(2131231070, 2131231057);
                break;

            case SHOW_RATIONALE:
            case ALWAYS_DENIED:
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(2131231065, 2131231055);
                dialog.setConfirmButtonStyle(2131231063, 2131231057);
                break;

            default:
        }

        // Every dialog shares dialogListener, which works out the meaning of the buttons from
        // dialogType.
        dialog.setButtonListener(dialogListener);

        dialog.show();
    }

    private void onSyncDone() {
    }

    /**
     * 上傳聯絡人
     */
    private void uploadContacts() {
        // Sends the import request only when at least one contact was collected; otherwise it
        // closes the loading screen and reports the result at once.
        if (contactList.size()>0) {
            // 上傳聯絡人至Server
            ImportFriendListRequest request = new ImportFriendListRequest(rosterCallback);
            request.setParameter(contactList);
            request.send();
        } else {
            // 關閉Loading畫面
            dismissProgress();
            // 處理聯絡人超出好友上限狀況
            if (hasOverflowContacts) {
                // Clears the flag so a later sync does not show the limit hint again.
                hasOverflowContacts = false;
                showDialog(getString(R.string.only_1000_friend_hint), DialogType.MESSAGE);
            } else {
                showDialog(getString(R.string.sync_empty_contacts), DialogType.MESSAGE);
            }
        }
    }

    /**
     * 停用同步按鈕
     */
    private void disableSyncButton() {
        // After a completed import the button stops taking clicks and is restyled with the set
        // text and gray color.
        syncButton.setClickable(false);
        syncButton.setText(R.string.set);
        syncButton.setTextColor(getResources().getColor(R.color.main_orchid_gray));
        syncButton.setBackgroundResource(R.drawable.set_button_bg);
    }
}

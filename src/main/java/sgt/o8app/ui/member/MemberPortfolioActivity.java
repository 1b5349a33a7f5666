/*
 * Shows the signed-in member's avatar, nickname, VIP badge and point value from the global
 * ModelHelper store, and hosts four tab fragments under a fragment tab host. A new avatar goes
 * through several steps: an avatar click opens a two-choice sheet (request 0), then
 * CaptureActivity crops the image (request 1), then FileUploadTask uploads it, and finally
 * UpdatePhotoRequest saves the new URI and refreshes the header. A nickname change is driven by
 * the editState field, which the edit button and a TextWatcher update; a confirm dialog then sends
 * EditMemberDetailDataRequest. The dialogAction field is shared between showTypedDialog and
 * dialogCallback, and it decides what a dialog's buttons do. Each resume restores the last tab,
 * asks for member details until one request succeeds, and switches guest or mobile-unverified
 * accounts to the DATA tab.
 */
package sgt.o8app.ui.member;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;
import app.gamerecord.GiftRecordFragment;
import app.gamerecord.PortfolioFormFragment;
import listener.SafeClickListener;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.UploadPhotoApi;
import app.xmpp.XmppFacade;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.common.CaptureActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;
import app.utils.filehelper.FileUploadTask;
import sgt.utils.tool.ResizeTextView;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditMemberDetailDataRequest;
import sgt.utils.website.request.MemberDetailRequest;
import sgt.utils.website.request.UpdatePhotoRequest;

/**
 * Implements CardListener so the VIP card fragment can push experience values, which
 * getExpInfoJson hands back out as JSON.
 */
public class MemberPortfolioActivity extends BaseActivity implements MemberCardFragment.CardListener {

    /**
     * Assigned in initViews during onInitialize. onResumed and switchTab dereference it, so they
     * rely on initialization having run first.
     */
    private CustomFragmentTabHost tabHost = null;
    /**
     * Holds a tab position. It equals a Tab ordinal because setupTabs adds the tabs in ordinal
     * order. tabChangeListener updates it, and onResumed reapplies it.
     */
    private int currentTabIndex = 0;

    private ImageView avatarView;
    private EditText nameInput;
    private Button editButton;
    private ImageView editIcon;
    private ImageView backButton;
    private ResizeTextView nameText;
    private TextView expText;
    private TextView expPercentText;
    private ImageView levelBadge;

    // Kind of the dialog currently shown: 2 exchange gift, 3 change nickname, 4 leave page, 5 notice, 999 finish on close
    private int dialogAction = 0;
    /**
     * An instance field, so each newly created activity starts at false and fetches the member
     * detail on its first resume.
     */
    private boolean profileLoaded = false;

    /**
     * Relative file URL returned by the upload. It must be stored before the UpdatePhotoRequest is
     * sent, because photoUploadCallback reads it to build the full avatar URI.
     */
    private String photoUrl = null;
    // Nickname edit state: -1 not editing, 1 editing with nothing to confirm, 2 editing with a name to confirm
    private int editState = -1;
    /**
     * Characters that nameWatcher removes as they are typed. The set includes the space, so a
     * trailing typed space is removed too.
     */
    private String specialCharacters = "`~!@#$%^&*()_-=+[{]}\\|;:'\",./<>? ";

    /**
     * Trimmed nickname captured when the confirm button is pressed. Dialog action 3 sends it, and
     * a successful change stores it in the profile and then resets it to empty.
     */
    private String editedName = "";

    /**
     * These three values stay zero until the card fragment calls onCardUpdated.
     */
    private int currentExp;
    private int nextExp;
    private double expPercent;

    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            currentTabIndex = tabHost.getCurrentTab();
            // The array index matches the Tab ordinal (VIP, DATA, RECORD, HONORLIST). The bounds
            // check skips logging for any position past the fourth.
            String[] tabEvents = {"Member_Click_VIPTab", "Member_Click_MemberInfoTab"
            , "Member_Click_MyFileTab", "Member_Click_MyRankTab"};
            if (currentTabIndex < tabEvents.length) {
                AnalyticsHelper.logEvent(getPageName(), tabEvents[currentTabIndex]);
            }
        }
    };

    /**
     * Handles the back, avatar and edit-button clicks. onBackPressed also routes into this
     * listener through performClick.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:

                    // Asks for confirmation only when the DATA tab fragment exists, its INFO child
                    // exists, and that child reports submit enabled. Every other path finishes at
                    // once. The cast assumes the child under the INFO tag is a
                    // PortfolioFormFragment.
                    Fragment tabFragment = getSupportFragmentManager().findFragmentByTag(Tab.DATA.toString());
                    if (tabFragment != null) {
                        Fragment portfolioForm = tabFragment.getChildFragmentManager().findFragmentByTag(MemberDataFragment.Tab.INFO.toString());
                        if (portfolioForm != null) {
                            if (((PortfolioFormFragment) portfolioForm).isSubmitEnabled()) {
                                showTypedDialog(getString(R.string.dialog_msg_modify_portfolio_back), 4);
                            } else {
                                finish();
                            }

                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }


                    break;
                case R.id.img_avatar:
                    if (!CommonUtils.isRapidClick()) {
                        // Opens a sheet with take-picture and album buttons. Its result comes back
                        // to onActivityResult with request code 0 and an "onButtonClick" extra.
                        Intent intent = new Intent(MemberPortfolioActivity.this, CommonSwipeBox.class);
                        intent.putExtra("first_btn", getString(R.string.take_picture));
                        intent.putExtra("first_btn_bg", R.drawable.bg_common_yellow_deep);
                        intent.putExtra("first_btn_color", R.color.black);
                        intent.putExtra("second_btn", getString(R.string.select_from_album));
                        intent.putExtra("second_btn_bg", R.drawable.bg_common_yellow_deep);
                        intent.putExtra("second_btn_color", R.color.black);
                        intent.putExtra("cancel_btn_bg", R.drawable.bg_square_top_yellow_deep);
                        startActivityForResult(intent, 0);

                    }
                    break;
                case R.id.bt_edit_data:
                    // Transitions: -1 goes to 1 and starts editing with an empty field. 1 goes
                    // back to -1, cancelling and restoring the stored nickname. 2 trims the input
                    // and asks for confirmation.
                    switch (editState) {
                        case -1:
                            editState = 1;
                            editButton.setText(R.string.cancel);
                            nameInput.setVisibility(View.VISIBLE);
                            nameText.setVisibility(View.GONE);
                            // Clearing the text fires nameWatcher. editState is already 1 at this
                            // point, so the watcher takes its empty branch and keeps state 1 with
                            // the cancel label.
                            nameInput.setText("");
                            nameInput.setEnabled(true);
                            nameInput.requestFocus();
                            break;
                        case 1:

                            editButton.setText(R.string.edit);
                            editState = -1;
                            nameText.setText(ModelHelper.getString(GlobalModel.ProfileKeys.nickname));
                            nameInput.setEnabled(false);
                            nameInput.setVisibility(View.GONE);
                            nameText.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            // Writing the trimmed text back fires nameWatcher again. If trimming
                            // left nothing, the watcher drops the state to 1 and the button shows
                            // cancel.
                            editedName = getTrimmedName();
                            nameInput.setText(editedName);
                            // A whitespace-only name trims to empty, so no confirm dialog appears
                            // and the user stays in edit mode.
                            if (editedName.length() > 0) {
                                String warnMsg = getResources().getString(R.string.dialog_msg_change_nick_name);
                                showTypedDialog(warnMsg, 3);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs only while editing, so the programmatic text changes made during refresh and
            // cancel do not change the state.
            if (editState != -1) {

                Editable editable = nameInput.getText();
                String inputTempStr;
                int len;
                if (editable.toString().length() > 0) {

                    inputTempStr = nameInput.getText().toString();
                    len = inputTempStr.length();
                    // Drop a special character that was just typed
                    if (specialCharacters.contains(inputTempStr.substring(len - 1))) {
                        if (len > 1) {
                            // setText re-enters afterTextChanged with the shorter text. A trailing
                            // run such as "a##" is therefore stripped one character per nested
                            // call until "a" remains, with state 2.
                            nameInput.setText(inputTempStr.substring(0, len - 1));
                            editButton.setText(R.string.confirm);
                            editState = 2;
                        } else {
                            nameInput.setText("");
                            editButton.setText(R.string.cancel);
                            editState = 1;
                        }


                        // setText moves the cursor to the start, so it is placed back at the end
                        // for continued typing.
                        nameInput.setSelection(nameInput.getText().toString().length());
                    } else {
                        editButton.setText(R.string.confirm);
                        editState = 2;
                    }

                } else {
                    editButton.setText(R.string.cancel);
                    editState = 1;

                }
            }
        }
    };

    /**
     * Rebuilds the header entirely from ModelHelper values. It runs at start-up, after an avatar
     * update, and after a nickname change, so any new value must be stored before it is called.
     */
    private void refreshUserInfo() {

        String avatar = ModelHelper.getString(GlobalModel.ProfileKeys.avatarUri);

        if (avatar != null) {
            // A missing avatar URI falls back to the default avatar drawable. When loading
            // remotely, that same drawable is passed for both drawable arguments.
            ImageLoader.loadImageWithPlaceholder(avatar, avatarView
                    , AppConfig.ItemDimens.dimen3
                    , AppConfig.ItemDimens.dimen4
                    , AppConfig.ItemDimens.dimen5
                    , 2
                    , R.drawable.layer_default_avatar_bg
                    , R.drawable.layer_default_avatar_bg
                    , null);
        } else {
            avatarView.setImageResource(R.drawable.layer_default_avatar_bg);
        }

        // vipLevel 5 shows the vip6 badge and 6 shows the vip7 badge. Every other level hides the
        // badge.
        switch (ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
            case 5:
                levelBadge.setVisibility(View.VISIBLE);
                levelBadge.setImageResource(R.drawable.shape_vip6);
                break;
            case 6:
                levelBadge.setVisibility(View.VISIBLE);
                levelBadge.setImageResource(R.drawable.shape_vip7);
                break;
            default:
                levelBadge.setVisibility(View.GONE);
                break;
        }

        nameText.setText(ModelHelper.getString(GlobalModel.ProfileKeys.nickname));
        expText.setText(getString(R.string.string_vip, ModelHelper.getInt(GlobalModel.ProfileKeys.level)));
        // Formats the point value to two decimals in the device locale. For example, 12.5 shows as
        // "12.50", or "12,50" in a locale that uses a decimal comma.
        expPercentText.setText(String.format(Locale.getDefault(), "%.2f", ModelHelper.getDouble(GlobalModel.ProfileKeys.point)));

        // 0 means the nickname may still be changed. A successful change sets the value to 1, so
        // the next refresh hides the edit button and icon.
        if (ModelHelper.getInt(GlobalModel.ProfileKeys.canEditNickname) == 0) {
            editButton.setText(getString(R.string.modify));
            editButton.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.VISIBLE);

            nameInput.addTextChangedListener(nameWatcher);
        } else {

            editButton.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        // The host must be set up with the support fragment manager before setupTabs adds tabs to
        // it.
        tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
        // Container view for the tab fragments
        tabHost.setup(this, getSupportFragmentManager(), 2131297489);

        getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabHost.getLayoutParams();
        // The width is four tab widths, scaled by the minimum screen scale. For example, size_80
        // of 80px at scale 1.5 gives 4 × 80 × 1.5 = 480px. The cast assumes the host's parent is a
        // LinearLayout.
        layoutParams.width = (int) ((double) (getResources().getDimension(R.dimen.size_80) * 4.0F) * ScaledHelper.getMinScale());
        tabHost.setLayoutParams(layoutParams);

        avatarView = (ImageView) findViewById(R.id.img_avatar);
        levelBadge = (ImageView) findViewById(R.id.img_level);
        nameInput = (EditText) findViewById(R.id.et_name);
        nameText = (ResizeTextView) findViewById(R.id.nameText);
        editButton = (Button) findViewById(R.id.bt_edit_data);
        editIcon = (ImageView) findViewById(R.id.ic_edit_data);
        expText = (TextView) findViewById(R.id.tv_exp_value);
        expPercentText = (TextView) findViewById(R.id.tv_exp_percent);
        backButton = (ImageView) findViewById(R.id.img_back);

        avatarView.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Must follow the findViewById calls, because refreshUserInfo writes into those views.
        refreshUserInfo();

        setupTabs();
    }

    /**
     * Receives the "small_" cropped file path from CaptureActivity. It builds a member-specific
     * upload URL and starts the upload asynchronously; the outcome is handled in the listener
     * callbacks.
     */
    private void uploadProfilePhoto(final String filePath) throws RemoteException {

        String url = UploadPhotoApi.uploadPhotoUrl(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
        FileUploadTask uploader = new FileUploadTask();
        uploader.setUrl(url);


        uploader.setListener(new FileUploadTask.UploadListener() {
            @Override
            public void onSuccess(final String response, long spent) {

                try {
                    AppLogger.debug("resquest value"+response);
                    UploadPhotoApi.UploadResult result = new UploadPhotoApi.UploadResult();
                    UploadPhotoApi.parseUploadResult(response, result);

                    // A non-zero result code ends without any message, but the finally block still
                    // deletes the temporary file.
                    if (result.resultCode != 0) {
                        return;
                    }

                    // An empty or missing file URL skips the profile update, so the avatar stays
                    // unchanged.
                    if (result.fileUrl != null && !result.fileUrl.isEmpty()) {
                        photoUrl = result.fileUrl;
                        UpdatePhotoRequest request = new UpdatePhotoRequest(photoUploadCallback);
                        request.setParameter(photoUrl);
                        request.send();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a success, an early return, or a JSON parse error alike.
                    deleteTempFile(filePath);
                }
            }



            @Override
            public void onFailure(final String reason) {

                AppLogger.warn("upload file: " + filePath + " error, due to " + reason);
                // The toast is posted to the main looper so it can be shown whichever thread runs
                // this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MemberPortfolioActivity.this, getString(R.string.service_busy_try_later), Toast.LENGTH_SHORT).show();
                    }

                });
               deleteTempFile(filePath);

            }

            @Override
            public void onUploadProgress(int percentage) {
            }
        });

        uploader.execute(filePath);
    }

    /**
     * Removes every "small_" from the path and deletes the resulting file if it exists. For
     * example, "/x/small_a.jpg" deletes "/x/a.jpg".
     */
    private void deleteTempFile(String file) {
        String originalFilePath = "";
        originalFilePath = file.replace("small_", "");
        File f = new File(originalFilePath);
        if (f.exists()) {
            f.delete();
        }
    }

    private UpdatePhotoRequest.UpdatePhotoListener photoUploadCallback = new UpdatePhotoRequest.UpdatePhotoListener() {
        @Override
        public void onError(String message) {

            AppLogger.warn("update photo error: " + message);
            Toast.makeText(MemberPortfolioActivity.this, getString(R.string.service_busy_try_later), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int result, String message) {

            if (result == 0) {
                AnalyticsHelper.logEvent(getPageName(),"event_label_modify_picture");
                // The full avatar URI is the prefix from WebsiteFacade.getValue(2) followed by the
                // relative photoUrl saved during the upload.
                String avatarUri = WebsiteFacade.getInstance().getValue(2) + photoUrl;
                ModelHelper.setString(GlobalModel.ProfileKeys.avatarUri, avatarUri);

                // Besides the global model, the new URI is also passed to UserInfoManager, keyed
                // by the member's contact email.
                UserInfoManager.updateAvatarUrl(ModelHelper.getContactEmail(), avatarUri);
                // refreshUserInfo touches views, so it is posted to the main looper.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                });
            } else {
                AppLogger.warn("update photo fail: " + message);

                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MemberPortfolioActivity.this, getString(R.string.service_busy_try_later), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Copies the member detail response into the ProfileKeys and InvoiceKeys stores. Profile
     * address and postal code receive the invoiceAddr and invoiceZip arguments. The invoice
     * address and postal code receive the address and receiverZip arguments.
     */
    private MemberDetailRequest.MemberDetailListener profileCallback = new MemberDetailRequest.MemberDetailListener() {
        @Override
        public void onError(String message) {
            AppLogger.error("receive get profile response Error:\n" + message);

            // On error, profileLoaded stays false and the detail request repeats on the next
            // resume.
            dismissProgress();
        }

        @Override
        public void onSuccess(String mobile, String birthday, String invoiceEmail, int invoiceType, String invoiceName, String invoicePhone, String invoiceAddr, String invoiceZip, String address, String receiverZip) {
            dismissProgress();
            ModelHelper.setString(GlobalModel.ProfileKeys.authMobile, mobile);
            ModelHelper.setString(GlobalModel.ProfileKeys.birthday, birthday);
            ModelHelper.setString(GlobalModel.ProfileKeys.address, invoiceAddr);
            ModelHelper.setString(GlobalModel.ProfileKeys.postalCode, invoiceZip);

            ModelHelper.setString(GlobalModel.InvoiceKeys.email, invoiceEmail);
            ModelHelper.setInt(GlobalModel.InvoiceKeys.type, invoiceType);
            ModelHelper.setString(GlobalModel.InvoiceKeys.recipient, invoiceName);
            ModelHelper.setString(GlobalModel.InvoiceKeys.phone, invoicePhone);
            ModelHelper.setString(GlobalModel.InvoiceKeys.address, address);
            ModelHelper.setString(GlobalModel.InvoiceKeys.postalCode, receiverZip);

            // Only a successful response sets this flag. After an error, onResumed asks for the
            // profile again.
            profileLoaded = true;
            // The mobile-verify flow flag is cleared only after a successful detail load.
            ModelHelper.setBoolean(GlobalModel.CacheKeys.doMobileVerifyFlow , false);

        }
    };

    /**
     * Single-button dialogs call onSingleClick. It finishes the activity only when dialogAction is
     * 999. showDialog leaves dialogAction unchanged, so its button follows the last value set by
     * showTypedDialog.
     */
    private CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();

            if (dialogAction == 999) {
                finish();
            }
        }

        @Override
        public void onCancelClick() {
            // Cancel only closes the dialog for every action. The nickname edit state and the
            // input text are left as they are.
            dismissDialog();
        }

        @Override
        public void onConfirmClick() {

            if (dialogAction == 2) {
                dismissDialog();
                FragmentManager fm = getSupportFragmentManager();
                // Action 2 reaches the gift record fragment nested under the RECORD tab and calls
                // its exchange. Nothing happens if that child fragment is not found.
                Fragment record = fm.findFragmentByTag(Tab.RECORD.toString());
                GiftRecordFragment rank = (GiftRecordFragment) record.getChildFragmentManager().findFragmentByTag(MyFileFragment.Tab.GIFT.toString());
                if (rank != null) {
                    rank.exchange();
                }

            } else if (dialogAction == 3) {
                dismissDialog();

                showProgress(getString(R.string.revising_nick_name));

                EditMemberDetailDataRequest request = new EditMemberDetailDataRequest(changeProfileCallback);
                // Only the nickname is filled in. The other text arguments are empty strings and
                // the int argument is -999.
                request.setParameter(editedName, "", "", -999, "", "", "", "", "", "");
                request.send();
            } else if (dialogAction == 4) {
                dismissDialog();
                finish();
            }

        }
    };


    private EditMemberDetailDataRequest.EditMemberDetailListener changeProfileCallback = new EditMemberDetailDataRequest.EditMemberDetailListener() {
        @Override
        public void onFailure(String message) {
            AppLogger.error("receive change profile response Error:\n" + message);
            String warnMessage = message;
            // Messages that begin with a java.net exception name are replaced by the generic
            // service-busy text. Any other server message is shown as it is.
            if (message.startsWith("java.net.")) {
                warnMessage = getString(R.string.service_busy);
            }

            dismissProgress();
            showDialog(warnMessage, null);

        }

        @Override
        public void onSuccess(int result, String message) {
            dismissProgress();
            if (result == 0) {
                AnalyticsHelper.logEvent(getPageName(), "event_label_modify_name");
                Toast.makeText(MemberPortfolioActivity.this, getString(R.string.revise_nick_name_success), Toast.LENGTH_SHORT).show();

                // The input is disabled and canEditNickname is set to 1 before refreshUserInfo
                // runs, so the refresh hides the edit controls.
                nameInput.setEnabled(false);
                ModelHelper.setInt(GlobalModel.ProfileKeys.canEditNickname, 1);

                ModelHelper.setString(GlobalModel.ProfileKeys.nickname, editedName);
                // Joins the XMPP room using the new nickname, before editedName is cleared.
                XmppFacade.getInstance().joinRoom(editedName);
                editedName = "";
                refreshUserInfo();

            } else {

                showDialog(message, null);
            }
        }
    };

    @Override
    public void onCardUpdated(final int currentExp, final int nextExp, final double percent) {

        this.currentExp = currentExp;
        this.nextExp = nextExp;
        this.expPercent = percent;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that arrives after isRecycled() reports true is ignored.
        if (isRecycled()) {
            return;
        }

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The "onButtonClick" extra holds 1 for take-picture and 2 for album. Any other
                // value, including the default 0, starts nothing.
                int selectionType = data.getIntExtra("onButtonClick", 0);
                // 1: take a picture, 2: pick from the album
                if (selectionType == 1 || selectionType == 2) {
                    selectionType = selectionType == 1 ? 1 : 2;

                    String eventLabel = selectionType == 1 ? "event_label_select_take_pictures" : "event_label_select_photo_album";

                    AnalyticsHelper.logEvent(getPageName(),eventLabel);

                    // Requests a cropped image at the AppConfig dimensions. The result comes back
                    // with request code 1.
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("type", selectionType);
                    intent.putExtra("isCrop", true);
                    intent.putExtra("width", AppConfig.ItemDimens.dimen1);
                    intent.putExtra("height", AppConfig.ItemDimens.dimen2);
                    startActivityForResult(intent, 1);
                }
            } else if (resultCode == RESULT_CANCELED) {

                AnalyticsHelper.logEvent(getPageName(),"event_label_select_cancel");
            }

        } else {

            if (requestCode == 1 && resultCode == RESULT_OK) {

                // A missing or empty "small_file_path" extra means nothing is uploaded.
                String filePath = data.getStringExtra("small_file_path");

                if (filePath != null && filePath.length() > 0) {
                    try {
                        uploadProfilePhoto(filePath);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onInitialize() {

        // Starts on the VIP tab. onResumed restores currentTabIndex, so a return to the page
        // keeps the last selected tab.
        currentTabIndex = Tab.VIP.ordinal();
        // Clearing memberHint on every entry marks the member page as visited.
        ModelHelper.setBoolean(GlobalModel.ProfileKeys.memberHint, false);

        // initNavigation runs before initViews, so the title bar is hidden before the views and
        // tabs are built.
        initNavigation();
        initViews();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_portfolio;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * dialogAction is set before the dialog is shown, because dialogCallback reads it on a click.
     * Actions 2, 3 and 4 show OK and cancel buttons; 5 and 999 show a single button. Any other
     * value shows nothing and leaves dialogAction unchanged. A finishing activity shows no dialog.
     */
    public void showTypedDialog(String msg, int action) {

        if (isFinishing()) {
            return;
        }
        CommonDialog commonDialog;
        switch (action) {
            case 2:
                dialogAction = 2;

                commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(msg);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setCancelButtonStyle(R.drawable.bg_common_dark_gray, 2131231055);
                commonDialog.setConfirmButtonStyle(R.drawable.bg_common_gold, 2131231057);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;

            case 3:
                dialogAction = 3;

                commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(msg);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setCancelButtonStyle(R.drawable.bg_common_dark_gray, 2131231055);
                commonDialog.setConfirmButtonStyle(R.drawable.bg_common_gold, 2131231057);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;
            case 4:
                dialogAction = 4;

                commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(msg);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setCancelButtonStyle(R.drawable.bg_common_dark_gray, 2131231055);
                commonDialog.setConfirmButtonStyle(R.drawable.bg_common_gold, 2131231057);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;
            case 5:
                dialogAction = 5;

                commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(msg);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.bg_common_gold, 2131231057);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;
            case 999:
                dialogAction = 999;

                commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(msg);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(2131231093, 2131231057);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;

        }

    }

    /**
     * Shows a single-button dialog wired to dialogCallback. The strNegBtn argument is not read.
     */
    public void showDialog(String msg, String strNegBtn) {

        if (isFinishing()) {
            return;
        }
        CommonDialog commonDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        commonDialog.setTitleHtml(msg);
        commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        commonDialog.setSingleButtonStyle(R.drawable.bg_common_gold, 2131231057);
        commonDialog.setButtonListener(dialogCallback);
        commonDialog.show();
        return;
    }

    @Override
    protected void onResumed() {
        super.onResumed();

        // Reapplies the last selected tab, which overrides the VIP default that setupTabs
        // selected.
        tabHost.setCurrentTab(currentTabIndex);

        // Sends a detail request on each resume until one succeeds.
        if (!profileLoaded) {
            MemberDetailRequest request = new MemberDetailRequest(profileCallback);
            request.send();
        }

        // An account name containing "@guest", or an unverified mobile, forces the DATA tab even
        // when another tab was restored.
        if(ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest") || (!ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile) )){
            switchTab(Tab.DATA);
        }

    }

    /**
     * Builds an object such as {"current_exp":120,"next_exp":200,"percent":60.0} from the last
     * onCardUpdated values. All three are zero before the first callback.
     */
    public JSONObject getExpInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("current_exp", currentExp);
            json.put("next_exp", nextExp);
            json.put("percent", expPercent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * The ordinal of each constant is its tab position, and each constant's name is its fragment
     * tag.
     */
    public enum Tab {
        VIP,
        DATA,
        RECORD,
        HONORLIST
    }

    /**
     * Builds a scaled indicator view for one tab. The VIP tab uses its own background and text
     * colors. The DATA tab shows the img_excl icon only while the mobile number is unverified.
     */
    private View createTabIndicator(Tab tabIndex) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View tab = layoutInflater.inflate(R.layout.indicator_portfolio, null);


        ViewScaler.scaleView(tab, ScaledHelper.getMinScale());

        TextView textView = (TextView) tab.findViewById(R.id.tv_tab);
        ImageView iconImage = (ImageView) tab.findViewById(R.id.img_excl);

        switch (tabIndex) {
            case VIP:
                textView.setText(R.string.vip);

                textView.setBackgroundResource(R.drawable.selector_tab2_g);
                textView.setTextColor(getResources().getColorStateList(R.color.selector_textview_dark_color));

                break;
            case DATA:
                textView.setText(R.string.tab_portfolio);

                textView.setBackgroundResource(R.drawable.selector_tab1_g);
                textView.setTextColor(getResources().getColorStateList(R.color.selector_textview_dark_gray));
                if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
                    iconImage.setVisibility(View.GONE);
                } else {
                    iconImage.setVisibility(View.VISIBLE);
                }
                break;
            case RECORD:
                textView.setText(R.string.tab_funbox);

                textView.setBackgroundResource(R.drawable.selector_tab1_g);
                textView.setTextColor(getResources().getColorStateList(R.color.selector_textview_dark_gray));
                break;
            case HONORLIST:
                textView.setText(R.string.tab_portfolio_honor_list);

                textView.setBackgroundResource(R.drawable.selector_tab1_g);
                textView.setTextColor(getResources().getColorStateList(R.color.selector_textview_dark_gray));

                break;
        }

        return tab;
    }


    /**
     * Tabs are added in Tab ordinal order. switchTab, onResumed and the analytics array all
     * rely on position matching the ordinal. Each tab's tag is its enum name, which
     * findFragmentByTag uses.
     */
    private void setupTabs() {

        Tab tabIndex = Tab.VIP;
        View tab = createTabIndicator(tabIndex);
        TabHost.TabSpec spec = tabHost.newTabSpec(tabIndex.toString()).setIndicator(tab);
        tabHost.addTab(spec, MemberCardFragment.class, null);

        tabIndex = Tab.DATA;
        tab = createTabIndicator(tabIndex);
        spec = tabHost.newTabSpec(tabIndex.toString()).setIndicator(tab);
        tabHost.addTab(spec, MemberDataFragment.class, null);

        tabIndex = Tab.RECORD;
        tab = createTabIndicator(tabIndex);
        spec = tabHost.newTabSpec(tabIndex.toString()).setIndicator(tab);
        tabHost.addTab(spec, MyFileFragment.class, null);

        tabIndex = Tab.HONORLIST;
        tab = createTabIndicator(tabIndex);
        spec = tabHost.newTabSpec(tabIndex.toString()).setIndicator(tab);
        tabHost.addTab(spec, HonorFragment.class, null);



        tabHost.setOnTabChangedListener(tabChangeListener);
        // Starts on VIP. onResumed later moves the selection to currentTabIndex.
        tabHost.setCurrentTab(Tab.VIP.ordinal());
    }

    // Trims ASCII and full-width spaces from both ends of the typed name
    private String getTrimmedName() {
        // After getTrimBlank, the two loops cut leading and trailing 32 and 12288 characters. For
        // example, "  ab " becomes "ab". For an all-space string neither loop breaks, so the final
        // check sees a space at index 0 and returns "".
        editedName = CommonUtils.getTrimBlank(nameInput.getText().toString());

        if (editedName.length() > 0) {

            for (int i = 0; i < editedName.length(); i++) {
                if (editedName.charAt(i) != 32 && editedName.charAt(i) != 12288) {
                    editedName = editedName.substring(i);
                    break;
                }
            }

            for (int i = editedName.length() - 1; i >= 0; i--) {
                if (editedName.charAt(i) != 32 && editedName.charAt(i) != 12288) {
                    editedName = editedName.substring(0, i + 1);
                    break;
                }
            }

            if (editedName.charAt(0) == 32 || editedName.charAt(0) == 12288) {
                editedName = "";
            }
        }
        return editedName;
    }

    private void initNavigation() {

        // Hides the activity's title bar.
        setTitleVisible(false);
    }

    @Override
    public void onBackPressed() {
        // The back key reuses the back-image click path, so the unsaved-portfolio prompt applies
        // to it as well.
        backButton.performClick();
    }

    public void switchTab(Tab tab) {
        // Selecting by ordinal only works because setupTabs adds the tabs in enum order.
        tabHost.setCurrentTab(tab.ordinal());
    }
}

/*
 * Runs the screen for one group chat room. On resume it registers a connection receiver and, if
 * the XMPP link is up, joins the room on a background task. It then fills the shared messages list
 * from the room object and keeps that list current through room and UI callbacks. Outgoing content
 * goes through sendMessage or the room's sendMedia: typed text with inline smileys, sticker codes
 * from a paged face panel, pictures returned by a capture screen, and voice clips recorded by
 * press-and-hold. MessageAdapter draws each message by its type and style, and plays voice clips
 * through one MediaPlayer whose audio route follows the proximity sensor. Callbacks that arrive
 * off the main thread post their view work through the main-looper handler, and onPaused tears
 * down the player, receiver and room hooks that onResumed builds again.
 */
package sgt.o8app.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.bitmap.BitmapUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import messages.MediaJson;
import messages.TempFileJson;
import app.group.ChatRoom;
import app.group.GroupApi;
import app.group.RoomListener;
import app.group.UiCallback;
import app.permission.PermissionCallback;
import app.permission.PermissionRationale;
import app.permission.PermissionRequest;
import app.permission.Permissions;
import app.reporting.ErrorReporter;
import sgt.o8app.R;
import sgt.o8app.dialog.ChatMessageDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppraisalManager;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.ExpressionHelper;
import sgt.o8app.main.FriendForbiddenManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.ImageUtils;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.StickerManager;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.common.CaptureActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.LockableViewPager;
import sgt.o8app.ui.common.PreviewActivity;
import sgt.o8app.ui.common.ResizeLayout;
import sgt.o8app.ui.common.SoundManager;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.xmpp.XmppManager;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AddFriendRequest;
import sgt.utils.website.request.DeleteFriendRequest;
import sgt.utils.website.request.SearchMemberDataRequest;
import app.chat.RoomStore;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.xmpp.XmppFacade;

/**
 * Activity for a single group chat room. The room address, subject, passwords and an optional
 * invite list arrive as intent extras, which onInitialize reads.
 */
public class MucActivity extends BaseActivity {
    /**
     * Smiley paging data. pageCount, pageSize and total decide how many smiley pages LoadFaceTask
     * builds and which view ids count as delete buttons.
     */
    private ExpressionHelper.ExpressionPageInfo faceInfo;
    /**
     * Built in LoadFaceTask.onPostExecute. If the face panel opens before that task finishes,
     * showFacePanel hands the pager a null adapter, and onPostExecute attaches the real one once
     * it exists.
     */
    private FacePagerAdapter facePagerAdapter;
    private TextView titleView = null;
    private ResizeLayout resizeLayout = null;
    private CustomButton faceButton = null;
    private CustomButton keyboardButton = null;
    private CustomButton sendButton = null;
    private EditText inputEdit = null;
    private TextView disabledHint = null;
    private ListView messageList = null;
    private RelativeLayout facePanel = null;
    private ImageView[] pageIndicators = null;
    private RelativeLayout[] pageTabs = null;
    private LockableViewPager facePager = null;
    private CustomButton voiceButton = null;
    private CustomButton textButton = null;
    private LinearLayout faceBar = null;
    private RelativeLayout voiceLayout = null;
    private ImageView voiceIcon = null;
    private TextView voiceLabel = null;
    private RelativeLayout previewLayout = null;
    private ImageView previewImage = null;
    private HorizontalScrollView faceScroll = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Created in onInitialize and bound to voiceLayout. stopRecordRunnable starts it,
     * stopVoiceRecord finishes it, and recorderListener receives its results.
     */
    private AudioRecordManager voiceRecorder = null;
    /**
     * True from the press on the voice icon until stopVoiceRecord clears it, or until the recorder
     * reports a time-limit finish.
     */
    private boolean recording = false;
    /**
     * Set only when stopRecordRunnable actually starts the recorder, 100 ms after the press. The
     * drag-to-cancel hints in touchListener act only while it is true, and stopVoiceRecord reads
     * it to tell whether a real recording ended.
     */
    private boolean recordTimeout = false;
    /**
     * True while the recorder shows its cancel hint, so each hint is shown once per crossing of
     * the drag threshold.
     */
    private boolean dragging = false;
    /**
     * Adapter position of the voice clip now playing, or -1 when none. The bubble click handlers
     * compare it with the clicked row to make a second click stop playback.
     */
    private int playingPosition = -1;
    /**
     * Last proximity reading, true whenever the sensor reports a nonzero value. It is passed
     * straight to setSpeakerOn, where true selects normal mode with the speakerphone on.
     */
    private boolean nearEar = false;
    private String roomSubject = null;
    private String roomJid = null;
    private String roomPassword = null;
    private String userPassword = null;
    /**
     * Runs on the main looper. Besides resize message 1, it carries every Runnable posted from
     * background callbacks and the timed record and join-timeout runnables, so all of those run on
     * the UI thread.
     */
    private Handler handler = new MainHandler(Looper.getMainLooper());
    /**
     * Room object returned by GroupApi.getRoom. It stays null until JoinRoomTask succeeds and is
     * nulled again by leaveRoom, so most users check it first.
     */
    private ChatRoom mucAdapter = null;
    /**
     * Backing list for MessageAdapter. After a load or reload, its first two entries are local
     * system notices and the room's own messages follow.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private final RoomListener messageListener = new MessageListener();
    private final UiCallback mucListener = new MucListener();
    private MessageAdapter messageAdapter = null;
    /**
     * Jids to invite, taken from the intent. loadChatHistory consumes the array and nulls it, so a
     * later re-join after reconnect sends no second round of invites.
     */
    private String[] inviteList = null;
    /**
     * List position returned by markActive(true). loadChatHistory uses it to decide where to
     * scroll once history is loaded.
     */
    private int selectedIndex = -1;
    /**
     * Chooses what showFacePanel builds. A value of 0 builds the sticker and smiley pager, and -1
     * builds the voice bar. hideFacePanel resets it to -1.
     */
    private int panelMode = -1;
    /**
     * Number of smiley cells LoadFaceTask created. Smiley ids run from 100 to 100 + smileyCount -
     * 1, and sticker ids start right after them.
     */
    private int smileyCount = 0;
    /**
     * Number of sticker cells LoadFaceTask created. Sticker ids run from 100 + smileyCount up to
     * 100 + smileyCount + gifCount - 1.
     */
    private int gifCount = 0;
    /**
     * Size of the page-indicator array: the larger of the smiley page count and the largest
     * sticker group's page count, so either kind of page set has enough dots.
     */
    private int faceCount = 0;
    /**
     * One tab for all smileys plus one tab per sticker group.
     */
    private int tabCount = 0;
    /**
     * True while a long press on a preview-style sticker page is active. While it holds, the pager
     * cannot scroll and finger moves update the preview.
     */
    private boolean faceDragMode = false;
    /**
     * Row 0 holds the left x of each of the 8 sticker cells and row 1 holds their top y, both in
     * page-local pixels. initViews fills them and hitFace tests against them.
     */
    private float[][] faceCoords = new float[2][8];
    /**
     * Page views shared by the background LoadFaceTask and the pager. Both sides synchronize on
     * this list while one fills it and the other reads it.
     */
    private ArrayList<View> faceViews = new ArrayList<>();
    /**
     * Text size for chat bubbles in pixels, taken from the stored font-size index.
     */
    private int textSizeSmall = 0;
    /**
     * Text size for system rows, taken from the entry one step before the bubble size in the same
     * table.
     */
    private int textSizeLarge = 0;
    private SoundManager soundPlayer = null;
    private AudioManager audioManager = null;
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;
    private boolean scrolling = false;
    /**
     * Guards against registering connectionReceiver twice or unregistering it when it was never
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Set by textWatcher. It is true when the input holds any character other than a space or a
     * newline, and sendInputText refuses to send while it is false.
     */
    private boolean hasText = false;
    /**
     * Pending permission request kept while the rationale dialog is open, so dialogListener can
     * run it or cancel it.
     */
    private PermissionRequest rationaleRequest = null;
    /**
     * Type of the dialog shown last. dialogListener branches on it when a button is pressed.
     */
    private DialogType dialogType = DialogType.ALERT;

    // 收到连线相关的广播
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any status other than 1 counts as a disconnect, including a missing extra, which
            // reads as 0. The room hooks are released and the tappable mask covers the screen
            // until a reconnect.
            if (action.equals(AppConfig.BroadcastActions.xmppConnectionChanged)) {
                // 连线状态发生变化
                if (intent.getIntExtra(AppConfig.BroadcastActions.xmppNewStatus, 0) == 1) {
                    // A new connection triggers a fresh join marked fromLogin. If that join fails,
                    // JoinRoomTask also leaves the room.
                    joinRoom(true);
                } else {
                    leaveRoom();
                    setMaskVisible(true);
                    showDialog(getString(2131755481), null, DialogType.XMPP_DISCONNECT);
                }
            } else if (action.equals(AppConfig.BroadcastActions.xmppConnectionRetryFail)) {
                // The reconnect spinner started by the mask or by a dialog confirm is closed
                // before the disconnect dialog appears.
                dismissProgress();
                showDialog(getString(2131755481), null, DialogType.XMPP_DISCONNECT);
            }
        }
    };

    /**
     * One listener serves every dialog. Which action runs depends on dialogType, set by showDialog
     * before the dialog is shown.
     */
    private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onCancelClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) {
                // Cancelling the rationale dialog also cancels the pending permission request, so
                // the permission library gets an answer.
                rationaleRequest.cancel();
            }
        }

        @Override
        public void onConfirmClick() {
            dismissDialog();
            // The connection check comes before the type check. While offline, confirming any
            // dialog, even a permission one, restarts the XMPP connection instead of running its
            // own action.
            if (!XmppManager.getInstance().isConnected()) {
                showProgress(getString(2131756002));
                XmppManager.getInstance().startXmppWorking();
            } else if (dialogType == DialogType.SHOW_RATIONALE) {
                rationaleRequest.execute();
            } else if (dialogType == DialogType.ALWAYS_DENIED) {
                // Opens the app's permission settings under request code 2. onActivityResult case
                // 2 checks the microphone permission again when the user returns.
                Permissions.with(MucActivity.this).runtime().setting().start(2);
            } else if (dialogType == DialogType.IM_CHECK_PHONE) {
                dismissDialog();
                // Users whose mobile number is not verified are sent to the registration screen in
                // verify mode, with their account and login source passed along.
                Intent intent = new Intent(MucActivity.this, RegisterActivity.class);
                intent.putExtra("is_register", false);
                intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                intent.putExtra("account_existed", true);
                intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                startActivity(intent);
            }
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
        }
    };

    /**
     * Runs once the microphone permission is granted. It switches the input bar into voice mode:
     * the hold-to-talk icon and label appear and the text field is hidden.
     */
    private PermissionCallback<List<String>> joinSuccessCallback = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> list) {
            voiceIcon.setVisibility(View.VISIBLE);
            voiceLabel.setVisibility(View.VISIBLE);
            faceButton.setBackgroundResource(2131230991);
            inputEdit.setVisibility(View.GONE);
        }
    };

    /**
     * A plain denial does nothing. Only a permanent denial shows a dialog, whose confirm opens the
     * settings screen.
     */
    private PermissionCallback<List<String>> joinFailCallback = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> list) {
            if (Permissions.hasAlwaysDeniedPermission(MucActivity.this, list)) {
                showDialog(getString(2131755889), null, DialogType.ALWAYS_DENIED);
            }
        }
    };

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A nonzero reading is taken as true. Sensors that only report near or far give 0 for
            // near.
            nearEar = event.values[0] != 0.0F;
            // Audio is rerouted only while a clip at a position above 0 is playing. Otherwise the
            // reading is just stored for the next playback.
            if (playingPosition > 0) {
                setSpeakerOn(nearEar);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Full layout height recorded the first time the layout shrinks. A later resize back to
     * exactly this height means the soft keyboard has closed.
     */
    private int baseHeight = 0;

    /**
     * Tracks the soft keyboard from layout resizes. A shrink sets keyboardState to 2 (shown) and a
     * return to baseHeight sets it to 1 (hidden). For example, 1800 to 1100 records baseHeight
     * 1800 and state 2, and 1100 back to 1800 gives state 1. A resize to any other larger height
     * leaves the state unchanged. Every resize posts message 1, so MainHandler can show or hide
     * the face panel.
     */
    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void onResize(int width, int height, int oldWidth, int oldHeight) {
            if (height < oldHeight) {
                if (baseHeight == 0) {
                    baseHeight = oldHeight;
                }
                keyboardState = 2;
            } else if (height == baseHeight) {
                keyboardState = 1;
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The flag is rebuilt on every change by the scan below. The scan stops at the seventh
            // newline, if there is one, so only text up to that point counts.
            hasText = false;
            String text = inputEdit.getText().toString();
            // position of the newline that exceeds the line limit, 0 if none
            int cutIndex = 0;
            int lineCount = 0;
            while (true) {
                if (cutIndex >= text.length()) {
                    cutIndex = 0;
                    break;
                }
                // Spaces and newlines alone do not make the input sendable.
                if (text.charAt(cutIndex) != ' ' && text.charAt(cutIndex) != '\n') {
                    hasText = true;
                }
                // The loop ends either on the seventh newline, leaving cutIndex on it, or at the
                // end of the text, where cutIndex is reset to 0 to mean no cut.
                if (text.charAt(cutIndex) == '\n' && ++lineCount > 6) {
                    break;
                }
                cutIndex++;
            }
            // Drops the seventh newline. Example: "a\nb\nc\nd\ne\nf\ng\nh" has its seventh newline
            // at index 13. end is always the full length, so the text
            // becomes "a\nb\nc\nd\ne\nf\ngh".
            if (cutIndex > 0) {
                int length = text.length();
                int end = length;
                String trimmed = text.substring(0, cutIndex) + text.substring(cutIndex + 1, end).replace("\\n", "");
                // Clearing and then appending leaves the cursor at the end. Both calls fire this
                // watcher again, and the append pass rescans the shortened text, so any further
                // extra newline is removed by that nested call.
                inputEdit.setText("");
                inputEdit.append(trimmed);
            }
            // hasText is a field, so after a trim it already holds the result of the nested scan
            // of the final text. The send button colour then reflects the text actually left in
            // the field.
            if (hasText) {
                sendButton.setTextColor(getResources().getColor(2131099709));
            } else {
                sendButton.setTextColor(getResources().getColor(2131099710));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click stops voice playback and any recording first, so no button can act while
            // audio is in use.
            stopVoicePlayback(true);
            stopVoiceRecord();
            switch (view.getId()) {
                case 2131296636: {
                    // 关闭软键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    // pendingPanelMode 2 makes the next resize message from the closing keyboard
                    // open the face panel instead of hiding it. panelMode 0 selects the sticker
                    // and smiley pager.
                    pendingPanelMode = 2;
                    panelMode = 0;
                    // 等软键盘完全关闭之后再打开表情键盘
                    if (keyboardState == 1) {
                        showFacePanel();
                    }
                    // Opening the face panel also leaves voice mode, so the text field is visible
                    // again.
                    voiceIcon.setVisibility(View.GONE);
                    voiceLabel.setVisibility(View.GONE);
                    faceButton.setBackgroundResource(2131230995);
                    inputEdit.setVisibility(View.VISIBLE);
                    break;
                }
                case 2131296638:
                    sendInputText();
                    break;
                case 2131296639: {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(messageList.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    hideFacePanel();
                    if (ModelHelper.getInt(GlobalModel.ProfileKeys.voiceRevoke) != 0) {
                        Toast.makeText(MucActivity.this, getString(2131755284), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (voiceIcon.getVisibility() == View.GONE) {
                        // Entering voice mode first asks for the microphone permission. Recording
                        // itself starts later, when the voice icon is pressed.
                        startVoiceRecord();
                        break;
                    }
                    voiceIcon.setVisibility(View.GONE);
                    voiceLabel.setVisibility(View.GONE);
                    faceButton.setBackgroundResource(2131230995);
                    inputEdit.setVisibility(View.VISIBLE);
                    break;
                }
                // Voice-bar button that opens a two-option chooser for request code 0.
                // onActivityResult turns the chosen button into a CaptureActivity request whose
                // result is uploaded.
                case 2131296649:
                    // isRapidClick filters out repeated taps, so the chooser opens once. The
                    // voiceRevoke restriction blocks this path as well.
                    if (!CommonUtils.isRapidClick()) {
                        if (ModelHelper.getInt(GlobalModel.ProfileKeys.voiceRevoke) != 0) {
                            Toast.makeText(MucActivity.this, getString(2131755284), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent intent = new Intent(MucActivity.this, CommonSwipeBox.class);
                        intent.putExtra("first_btn", getString(2131755211));
                        intent.putExtra("first_btn_bg", 2131231139);
                        intent.putExtra("first_btn_color", 2131099723);
                        intent.putExtra("second_btn", getString(2131755210));
                        intent.putExtra("second_btn_bg", 2131231139);
                        intent.putExtra("second_btn_color", 2131099723);
                        intent.putExtra("cancel_btn_bg", 2131231137);
                        startActivityForResult(intent, 0);
                    }
                    break;
                // Voice-bar button that switches the panel from the voice bar to the sticker and
                // smiley pager.
                case 2131296651: {
                    panelMode = 0;
                    showFacePanel();
                    break;
                }
                case 2131296685: {
                    // Click on the full-screen mask shown while disconnected. It reconnects XMPP,
                    // or rejoins the room directly when the link is already up.
                    dismissDialog();
                    showProgress(getString(2131756002));
                    if (!XmppManager.getInstance().isConnected()) {
                        XmppManager.getInstance().startXmppWorking();
                        break;
                    }
                    joinRoom(false);
                    break;
                }
                case 2131298277:
                case R.id.title_bar_back: // the title bar of app.base.BaseActivity
                    finish();
                    break;
                case 2131298278:
                case R.id.title_bar_right:
                    if (!CommonUtils.isRapidClick()) {
                        // The member list is fetched by ChatOptionTask, with a 5 second timeout
                        // racing it. Whichever finishes first clears waitingJoinOption, so only
                        // one of them acts.
                        if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
                            showProgress(getString(2131756005));
                            waitingJoinOption = true;
                            new ChatOptionTask().execute(new Void[0]);
                            handler.postDelayed(joinTimeoutRunnable, 5000L);
                            break;
                        }
                        // Unverified accounts get the phone-check dialog instead of the options
                        // screen.
                        showDialog(getString(2131755321), getString(2131755319), DialogType.IM_CHECK_PHONE);
                    }
                    break;
                default:
                    // delete buttons use ids from 500, smileys from 100, stickers follow the smileys
                    if (view.getId() >= 500 && view.getId() < faceInfo.pageCount + 500) {
                        inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        break;
                    }
                    // Sticker cells are clickable only for type-1 groups. The tag holds the group
                    // number, and the subtraction turns the global sticker ordinal into an index
                    // inside that group, counting every earlier page from sumRowsBefore as 8 ids.
                    // For example, with smileyCount 60, group 1 and sumRowsBefore(1) = 2, id 179
                    // gives ordinal 19 and index 19 - 16 = 3.
                    if (view.getId() >= smileyCount + 100 && view.getId() < gifCount + 100 + smileyCount) {
                        int group = Integer.parseInt(view.getTag().toString());
                        int index = view.getId() - 100 - smileyCount - StickerManager.sumRowsBefore(group) * 8;
                        sendMessage(StickerManager.formatStickerCode(group, index), ChatMessage.ChatType.MY_SPEAK,
                                ChatMessage.ChatStyle.GIF);
                        break;
                    }
                    // A smiley is inserted as its text tag with the picture laid over it, so the
                    // sent body holds only the tag. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    // and the drawable is scaled by the minimum screen scale.
                    if (view.getId() >= 100 && view.getId() < smileyCount + 100) {
                        int resId = ExpressionHelper.getResIdAt(view.getId() - 100);
                        SpannableString string = new SpannableString(ExpressionHelper.getTagForResId(resId));
                        Drawable drawable = getResources().getDrawable(resId);
                        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * ScaledHelper.getMinScale()),
                                (int) (drawable.getIntrinsicHeight() * ScaledHelper.getMinScale()));
                        string.setSpan(new ImageSpan(drawable), 0, string.length(), 33);
                        inputEdit.append(string);
                    }
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Rows are rebound only when scrolling starts or stops. While scrolling is true,
            // bindComposite shows still sticker bitmaps instead of running animations.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (scrolling) {
                    scrolling = false;
                    messageAdapter.notifyDataSetChanged();
                }
            } else if (!scrolling) {
                scrolling = true;
                messageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no item click follows. Long presses on
            // text bubbles are handled by the bubble's own listener in bindComposite.
            return true;
        }
    };

    private boolean tapActive = false;
    private int touchDownX = 0;
    private int touchDownY = 0;
    private int touchStartY = 0;

    /**
     * Shared by the voice icon, the message list, the input field, faceButton and the root layout.
     * It always returns false, so each view still handles the event itself after these side
     * effects.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() == 2131296640) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second press while already recording is ignored.
                        if (!recording) {
                            stopVoicePlayback(true);
                            recording = true;
                            voiceIcon.setBackgroundResource(2131230993);
                            voiceLabel.setTextColor(getResources().getColor(2131099709));
                            voiceLabel.setText(2131755288);
                            faceButton.setClickable(false);
                            keyboardButton.setClickable(false);
                            // The recorder is not started here but by stopRecordRunnable 100 ms
                            // later. A release inside that window runs stopVoiceRecord, which
                            // removes the runnable, so a quick tap records nothing.
                            handler.removeCallbacks(stopRecordRunnable);
                            handler.postDelayed(stopRecordRunnable, 100L);
                            // Reference point for the drag-to-cancel checks below.
                            touchStartY = (int) event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        stopVoiceRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The reference point moves with the finger in whichever direction it is
                        // going. A reversal is therefore measured from the furthest point reached.
                        // With a 50 px threshold and a press at y 400, moving to 340 shows the
                        // cancel hint and sets the reference to 340. Moving to 280 keeps the hint
                        // and sets it to 280, and coming back to 340 restores the recording hint.
                        if (recordTimeout) {
                            if (event.getY() - touchStartY < -getResources().getDimension(2131165474)) {
                                if (!dragging) {
                                    voiceRecorder.showCancelHint();
                                    dragging = true;
                                }
                                if (event.getY() < touchStartY) {
                                    touchStartY = (int) event.getY();
                                }
                            } else if (event.getY() - touchStartY > getResources().getDimension(2131165474)) {
                                if (dragging) {
                                    voiceRecorder.showRecordingHint();
                                    dragging = false;
                                }
                                if (event.getY() > touchStartY) {
                                    touchStartY = (int) event.getY();
                                }
                            }
                        }
                        break;
                }
            }
            if (view.getId() == 2131296672) {
                // A touch on the message list that stays within 10 px of where it started counts
                // as a tap. The tap closes the keyboard and the face panel, while a larger move is
                // treated as scrolling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tapActive = true;
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(event.getX() - touchDownX) > 10.0F || Math.abs(event.getY() - touchDownY) > 10.0F) {
                        tapActive = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && tapActive) {
                    tapActive = false;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(messageList.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    hideFacePanel();
                }
            } else if (view.getId() == 2131296647 && event.getAction() == MotionEvent.ACTION_DOWN) {
                hideFacePanel();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            return false;
        }
    };

    private AudioRecordManager.RecordListener recorderListener = new AudioRecordManager.RecordListener() {
        @Override
        public void onFinish(boolean timeout) {
            // Clears drag state for the next recording, whatever the outcome of this one.
            recordTimeout = false;
            dragging = false;
            // Recordings from unverified accounts are deleted, and the phone-check dialog is shown
            // instead of sending.
            if (!ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
                showDialog(getString(2131755321), getString(2131755319), DialogType.IM_CHECK_PHONE);
                voiceRecorder.deleteAudioFile();
                return;
            }
            // On a time-limit finish the finger may still be down, so recording is cleared here
            // and the next release does nothing.
            if (timeout) {
                AppLogger.info("audio recorder - time limit.");
                recording = false;
            }
            File file = voiceRecorder.getAudioFile();
            if (file != null) {
                final String path = file.getPath();
                try {
                    FileInputStream stream = new FileInputStream(file.getAbsolutePath());
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // The duration metadata is in milliseconds and is cut to whole seconds below.
                    // A missing value or anything under one second is sent as 1 second: 800 ms
                    // gives 0 and then 1, while 12500 ms gives 12.
                    retriever.setDataSource(stream.getFD());
                    final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null) {
                        AppLogger.info("Time : " + Long.parseLong(duration) / 1000L);
                    }
                    if (path != null && path.length() > 0) {
                        // The upload is posted to the main thread, and the room is checked again
                        // when it runs because leaveRoom or a pause may have released it in
                        // between.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mucAdapter != null) {
                                    long time;
                                    if (duration != null) {
                                        time = Long.parseLong(duration) / 1000L;
                                        AppLogger.info("recorder time: " + time);
                                    } else {
                                        time = 0L;
                                    }
                                    mucAdapter.sendMedia(path, null, ChatMessage.ChatStyle.VOICE.toString(),
                                            time <= 0L ? 1L : time);
                                }
                            }
                        });
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDismiss() {
            // Restores the idle voice icon and label on the main thread. This also re-enables the
            // icon that stopVoiceRecord disables after a real recording.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    voiceIcon.setEnabled(true);
                    voiceIcon.setBackgroundResource(2131230997);
                    voiceLabel.setTextColor(getResources().getColor(2131099777));
                    voiceLabel.setText(2131755287);
                }
            });
        }

        @Override
        public void onTooShort() {
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // All dots are hidden first, and then only as many as the current page set needs are
            // shown again.
            for (int i = 0; i < faceCount; i++) {
                pageIndicators[i].setVisibility(View.GONE);
            }
            // Smiley pages show one dot per smiley page, with the current page highlighted.
            if (position < faceInfo.pageCount) {
                for (int i = 0; i < faceInfo.pageCount; i++) {
                    pageIndicators[i].setVisibility(View.VISIBLE);
                    pageIndicators[i].setImageResource(2131231018);
                }
                pageIndicators[position].setImageResource(2131231019);
            } else {
                // Sticker pages come after the smiley pages. getGroupStart maps the sticker page
                // ordinal to a group index, and the highlighted dot is the page's offset inside
                // that group. For example, with 3 smiley pages and a group 0 of 2 pages, position
                // 6 is sticker page 3; if that maps to group 1, it highlights dot 3 - 2 = 1.
                // Single-page groups show no dots.
                int group = StickerManager.getGroupStart(position - faceInfo.pageCount);
                if (StickerManager.getGroupSize(group) > 1) {
                    for (int i = 0; i < StickerManager.getGroupSize(group); i++) {
                        pageIndicators[i].setVisibility(View.VISIBLE);
                        pageIndicators[i].setImageResource(2131231018);
                    }
                    pageIndicators[position - faceInfo.pageCount - StickerManager.sumRowsBefore(group)].setImageResource(2131231019);
                }
            }
            updatePageIndicator(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private SearchMemberDataRequest.SearchMemberDataListener userInfoCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onSuccess(List<GameBase> list) {
            // An empty result changes nothing. Otherwise every user is cached and the list is
            // redrawn on the main thread, so names and avatars appear.
            if (list.size() > 0) {
                for (GameBase user : list) {
                    UserInfoManager.updateUserInfo(user);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.warn("receive user data error:\n" + error);
        }
    };

    private AddFriendRequest.Listener addFriendCallback = new AddFriendRequest.Listener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive add friend response Error:\n" + error);
            String string = getString(2131755374);
            Toast.makeText(MucActivity.this, string, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int code, GameDetail detail) {
            String string;
            // Code 0 is success. The returned record gets relation bit 1 set and request state 0
            // before it is cached as a friend, and any other code only shows the failure toast.
            if (code == 0) {
                detail.relation |= 1;
                detail.requestState = 0;
                FriendManager.addFriend(detail);
                string = getString(2131755375);
            } else {
                string = getString(2131755374);
            }
            Toast.makeText(MucActivity.this, string, Toast.LENGTH_LONG).show();
        }
    };

    private AddFriendRequest.Listener addFriendResultCallback = new AddFriendRequest.Listener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive add friend response Error:\n" + error);
            String string = getString(2131755372);
            Toast.makeText(MucActivity.this, string, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int code, GameDetail detail) {
            String string;
            // On code 0 the friend's status is set to 3 and the user is added to the blacklist.
            // Code 3 has its own failure message, and every other code shares the generic one.
            if (code == 0) {
                FriendManager.updateFriendStatus(detail.jid, 3);
                BlacklistManager.add(detail);
                string = getString(2131755373);
            } else {
                string = code == 3 ? getString(2131755376) : getString(2131755372);
            }
            Toast.makeText(MucActivity.this, string, Toast.LENGTH_LONG).show();
        }
    };

    private DeleteFriendRequest.DeleteFriendListener delFriendCallback = new DeleteFriendRequest.DeleteFriendListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive del friend response Error:\n" + error);
            String string = getString(2131755379);
            Toast.makeText(MucActivity.this, string, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int code, String jid) {
            String string;
            // Only code 0 removes the friend from the local cache. Every other code leaves it and
            // shows the failure toast.
            if (code == 0) {
                FriendManager.removeFriend(jid);
                string = getString(2131755380);
            } else {
                string = getString(2131755379);
            }
            Toast.makeText(MucActivity.this, string, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 100 ms after the press. The recorder starts only if the finger is still down,
            // and recordTimeout is set first so drag gestures work right away. An IOException is
            // only printed, which leaves recording true until release.
            handler.removeCallbacks(stopRecordRunnable);
            if (recording) {
                recordTimeout = true;
                try {
                    voiceRecorder.startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * True while the options request is in flight and neither the timeout nor the task result has
     * claimed it yet. onPaused also clears it.
     */
    private boolean waitingJoinOption = false;

    private Runnable joinTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // If the member fetch has not answered within 5 seconds, the spinner is closed and an
            // alert shown. The late task result then finds the flag cleared and only closes the
            // spinner again.
            if (waitingJoinOption) {
                waitingJoinOption = false;
                dismissProgress();
                showDialog(getString(2131755817), null, DialogType.ALERT);
            }
        }
    };

    /**
     * A value of 2 asks MainHandler to open the face panel on the next resize message. Every
     * message resets it to 1, so the request lasts for one resize only.
     */
    private int pendingPanelMode = 1;
    /**
     * 1 means the soft keyboard is hidden and 2 means it is shown, as worked out by
     * resizeListener.
     */
    private int keyboardState = 1;

    private void initViews() {
        // messageAdapter must already exist here; onInitialize creates it before calling this
        // method.
        resizeLayout = (ResizeLayout) findViewById(2131296675);
        resizeLayout.setOnResizeListener(resizeListener);
        resizeLayout.setOnTouchListener(touchListener);
        titleView = (TextView) findViewById(2131296685);
        messageList = (ListView) findViewById(2131296672);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemLongClickListener(itemLongClickListener);
        messageList.setOnScrollListener(scrollListener);
        messageList.setOnTouchListener(touchListener);

        faceButton = (CustomButton) findViewById(2131296639);
        faceButton.setOnClickListener(clickListener);
        faceButton.setOnTouchListener(touchListener);

        keyboardButton = (CustomButton) findViewById(2131296636);
        keyboardButton.setOnClickListener(clickListener);

        sendButton = (CustomButton) findViewById(2131296638);
        sendButton.setOnClickListener(clickListener);

        inputEdit = (EditText) findViewById(2131296647);
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setMinHeight((int) (getResources().getDimension(2131165399) * ScaledHelper.getMinScale()));
        inputEdit.setMaxHeight((int) (getResources().getDimension(2131165399) * ScaledHelper.getMinScale() * 3.0));
        inputEdit.setOnTouchListener(touchListener);

        facePanel = (RelativeLayout) findViewById(2131296673);
        facePanel.setVisibility(View.GONE);

        voiceLayout = (RelativeLayout) findViewById(2131296679);
        voiceIcon = (ImageView) findViewById(2131296640);
        voiceIcon.setOnTouchListener(touchListener);
        voiceLabel = (TextView) findViewById(2131296689);

        disabledHint = (TextView) findViewById(2131296686);

        previewLayout = (RelativeLayout) findViewById(2131296678);
        previewImage = (ImageView) findViewById(2131296657);

        faceInfo = ExpressionHelper.getPageInfo();
        // Indicator dots are sized for whichever page set needs more of them.
        faceCount = Math.max(faceInfo.pageCount, StickerManager.getMaxRows());
        tabCount = StickerManager.getCount() + 1;

        pageIndicators = new ImageView[faceCount];
        pageTabs = new RelativeLayout[tabCount];

        // screen positions of the 8 sticker cells (2 rows of 4) on a sticker page
        for (int i = 0; i < 8; i++) {
            // Column 0 is placed so that the 4 cells and their 3 double-padding gaps are centred
            // across the screen, and later columns step right by one cell plus two paddings. With
            // a width of 1080, a cell of 150, padding of 10 and scale 1, the first left is (1080 -
            // (600 + 60)) / 2 = 210, and the columns fall at 210, 380, 550 and 720.
            if (i % 4 != 0) {
                float[] coords = faceCoords[0];
                double cellWidth = getResources().getDimension(2131165442) + getResources().getDimension(2131165438) * 2.0F;
                double scale = ScaledHelper.getMinScale();
                coords[i] = (float) (cellWidth * scale) + faceCoords[0][i - 1];
            } else {
                double width = getResources().getDisplayMetrics().widthPixels;
                double cellsWidth = getResources().getDimension(2131165442) * 4.0F;
                double cellsScale = ScaledHelper.getMinScale();
                double paddingWidth = getResources().getDimension(2131165438) * 2.0F * 3.0F;
                double paddingScale = ScaledHelper.getMinScale();
                faceCoords[0][i] = (float) (width - (cellsWidth * cellsScale + paddingWidth * paddingScale)) / 2.0F;
            }

            // The first row's top is two row margins, and the second row adds a cell height plus
            // two margins to that. With a margin of 12 and a height of 150, the tops are 24 and
            // 198.
            if (i / 4 == 0) {
                float[] coords = faceCoords[1];
                double top = getResources().getDimension(2131165497) * 2.0F;
                double scale = ScaledHelper.getMinScale();
                coords[i] = (float) (top * scale);
            } else {
                float[] coords = faceCoords[1];
                double top = getResources().getDimension(2131165437) + getResources().getDimension(2131165497) * 2.0F;
                double scale = ScaledHelper.getMinScale();
                coords[i] = (float) (top * scale) + faceCoords[1][0];
            }
        }

        // Face pages are built in the background while the room is joined. Input stays disabled
        // until JoinRoomTask reports whether the user can send.
        new LoadFaceTask(this).execute(new Void[0]);
        setInputEnabled(false);
    }

    private void addMessage(ChatMessage message) {
        // Keeps at most 999 entries by dropping the oldest, which can also drop the system notices
        // at the top.
        messages.add(message);
        if (messages.size() > 999) {
            messages.remove(0);
        }
        messageAdapter.notifyDataSetChanged();
    }

    private void setSpeakerOn(boolean enabled) {
        // true selects normal mode with the loudspeaker; false selects in-call mode, which plays
        // through the earpiece.
        if (enabled) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(enabled);
    }

    private void loadChatHistory() {
        // The list is rebuilt on each successful join: two local system notices first, then the
        // room's stored messages. The second notice uses the fraud style that bindSystem makes
        // clickable.
        messages.clear();
        messages.add(new ChatMessage("", ModelHelper.getContactEmail(), getString(2131755289),
                ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT));
        messages.add(new ChatMessage("", ModelHelper.getContactEmail(), getString(2131756062),
                ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.FRAUD_QUESTIONS_ANSWERS));
        if (mucAdapter != null) {
            mucAdapter.registerListener(messageListener);
            mucAdapter.registerUiCallback(mucListener);
            messages.addAll(mucAdapter.getMessages());
            // Room listeners are attached and the room is marked active here. onPaused and
            // leaveRoom undo the active mark.
            selectedIndex = mucAdapter.markActive(true);
        }
        messageAdapter.notifyDataSetChanged();
        // When the returned position is past the third row and is not the last one, the list
        // starts two rows earlier to show some context. For example, 10 in a 30-row list shows row
        // 8, 1 shows row 1, and the last row is shown as is.
        if (selectedIndex > 2 && selectedIndex < messages.size() - 1) {
            messageList.setSelection(selectedIndex - 2);
        } else {
            messageList.setSelection(selectedIndex);
        }

        // Each invitee must be in the user cache. Forbidden ones get a toast and are skipped, and
        // unknown jids are only logged. The rest are joined into one name string, and items are
        // built as "jid/nickname".
        if (inviteList != null) {
            List<String> invitees = Arrays.asList(inviteList);
            final List<String> inviteItems = new ArrayList<>();
            String names = "";
            for (String jid : invitees) {
                GameBase user = UserInfoManager.getUserInfo(jid);
                if (user != null) {
                    if (FriendForbiddenManager.isForbidden(jid)) {
                        Toast.makeText(this, user.nickname + "\u62d2\u7d55\u4e86\u4f60\u7684\u9080\u8acb",
                                Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    if (names.length() > 0) {
                        names = names + "\u3001";
                    }
                    names = names + user.nickname;
                    inviteItems.add(jid + "/" + user.nickname);
                    continue;
                }
                AppLogger.warn("user info jid: " + jid + " not existed.");
            }

            // The invitation notice is sent to the room first, and the invites follow 300 ms later
            // using the same subject text. If every invitee was skipped, nothing is sent.
            if (names.length() > 0) {
                final String subject = getResources().getString(2131755250,
                        ModelHelper.getString(GlobalModel.ProfileKeys.nickname), names);
                sendMessage(subject, ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mucAdapter.sendInvites(inviteItems, subject);
                    }
                }, 300L);
            }
            inviteList = null;
        }
    }

    private void leaveRoom() {
        // The same release steps as onPaused, with the reference also dropped, so later code sees
        // no room until the next join.
        if (mucAdapter != null) {
            mucAdapter.markActive(false);
            mucAdapter.stopUpdates();
            mucAdapter.release();
        }
        mucAdapter = null;
    }

    /**
     * Returns the index 0 to 7 of the first sticker cell whose square contains the point, or -1 if
     * none does. The view argument is not read. With the coordinates from initViews and a cell
     * size of 150, the point (400, 210) falls in column 1 (380 to 530) and row 1 (198 to 348),
     * which gives index 5.
     */
    private int hitFace(View chatFaceView, float x, float y) {
        float size = (float) (getResources().getDimension(2131165442) * ScaledHelper.getMinScale());
        for (int i = 0; i < 8; i++) {
            float left = faceCoords[0][i];
            if (x >= left && x <= left + size) {
                float top = faceCoords[1][i];
                if (y >= top && y <= top + size) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void hideFacePanel() {
        // Removing the pages from the old pager detaches the shared page views, so the next
        // showFacePanel can add them to a new pager.
        if (facePager != null) {
            facePager.removeAllViews();
        }
        facePanel.removeAllViews();
        facePanel.setVisibility(View.GONE);
        panelMode = -1;
    }

    private void resetFaceSelection(View chatFaceView) {
        // The preview is hidden and its index tag cleared, so the next selectFaceAt always places
        // it again.
        previewLayout.setVisibility(View.GONE);
        previewImage.setImageDrawable(null);
        previewImage.setTag(null);
        for (int i = 0; i < 8; i++) {
            // Cell ids for the current sticker page are 100 + smileyCount + 8 × (sticker page
            // number) + i. Cells missing on a short last page come back null and are skipped.
            ImageView cell = (ImageView) chatFaceView.findViewById(
                    i + 100 + smileyCount + (facePager.getCurrentItem() - faceInfo.pageCount) * 8);
            if (cell != null) {
                cell.setPressed(false);
            }
        }
    }

    private void initListeners() {
        // The back and right title-bar actions both go through clickListener.
        setTitle(roomSubject);
        setBackListener(clickListener);
        setRightIcon(2131231350);
        setRightListener(clickListener);
    }

    private void joinRoom(boolean fromLogin) {
        // Each join runs on its own new cached thread pool, so it is not queued behind other
        // AsyncTasks.
        new JoinRoomTask(fromLogin).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    private void openExponentHelp() {
        if (CommonUtils.isRapidClick()) {
            return;
        }
        // The help URL comes from remote config, with a built-in default.
        String url = ConfigFacade.getString("static_url_qa_exponent",
                "https://static.chatapp.example/mobile/Views/Explanation/GP/Exponent.html");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(2131755290));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void startVoiceRecord() {
        // Below API 23 the permission is granted at install time, so voice mode is entered
        // directly. Otherwise the permission flow runs, and the granted, denied and rationale
        // results go to the callbacks and dialogs above.
        if (Build.VERSION.SDK_INT >= 23) {
            Permissions.with(this).runtime().permission("android.permission.RECORD_AUDIO")
                    .rationale(new PermissionRationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, PermissionRequest request) {
                            rationaleRequest = request;
                            showDialog(getString(2131755889), null, DialogType.SHOW_RATIONALE);
                        }
                    }).onGranted(joinSuccessCallback).onDenied(joinFailCallback).start();
        } else {
            voiceIcon.setVisibility(View.VISIBLE);
            voiceLabel.setVisibility(View.VISIBLE);
            faceButton.setBackgroundResource(2131230991);
            inputEdit.setVisibility(View.GONE);
        }
    }

    private void sendInputText() {
        String text = inputEdit.getText().toString();
        // The field is cleared in every branch, including the unverified and empty cases, so
        // nothing is kept for a retry.
        if (hasText) {
            if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
                sendTextMessage(text);
            } else {
                showDialog(getString(2131755321), getString(2131755319), DialogType.IM_CHECK_PHONE);
            }
        } else {
            showDialog(getString(2131755233), null, DialogType.ALERT);
        }
        inputEdit.setText(null);
    }

    private void sendMessage(String body, ChatMessage.ChatType type, ChatMessage.ChatStyle style) {
        // Only verified accounts can send. An empty body or a missing room is dropped without any
        // message. Send failures are logged, and the list then jumps to its last row.
        if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
            if (body.length() > 0 && mucAdapter != null) {
                ChatMessage message = new ChatMessage(ModelHelper.getContactEmail(), roomJid, body, type, style);
                try {
                    mucAdapter.sendMessage(message);
                    messageList.setSelection(messages.size() - 1);
                } catch (Exception e) {
                    AppLogger.exception(e);
                }
            }
        } else {
            showDialog(getString(2131755321), getString(2131755319), DialogType.IM_CHECK_PHONE);
        }
    }

    private void showFacePanel() {
        // The panel is rebuilt from scratch every time it opens. Its pager, dots and tabs are new
        // objects, while the page views themselves come from the shared faceViews.
        double minScale = ScaledHelper.getMinScale();
        facePanel.setVisibility(View.VISIBLE);
        facePanel.removeAllViews();
        if (panelMode != -1) {
            if (panelMode == 0) {
                ViewGroup pagerContainer = new RelativeLayout(this);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(2131165373));
                facePanel.addView(pagerContainer, containerParams);
                facePager = new LockableViewPager(this);
                RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(2131165373));
                synchronized (faceViews) {
                    // Setting the adapter under the faceViews lock keeps the pager from reading
                    // the list while LoadFaceTask is still adding pages.
                    facePager.setAdapter(facePagerAdapter);
                }
                facePager.setOnPageChangeListener(pageChangeListener);
                pagerContainer.addView(facePager, pagerParams);

                View tabBar = View.inflate(this, 2131493000, null);
                RelativeLayout.LayoutParams tabBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tabBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pagerContainer.addView(tabBar, tabBarParams);
                ViewGroup pageIndex = (LinearLayout) tabBar.findViewById(2131296571);
                ViewGroup tabContainer = (LinearLayout) tabBar.findViewById(2131296570);

                // Dot sizes and margins are divided by minScale, and the whole panel is passed to
                // ViewScaler with minScale at the end of this method.
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                        (int) (getResources().getDimension(2131165498) / minScale),
                        (int) (getResources().getDimension(2131165498) / minScale));
                indicatorParams.topMargin = (int) (getResources().getDimension(2131165498) / minScale);
                indicatorParams.bottomMargin = (int) (getResources().getDimension(2131165498) / minScale);
                indicatorParams.leftMargin = (int) (getResources().getDimension(2131165498) / minScale);
                indicatorParams.rightMargin = (int) (getResources().getDimension(2131165498) / minScale);
                for (int i = 0; i < faceCount; i++) {
                    pageIndicators[i] = new ImageView(this);
                    pageIndicators[i].setImageResource(2131231018);
                    pageIndex.addView(pageIndicators[i], indicatorParams);
                }
                // Until the first page change every dot is visible; only the first is highlighted
                // here.
                pageIndicators[0].setVisibility(View.VISIBLE);
                pageIndicators[0].setImageResource(2131231019);

                int tabWidth = (int) getResources().getDimension(2131165417);
                int tabHeight = (int) getResources().getDimension(2131165416);
                RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(tabWidth, tabHeight);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Tab 0 holds all smileys and shows the default smiley icon. Tab i shows the icon
                // of sticker group i - 1, and every tab gets a click listener that moves the
                // pager.
                for (int i = 0; i < tabCount; i++) {
                    pageTabs[i] = new RelativeLayout(this);
                    pageTabs[i].setClickable(true);
                    pageTabs[i].setFocusable(true);
                    pageTabs[i].setBackgroundResource(2131232163);
                    tabContainer.addView(pageTabs[i], tabParams);
                    pageTabs[i].setOnClickListener(new FacePageClickListener(i));
                    ImageView tabIcon = new ImageView(this);
                    if (i == 0) {
                        tabIcon.setImageResource(ExpressionHelper.getDefaultResId());
                    } else {
                        tabIcon.setImageBitmap(StickerManager.getIconBitmap(i - 1));
                    }
                    pageTabs[i].addView(tabIcon, iconParams);
                    ViewScaler.scaleView(tabIcon, 1.0 / ScaledHelper.getMinScale());
                }

                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badgeParams.bottomMargin = (int) (getResources().getDimension(2131165394) / minScale);
                badgeParams.rightMargin = (int) (getResources().getDimension(2131165394) / minScale);
                // Type-2 sticker groups, which use press-and-hold preview, get an extra badge in
                // the corner of their tab.
                for (int i = 1; i < tabCount; i++) {
                    if (StickerManager.getType(i - 1) == 2) {
                        ImageView badge = new ImageView(this);
                        badge.setImageResource(2131232161);
                        pageTabs[i].addView(badge, badgeParams);
                    }
                }
                pageTabs[0].setBackgroundResource(2131232164);
                faceScroll = (HorizontalScrollView) tabBar.findViewById(2131296572);
            }
        } else {
            // With panelMode -1, the panel shows the voice bar, which has the sticker and
            // attachment buttons, instead of the pager.
            View voiceBar = View.inflate(this, 2131493001, null);
            RelativeLayout.LayoutParams voiceBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(2131165372));
            voiceButton = (CustomButton) voiceBar.findViewById(2131296651);
            voiceButton.setOnClickListener(clickListener);
            textButton = (CustomButton) voiceBar.findViewById(2131296649);
            textButton.setOnClickListener(clickListener);
            faceBar = (LinearLayout) voiceBar.findViewById(2131296654);
            faceBar.setVisibility(View.GONE);
            facePanel.addView(voiceBar, voiceBarParams);
        }
        ViewScaler.scaleView(facePanel, minScale);
    }

    private void updatePageIndicator(int index) {
        // Every tab is reset to the normal background and then only the tab that owns the current
        // page is highlighted.
        for (RelativeLayout tab : pageTabs) {
            tab.setBackgroundResource(2131232163);
        }
        if (index >= faceInfo.pageCount) {
            // A sticker page's tab is its group index plus one, and the tab strip scrolls to that
            // tab's left edge unless the tab is already in view. With 120 px tabs, tab 3 sits at
            // 360. From a scroll of 0 on a 1080 px panel the strip does not move. From a scroll of
            // 600 it moves back to 360. Tab 12 at 1440 is more than a panel width away, so the
            // strip jumps to 1440.
            int tabIndex = StickerManager.getGroupStart(index - faceInfo.pageCount) + 1;
            pageTabs[tabIndex].setBackgroundResource(2131232164);
            int scrollX = (int) (getResources().getDimension(2131165417) * ScaledHelper.getMinScale() * tabIndex);
            AppLogger.info("PageScroll: " + faceScroll.getScrollX() + " , " + scrollX);
            if (scrollX - faceScroll.getScrollX() <= facePanel.getWidth()) {
                if (scrollX - faceScroll.getScrollX() > 0) {
                    scrollX = faceScroll.getScrollX();
                } else {
                    scrollX = Math.abs(scrollX);
                }
            }
            faceScroll.scrollTo(scrollX, 0);
        } else {
            pageTabs[0].setBackgroundResource(2131232164);
            faceScroll.scrollTo(0, 0);
        }
    }

    private void showDialog(String title, String text, DialogType type) {
        // Requests made while finishing or while another dialog is up are dropped, and dialogType
        // keeps its previous value.
        if (isFinishing()) {
            return;
        }
        if (hasDialog()) {
            return;
        }
        dialogType = type;
        CommonDialog dialog;
        // Each type sets its own layout and button styles. Every type sends its buttons to
        // dialogListener, which acts on dialogType.
        switch (type) {
            case ALERT:
                dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(2131231070, 2131231057);
                break;
            case XMPP_DISCONNECT:
                dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(2131231065, 2131231055);
                dialog.setConfirmButtonStyle(2131231089, 2131231057);
                break;
            case SHOW_RATIONALE:
            case ALWAYS_DENIED:
                dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setCancelButtonStyle(2131231065, 2131231055);
                dialog.setConfirmButtonStyle(2131231063, 2131231057);
                break;
            case IM_CHECK_PHONE:
                dialog = createCommonDialog(this, CommonDialog.Style.NORMAL);
                dialog.setTitleText(title);
                dialog.setMessage(text);
                dialog.setMessageGravity(16);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setConfirmButtonStyle(2131231077, 2131231057);
                dialog.setCancelButtonStyle(2131231085, 2131231055);
                break;
            default:
                dialog = null;
                break;
        }
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }

    private void setMaskVisible(boolean open) {
        // The title view serves as a tappable mask while the room is not joined. A tap runs the
        // reconnect or rejoin branch in clickListener.
        if (open) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setOnClickListener(clickListener);
        } else {
            titleView.setVisibility(View.GONE);
            titleView.setOnClickListener(null);
        }
    }

    private void selectFaceAt(View chatFaceView, float x, float y) {
        int index = hitFace(chatFaceView, x, y);
        if (index != -1) {
            float cellSize = (float) (getResources().getDimension(2131165442) * ScaledHelper.getMinScale());
            float previewSize = (float) (getResources().getDimension(2131165422) * ScaledHelper.getMinScale());
            // The preview moves only when the finger reaches a different cell. The image tag
            // remembers the last index.
            if (previewImage.getTag() == null || Integer.parseInt(previewImage.getTag().toString()) != index) {
                // Column 0 pins the preview to a left margin, column 3 pins it to the right edge,
                // and the middle columns centre it over the cell. With a cell left of 380, a size
                // of 150 and a preview of 300, previewX is 380 + 75 - 150 = 305.
                int column = index % 4;
                float previewX;
                if (column == 0) {
                    previewX = (float) (getResources().getDimension(2131165420) * ScaledHelper.getMinScale());
                } else if (column != 3) {
                    previewX = faceCoords[0][index] + cellSize / 2.0F - previewSize / 2.0F;
                } else {
                    previewX = (float) (facePanel.getWidth()
                            - getResources().getDimension(2131165421) * ScaledHelper.getMinScale() - previewSize);
                }
                // The preview sits above the cell: the cell top plus the panel's y, minus a gap
                // and the preview height.
                double previewY = faceCoords[1][index] + facePanel.getY()
                        - getResources().getDimension(2131165419) * ScaledHelper.getMinScale() - previewSize;
                previewLayout.setVisibility(View.VISIBLE);
                previewLayout.setX(previewX);
                previewLayout.setY((float) previewY);
                previewImage.setTag(Integer.valueOf(index));
                AnimationDrawable drawable = StickerManager.buildAnimation(
                        StickerManager.getGroupStart(facePager.getCurrentItem() - faceInfo.pageCount), index);
                previewImage.setImageDrawable(drawable);
                drawable.start();
                ((ImageView) chatFaceView.findViewById(index + 100 + smileyCount
                        + (facePager.getCurrentItem() - faceInfo.pageCount) * 8)).setPressed(true);
            }
        } else {
            resetFaceSelection(chatFaceView);
        }
    }

    private void stopVoicePlayback(boolean reload) {
        // When the playing row is on screen, its icon goes back to the idle image. Off-screen rows
        // get the right icon when they are bound again.
        if (playingPosition >= 0) {
            mediaPlayer.reset();
            if (playingPosition >= messageList.getFirstVisiblePosition()
                    && playingPosition <= messageList.getLastVisiblePosition()) {
                ((ImageView) messageList.getChildAt(playingPosition - messageList.getFirstVisiblePosition())
                        .findViewById(2131296581)).setImageResource(2131230983);
            }
            // With reload false, playingPosition is kept, so the bubble click handler can tell
            // that the same row was clicked twice and stop instead of replaying.
            if (reload) {
                playingPosition = -1;
                setSpeakerOn(true);
            }
        }
    }

    private void stopVoiceRecord() {
        if (recording) {
            recording = false;
            handler.removeCallbacks(stopRecordRunnable);
            voiceRecorder.finishRecording();
            // recordTimeout true means the recorder really started. The icon stays disabled until
            // the recorder's onDismiss re-enables it.
            if (recordTimeout) {
                recordTimeout = false;
                voiceIcon.setEnabled(false);
            }
            voiceIcon.setBackgroundResource(2131230997);
            voiceLabel.setText(2131755287);
            voiceLabel.setTextColor(getResources().getColor(2131099777));
            dragging = false;
            // Re-enables the two buttons that the press on the voice icon locked.
            faceButton.setClickable(true);
            keyboardButton.setClickable(true);
        }
    }

    private void setInputEnabled(boolean enabled) {
        // The title bar's right button, the text field and the hint are switched together.
        // JoinRoomTask drives this from the room's canSend, and MucListener drives it on
        // permission changes.
        setRightEnabled(enabled);
        inputEdit.setEnabled(enabled);
        if (enabled) {
            disabledHint.setVisibility(View.GONE);
        } else {
            disabledHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the activity has been recycled are ignored.
        if (isRecycled()) {
            return;
        }
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    int button = data.getIntExtra("onButtonClick", 0);
                    // Chooser button 1 or 2 becomes CaptureActivity type 1 or 2, without cropping
                    // and with a target size. Any other button, or a cancelled chooser, does
                    // nothing.
                    if (button == 1 || button == 2) {
                        int type = button == 1 ? 1 : 2;
                        Intent intent = new Intent(this, CaptureActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("isCrop", false);
                        intent.putExtra("width", (int) getResources().getDimension(2131166242));
                        intent.putExtra("height", (int) getResources().getDimension(2131166243));
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            }
            case 1: {
                if (resultCode == RESULT_OK) {
                    String filePath = data.getStringExtra("file_path");
                    String smallFilePath = data.getStringExtra("small_file_path");
                    // The captured picture is uploaded with its small copy, and -1 is passed as
                    // the duration for pictures.
                    if (filePath != null && filePath.length() > 0 && mucAdapter != null) {
                        AppLogger.info("Upload");
                        mucAdapter.sendMedia(filePath, smallFilePath, ChatMessage.ChatStyle.PICTURE.toString(), -1L);
                    }
                }
                break;
            }
            case 2: {
                // Returning from the settings screen checks the microphone permission again. With
                // the permission, voice mode starts; without it, the denied dialog is shown again.
                if (Permissions.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
                    voiceIcon.setVisibility(View.VISIBLE);
                    voiceLabel.setVisibility(View.VISIBLE);
                    faceButton.setBackgroundResource(2131230991);
                    inputEdit.setVisibility(View.GONE);
                } else {
                    showDialog(getString(2131755889), null, DialogType.ALWAYS_DENIED);
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open face panel first. super is skipped, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && facePanel.getVisibility() == View.VISIBLE) {
            hideFacePanel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onInitialize() {
        // Reads the stored font-size index. A value outside the table falls back to entry 0, which
        // is saved and reported. System rows use the entry one before the bubble size: index 2
        // gives small from entry 2 and large from entry 1, and index 0 uses entry 0 for both.
        int index = ModelHelper.getInt(GlobalModel.CacheKeys.chatFontSizeIndex);
        try {
            textSizeSmall = (int) getResources().getDimension(AppConfig.iconResIds[index]);
        } catch (ArrayIndexOutOfBoundsException e) {
            textSizeSmall = (int) getResources().getDimension(AppConfig.iconResIds[0]);
            ModelHelper.setInt(GlobalModel.CacheKeys.chatFontSizeIndex, 0);
            ErrorReporter.recordError(e);
            index = 0;
        }
        if (index > 0) {
            textSizeLarge = (int) getResources().getDimension(AppConfig.iconResIds[index - 1]);
        } else {
            textSizeLarge = (int) getResources().getDimension(AppConfig.iconResIds[index]);
        }

        roomJid = getIntent().getStringExtra("room_jid");
        roomSubject = getIntent().getStringExtra("subject");
        roomPassword = getIntent().getStringExtra("password");
        userPassword = getIntent().getStringExtra("user_password");
        inviteList = getIntent().getStringArrayExtra("invite_list");
        // The adapter is created before initViews, which attaches it to the list.
        messageAdapter = new MessageAdapter(this);

        initListeners();
        initViews();

        // The recorder, the send sound, the audio manager and the proximity sensor are set up once
        // here. onResumed and onPaused only register and unregister around them.
        voiceRecorder = new AudioRecordManager(this, voiceLayout, ScaledHelper.getMinScale());
        voiceRecorder.setListener(recorderListener);
        soundPlayer = new SoundManager(this);
        soundPlayer.loadSound("activity/effect/sendmsg.ogg");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    protected void onReleaseResources() {
        if (soundPlayer != null) {
            soundPlayer.reset();
            soundPlayer = null;
        }
    }

    @Override
    protected void onPaused() {
        // Cancels any pending options request and its timeout, so a late result cannot open the
        // options screen after a pause.
        waitingJoinOption = false;
        handler.removeCallbacks(joinTimeoutRunnable);
        stopVoicePlayback(true);
        stopVoiceRecord();
        setSpeakerOn(true);
        sensorManager.unregisterListener(sensorListener);
        // The player is released here and recreated in onResumed, so mediaPlayer stays null while
        // paused.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(connectionReceiver);
        }
        // Room hooks are released but the reference is kept. onResumed rejoins and replaces it.
        if (mucAdapter != null) {
            mucAdapter.markActive(false);
            mucAdapter.stopUpdates();
            mucAdapter.release();
        }
        // Marking the list as scrolling makes the rebind show still sticker frames while the
        // screen is hidden.
        scrolling = true;
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResumed() {
        trackScreen("group_chat_page");
        // New player for this resume, paired with the release in onPaused.
        mediaPlayer = new MediaPlayer();
        // A stored background image path, if there is one, replaces the default background colour.
        String background = ModelHelper.getString(GlobalModel.CacheKeys.chatBackgroundPath);
        if (background != null && background.length() > 0) {
            CommonUtils.setBackground(resizeLayout, Drawable.createFromPath(background));
        } else {
            CommonUtils.setBackground(resizeLayout, null);
            resizeLayout.setBackgroundColor(getResources().getColor(2131099801));
        }
        sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.xmppConnectionChanged);
            filter.addAction(AppConfig.BroadcastActions.xmppConnectionRetryFail);
            registerReceiver(connectionReceiver, filter);
            receiverRegistered = true;
        }
        // Connected: rejoin with input locked until the join result arrives. Offline: show the
        // mask and the disconnect dialog, whose confirm reconnects.
        if (XmppManager.getInstance().isConnected()) {
            showProgress(getString(2131756002));
            setInputEnabled(false);
            joinRoom(false);
        } else {
            setMaskVisible(true);
            showDialog(getString(2131755481), null, DialogType.XMPP_DISCONNECT);
        }
        scrolling = false;
        messageAdapter.notifyDataSetChanged();
    }

    private void sendTextMessage(String text) {
        sendMessage(text, ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT);
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return 2131492902;
    }

    /**
     * Fetches the room's member jids in the background. On a result that arrives in time, it opens
     * the options screen with the room's public and owner flags and the member list, and then
     * finishes this activity.
     */
    private class ChatOptionTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected void onPostExecute(List<String> list) {
            handler.removeCallbacks(joinTimeoutRunnable);
            if (waitingJoinOption) {
                waitingJoinOption = false;
                boolean isPublic = mucAdapter.isPublic();
                boolean isOwner = mucAdapter.isOwner();
                Intent intent = new Intent(MucActivity.this, ChatOptionActivity.class);
                intent.putExtra("from_page", 2);
                intent.putExtra("from_jid", roomJid);
                intent.putExtra("subject", roomSubject);
                intent.putExtra("is_public", isPublic);
                intent.putExtra("is_owner", isOwner);
                intent.putExtra("jid_in_room", list.toArray(new String[list.size()]));
                MucActivity.this.startActivity(intent);
                MucActivity.this.finish();
            } else {
                dismissProgress();
            }
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return mucAdapter.fetchMembers();
        }
    }

    /**
     * Handles message 1 from resizeListener. The panel opens only when the keyboard is hidden and
     * a keyboard-to-panel switch is pending. Every other resize hides it, so a keyboard that opens
     * always closes the panel.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                if (keyboardState == 1 && pendingPanelMode == 2) {
                    showFacePanel();
                } else {
                    hideFacePanel();
                }
                pendingPanelMode = 1;
            }
            super.handleMessage(message);
        }
    }

    /**
     * Looks up a sender by room resource using request parameter 2. Every message from that
     * resource is rewritten to the found jid, and a second lookup by that jid then refreshes the
     * list through userInfoCallback.
     */
    private class UserInfoCallback_ implements SearchMemberDataRequest.SearchMemberDataListener {
        private final String resource;

        public UserInfoCallback_(String resource) {
            this.resource = resource;
        }

        @Override
        public void onSuccess(List<GameBase> list) {
            // Only the first match is used. An empty result leaves the messages unchanged.
            if (list.size() > 0) {
                GameBase user = list.get(0);
                UserInfoManager.updateUserInfo(user);
                for (ChatMessage message : messages) {
                    if (resource.equals(message.getFromResource())) {
                        message.setFrom(user.jid);
                    }
                }
                SearchMemberDataRequest request = new SearchMemberDataRequest(userInfoCallback);
                request.setParameter(1, new String[]{user.jid});
                request.send();
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.warn("receive user data error:\n" + error);
        }
    }

    private class JoinRoomTask extends AsyncTask<Void, Void, Boolean> {
        private String errorText = null;
        private final boolean fromLogin;

        public JoinRoomTask(boolean fromLogin) {
            this.fromLogin = fromLogin;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GroupApi roomManager = XmppFacade.getInstance().getRoomManager();
            if (roomManager == null) {
                AppLogger.warn("join " + roomJid + " fail, because mMucManager == null !!!");
                return Boolean.FALSE;
            }
            // The explicit join runs only when the intent asks for it. A result of 1 is success,
            // 503 has its own message, and any other code is formatted into the generic text.
            if (getIntent().getBooleanExtra("do_join", false)) {
                int result = roomManager.joinRoom(roomJid, roomPassword);
                if (result != 1) {
                    if (result == 503) {
                        errorText = MucActivity.this.getString(2131755619);
                    } else {
                        errorText = MucActivity.this.getString(2131755618, Integer.valueOf(result));
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MucActivity.this, errorText, Toast.LENGTH_SHORT).show();
                        }
                    }, 100L);
                    MucActivity.this.finish();
                    return Boolean.FALSE;
                }
            }
            // Without an explicit join, the room must already be known to the manager. A missing
            // room is reported with code 403 in the generic text.
            mucAdapter = roomManager.getRoom(roomJid);
            if (mucAdapter == null) {
                errorText = MucActivity.this.getString(2131755618, Integer.valueOf(403));
                AppLogger.error("can not find valid muc adapter with jid: " + roomJid + " !!");
                return Boolean.FALSE;
            }
            // The subject from the intent is stored against this room in RoomStore.
            RoomStore.setSubject(roomJid, roomSubject);
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results arriving after the activity is destroyed are ignored.
            if (isDestroyed()) {
                return;
            }
            if (result) {
                // On success, history loads, input follows the room's send permission, and the
                // mask and spinner are removed.
                loadChatHistory();
                setInputEnabled(mucAdapter.canSend());
                setMaskVisible(false);
                dismissProgress();
            } else {
                setMaskVisible(true);
                if (errorText != null) {
                    Toast.makeText(MucActivity.this, errorText, Toast.LENGTH_SHORT).show();
                }
                // Only joins started by a reconnect broadcast release the room on failure. Every
                // failure ends with the mask and the disconnect dialog.
                if (fromLogin) {
                    leaveRoom();
                }
                dismissProgress();
                showDialog(MucActivity.this.getString(2131755481), null, DialogType.XMPP_DISCONNECT);
            }
        }
    }

    private class MucListener implements UiCallback {
        @Override
        public void onSent(String style, String target, String content, long duration) {
            // Only voice messages give feedback on send: the send sound plays and the phone
            // vibrates for 150 ms.
            if (style.equals(ChatMessage.ChatStyle.VOICE.toString())) {
                soundPlayer.play("activity/effect/sendmsg.ogg", false);
                ((Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150L);
            }
        }

        @Override
        public void onAvatarChanged(String jid, String avatarUrl) {
            UserInfoManager.updateAvatarUrl(jid, avatarUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onSubjectChanged(String subject) {
            roomSubject = subject;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setTitle(roomSubject);
                }
            });
        }

        @Override
        public void onMemberChanged(String jid, String nickname) {
        }

        @Override
        public void onCountChanged(final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A member count of 1 or less clears the subtitle; 5 shows "(5)".
                    if (count <= 1) {
                        setSubtitle(null);
                    } else {
                        setSubtitle("(" + count + ")");
                    }
                }
            });
        }

        @Override
        public void onInputEnabledChanged(final boolean enabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setInputEnabled(enabled);
                }
            });
        }
    }

    private class MessageListener implements RoomListener {
        @Override
        public void onMessageUpdated(String fromBareAddress, String style, String body, String data) {
            // Updates only the first message whose sender and current body both match. Its body
            // becomes the new data and its style is parsed from the new style string, so, for
            // example, a placeholder can turn into its final media message.
            for (ChatMessage message : messages) {
                if (message.getFromBareAddress().equals(fromBareAddress) && message.getBody().equals(body)) {
                    message.setBody(data);
                    message.setStyle(ChatMessage.parseStyle(style));
                    break;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onMessageReceived(final ChatMessage message) {
            AppLogger.debug("receive message from bare jid: " + message.getFromBareAddress());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages with a null body are ignored. The user's own messages also scroll
                    // the list to the bottom.
                    if (message.getBody() != null) {
                        addMessage(message);
                        if (message.getFromBareAddress().equals(ModelHelper.getContactEmail())) {
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                }
            });
        }

        @Override
        public void onHistoryReloaded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rebuilt like loadChatHistory, but without moving the scroll position. When
                    // the room is gone, the list is left empty, without the notices.
                    messages.clear();
                    if (mucAdapter != null) {
                        messages.add(new ChatMessage("", ModelHelper.getContactEmail(), getString(2131755289),
                                ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT));
                        messages.add(new ChatMessage("", ModelHelper.getContactEmail(), getString(2131756062),
                                ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.FRAUD_QUESTIONS_ANSWERS));
                        messages.addAll(mucAdapter.getMessages());
                    }
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private View.OnClickListener fraudClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isRapidClick()) {
                    return;
                }
                String url = ConfigFacade.getString("static_url_anti_fraud",
                        "https://static.chatapp.example/mobile/Views/CSCenter/GP/contact.html")
                        + CommonUtils.getProductSuffix(0);
                Intent intent = new Intent(MucActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(2131756170));
                intent.putExtra("url", url);
                startActivity(intent);
            }
        };
        private final LayoutInflater inflater;

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Binds the message content inside a recycled row. Every content view is hidden first,
         * then the case for the style's ordinal shows what it needs, so the mapping follows the
         * declaration order of ChatMessage.ChatStyle.
         */
        private void bindComposite(ViewHolder holder, final ChatMessage message) {
            double scale = ScaledHelper.getMinScale();
            holder.textBubble.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
            holder.stateIcon.setOnTouchListener(null);
            holder.pictureView.setVisibility(View.GONE);
            holder.voiceRow.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.GONE);
            holder.roundedImage.setVisibility(View.GONE);
            holder.emojiView.setVisibility(View.GONE);
            holder.emojiView.setImageDrawable(null);
            switch (message.getStyle().ordinal()) {
                case 0: {
                    holder.textBubble.setVisibility(View.VISIBLE);
                    // Setting the text as SPANNABLE first makes the TextView keep a spannable
                    // buffer for the spans set below.
                    holder.textBubble.setText(holder.textBubble.getText(), TextView.BufferType.SPANNABLE);
                    SpannableString string = ExpressionHelper.spanExpressions(MucActivity.this, message.getBody(),
                            ScaledHelper.getMinScale());
                    // A font colour of 0 means none; any other value colours the whole text.
                    if (message.getFontColorValue() != 0) {
                        string.setSpan(new ForegroundColorSpan(message.getFontColorValue()), 0, string.length(), 33);
                    }
                    holder.textBubble.setText(string);
                    // Long press opens the message dialog only when the sender is in the user
                    // cache. It returns false in both cases.
                    holder.textBubble.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            GameBase user = UserInfoManager.getUserInfo(message.getFromBareAddress());
                            if (user == null) {
                                return false;
                            }
                            new ChatMessageDialog.Builder(message, user, false).create(MucActivity.this).show();
                            return false;
                        }
                    });
                    if (message.getType() == ChatMessage.ChatType.MY_SPEAK) {
                        holder.textBubble.setBackgroundResource(2131231025);
                    } else if (message.getType() == ChatMessage.ChatType.CS_SPEAK) {
                        holder.textBubble.setBackgroundResource(2131231024);
                    } else {
                        holder.textBubble.setBackgroundResource(2131231023);
                    }
                    break;
                }
                case 1: {
                    holder.emojiView.setVisibility(View.VISIBLE);
                    // Special stickers always show a still bitmap. Other stickers show a still
                    // frame while the list scrolls, and animate otherwise.
                    if (StickerManager.isSpecialSticker(message.getBody())) {
                        holder.emojiView.setImageBitmap(StickerManager.getStaticStickerBitmap(message.getBody()));
                        break;
                    }
                    if (scrolling) {
                        holder.emojiView.setImageBitmap(StickerManager.getAnimatedStickerBitmap(message.getBody()));
                        break;
                    }
                    AnimationDrawable drawable = StickerManager.getAnimationByCode(message.getBody());
                    holder.emojiView.setImageDrawable(drawable);
                    if (drawable != null) {
                        drawable.start();
                    }
                    break;
                }
                case 2: {
                    holder.pictureView.setVisibility(View.VISIBLE);
                    if (message.getType() == ChatMessage.ChatType.OTHER_SPEAK) {
                        holder.pictureView.setBackgroundResource(2131231023);
                    } else if (message.getType() == ChatMessage.ChatType.CS_SPEAK) {
                        holder.pictureView.setBackgroundResource(2131231024);
                    } else {
                        holder.pictureView.setBackgroundResource(2131231025);
                    }
                    MediaJson.MediaInfo info = MediaJson.fromJson(message.getBody());
                    String fileUrl = WebsiteFacade.getInstance().getValue(2) + info.url;
                    final String originUrl = WebsiteFacade.getInstance().getValue(2) + info.originalUrl;
                    // The tag holds the loaded URL, so binding the same picture again skips the
                    // reload. Only other users' rows clear the old drawable before the new load.
                    if (holder.pictureView.getTag() != null && holder.pictureView.getTag().toString().equals(fileUrl)) {
                        break;
                    }
                    if (message.getType() != ChatMessage.ChatType.MY_SPEAK) {
                        holder.pictureView.setImageDrawable(null);
                    }
                    holder.pictureView.setTag(fileUrl);
                    ImageLoader.loadImageWithTag(fileUrl, holder.pictureView, AppConfig.CardDimens.dimen1,
                            AppConfig.CardDimens.dimen1, AppConfig.ItemDimens.dimen5, 2, fileUrl);
                    // Tapping a picture opens the full-size original.
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MucActivity.this, PreviewActivity.class);
                            intent.putExtra("picture_url", originUrl);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case 3: {
                    holder.voiceRow.setVisibility(View.VISIBLE);
                    holder.voiceDurationOther.setVisibility(View.GONE);
                    holder.voiceDurationMine.setVisibility(View.GONE);
                    MediaJson.MediaInfo info = MediaJson.fromJson(message.getBody());
                    // Bubble width grows with the clip length. Up to 2 s it stays at the minimum,
                    // from 3 to 10 s it adds one unit per second over 2, and beyond 10 s it adds
                    // duration / 10 + 7 units. With a minimum of 100 and a unit of 10: 5 s gives
                    // 130, 10 s gives 180, 11 s gives 180, 30 s gives 200 and 60 s gives 230.
                    int unitWidth = (int) (getResources().getDimension(2131165445) * scale);
                    ViewGroup.LayoutParams bubbleParams = holder.voiceBubble.getLayoutParams();
                    int minWidth = (int) (getResources().getDimension(2131165444) * scale);
                    bubbleParams.width = minWidth;
                    long duration = info.contentSize;
                    if (duration > 2L && duration <= 10L) {
                        bubbleParams.width = (int) (minWidth + (duration - 2L) * unitWidth);
                    } else if (duration > 10L) {
                        bubbleParams.width = (int) (minWidth + (duration / 10L + 7L) * unitWidth);
                    }
                    // The user's own clips mirror the layout: the icon is rotated and aligned to
                    // the right edge of the bubble, the duration goes on the near side, and there
                    // is never an unread mark.
                    if (message.getType() == ChatMessage.ChatType.MY_SPEAK) {
                        holder.voiceBubble.setBackgroundResource(2131231025);
                        holder.voiceIcon.setRotation(180.0F);
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                (int) (getResources().getDimension(2131165449) * scale),
                                (int) (getResources().getDimension(2131165448) * scale));
                        iconParams.addRule(RelativeLayout.ALIGN_RIGHT, 2131296579);
                        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        iconParams.rightMargin = (int) (getResources().getDimension(2131165499) * scale);
                        holder.voiceIcon.setLayoutParams(iconParams);
                        holder.voiceDurationMine.setVisibility(View.VISIBLE);
                        holder.voiceDurationMine.setText(info.contentSize + "\"");
                        holder.unreadMark.setVisibility(View.GONE);
                        break;
                    }
                    if (message.getType() == ChatMessage.ChatType.OTHER_SPEAK) {
                        holder.voiceBubble.setBackgroundResource(2131231023);
                    } else {
                        holder.voiceBubble.setBackgroundResource(2131231024);
                    }
                    holder.voiceIcon.setRotation(0.0F);
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                            (int) (getResources().getDimension(2131165449) * scale),
                            (int) (getResources().getDimension(2131165448) * scale));
                    iconParams.addRule(RelativeLayout.ALIGN_LEFT, 2131296579);
                    iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    iconParams.leftMargin = (int) (getResources().getDimension(2131165499) * scale);
                    holder.voiceIcon.setLayoutParams(iconParams);
                    holder.voiceDurationOther.setVisibility(View.VISIBLE);
                    holder.voiceDurationOther.setText(info.contentSize + "\"");
                    // Other users' clips show the unread mark until the stored media info says the
                    // clip was played. The bubble click handler sets that flag.
                    if (info.isPlayed) {
                        holder.unreadMark.setVisibility(View.GONE);
                    } else {
                        holder.unreadMark.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 4: {
                    // Local upload placeholder. First only the small file's bounds are decoded to
                    // size the preview within the card dimensions; the pixels are decoded later
                    // only when a picture is drawn.
                    final TempFileJson.TempFileInfo info = TempFileJson.fromJson(message.getBody());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(info.tempSmallFilePath, options);
                    double imageScale = ImageLoader.computeScale(options.outWidth, options.outHeight,
                            AppConfig.CardDimens.dimen1, AppConfig.CardDimens.dimen2);
                    int width = (int) (options.outWidth * imageScale);
                    int height = (int) (options.outHeight * imageScale);
                    // A voice upload shows a fixed bubble two units wider than the minimum, laid
                    // out like the user's own clips.
                    if (info.style.equals(ChatMessage.ChatStyle.VOICE.toString())) {
                        holder.voiceRow.setVisibility(View.VISIBLE);
                        holder.voiceDurationOther.setVisibility(View.GONE);
                        holder.voiceDurationMine.setVisibility(View.GONE);
                        ViewGroup.LayoutParams bubbleParams = holder.voiceBubble.getLayoutParams();
                        bubbleParams.width = (int) (getResources().getDimension(2131165444) * scale)
                                + (int) (getResources().getDimension(2131165445) * scale) * 2;
                        holder.voiceBubble.setBackgroundResource(2131231025);
                        holder.voiceIcon.setRotation(180.0F);
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                (int) (getResources().getDimension(2131165449) * scale),
                                (int) (getResources().getDimension(2131165448) * scale));
                        iconParams.addRule(RelativeLayout.ALIGN_RIGHT, 2131296579);
                        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        iconParams.rightMargin = (int) (getResources().getDimension(2131165499) * scale);
                        holder.voiceIcon.setLayoutParams(iconParams);
                        holder.unreadMark.setVisibility(View.GONE);
                    } else {
                        // A picture upload draws the small file through makeCollage at the
                        // computed size. Its click listener is removed, so the tap to preview only
                        // applies to finished pictures.
                        List<Bitmap> bitmaps = new ArrayList<>();
                        options.inJustDecodeBounds = false;
                        bitmaps.add(BitmapFactory.decodeFile(info.tempSmallFilePath, options));
                        Bitmap collage = BitmapUtils.makeCollage(bitmaps, width, height, 3);
                        holder.pictureView.setVisibility(View.VISIBLE);
                        holder.pictureView.setOnClickListener(null);
                        holder.pictureView.setImageBitmap(collage);
                        holder.pictureView.setTag(info.tempSmallFilePath);
                        holder.pictureView.setBackgroundResource(2131231025);
                    }
                    int status = info.state;
                    // States 0 and 1 are in progress and states 3 and 4 are failed. Any other
                    // state shows neither a spinner nor a retry icon.
                    if (status != 0 && status != 1) {
                        if (status != 3 && status != 4) {
                            break;
                        }
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        holder.stateIcon.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View view, MotionEvent event) {
                                int action = event.getAction();
                                if (action == MotionEvent.ACTION_DOWN) {
                                    // The retry icon is tinted while pressed and restored to an
                                    // identity tint (-1) on release or cancel.
                                    view.getBackground().setColorFilter(new LightingColorFilter(-2004844416, 0));
                                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                    view.getBackground().setColorFilter(new LightingColorFilter(-1, 0));
                                    if (mucAdapter != null) {
                                        stopVoicePlayback(true);
                                        // retry: failed states 3 and 4 go back to 0 and 1
                                        if (info.state == 3) {
                                            info.state = 0;
                                        } else {
                                            info.state = 1;
                                        }
                                        // The room's copy of the message is rewritten with the new
                                        // state, and the same data is passed on so the upload can
                                        // restart.
                                        mucAdapter.updateMessage(ModelHelper.getContactEmail(),
                                                message.getType().toString(), message.getStyle().toString(),
                                                message.getBody(), info.toString());
                                        mucAdapter.updateMessageData(info.toString());
                                    }
                                }
                                return false;
                            }
                        });
                        break;
                    }
                    // An in-progress voice upload only shows a spinner.
                    if (info.style.equals(ChatMessage.ChatStyle.VOICE.toString())) {
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        break;
                    }
                    ViewGroup.LayoutParams imageParams = holder.roundedImage.getLayoutParams();
                    imageParams.width = width;
                    imageParams.height = height;
                    holder.roundedImage.setVisibility(View.VISIBLE);
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    int offset = (int) getResources().getDimension(2131165374);
                    RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) holder.uploadProgress.getLayoutParams();
                    // The upload spinner is centred over the image from the decoded width:
                    // (outWidth - spinner size) / 2 + offset. With 400, 60 and 10, that gives a
                    // left margin of 180.
                    progressParams.leftMargin = (int) ((options.outWidth - getResources().getDimension(2131165413) * scale) / 2.0 + offset);
                    RelativeLayout.LayoutParams roundedParams = (RelativeLayout.LayoutParams) holder.roundedImage.getLayoutParams();
                    roundedParams.leftMargin = offset;
                    roundedParams.topMargin = (int) getResources().getDimension(2131165375);
                    break;
                }
                // These styles draw no content, so the row shows only the avatar and name set by
                // getView.
                case 5:
                case 6:
                case 8:
                case 10:
                case 11:
                    break;
                case 7:
                    // Ordinal 7 turns the whole row into a system row with fixed text.
                    holder.systemRow.setVisibility(View.VISIBLE);
                    holder.otherRow.setVisibility(View.GONE);
                    holder.systemText.setText(getString(2131755254));
                    holder.systemText.setTextColor(getResources().getColor(2131099709));
                    holder.systemText.setOnClickListener(null);
                    break;
                default:
                    AppLogger.warn("invalid chat style: " + message.getStyle().toString());
                    break;
            }
        }

        private void bindSystem(ViewHolder holder, ChatMessage message) {
            switch (message.getStyle()) {
                case TEXT:
                    holder.systemText.setText(message.getBody());
                    holder.systemText.setTextColor(getResources().getColor(2131099709));
                    holder.systemText.setOnClickListener(null);
                    break;
                case TIMESTAMP: {
                    // TIMESTAMP bodies are epoch milliseconds. Times from today show only the hour
                    // and minute with the AM/PM marker; older ones add the date.
                    long time = Long.parseLong(message.getBody());
                    Date date = new Date(time);
                    DateFormat format = DateUtils.isToday(time)
                            ? new SimpleDateFormat("aahh:mm", Locale.getDefault())
                            : new SimpleDateFormat("yyyy/MM/dd aahh:mm", Locale.getDefault());
                    holder.systemText.setText(format.format(date));
                    holder.systemText.setTextColor(getResources().getColor(2131099709));
                    holder.systemText.setOnClickListener(null);
                    break;
                }
                case FRAUD_QUESTIONS_ANSWERS: {
                    SpannableString string = new SpannableString(message.getBody());
                    // The underline covers characters 3 to 8, so a fraud notice body must be at
                    // least 9 characters long or setSpan throws.
                    string.setSpan(new UnderlineSpan(), 3, 9, 0);
                    holder.systemText.setText(string);
                    holder.systemText.setTextColor(getResources().getColor(2131099719));
                    holder.systemText.setOnClickListener(fraudClickListener);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ChatMessage message = messages.get(position);
            View view;
            final ViewHolder holder;
            // New rows inflate the outer layout and add the bubble layout to the content container
            // once. Text sizes and scaling are applied at creation, and recycled rows reuse the
            // holder from the view tag.
            if (convertView == null) {
                view = inflater.inflate(2131493005, parent, false);
                view.setClickable(false);
                holder = new ViewHolder((RelativeLayout) view.findViewById(2131296613),
                        (TextView) view.findViewById(2131296616), (RelativeLayout) view.findViewById(2131296612),
                        (ImageView) view.findViewById(2131296609), (ImageView) view.findViewById(2131296610),
                        (LinearLayout) view.findViewById(2131296611), (TextView) view.findViewById(2131296615),
                        (TextView) view.findViewById(2131296614));
                holder.bindBubble((LinearLayout) inflater.inflate(2131493007, null));
                holder.textBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);
                holder.textBubble.setMaxWidth((int) (getResources().getDimension(2131165423) * ScaledHelper.getMinScale()));
                holder.systemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                view.setTag(holder);
                ViewScaler.scaleView(view, ScaledHelper.getMinScale());
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            switch (message.getType()) {
                case NONE:
                    // Messages of type NONE are logged as errors and shown as plain system text.
                    AppLogger.error("ChatType.ERROR from " + message.getFromBareAddress());
                    holder.systemRow.setVisibility(View.VISIBLE);
                    holder.otherRow.setVisibility(View.GONE);
                    holder.systemText.setText(message.getBody());
                    holder.systemText.setTextColor(getResources().getColor(2131099709));
                    holder.systemText.setOnClickListener(null);
                    break;
                case SYSTEM:
                    holder.systemRow.setVisibility(View.VISIBLE);
                    holder.otherRow.setVisibility(View.GONE);
                    bindSystem(holder, message);
                    break;
                case COMPOSITE:
                    holder.systemRow.setVisibility(View.GONE);
                    holder.otherRow.setVisibility(View.VISIBLE);
                    holder.leftAvatar.setVisibility(View.GONE);
                    holder.rightAvatar.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.GONE);
                    holder.linkText.setVisibility(View.GONE);
                    bindComposite(holder, message);
                    break;
                case OTHER_SPEAK: {
                    holder.systemRow.setVisibility(View.GONE);
                    holder.otherRow.setVisibility(View.VISIBLE);
                    holder.leftAvatar.setVisibility(View.VISIBLE);
                    holder.rightAvatar.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.linkText.setVisibility(View.VISIBLE);
                    // Sender lookup tries the bare address first, then the nickname in the
                    // resource. A match by nickname rewrites the message's sender, except for
                    // voice messages.
                    GameBase user = UserInfoManager.getUserInfo(message.getFromBareAddress());
                    if (user == null) {
                        user = UserInfoManager.findUserByNickname(message.getFromResource());
                        if (user != null && message.getStyle() != ChatMessage.ChatStyle.VOICE) {
                            message.setFrom(user.jid);
                        }
                    }
                    if (user == null) {
                        holder.leftAvatar.setImageResource(2131231646);
                        holder.nameText.setText("");
                        String resource = message.getFromResource();
                        // Unknown senders show a placeholder and start a lookup: by resource if
                        // there is one, otherwise by bare address, unless that address is the room
                        // itself. The callbacks redraw the list once the data arrives.
                        if (resource != null && !resource.isEmpty()) {
                            SearchMemberDataRequest request = new SearchMemberDataRequest(
                                    new UserInfoCallback_(message.getFromResource()));
                            request.setParameter(2, new String[]{message.getFromResource()});
                            request.send();
                        } else if (!message.getFromBareAddress().equals(roomJid)) {
                            SearchMemberDataRequest request = new SearchMemberDataRequest(userInfoCallback);
                            request.setParameter(1, new String[]{message.getFromBareAddress()});
                            request.send();
                        }
                    } else if (user.jid.equals(ModelHelper.getCustomerServiceEmail())) {
                        holder.leftAvatar.setImageResource(2131230938);
                        holder.nameText.setText(2131755412);
                    } else {
                        holder.leftAvatar.setTag(user.jid);
                        ImageLoader.loadImageWithPlaceholder(user.avatarUrl, holder.leftAvatar,
                                AppConfig.ItemDimens.dimen1, AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5,
                                2, 2131231646, 2131231646, user.jid);
                        holder.nameText.setText(user.nickname);
                        // Other members show their appraisal as underlined coloured text, and a
                        // tap opens the help page that explains it.
                        SpannableString string = new SpannableString(
                                AppConfig.formatCount(MucActivity.this, user.appraisal, true));
                        string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
                        holder.linkText.setTextColor(AppraisalManager.getAppraisalColor(MucActivity.this, user.appraisal));
                        holder.linkText.setText(string);
                        holder.linkText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openExponentHelp();
                            }
                        });
                    }
                    bindComposite(holder, message);
                    break;
                }
                case MY_SPEAK:
                    holder.systemRow.setVisibility(View.GONE);
                    holder.otherRow.setVisibility(View.VISIBLE);
                    holder.leftAvatar.setVisibility(View.GONE);
                    holder.rightAvatar.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.GONE);
                    holder.linkText.setVisibility(View.GONE);
                    ImageLoader.loadImageWithPlaceholder(ModelHelper.getString(GlobalModel.ProfileKeys.avatarUri),
                            holder.rightAvatar, AppConfig.ItemDimens.dimen1, AppConfig.ItemDimens.dimen2,
                            AppConfig.ItemDimens.dimen5, 2, 2131231646, 2131231646, null);
                    bindComposite(holder, message);
                    break;
                case CS_SPEAK:
                    holder.systemRow.setVisibility(View.GONE);
                    holder.otherRow.setVisibility(View.VISIBLE);
                    holder.leftAvatar.setVisibility(View.VISIBLE);
                    holder.rightAvatar.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.linkText.setVisibility(View.GONE);
                    holder.leftAvatar.setImageResource(2131230938);
                    holder.nameText.setText(2131755412);
                    bindComposite(holder, message);
                    break;
                default:
                    break;
            }

            if (holder.leftAvatar != null) {
                // Avatar taps open the sender's profile page in a web dialog, unless a recording
                // is in progress or the sender is not cached.
                holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!recording) {
                            GameBase user = UserInfoManager.getUserInfo(message.getFromBareAddress());
                            if (user != null) {
                                AnalyticsHelper.logEvent("sgt.o8app.ui.chat.ChatActivity", "Chat_Click_Profile");
                                String nickname = UserInfoManager.getNicknameByJid(user.jid);
                                String url = OpPageManager.getInstance().getDefaultProfileUrl(nickname);
                                new WebViewDialogV2(MucActivity.this, url).show();
                            }
                        }
                    }
                });
            }

            if (message.getStyle() != ChatMessage.ChatStyle.UPLOAD_PROGRESS) {
                // Sent voice clips play from the server. A click stops any playback, and a second
                // click on the same row ends there. Otherwise the icon animates, the file
                // downloads, and it plays through the shared player.
                holder.voiceBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MediaJson.MediaInfo info = MediaJson.fromJson(message.getBody());
                        final String url = WebsiteFacade.getInstance().getValue(2) + info.originalUrl;
                        try {
                            stopVoicePlayback(false);
                            if (playingPosition == position) {
                                playingPosition = -1;
                            } else {
                                // Routing follows the last proximity reading from the start of
                                // playback.
                                setSpeakerOn(nearEar);
                                holder.voiceIcon.setImageResource(2131230985);
                                playingPosition = position;
                                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(2131230805);
                                holder.voiceIcon.setImageDrawable(drawable);
                                drawable.start();
                                ImageUtils.downloadFile(url, new Response.Listener<File>() {
                                    @Override
                                    public void onResponse(File file) {
                                        try {
                                            final FileInputStream stream = new FileInputStream(file.getPath());
                                            mediaPlayer.setDataSource(stream.getFD());
                                            mediaPlayer.prepare();
                                            mediaPlayer.start();
                                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer player) {
                                                    playingPosition = -1;
                                                    mediaPlayer.reset();
                                                    setSpeakerOn(true);
                                                    try {
                                                        stream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    holder.voiceIcon.setImageResource(2131230983);
                                                }
                                            });
                                            // After playback starts, the clip is stored as played,
                                            // which hides the unread mark on the next bind.
                                            String data = MediaJson.toJson(info.originalUrl, null, info.contentSize, true);
                                            mucAdapter.updateMessage(message.getFrom(), message.getType().toString(),
                                                    message.getStyle().toString(), message.getBody(), data);
                                        } catch (Exception e) {
                                            AppLogger.warn("Voice Play Error! - \n" + e.toString());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        AppLogger.error("FileRequest got an error with url: " + url);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            AppLogger.info("Voice Play Error! - \n" + e.toString());
                        }
                    }
                });
            } else {
                // Upload placeholders play the local recording straight from its temporary path,
                // with the same toggle and reset-on-completion rules as server clips.
                holder.voiceBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = TempFileJson.fromJson(message.getBody()).tempFilePath;
                        try {
                            stopVoicePlayback(false);
                            if (playingPosition == position) {
                                playingPosition = -1;
                            } else {
                                setSpeakerOn(nearEar);
                                holder.voiceIcon.setImageResource(2131230985);
                                playingPosition = position;
                                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(2131230805);
                                holder.voiceIcon.setImageDrawable(drawable);
                                drawable.start();
                                final FileInputStream stream = new FileInputStream(path);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        playingPosition = -1;
                                        mediaPlayer.reset();
                                        setSpeakerOn(true);
                                        try {
                                            stream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        holder.voiceIcon.setImageResource(2131230983);
                                    }
                                });
                                mediaPlayer.setDataSource(stream.getFD());
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            }
                        } catch (Exception e) {
                            AppLogger.info("Voice Play Error! - \n" + e.toString());
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when addMessage drops the oldest entry.
            return position;
        }

        /**
         * Holds the row's views. The constructor takes the outer row parts, and bindBubble adds
         * the content views from the inflated bubble layout.
         */
        private final class ViewHolder {
            public LinearLayout bubbleRoot = null;
            public TextView textBubble = null;
            public ImageView emojiView = null;
            public ImageView stateIcon = null;
            public ImageView pictureView = null;
            public ProgressBar uploadProgress = null;
            public RoundedImageView roundedImage = null;
            public ProgressBar downloadProgress = null;
            public RelativeLayout voiceRow = null;
            public ImageView voiceBubble = null;
            public ImageView voiceIcon = null;
            public TextView voiceDurationMine = null;
            public TextView voiceDurationOther = null;
            public ImageView unreadMark = null;
            public RelativeLayout systemRow;
            public TextView systemText;
            public RelativeLayout otherRow;
            public ImageView leftAvatar;
            public ImageView rightAvatar;
            public LinearLayout contentContainer;
            public TextView nameText;
            public TextView linkText;

            public ViewHolder(RelativeLayout systemRow, TextView systemText, RelativeLayout otherRow,
                    ImageView leftAvatar, ImageView rightAvatar, LinearLayout contentContainer, TextView nameText,
                    TextView linkText) {
                this.systemRow = systemRow;
                this.systemText = systemText;
                this.otherRow = otherRow;
                this.leftAvatar = leftAvatar;
                this.rightAvatar = rightAvatar;
                this.contentContainer = contentContainer;
                this.nameText = nameText;
                this.linkText = linkText;
            }

            /**
             * Adds the bubble to the content container, so it must be called exactly once per new
             * row.
             */
            public void bindBubble(LinearLayout bubble) {
                bubbleRoot = bubble;
                textBubble = (TextView) bubble.findViewById(2131296605);
                stateIcon = (ImageView) bubbleRoot.findViewById(2131296578);
                pictureView = (ImageView) bubbleRoot.findViewById(2131296576);
                roundedImage = (RoundedImageView) bubbleRoot.findViewById(2131296577);
                uploadProgress = (ProgressBar) bubbleRoot.findViewById(2131296586);
                voiceRow = (RelativeLayout) bubbleRoot.findViewById(2131296591);
                voiceBubble = (ImageView) bubbleRoot.findViewById(2131296579);
                voiceIcon = (ImageView) bubbleRoot.findViewById(2131296581);
                voiceDurationMine = (TextView) bubbleRoot.findViewById(2131296607);
                voiceDurationOther = (TextView) bubbleRoot.findViewById(2131296608);
                unreadMark = (ImageView) bubbleRoot.findViewById(2131296580);
                downloadProgress = (ProgressBar) bubbleRoot.findViewById(2131296587);
                emojiView = (ImageView) bubbleRoot.findViewById(2131296575);
                contentContainer.addView(bubbleRoot);
            }
        }
    }

    /**
     * Serves the same page View objects on every instantiate, so a page can only be in one pager
     * at a time. hideFacePanel removes them from the old pager before a new one is built.
     */
    private class FacePagerAdapter extends PagerAdapter {
        private final ArrayList<View> views;

        public FacePagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so identity comparison is enough.
            return view == object;
        }
    }

    private class LoadFaceTask extends AsyncTask<Void, Void, ArrayList<View>> {
        Context context;

        public LoadFaceTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<View> doInBackground(Void... params) {
            synchronized (faceViews) {
                double scale = ScaledHelper.getMinScale();
                LayoutInflater layoutInflater = getLayoutInflater();
                smileyCount = 0;
                gifCount = 0;

                // smiley pages: 3 rows of up to 7, plus a delete button
                for (int page = 0; page < faceInfo.pageCount; page++) {
                    View pageView = layoutInflater.inflate(2131492999, null);
                    ViewGroup rowContainer = (LinearLayout) pageView.findViewById(2131296569);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.topMargin = (int) (getResources().getDimension(2131165498) / scale);
                    rowParams.bottomMargin = (int) (getResources().getDimension(2131165498) / scale);
                    LinearLayout[] rows = new LinearLayout[3];
                    for (int i = 0; i < 3; i++) {
                        rowContainer.addView(rows[i] = new LinearLayout(context), rowParams);
                    }
                    int faceNum;
                    // Every smiley page is full except possibly the last, which holds total %
                    // pageSize, or a full page when that is 0. With 50 smileys on pages of 20 the
                    // counts are 20, 20 and 10.
                    if (page == faceInfo.pageCount - 1) {
                        faceNum = faceInfo.total % faceInfo.pageSize;
                    } else {
                        faceNum = faceInfo.pageSize;
                    }
                    if (faceNum == 0) {
                        faceNum = faceInfo.pageSize;
                    }
                    for (int i = 0; i < faceNum; i++) {
                        ImageView face = new ImageView(context);
                        face.setBackgroundResource(2131231012);
                        face.setImageResource(ExpressionHelper.getResIdAt(faceInfo.pageSize * page + i));
                        face.setId(smileyCount + 100);
                        face.setClickable(true);
                        face.setOnClickListener(clickListener);
                        LinearLayout.LayoutParams faceParams = new LinearLayout.LayoutParams(
                                (int) getResources().getDimension(2131165391),
                                (int) getResources().getDimension(2131165388));
                        faceParams.leftMargin = (int) getResources().getDimension(2131165389);
                        faceParams.rightMargin = (int) getResources().getDimension(2131165390);
                        // Seven smileys fill each of the three rows.
                        rows[i / 7].addView(face, faceParams);
                        smileyCount++;
                    }
                    View deleteButton = new ImageView(context);
                    deleteButton.setBackgroundResource(2131231013);
                    deleteButton.setId(page + 500);
                    deleteButton.setClickable(true);
                    deleteButton.setOnClickListener(clickListener);
                    LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
                            (int) getResources().getDimension(2131165387),
                            (int) getResources().getDimension(2131165386));
                    deleteParams.leftMargin = (int) getResources().getDimension(2131165389);
                    deleteParams.rightMargin = (int) getResources().getDimension(2131165390);
                    deleteParams.gravity = Gravity.CENTER_VERTICAL;
                    // On a full page the delete button ends row 2. On a short page its row comes
                    // from the running smiley count: after 50 smileys, 50 % 20 / 7 = 1, so it
                    // follows the last face in row 1.
                    if (faceNum == faceInfo.pageSize) {
                        rows[2].addView(deleteButton, deleteParams);
                    } else {
                        rows[smileyCount % 20 / 7].addView(deleteButton, deleteParams);
                    }
                    ViewScaler.scaleView(pageView, scale);
                    faceViews.add(pageView);
                }

                // sticker pages: 2 rows of 4
                int groupCount = StickerManager.getCount();
                for (int group = 0; group < groupCount; group++) {
                    int groupSize = StickerManager.getGroupSize(group);
                    for (int page = 0; page < groupSize; page++) {
                        View pageView = layoutInflater.inflate(2131492999, null);
                        ViewGroup rowContainer = (LinearLayout) pageView.findViewById(2131296569);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowParams.topMargin = (int) (getResources().getDimension(2131165497) / scale);
                        rowParams.bottomMargin = (int) (getResources().getDimension(2131165497) / scale);
                        LinearLayout[] rows = new LinearLayout[2];
                        for (int i = 0; i < 2; i++) {
                            rowContainer.addView(rows[i] = new LinearLayout(context), rowParams);
                        }
                        int stickerNum = 8;
                        int remainder;
                        // The first page of a multi-page group is full. Other pages take
                        // imageCount % 8, or a full 8 when that is 0. A group of 13 gives pages of
                        // 8 and 5, and a single page of 8 gives 8.
                        if (page == 0 && groupSize > 1) {
                            remainder = 8;
                        } else {
                            remainder = StickerManager.getImageCount(group) % 8;
                        }
                        if (remainder != 0) {
                            stickerNum = remainder;
                        }
                        for (int i = 0; i < stickerNum; i++) {
                            ImageView sticker = new ImageView(context);
                            sticker.setBackgroundResource(2131231012);
                            sticker.setImageBitmap(StickerManager.getStickerFrame(group, page * 8 + i));
                            // Sticker ids continue after the smileys in creation order, and the
                            // tag records the group for the click handler.
                            sticker.setId(gifCount + 100 + smileyCount);
                            sticker.setTag(String.valueOf(group));
                            if (StickerManager.getType(group) == 1) {
                                sticker.setClickable(true);
                                sticker.setOnClickListener(clickListener);
                            }
                            LinearLayout.LayoutParams stickerParams = new LinearLayout.LayoutParams(
                                    (int) getResources().getDimension(2131165442),
                                    (int) getResources().getDimension(2131165437));
                            stickerParams.leftMargin = (int) getResources().getDimension(2131165438);
                            stickerParams.rightMargin = (int) getResources().getDimension(2131165439);
                            // Four stickers fill each of the two rows.
                            rows[i / 4 % 2].addView(sticker, stickerParams);
                            gifCount++;
                        }
                        ViewScaler.scaleView(pageView, scale);
                        // Type-2 groups use press-and-hold preview through FaceTouchListener on
                        // the whole page instead of per-cell clicks.
                        if (StickerManager.getType(group) == 2) {
                            pageView.setOnTouchListener(new FaceTouchListener());
                        }
                        faceViews.add(pageView);
                    }
                }
                return faceViews;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<View> list) {
            // The adapter is created on the main thread. It is attached at once only if the panel
            // is already open; otherwise showFacePanel attaches it later.
            facePagerAdapter = new FacePagerAdapter(list);
            if (facePager != null) {
                facePager.setAdapter(facePagerAdapter);
            }
        }
    }

    /**
     * Touch handler for preview-style sticker pages. Holding for one second turns on drag mode,
     * which locks the pager and shows a moving preview, and releasing over a cell sends that
     * sticker. It returns true, so the page consumes the whole gesture.
     */
    private class FaceTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private View downView;
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Drag mode stops the pager from swiping while the finger moves between cells.
                faceDragMode = true;
                facePager.setCanScroll(false);
                selectFaceAt(downView, downX, downY);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downView = view;
                    downX = event.getX();
                    downY = event.getY();
                    handler.postDelayed(longPressRunnable, 1000L);
                    int index = hitFace(view, downX, downY);
                    // The cell under the finger looks pressed from the first touch.
                    if (index != -1) {
                        ((ImageView) view.findViewById(index + 100 + smileyCount
                                + (facePager.getCurrentItem() - faceInfo.pageCount) * 8)).setPressed(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    handler.removeCallbacks(longPressRunnable);
                    // A release always ends drag mode and clears the preview. It sends the sticker
                    // under the finger whether or not the long press fired.
                    if (faceDragMode) {
                        faceDragMode = false;
                        facePager.setCanScroll(true);
                    }
                    resetFaceSelection(view);
                    int index = hitFace(view, event.getX(), event.getY());
                    if (index != -1) {
                        sendMessage(StickerManager.formatStickerCode(
                                StickerManager.getGroupStart(facePager.getCurrentItem() - faceInfo.pageCount), index),
                                ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.GIF);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moving more than 30 px, measured as the x distance plus the y distance,
                    // cancels the pending long press. Moves only change the preview once drag mode
                    // is on.
                    if (Math.abs(downX - event.getX()) + Math.abs(downY - event.getY()) > 30.0F) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    if (faceDragMode) {
                        selectFaceAt(view, event.getX(), event.getY());
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    handler.removeCallbacks(longPressRunnable);
                    if (faceDragMode) {
                        faceDragMode = false;
                        facePager.setCanScroll(true);
                    }
                    resetFaceSelection(view);
                    break;
                }
                // A second finger cancels the long press and clears the selection.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    handler.removeCallbacks(longPressRunnable);
                    resetFaceSelection(view);
                    break;
                default:
                    handler.removeCallbacks(longPressRunnable);
                    break;
            }
            return true;
        }
    }

    private class FacePageClickListener implements View.OnClickListener {
        private final int index;

        public FacePageClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Tab 0 jumps to the first page; tab i jumps to page i + 1, so tab 2 goes to page 3.
            if (index != 0) {
                facePager.setCurrentItem(index + 1);
            } else {
                facePager.setCurrentItem(0);
            }
        }
    }

    /**
     * Selects each dialog's style in showDialog and its button action in dialogListener.
     */
    public enum DialogType {
        ALERT,
        XMPP_DISCONNECT,
        SHOW_RATIONALE,
        ALWAYS_DENIED,
        IM_CHECK_PHONE
    }
}

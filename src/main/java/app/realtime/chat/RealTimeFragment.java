/*
 * Runs a real-time group chat screen: it joins a chat room through a background task, copies the
 * room's messages into a list drawn by MessageAdapter, and sends text and sticker messages back
 * through the room. A receiver registered on resume reacts to connection broadcasts by joining the
 * stored public room, or by leaving it and showing a disconnect dialog. The emoji panel is built
 * in two steps: EmojiLoadTask builds every page into emojiViews, and showEmojiPanel later wraps
 * them in a pager with tabs and page dots. View ids from 100 and from 500 link those generated
 * views back to clickListener. A channel list lets the user switch rooms through joinChannel and
 * the same join task.
 */
package app.realtime.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.group.ChatRoom;
import app.group.GroupApi;
import app.group.RoomListener;
import app.group.UiCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import messages.NotifyJson;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reporting.ErrorReporter;

import sgt.o8app.R;
import sgt.o8app.dialog.ChatMessageDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppraisalManager;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.ExpressionHelper;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.StickerManager;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.chat.ChatActivity;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.FixedGridLayoutManager;
import sgt.o8app.ui.common.FixedLinearLayoutManager;
import sgt.o8app.ui.common.LockableViewPager;
import sgt.o8app.ui.common.ResizeLayout;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.common.WheelMarqueeTextView;
import sgt.o8app.ui.realtime.PlayerListActivity;
import sgt.o8app.ui.settings.LaugbeActivity;
import sgt.o8app.ui.settings.MyTreasureActivity;
import sgt.o8app.ui.settings.MyVirtualActivity;
import sgt.o8app.xmpp.XmppManager;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GameState;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AddFriendRequest;
import sgt.utils.website.request.DeleteFriendRequest;
import sgt.utils.website.request.SearchMemberDataRequest;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.xmpp.XmppFacade;

public class RealTimeFragment extends BaseFragment {
    /**
     * Request code passed to PlayerListActivity.start when a user with a verified phone taps the
     * channel bar.
     */
    private final int fixedRequestCode = 881;
    private View rootView = null;
    private ResizeLayout resizeLayout = null;
    private TextView chatEntryButton = null;
    private RelativeLayout emojiPanel = null;
    /**
     * Page dots, one slot per possible page up to emojiPageCount; the array is allocated in
     * initViews and refilled each time showEmojiPanel runs.
     */
    private ImageView pageIndicators[] = null;
    /**
     * Tab buttons along the emoji bar: slot 0 is the inline emoji tab and slot i is sticker group
     * i - 1.
     */
    private RelativeLayout emojiPageLayouts[] = null;
    /**
     * A new pager is created on each showEmojiPanel call, so this is null until the panel has
     * first opened; EmojiLoadTask.onPostExecute checks for that.
     */
    private LockableViewPager emojiViewPager = null;
    private CustomButton sendEmojiButton = null;
    private CustomButton sendButton = null;
    private EditText inputField = null;
    private ListView messageList = null;
    private RelativeLayout emojiPreview = null;
    private ImageView emojiPreviewImage = null;
    private HorizontalScrollView emojiHorizontalScroll = null;
    /**
     * Room the join task targets. joinRoom sets it before starting the task, and the task puts it
     * back to the previous room's jid, or null, when the join fails.
     */
    private String roomJid = null;
    /**
     * Display name of a channel picked in the list. It is non-null only while that join is
     * running, which blocks sending, and the join task clears it when it posts its result.
     */
    private String pendingRoomName = null;
    private ChatRoom chatRoom = null;
    /**
     * Local copy of the room history that backs MessageAdapter; addMessage caps it at 999 entries.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Both listeners are created once and registered on every room that refreshMessages loads.
     */
    private final RoomListener chatEventListener = new ChatEventListener();
    private final UiCallback roomEventListener = new RoomEventListener();
    private MessageAdapter messageAdapter = null;
    /**
     * Index returned by ChatRoom.markActive(true); -1 until a room has loaded.
     */
    private int lastMessageIndex = -1;
    /**
     * True while chatReceiver is registered; onSafeResume and onSafePause check it so each
     * registration is matched by exactly one unregistration.
     */
    private boolean joinedRoom = false;
    /**
     * Number of inline emoji views built by EmojiLoadTask. Sticker view ids start at 100 plus this
     * value, so every sticker id calculation subtracts it.
     */
    private int staticEmojiCount = 0;
    /**
     * Ids taken by sticker pages, 8 per page even when a page has fewer stickers; with
     * staticEmojiCount it bounds the sticker id range checked in clickListener.
     */
    private int animatedEmojiCount = 0;
    /**
     * Number of page dots: the larger of the inline emoji page count and
     * StickerManager.getMaxRows, so any run of pages has enough dots.
     */
    private int emojiPageCount = 0;
    /**
     * One tab for inline emoji plus one tab per sticker group.
     */
    private int emojiLayoutCount = 0;
    /**
     * Set when a long press fires on a sticker page. While it is true the pager cannot swipe and
     * finger moves move the preview; up or cancel clears it.
     */
    private boolean emojiDragActive = false;
    private ExpressionHelper.ExpressionPageInfo pageInfo;
    /**
     * Row 0 holds the left x and row 1 the top y of each of the 8 sticker cells, cells 0-3 on the
     * first line and 4-7 on the second, measured inside a page; initViews fills it.
     */
    private float[][] emojiPositions = new float[2][8];
    /**
     * Pages built by EmojiLoadTask, inline emoji pages first and then sticker pages in group
     * order. The list also serves as the lock shared by the loader and showEmojiPanel.
     */
    private ArrayList<View> emojiViews = new ArrayList<>();
    private EmojiPagerAdapter emojiPagerAdapter;
    private WheelMarqueeTextView marqueeText = null;
    private RecyclerView channelListView = null;
    /**
     * Layout width of the channel list as inflated; toggleChannelList sets the list to this width,
     * or twice this width when it shows two columns.
     */
    private int channelListBaseWidth = 0;
    private ImageView channelListButton = null;
    private LinearLayout channelListContainer = null;
    /**
     * Pixel sizes applied only when a row is first created; updateMessageTextSize resets the
     * adapter when they change so that all rows are rebuilt.
     */
    private int messageTextSize = 0;
    private int systemTextSize = 0;
    /**
     * While true, sticker rows show a still frame instead of an animation. Pausing sets it and
     * resuming clears it.
     */
    private boolean isScrolling = false;
    /**
     * True when the input holds any character other than a space or newline; the watcher
     * recomputes it on every change and sendInputText checks it.
     */
    private boolean hasTypedText = false;
    /**
     * Carries room callbacks and delayed work onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView roomNameView = null;
    /**
     * Time in ms of the last room-list refresh request; toggleChannelList asks for a refresh at
     * most once every 10 seconds.
     */
    private long lastChannelListClick = 0L;
    /**
     * Touch-down point on the message list and the pending-tap flag; a move of more than 10 pixels
     * on either axis clears the flag, so a scroll is not treated as a tap.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    private boolean listTapPending = false;

    /**
     * Handles XMPP connection broadcasts registered in onSafeResume. Every broadcast first calls
     * handleJidLink, and while networkState is non-zero it only dismisses the progress.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the activity is gone, so nothing is touched in that
            // case.
            NewMainActivity activity = (NewMainActivity) getActivity();
            if (activity == null) {
                AppLogger.warn("RealTimeFragment receive broadcast when NewMainActivity has been destroyed.");
                return;
            }

            activity.handleJidLink();

            int networkState = ModelHelper.getInt(GlobalModel.CacheKeys.networkState);
            if (networkState != 0) {
                activity.dismissProgress();
                return;
            }

            final String action = intent.getAction();
            // A new status of 1 joins the stored public room and reports a failure with the
            // disconnect dialog. Any other status leaves the room, shows the entry button again
            // and shows the dialog directly.
            if (action.equals(AppConfig.BroadcastActions.xmppConnectionChanged)) {
                int xmppNewStatus = intent.getIntExtra(AppConfig.BroadcastActions.xmppNewStatus, 0);
                if (xmppNewStatus == 1) {
                    joinDefaultRoom(true);
                } else {
                    leaveRoom();
                    setChatEntryVisible(true);
                    // An open emoji panel keeps the main tabs hidden, so closing the panel also
                    // brings the tabs back.
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        clearEmojiPanel();
                        setMainTabsVisible(true);
                    }
                    activity.showDialog(getString(R.string.error_get_ci_cr),
                            null,
                            NewMainActivity.DialogType.REALTIME_DISCONNECT);
                }
            } else if (action.equals(AppConfig.BroadcastActions.xmppConnectionRetryFail)) {
                activity.dismissProgress();
                setChatEntryVisible(true);
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    clearEmojiPanel();
                    setMainTabsVisible(true);
                }
                activity.showDialog(getString(R.string.error_get_ci_cr),
                        null,
                        NewMainActivity.DialogType.REALTIME_DISCONNECT);
            }
        }
    };

    /**
     * Appends a message and drops the oldest one once the list passes 999 entries; for example,
     * adding the 1000th message removes index 0. It notifies the adapter, so it must run on the
     * main thread, as the posted runnables in ChatEventListener ensure.
     */
    private void addMessage(ChatMessage message) {
        messages.add(message);
        if (messages.size() > 999)
            messages.remove(0);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the list from chatRoom, registers both listeners on it and marks it active; the
     * index returned by markActive is kept as lastMessageIndex. The font size is then applied,
     * which may reset the adapter, before the list is scrolled.
     */
    private void refreshMessages() {
        messages.clear();
        if (chatRoom != null) {
            chatRoom.registerListener(chatEventListener);
            chatRoom.registerUiCallback(roomEventListener);
            messages.addAll(chatRoom.getMessages());
            lastMessageIndex = chatRoom.markActive(true);
        }
        updateMessageTextSize();
        // An index from 3 up to size - 2 is shown two rows early so a little context sits above
        // it; any other index is selected as is. Example: 50 messages and index 20 select row 18,
        // while index 2 or index 49 selects itself.
        if (lastMessageIndex > 2 && lastMessageIndex < (messages.size() - 1))
            messageList.setSelection(lastMessageIndex - 2);
        else
            messageList.setSelection(lastMessageIndex);
    }

    /**
     * Deactivates, stops and releases the current room, then forgets it. With no room it only
     * clears the field, so it can be called more than once.
     */
    private void leaveRoom() {
        if (chatRoom != null) {
            chatRoom.markActive(false);
            chatRoom.stopUpdates();
            chatRoom.release();
        }
        chatRoom = null;
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reset on every change and set again by the scan below.
            hasTypedText = false;
            String chatString = inputField.getText().toString();
            // Position of the seventh line break, beyond which the input is cut
            int cutChatPosition = 0;
            int enterCount = 0;
            // The scan stops at the seventh newline. When a cut follows, the nested call made by
            // rewriting the field recomputes hasTypedText over the shorter text.
            for (int i = 0; i < chatString.length(); i++) {
                if (chatString.charAt(i) != ' ' && chatString.charAt(i) != '\n')
                    hasTypedText = true;
                if (chatString.charAt(i) == '\n') {
                    if (++enterCount > 6) {
                        cutChatPosition = i;
                        break;
                    }
                }
            }

            // The cut drops the seventh break and joins the lines on either side of it. For
            // "a\nb\nc\nd\ne\nf\ng\nh" the result is "a\nb\nc\nd\ne\nf\ngh". Rewriting the field
            // re-enters this watcher. Each pass removes at least one break, so the nested calls
            // stop once six or fewer remain. Appending after clearing leaves the cursor at the
            // end.
            if (cutChatPosition > 0) {
                int cutChatTailIndex = chatString.length();
                chatString = chatString.substring(0, cutChatPosition) + chatString.substring(cutChatPosition + 1, cutChatTailIndex).replace("\\n", "");
                inputField.setText("");
                inputField.append(chatString);
            }

            // The send button colour shows whether the input holds anything besides blanks.
            if (hasTypedText)
                sendButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            else
                sendButton.setTextColor(getResources().getColor(R.color.colorDisable));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Hit-tests a point against the 8 sticker cells in emojiPositions. Each cell is a square whose
     * side is gif_width times the min scale, and edges count as inside. Returns the first matching
     * cell, or -1; the view argument is not used. Example: at scale 1 with cell 1 at left 200 and
     * side 100, x = 250 inside the first line's y range gives 1.
     */
    private int getEmojiIndex(View clicked, float posX, float posY) {
        float emojiWidth = (float) (getResources().getDimension(R.dimen.gif_width) * ScaledHelper.getMinScale());
        float emojiHeight = emojiWidth;

        for (int i = 0; i < 8; i++) {
            float left = emojiPositions[0][i];
            float right = left + emojiWidth;
            float top = emojiPositions[1][i];
            float bottom = top + emojiHeight;
            if (posX >= left && posX <= right && posY >= top && posY <= bottom)
                return i;
        }

        return -1;
    }

    /**
     * Hides the floating preview and clears its tag so the next hit draws it again, then unpresses
     * all 8 cells of the current sticker page.
     */
    private void hideEmojiPreview(View clicked) {
        emojiPreview.setVisibility(View.GONE);
        emojiPreviewImage.setImageDrawable(null);
        emojiPreviewImage.setTag(null);
        for (int i = 0; i < 8; ++i) {
            // Cell ids are 100 + staticEmojiCount + 8 × sticker page + cell, where the sticker
            // page is the pager item minus the number of inline emoji pages.
            ImageView previewIcon = clicked.findViewById(100 + i + staticEmojiCount + (8 * (emojiViewPager.getCurrentItem() - pageInfo.pageCount)));
            previewIcon.setPressed(false);
        }
    }

    /**
     * Shows an enlarged animated copy of the sticker cell under the point, or hides the preview
     * when the point is outside every cell.
     */
    private void showEmojiPreview(View clicked, float posX, float posY) {
        int index = getEmojiIndex(clicked, posX, posY);
        if (index != -1) {
            float emojiWidth = (float) (getResources().getDimension(R.dimen.gif_width) * ScaledHelper.getMinScale());
            float previewSize = (float) (getResources().getDimension(R.dimen.gif_preview_size) * ScaledHelper.getMinScale());
            // The tag holds the cell currently shown, so moving within the same cell does not
            // restart the animation.
            if (emojiPreviewImage.getTag() == null || Integer.parseInt(emojiPreviewImage.getTag().toString()) != index) {
                // Keep the preview inside the panel for the first and last column
                int column = index % 4;
                // Inner columns centre the preview over the cell. Example: a cell at x 300 with
                // side 100 and a preview of 240 gives 300 + 50 - 120 = 230.
                float previewX;
                if (column == 0)
                    previewX = (float) (getResources().getDimension(R.dimen.gif_preview_margin_left) * ScaledHelper.getMinScale());
                else if (column != 3)
                    previewX = emojiPositions[0][index] + emojiWidth / 2.0f - previewSize / 2.0f;
                else
                    previewX = (float) (emojiPanel.getWidth() - getResources().getDimension(R.dimen.gif_preview_margin_right) * ScaledHelper.getMinScale() - previewSize);

                // Cell tops are measured inside the page, so the panel's y is added. The preview
                // then sits above the cell by its own size plus the bottom margin.
                double previewTop = emojiPositions[1][index] + emojiPanel.getY();
                emojiPreview.setVisibility(View.VISIBLE);
                emojiPreview.setX(previewX);
                emojiPreview.setY((float) (previewTop - getResources().getDimension(R.dimen.gif_preview_margin_bottom) * ScaledHelper.getMinScale() - previewSize));
                emojiPreviewImage.setTag(Integer.valueOf(index));
                // The animation comes from StickerManager for the current sticker page and the
                // cell index within it.
                AnimationDrawable previewAnim = StickerManager.buildAnimation(
                        StickerManager.getGroupStart(emojiViewPager.getCurrentItem() - pageInfo.pageCount), index);
                emojiPreviewImage.setImageDrawable(previewAnim);
                previewAnim.start();
                ImageView previewIcon = clicked.findViewById(100 + index + staticEmojiCount + (8 * (emojiViewPager.getCurrentItem() - pageInfo.pageCount)));
                previewIcon.setPressed(true);
            }
        } else {
            hideEmojiPreview(clicked);
        }
    }

    /**
     * Tab click handler; tab 0 jumps to pager item 0.
     */
    private class EmojiPageClickListener implements View.OnClickListener {
        private int pageIndex = 0;

        public EmojiPageClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onClick(View view) {
            // Tab i jumps to pager item i + 1, the mapping updateEmojiIndicator reverses when it
            // highlights tab item - 1.
            if (pageIndex != 0) {
                emojiViewPager.setCurrentItem(pageIndex + 1);
            } else {
                emojiViewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Used on type-2 sticker pages in place of per-cell click listeners. A tap sends the cell
     * under the finger. Holding for one second without drifting more than 30 pixels turns on drag
     * mode, which locks paging and shows a preview that follows the finger. Lifting inside a cell
     * sends that cell whether or not the preview was open.
     */
    private class EmojiTouchListener implements View.OnTouchListener {
        private float startX;
        private float startY;
        private View downView;
        /**
         * Runs on the main handler after the down delay and uses the down point, not the latest
         * position.
         */
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                emojiDragActive = true;
                emojiViewPager.setCanScroll(false);
                showEmojiPreview(downView, startX, startY);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int actionCode = motionEvent.getAction();
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    downView = view;
                    startX = motionEvent.getX();
                    startY = motionEvent.getY();
                    // Up, cancel, second-finger and other actions all remove this callback, so a
                    // touch shorter than a second never opens the preview.
                    mainHandler.postDelayed(longPressRunnable, 1000);

                    int index = getEmojiIndex(view, startX, startY);
                    if (index != -1) {
                        ImageView previewIcon = view.findViewById(100 + index + staticEmojiCount + (8 * (emojiViewPager.getCurrentItem() - pageInfo.pageCount)));
                        previewIcon.setPressed(true);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float MOVE_THRESHOLD = 30.0f;
                    // Drift is |dx| + |dy| from the down point. For example, 20 right and 15 down
                    // is 35, which is past 30, so the pending long press is dropped. Drag mode,
                    // once on, stays on until up or cancel.
                    if (Math.abs(startX - motionEvent.getX()) + Math.abs(startY - motionEvent.getY()) > MOVE_THRESHOLD)
                        mainHandler.removeCallbacks(longPressRunnable);
                    if (emojiDragActive)
                        showEmojiPreview(view, motionEvent.getX(), motionEvent.getY());
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mainHandler.removeCallbacks(longPressRunnable);
                    if (emojiDragActive) {
                        emojiDragActive = false;
                        emojiViewPager.setCanScroll(true);
                    }
                    hideEmojiPreview(view);
                    break;

                // A second finger cancels the pending long press and hides the preview, but leaves
                // drag mode and the pager lock unchanged.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    mainHandler.removeCallbacks(longPressRunnable);
                    hideEmojiPreview(view);
                    break;

                // The cell under the lift point is sent after the preview is hidden and the lock
                // released.
                case MotionEvent.ACTION_UP:
                    mainHandler.removeCallbacks(longPressRunnable);
                    if (emojiDragActive) {
                        emojiDragActive = false;
                        emojiViewPager.setCanScroll(true);
                    }
                    hideEmojiPreview(view);
                    int emojiIndex = getEmojiIndex(view, motionEvent.getX(), motionEvent.getY());
                    if (emojiIndex != -1) {
                        String animeCode = StickerManager.formatStickerCode(
                                StickerManager.getGroupStart(emojiViewPager.getCurrentItem() - pageInfo.pageCount),
                                emojiIndex);
                        sendEmoji(animeCode, ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.GIF);
                    }
                    break;

                default:
                    mainHandler.removeCallbacks(longPressRunnable);
                    break;
            }
            // Consumes every event so the page keeps getting the whole gesture, including moves
            // and up.
            return true;
        }
    }

    /**
     * Builds every emoji panel page on a background thread into the shared emojiViews list while
     * holding its lock, so showEmojiPanel waits instead of attaching a half-built list. The list
     * then goes to a new pager adapter on the main thread.
     */
    private class EmojiLoadTask extends AsyncTask<Void, Void, ArrayList<View>> {
        Context context;

        public EmojiLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<View> doInBackground(Void... params) {
            synchronized (emojiViews) {
                // Row margins are divided by the min scale and the whole page is scaled by it
                // afterwards, so margins end near their raw dimension while the items end up
                // scaled.
                double sampleSize = ScaledHelper.getMinScale();
                LayoutInflater vInflater = getActivity().getLayoutInflater();
                animatedEmojiCount = 0;
                staticEmojiCount = 0;

                // Inline emoji pages have three lines of up to 7 emoji each, plus a delete key.
                for (int i = 0; i < pageInfo.pageCount; i++) {
                    View view = vInflater.inflate(R.layout.face_page, null);
                    {
                        LinearLayout vFacePage = (LinearLayout) view.findViewById(R.id.face_page);
                        LinearLayout.LayoutParams familylp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        familylp.topMargin = (int) (getResources().getDimension(R.dimen.emoji_spacing) / sampleSize);
                        familylp.bottomMargin = (int) (getResources().getDimension(R.dimen.emoji_spacing) / sampleSize);

                        LinearLayout[] mLine = new LinearLayout[3];
                        for (int j = 0; j < 3; j++) {
                            mLine[j] = new LinearLayout(context);
                            vFacePage.addView(mLine[j], familylp);
                        }

                        // Every page but the last is full. The last page holds total mod pageSize,
                        // and a remainder of 0 means the last page is also full. Example with a
                        // pageSize of 20: a total of 50 gives pages of 20, 20 and 10.
                        int emojiCountThisPage;
                        if (i == pageInfo.pageCount - 1)
                            emojiCountThisPage = pageInfo.total % pageInfo.pageSize;
                        else
                            emojiCountThisPage = pageInfo.pageSize;
                        if (emojiCountThisPage == 0)
                            emojiCountThisPage = pageInfo.pageSize;

                        for (int j = 0; j < emojiCountThisPage; j++) {
                            ImageView faceImageView = new ImageView(context);
                            faceImageView.setBackgroundResource(R.drawable.show_face_bg);
                            faceImageView.setImageResource(ExpressionHelper.getResIdAt(pageInfo.pageSize * i + j));
                            // Ids run 100, 101 and so on across all inline pages, so id - 100 is
                            // the global emoji index that clickListener passes back to
                            // ExpressionHelper.
                            faceImageView.setId(100 + staticEmojiCount);
                            faceImageView.setClickable(true);
                            faceImageView.setOnClickListener(clickListener);
                            LinearLayout.LayoutParams itemlp = new LinearLayout.LayoutParams(
                                    (int) getResources().getDimension(R.dimen.face_width),
                                    (int) getResources().getDimension(R.dimen.face_height));
                            itemlp.leftMargin = (int) getResources().getDimension(R.dimen.face_margin_left);
                            itemlp.rightMargin = (int) getResources().getDimension(R.dimen.face_margin_right);
                            mLine[j / 7].addView(faceImageView, itemlp);
                            staticEmojiCount++;
                        }

                        View gdImageView = new ImageView(context);
                        gdImageView.setBackgroundResource(R.drawable.show_del_bg);
                        // Delete keys take ids 500 + page, a range that clickListener checks
                        // first.
                        gdImageView.setId(500 + i);
                        gdImageView.setClickable(true);
                        gdImageView.setOnClickListener(clickListener);
                        LinearLayout.LayoutParams ditem = new LinearLayout.LayoutParams(
                                (int) getResources().getDimension(R.dimen.face_delete_width),
                                (int) getResources().getDimension(R.dimen.face_delete_height));
                        ditem.leftMargin = (int) getResources().getDimension(R.dimen.face_margin_left);
                        ditem.rightMargin = (int) getResources().getDimension(R.dimen.face_margin_right);
                        ditem.gravity = Gravity.CENTER_VERTICAL;

                        if (emojiCountThisPage == pageInfo.pageSize)
                            mLine[2].addView(gdImageView, ditem);
                        else
                            mLine[(staticEmojiCount % 20) / 7].addView(gdImageView, ditem);
                    }

                    ViewScaler.scaleView(view, sampleSize);
                    emojiViews.add(view);
                }

                // Sticker pages: group i gets getGroupSize(i) pages, each holding up to 8 stickers
                // in two lines of four.
                int totalCount = StickerManager.getCount();
                for (int i = 0; i < totalCount; i++) {
                    int pageRows = StickerManager.getGroupSize(i);
                    for (int j = 0; j < pageRows; j++) {
                        View view = vInflater.inflate(R.layout.face_page, null);
                        {
                            LinearLayout vFacePage = (LinearLayout) view.findViewById(R.id.face_page);
                            LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            rowlp.topMargin = (int) (getResources().getDimension(R.dimen.gif_row_spacing) / sampleSize);
                            rowlp.bottomMargin = (int) (getResources().getDimension(R.dimen.gif_row_spacing) / sampleSize);

                            LinearLayout[] mLine = new LinearLayout[2];
                            for (int k = 0; k < 2; k++) {
                                mLine[k] = new LinearLayout(context);
                                vFacePage.addView(mLine[k], rowlp);
                            }

                            // The first page of a multi-page group is always full; any other page
                            // holds the group's image count mod 8, where 0 means full. Example: 13
                            // images over two pages gives 8 and then 5, and 16 images gives 8 and
                            // 8.
                            int emojiCountThisRow = 8;
                            int remainder;
                            if (j == 0 && pageRows > 1)
                                remainder = 8;
                            else
                                remainder = StickerManager.getImageCount(i) % 8;
                            if (remainder != 0)
                                emojiCountThisRow = remainder;

                            for (int k = 0; k < emojiCountThisRow; k++) {
                                ImageView faceImageView = new ImageView(context);
                                faceImageView.setBackgroundResource(R.drawable.show_face_bg);
                                // Each cell shows one still frame, picked by group and by the
                                // image's position within it.
                                faceImageView.setImageBitmap(StickerManager.getStickerFrame(i, j * 8 + k));
                                // Sticker ids continue after the inline emoji ids. The tag keeps
                                // the group index so that a click can find the group again.
                                faceImageView.setId(100 + staticEmojiCount + animatedEmojiCount);
                                faceImageView.setTag(String.valueOf(i));

                                // Only type-1 groups get per-cell clicks. Type-2 pages get
                                // EmojiTouchListener below, and other types get neither.
                                if (StickerManager.getType(i) == 1) {
                                    faceImageView.setClickable(true);
                                    faceImageView.setOnClickListener(clickListener);
                                }

                                LinearLayout.LayoutParams gifItem = new LinearLayout.LayoutParams(
                                        (int) getResources().getDimension(R.dimen.gif_width),
                                        (int) getResources().getDimension(R.dimen.gif_height));
                                gifItem.leftMargin = (int) getResources().getDimension(R.dimen.gif_margin_left);
                                gifItem.rightMargin = (int) getResources().getDimension(R.dimen.gif_margin_right);
                                // (k / 4) % 2 sends cells 0-3 to the first line and cells 4-7 to
                                // the second.
                                mLine[(k / 4) % 2].addView(faceImageView, gifItem);
                                animatedEmojiCount++;
                            }
                            // Every sticker page takes 8 ids, so a short page leaves the rest unused.
                            animatedEmojiCount += 8 - emojiCountThisRow;

                            ViewScaler.scaleView(view, sampleSize);
                            if (StickerManager.getType(i) == 2)
                                view.setOnTouchListener(new EmojiTouchListener());
                            emojiViews.add(view);
                        }
                    }
                }

                return emojiViews;
            }
        }

        /**
         * Runs on the main thread. If the panel is already open, its pager gets the adapter now;
         * otherwise showEmojiPanel picks up the adapter when it next opens.
         */
        @Override
        protected void onPostExecute(ArrayList<View> results) {
            emojiPagerAdapter = new EmojiPagerAdapter(results);
            if (emojiViewPager != null)
                emojiViewPager.setAdapter(emojiPagerAdapter);
        }
    }

    /**
     * Looks up and wires the views, restores the stored room title, precomputes the sticker grid
     * geometry, starts EmojiLoadTask and starts the marquee. onCreateView calls it once per root
     * view.
     */
    private void initViews() {
        resizeLayout = (ResizeLayout) rootView.findViewById(R.id.rl_chat_content);
        chatEntryButton = (TextView) rootView.findViewById(R.id.ll_enter_real_time);

        marqueeText = rootView.findViewById(R.id.marquee_text);
        marqueeText.setBackgroundResource(R.color.battle_background);

        roomNameView = rootView.findViewById(R.id.titlebar_back);
        roomNameView.setOnClickListener(clickListener);
        // Falls back to the built-in public room name when none is cached or the cached name is
        // empty.
        String roomName = ModelHelper.getString(GlobalModel.CacheKeys.publicRoomName);
        if (null == roomName || roomName.isEmpty())
            roomName = getString(R.string.public_room_name);
        roomNameView.setText(roomName);
        channelListView = (RecyclerView) rootView.findViewById(R.id.scroll_channel);
        // Read before anything changes it, so toggleChannelList can set one or two columns' width
        // from it later.
        channelListBaseWidth = channelListView.getLayoutParams().width;

        channelListButton = (ImageView) rootView.findViewById(R.id.ibt_select_channel);

        channelListContainer = (LinearLayout) rootView.findViewById(R.id.chat_channel_bar);
        channelListContainer.setOnClickListener(clickListener);
        messageList = (ListView) rootView.findViewById(R.id.lv_chat_info);
        messageList.setOnItemLongClickListener(itemLongClickListener);
        messageList.setOnScrollListener(scrollListener);
        messageList.setOnTouchListener(touchListener);
        sendEmojiButton = (CustomButton) rootView.findViewById(R.id.bt_emoji);
        sendEmojiButton.setOnClickListener(clickListener);
        sendButton = (CustomButton) rootView.findViewById(R.id.bt_message);
        sendButton.setOnClickListener(clickListener);
        inputField = (EditText) rootView.findViewById(R.id.et_chat_input);
        // The input can grow from one input height up to one and a half input heights.
        inputField.setMinHeight((int) (getResources().getDimension(R.dimen.chat_input_height) * ScaledHelper.getMinScale()));
        inputField.setMaxHeight((int) (getResources().getDimension(R.dimen.chat_input_height) * ScaledHelper.getMinScale() * 3.0 / 2.0));
        inputField.addTextChangedListener(inputWatcher);
        inputField.setOnTouchListener(touchListener);
        emojiPanel = (RelativeLayout) rootView.findViewById(R.id.rl_emoji_panel);
        emojiPanel.setVisibility(View.GONE);
        emojiPreview = (RelativeLayout) rootView.findViewById(R.id.rl_emoji_preview);
        emojiPreviewImage = (ImageView) rootView.findViewById(R.id.iv_emoji_preview);

        pageInfo = ExpressionHelper.getPageInfo();

        // Enough dots for the longest run of pages of either kind.
        emojiPageCount = Math.max(pageInfo.pageCount, StickerManager.getMaxRows());
        // One tab for the inline emoji set plus one for each sticker group.
        emojiLayoutCount = 1 + StickerManager.getCount();

        pageIndicators = new ImageView[emojiPageCount];
        emojiPageLayouts = new RelativeLayout[emojiLayoutCount];

        // Screen positions of the 2 x 4 sticker grid, used for the long-press preview
        for (int i = 0; i < 8; i++)
            if (i % 4 != 0)
                emojiPositions[0][i] = (float) ((getResources().getDimension(R.dimen.gif_width) + getResources().getDimension(R.dimen.gif_margin_left) * 2) * ScaledHelper.getMinScale()) + emojiPositions[0][i - 1];
            else
                emojiPositions[0][i] = (float) (getResources().getDisplayMetrics().widthPixels - (getResources().getDimension(R.dimen.gif_width) * 4 * ScaledHelper.getMinScale() + getResources().getDimension(R.dimen.gif_margin_left) * 2 * 3 * ScaledHelper.getMinScale())) / 2;

        for (int i = 0; i < 8; i++)
            if (i / 4 == 0)
                emojiPositions[1][i] = (float) (getResources().getDimension(R.dimen.gif_row_spacing) * 2 * ScaledHelper.getMinScale());
            else
                emojiPositions[1][i] = (float) ((getResources().getDimension(R.dimen.gif_height) + getResources().getDimension(R.dimen.gif_row_spacing) * 2) * ScaledHelper.getMinScale()) + emojiPositions[1][0];

        // The pages are built into emojiViews whether or not the panel is ever opened.
        new EmojiLoadTask(getActivity()).execute();

        marqueeText.start();
    }

    /**
     * Reads viewErrorSwitch from the "rd_parameter" remote config JSON. applyUserType 0 enables
     * the layout for everyone, 1 for nobody, and 2 only for the ids in applyMemberID, compared as
     * text with ModelHelper.currentId. Any other type, a missing key or malformed JSON gives false.
     */
    private boolean isChannelListLayout() {
        boolean layoutSwitch = false;
        // Asks for a remote config fetch before reading the "rd_parameter" string, with an empty
        // default.
        RemoteConfigHelper.fetchRemoteConfig();
        String configString = RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            JSONObject root = new JSONObject(configString);
            JSONObject chatRoomSwitch = root.getJSONObject("viewErrorSwitch");
            int e = chatRoomSwitch.getInt("applyUserType");
            // applyMemberID is read for every type, so when it is absent the parse throws and the
            // method returns false even for type 0.
            JSONArray applyMembers = chatRoomSwitch.getJSONArray("applyMemberID");
            int[] memberId = new int[applyMembers.length()];

            for (int i = 0; i < applyMembers.length(); i++) {
                memberId[i] = applyMembers.getInt(i);
            }

            switch (e) {
                case 0: {
                    layoutSwitch = true;
                    break;
                }
                case 1: {
                    layoutSwitch = false;
                    break;
                }
                case 2: {
                    for (int id : memberId) {
                        // Each member id is turned into decimal text and compared with currentId.
                        if (("" + id).equals(ModelHelper.currentId)) {
                            layoutSwitch = true;
                        }
                    }
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return layoutSwitch;
    }

    /**
     * Shared by the message list and the input field. It always returns false so their normal
     * touch handling still runs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.lv_chat_info) {
                        listTapPending = true;
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (CommonUtils.isRapidClick())
                        break;
                    if (view.getId() == R.id.lv_chat_info) {
                        // Only a tap that never moved past 10 pixels closes the keyboard, channel
                        // list and emoji panel and shows the main tabs again.
                        if (listTapPending) {
                            listTapPending = false;
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            hideChannelList(true);
                            if (emojiPanel.getVisibility() == View.VISIBLE)
                                clearEmojiPanel();
                            setMainTabsVisible(true);
                        }
                    } else if (view.getId() == R.id.et_chat_input) {
                        // Touching the input closes the emoji panel and channel list, forces the
                        // keyboard up and hides the main tabs to make room.
                        clearEmojiPanel();
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
                        hideChannelList(true);
                        setMainTabsVisible(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Clears the pending tap once the finger has drifted far enough to be a
                    // scroll.
                    if (view.getId() == R.id.lv_chat_info
                            && (Math.abs(event.getX() - touchDownX) > 10.0f || Math.abs(event.getY() - touchDownY) > 10.0f))
                        listTapPending = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Sets isScrolling on any non-idle state and clears it at idle, redrawing only when the value
     * changes. Sticker rows therefore swap between still frames while the list moves and
     * animations at rest.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isScrolling) {
                    isScrolling = false;
                    messageAdapter.notifyDataSetChanged();
                }
            } else if (!isScrolling) {
                isScrolling = true;
                messageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Consumes long presses on rows so that they do nothing; long presses on message text are
     * handled on the text view in getView.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    };

    /**
     * Joins roomJid on a background thread and then updates the UI. On success chatRoom becomes
     * the new room, the room list is refreshed, and the previous room is left if its jid differs.
     * On failure roomJid and the stored public jid go back to the previous room, or are both
     * cleared, and a toast message is prepared.
     */
    private class JoinRoomTask extends AsyncTask<Void, Void, Boolean> {
        private String errorMessage = null;
        private final boolean showDisconnectOnFailure;

        public JoinRoomTask(boolean showError) {
            showDisconnectOnFailure = showError;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A missing room manager returns false without setting a message, so no toast is
            // shown.
            GroupApi roomManager = XmppFacade.getInstance().getRoomManager();
            if (null == roomManager) {
                AppLogger.warn("join " + roomJid + " fail, because mMucManager == null !!!");
            } else {
                final ChatRoom oldChatRoom = chatRoom;
                // A result of 1 means joined. Any other value is shown in the error toast, and 503
                // gets its own message.
                int joinResult = roomManager.joinRoom(roomJid, null);
                if (joinResult == 1) {
                    ModelHelper.setString(GlobalModel.XmppKeys.publicJid, roomJid);
                    // A successful join that yields no room object still falls through to false,
                    // without a message.
                    chatRoom = roomManager.getRoom(roomJid);
                    if (chatRoom != null) {
                        XmppFacade.getInstance().refreshRoomList();
                        // The old room is left only after the new room object is in hand and its
                        // jid differs, so rejoining the same jid keeps the room.
                        if (oldChatRoom != null && !oldChatRoom.getJid().equals(roomJid))
                            XmppFacade.getInstance().leaveRoom(oldChatRoom.getJid());
                        return true;
                    }
                } else {
                    // Rolling back keeps roomJid and the stored public jid pointing at the room
                    // still in chatRoom.
                    if (oldChatRoom != null) {
                        roomJid = oldChatRoom.getJid();
                        ModelHelper.setString(GlobalModel.XmppKeys.publicJid, roomJid);
                    } else {
                        roomJid = null;
                        ModelHelper.setString(GlobalModel.XmppKeys.publicJid, "");
                    }

                    if (joinResult == 503)
                        errorMessage = getString(R.string.dialog_error_join_room_with_constraint);
                    else
                        errorMessage = getString(R.string.dialog_error_join_room, joinResult);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may already be detached or not ready by the time the join finishes.
            if (isNotReady())
                return;

            NewMainActivity activity = (NewMainActivity) getActivity();
            if (null == activity)
                return;

            // Success: load the room's messages, hide the entry button and, for a channel switch,
            // store and show the new room's name.
            if (result) {
                refreshMessages();
                updateOnlineState(true);
                setChatEntryVisible(false);
                if (pendingRoomName != null) {
                    ModelHelper.setString(GlobalModel.CacheKeys.publicRoomName, pendingRoomName);
                    roomNameView.setText(pendingRoomName);
                }
                activity.dismissProgress();
            } else {
                if (errorMessage != null)
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                activity.dismissProgress();
                // Within this class, only the connection-changed broadcast asks for this. Joins
                // the user starts end with just the toast.
                if (showDisconnectOnFailure) {
                    setChatEntryVisible(true);
                    leaveRoom();
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        clearEmojiPanel();
                        setMainTabsVisible(true);
                    }
                    activity.showDialog(getString(R.string.error_get_ci_cr),
                            null,
                            NewMainActivity.DialogType.REALTIME_DISCONNECT);
                }
            }
            // Cleared on both outcomes so that sending is unblocked again.
            pendingRoomName = null;
        }
    }

    /**
     * Shows the room list with each room's name and user count, the count in the primary colour.
     * Tapping a room other than the current one starts joinChannel behind a progress dialog.
     */
    private class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

        private final List<GameState> rooms;

        public ChannelListAdapter(List<GameState> sourceRooms) {
            rooms = sourceRooms;
        }

        @NonNull
        @NotNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemLayoutView = inflater.inflate(R.layout.list_channel_item, parent, false);
            return new ChannelViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull ChannelViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.channel_item);

            textView.setGravity(Gravity.CENTER);
            ViewScaler.scaleView(textView, ScaledHelper.getMinScale());

            // With more than 9 rooms the grid shows two columns, filled column by column
            if (getItemCount() > 9) {
                // Grid slots are filled row by row, so odd slots take rooms 9 and on and even
                // slots take rooms 0-8. Example: slot 5 becomes 2 + 9 = 11, and slot 4 becomes 2.
                if (position % 2 != 0)
                    position = (position / 2) + 9;
                else
                    position = position / 2;
            }

            // A slot past the end of the list gets no text or listener from this call.
            GameState room = (position >= rooms.size() ? null : rooms.get(position));
            if (room != null) {
                textView.setClickable(true);
                String showText = room.roomName + " (" + room.userCount + " / " + room.maxUsers + ")";

                SpannableString showSpannable = new SpannableString(showText);
                // Colours the first bracketed part of the text. Example: "Lobby (12 / 50)" colours
                // "(12 / 50)".
                int start_index = showText.indexOf("(");
                int end_index = showText.indexOf(")") + 1;
                showSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary))
                        , start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(showSpannable);

                GameState clickedRoom = room;
                // Uses a touch listener rather than a click listener. Down highlights the item; up
                // restores the colour, closes the list and joins. Returning false keeps the normal
                // handling running.
                textView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundResource(R.color.channel_item_focus);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setBackgroundResource(R.color.promo_item_unfocus);
                                hideChannelList(true);
                                // Picking the room already stored as the public jid only shows a
                                // toast.
                                if (clickedRoom.roomJid.equals(ModelHelper.getString(GlobalModel.XmppKeys.publicJid)))
                                    Toast.makeText(getContext(), getString(R.string.error_join_the_same_room), Toast.LENGTH_SHORT).show();
                                else {
                                    NewMainActivity activity = (NewMainActivity) getActivity();
                                    activity.showProgress(getString(R.string.system_working));
                                    joinChannel(clickedRoom);
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                v.setBackgroundResource(R.color.promo_item_unfocus);
                                break;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Up to 9 rooms show one per row. Beyond that the grid always has 18 slots in two
            // columns of 9, so rooms after the 18th are not shown.
            return rooms.size() > 9 ? 18 : rooms.size();
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {

            public ChannelViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Opens the appraisal explanation page in an in-app web view. The URL comes from config with a
     * built-in default, and rapid repeat clicks are ignored.
     */
    private void openExponentPage() {
        if (CommonUtils.isRapidClick()) return;

        String exponentUrl = ConfigFacade.getString("static_url_qa_exponent",
                "https://static.chatapp.example/mobile/Views/Explanation/GP/Exponent.html");
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", getString(R.string.btn_help_question_exponent));
        intent.putExtra("url", exponentUrl);
        startActivity(intent);
    }

    /**
     * One click handler for the fixed buttons and for every emoji, sticker and delete view made by
     * EmojiLoadTask, told apart by view id. Rapid repeat clicks are dropped before the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isRapidClick()) return;

            switch (v.getId()) {
                // The emoji button hides the keyboard and channel list, then toggles the panel,
                // hiding the main tabs while it is open.
                case R.id.bt_emoji:
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

                    hideChannelList(true);
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        clearEmojiPanel();
                        setMainTabsVisible(true);
                    } else {
                        showEmojiPanel();
                        setMainTabsVisible(false);
                    }
                    break;
                case R.id.bt_message:
                    // Sending is blocked while the network state is non-zero or a channel switch
                    // is still pending.
                    if (!isRealTimeEnabled() || pendingRoomName != null) return;

                    sendInputText();
                    break;
                case R.id.ll_enter_real_time:
                    ((NewMainActivity) getActivity()).dismissDialog();
                    ((NewMainActivity) getActivity()).showProgress(getString(R.string.system_working));
                    // Without a connection, this only starts connecting, and the connection
                    // broadcast later does the join; with one, the stored room is joined at once.
                    if (!XmppManager.getInstance().isConnected())
                        XmppManager.getInstance().startXmppWorking();
                    else
                        joinDefaultRoom(false);
                    break;
                case R.id.chat_channel_bar:
                    // Only users with a verified phone may open the player list; others are asked
                    // to verify.
                    if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile))
                        PlayerListActivity.start(getActivity(), fixedRequestCode);
                    else
                        ((NewMainActivity) getActivity()).showDialog(getString(R.string.phone_verification),
                                getString(R.string.im_try_verify_mobile),
                                NewMainActivity.DialogType.IM_CHECK_PHONE);
                    break;
                case R.id.titlebar_back:
                    if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile))
                    {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // If the input method is active, the keyboard is closed first and the list
                        // opens 200 ms later.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toggleChannelList();
                                }
                            }, 200);
                        } else
                            toggleChannelList();
                    } else {
                        ((NewMainActivity) getActivity()).showDialog(getString(R.string.phone_verification),
                            getString(R.string.im_try_verify_mobile),
                            NewMainActivity.DialogType.IM_CHECK_PHONE);
                    }
                    break;
                default:
                    // Views created in EmojiLoadTask: delete keys from 500, emoji and sticker items from 100
                    if (v.getId() >= 500 && v.getId() < 500 + pageInfo.pageCount) {
                        // A delete key sends one KEYCODE_DEL key-down to the input, as a hardware
                        // backspace would.
                        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        inputField.dispatchKeyEvent(backKey);
                    } else if (v.getId() >= 100 + staticEmojiCount && v.getId() < 100 + staticEmojiCount + animatedEmojiCount) {
                        int groupIndex = Integer.parseInt(v.getTag().toString());
                        // The cell index comes from the id after removing the 100 base, the inline
                        // emoji ids and 8 ids for each unit of StickerManager.sumRowsBefore for
                        // the group. Example: with staticEmojiCount 60 and sumRowsBefore returning
                        // 3, id 189 gives 189 - 100 - 60 - 24 = 5.
                        int imageIndex = v.getId() - 100 - staticEmojiCount - 8 * StickerManager.sumRowsBefore(groupIndex);
                        String animeText = StickerManager.formatStickerCode(groupIndex, imageIndex);
                        sendEmoji(animeText, ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.GIF);
                    } else if (v.getId() >= 100 && v.getId() < 100 + staticEmojiCount) {
                        int resId = ExpressionHelper.getResIdAt(v.getId() - 100);
                        SpannableString expressionString = new SpannableString(ExpressionHelper.getTagForResId(resId));
                        Drawable d = getResources().getDrawable(resId);
                        // The image is drawn at its intrinsic size times the min scale.
                        d.setBounds(0,
                                0,
                                (int) (d.getIntrinsicWidth() * ScaledHelper.getMinScale()),
                                (int) (d.getIntrinsicHeight() * ScaledHelper.getMinScale())
                        );
                        ImageSpan span = new ImageSpan(d);
                        expressionString.setSpan(span, 0, expressionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputField.append(expressionString);
                    }
                    break;
            }
        }
    };

    /**
     * Sends the input only when it has non-blank text and the phone is verified; otherwise the
     * matching dialog is shown.
     */
    private void sendInputText() {
        String text = inputField.getText().toString();
        if (hasTypedText) {
            if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile))
                sendText(text);
            else
                ((NewMainActivity) getActivity()).showDialog(getString(R.string.phone_verification),
                        getString(R.string.im_try_verify_mobile),
                        NewMainActivity.DialogType.IM_CHECK_PHONE);
        } else
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.toast_invalid_comment),
                    null,
                    NewMainActivity.DialogType.MESSAGE);

        // The field is cleared in every case, which also runs the watcher and greys the send
        // button.
        inputField.setText(null);
    }

    /**
     * Builds a message from the user's contact email to roomJid and sends it through the room. An
     * empty body or a missing room does nothing, and a color of 0 keeps the default font colour.
     */
    private void sendChatMessage(String body, ChatMessage.ChatType type, ChatMessage.ChatStyle style, int color) {
        if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
            if (body != null && body.length() > 0 && chatRoom != null) {
                ChatMessage msg = new ChatMessage(
                        ModelHelper.getContactEmail(),
                        roomJid,
                        body,
                        type,
                        style);
                if (color != 0)
                    msg.setFontColor(color);
                chatRoom.sendMessage(msg);
                // Nothing is added to messages here; the list only jumps to its current last row.
                messageList.setSelection(messages.size() - 1);
            }
        } else
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.phone_verification),
                    getString(R.string.im_try_verify_mobile),
                    NewMainActivity.DialogType.IM_CHECK_PHONE);
    }

    private void sendText(String body) {
        sendChatMessage(body, ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT, 0);
    }

    /**
     * The first argument is the sticker code text that becomes the message body.
     */
    private void sendEmoji(String index, ChatMessage.ChatType type, ChatMessage.ChatStyle style) {
        sendChatMessage(index, type, style, 0);
    }

    /**
     * Rebuilds the panel from scratch on each open: a new pager over the preloaded pages, one dot
     * per possible page with the first focused, and one tab per group with a mark on type-2
     * groups. The whole panel is then scaled by the min scale, which is why sizes set here are
     * divided by it first.
     */
    private void showEmojiPanel() {
        double minScale = ScaledHelper.getMinScale();
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.removeAllViews();

        FragmentActivity activity = getActivity();
        RelativeLayout pageParent = new RelativeLayout(activity);
        int pageParentHeight = (int) getResources().getDimension(R.dimen.emoji_pager_height);
        RelativeLayout.LayoutParams pageParentLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageParentHeight);
        emojiPanel.addView(pageParent, pageParentLayoutParams);

        FragmentActivity fragmentActivity = getActivity();
        emojiViewPager = new LockableViewPager(fragmentActivity);
        int emojiViewPagerHeight = (int) getResources().getDimension(R.dimen.emoji_pager_height);
        RelativeLayout.LayoutParams emojiViewPagerLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, emojiViewPagerHeight);
        // Waits for EmojiLoadTask to release the list. If onPostExecute has not yet run, the
        // adapter is still null here, and onPostExecute sets it on this pager later.
        synchronized (emojiViews) {
            emojiViewPager.setAdapter(emojiPagerAdapter);
        }
        emojiViewPager.setOnPageChangeListener(pageChangeListener);
        pageParent.addView(emojiViewPager, emojiViewPagerLayoutParams);

        View emojiPageBar = View.inflate(getActivity(), R.layout.facebar, null);
        RelativeLayout.LayoutParams emojiPageBarLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emojiPageBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pageParent.addView(emojiPageBar, emojiPageBarLayoutParams);

        LinearLayout face_indicator = (LinearLayout) emojiPageBar.findViewById(R.id.face_indicator);
        LinearLayout face_bar = (LinearLayout) emojiPageBar.findViewById(R.id.face_bar);

        // Dots are square, one emoji_spacing on each side, with the same margin all round before
        // the panel scaling.
        LinearLayout.LayoutParams faceLP = new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.emoji_spacing) / minScale), (int) (getResources().getDimension(R.dimen.emoji_spacing) / minScale));//大小
        faceLP.topMargin = (int) (getResources().getDimension(R.dimen.emoji_spacing) / minScale);
        faceLP.bottomMargin = (int) (getResources().getDimension(R.dimen.emoji_spacing) / minScale);
        faceLP.leftMargin = (int) (getResources().getDimension(R.dimen.emoji_spacing) / minScale);
        faceLP.rightMargin = (int) (getResources().getDimension(R.dimen.emoji_spacing) / minScale);
        // All dots are created visible; onPageSelected hides those that do not belong to the page
        // shown.
        for (int i = 0; i < emojiPageCount; i++) {
            pageIndicators[i] = new ImageView(getActivity());
            pageIndicators[i].setImageResource(R.drawable.page_indicator);
            face_indicator.addView(pageIndicators[i], faceLP);
        }
        // Page 0 is an inline emoji page, so its dot starts focused.
        pageIndicators[0].setVisibility(View.VISIBLE);//第一個圓點
        pageIndicators[0].setImageResource(R.drawable.page_indicator_focused);

        int emojiBarWidth = (int) getResources().getDimension(R.dimen.emoji_tab_width);
        int emojiBarHeight = (int) getResources().getDimension(R.dimen.emoji_tab_height);
        RelativeLayout.LayoutParams emojiBarLayoutParams = new RelativeLayout.LayoutParams(emojiBarWidth, emojiBarHeight);

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Tab 0 uses the inline emoji default icon, and tab i uses sticker group i - 1's icon.
        for (int i = 0; i < emojiLayoutCount; i++) {
            emojiPageLayouts[i] = new RelativeLayout(getActivity());
            emojiPageLayouts[i].setClickable(true);
            emojiPageLayouts[i].setFocusable(true);
            emojiPageLayouts[i].setBackgroundResource(R.drawable.emoji_tab_bg);
            face_bar.addView(emojiPageLayouts[i], emojiBarLayoutParams);
            emojiPageLayouts[i].setOnClickListener(new EmojiPageClickListener(i));

            ImageView iconImage = new ImageView(getActivity());
            if (i == 0)
                iconImage.setImageResource(ExpressionHelper.getDefaultResId());
            else
                iconImage.setImageBitmap(StickerManager.getIconBitmap(i - 1));

            emojiPageLayouts[i].addView(iconImage, imageLayoutParams);

            // The icon is scaled by the inverse min scale, so it keeps its natural size once the
            // panel is scaled.
            ViewScaler.scaleView(iconImage, 1.0 / ScaledHelper.getMinScale());
        }

        RelativeLayout.LayoutParams positionLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        positionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        positionLayoutParams.bottomMargin = (int) (getResources().getDimension(R.dimen.emoji_paid_mark_margin) / minScale);
        positionLayoutParams.rightMargin = (int) (getResources().getDimension(R.dimen.emoji_paid_mark_margin) / minScale);

        // Tabs of type-2 groups get a corner mark.
        for (int i = 1; i < emojiLayoutCount; i++) {
            if (StickerManager.getType(i - 1) == 2) {
                ImageView proMark = new ImageView(getActivity());
                proMark.setImageResource(R.drawable.emoji_paid_mark);
                emojiPageLayouts[i].addView(proMark, positionLayoutParams);
            }
        }

        emojiPageLayouts[0].setBackgroundResource(R.drawable.emoji_tab_bg_selected);
        emojiHorizontalScroll = (HorizontalScrollView) emojiPageBar.findViewById(R.id.fb_scroll);

        // Scaling comes last so that it covers every view added above.
        ViewScaler.scaleView(emojiPanel, minScale);
    }

    /**
     * Highlights the tab for a pager item and scrolls the tab bar. Items 0 and 1 select tab 0 and
     * scroll home; item n selects tab n - 1.
     */
    private void updateEmojiIndicator(int item) {
        for (RelativeLayout layout : emojiPageLayouts) {
            layout.setBackgroundResource(R.drawable.emoji_tab_bg);
        }

        if (item == 0 || item == 1) {
            emojiPageLayouts[0].setBackgroundResource(R.drawable.emoji_tab_bg_selected);
            emojiHorizontalScroll.scrollTo(0, 0);
        } else {
            emojiPageLayouts[item - 1].setBackgroundResource(R.drawable.emoji_tab_bg_selected);
            int offset = (int) (getResources().getDimension(R.dimen.emoji_tab_width) * ScaledHelper.getMinScale() * (item - 1));
            AppLogger.info("PageScroll: " + emojiHorizontalScroll.getScrollX() + " , " + offset);
            // The bar jumps to the tab's left edge when that edge lies more than a panel width to
            // the right, or at or left of the current scroll; otherwise it stays. Example at scale
            // 1 with tab width 100: item 4 gives offset 300, so with scroll 0 and panel 1080 it
            // stays, and with scroll 400 it moves to 300.
            if (offset - emojiHorizontalScroll.getScrollX() > emojiPanel.getWidth() || offset - emojiHorizontalScroll.getScrollX() <= 0)
                offset = Math.abs(offset);
            else
                offset = emojiHorizontalScroll.getScrollX();
            emojiHorizontalScroll.scrollTo(offset, 0);
        }
    }

    /**
     * The pages are the prebuilt views themselves. instantiateItem adds a view to the pager and
     * returns it as the key, and destroyItem removes it, so views are reused rather than rebuilt.
     */
    private class EmojiPagerAdapter extends PagerAdapter {
        private final ArrayList<View> views;

        public EmojiPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup vpContainer, int position) {
            ((ViewPager) vpContainer).addView(views.get(position));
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
            // Keeps the base behaviour, so notifying changes does not rebuild pages already
            // attached.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Redraws the dots for the selected item, then moves the tab highlight.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int item) {
            for (int i = 0; i < emojiPageCount; ++i)
                pageIndicators[i].setVisibility(View.GONE);

            // Inline emoji pages show one dot per inline page with the current one focused.
            if (item < pageInfo.pageCount) {
                for (int i = 0; i < pageInfo.pageCount; ++i) {
                    pageIndicators[i].setVisibility(View.VISIBLE);
                    pageIndicators[i].setImageResource(R.drawable.page_indicator);
                }
                pageIndicators[item].setImageResource(R.drawable.page_indicator_focused);
            } else {
                // A sticker page shows one dot per page of its group; a group with a single page
                // shows no dots.
                int animeGroup = StickerManager.getGroupStart(item - pageInfo.pageCount);
                if (StickerManager.getGroupSize(animeGroup) > 1) {
                    for (int i = 0; i < StickerManager.getGroupSize(animeGroup); ++i) {
                        pageIndicators[i].setVisibility(View.VISIBLE);
                        pageIndicators[i].setImageResource(R.drawable.page_indicator);
                    }
                    // The focused dot is the page's place in its group: item minus inline pages
                    // minus sumRowsBefore for the group. Example: 3 inline pages, sumRowsBefore 4
                    // and item 8 focus dot 1.
                    pageIndicators[item - pageInfo.pageCount - StickerManager.sumRowsBefore(animeGroup)].setImageResource(R.drawable.page_indicator_focused);
                }
            }

            updateEmojiIndicator(item);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Receives room events and posts list changes to mainHandler, so the list and the adapter are
     * changed on the main thread.
     */
    private class ChatEventListener implements RoomListener {
        @Override
        public void onMessageReceived(final ChatMessage message) {
            AppLogger.debug("receive message from jid: " + message.getFromBareAddress());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages without a body are dropped. The list follows the user's own
                    // messages to the bottom but keeps its position for everyone else's.
                    if (message.getBody() != null) {
                        addMessage(message);
                        if (message.getFromBareAddress().equals(ModelHelper.getContactEmail()))
                            messageList.setSelection(messages.size() - 1);
                    }
                }
            });
        }

        @Override
        public void onHistoryReloaded() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces the list with the room's full history; chatRoom may be null after a
                    // leave, which leaves the list empty.
                    messages.clear();
                    if (chatRoom != null)
                        messages.addAll(chatRoom.getMessages());
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onMessageUpdated(final String jid, final String style, final String oldBody, final String newBody) {
            // Edits in place the first message from jid whose body equals oldBody. The search runs
            // on the calling thread, and only the redraw is posted.
            for (ChatMessage msg : messages) {
                if (msg.getFromBareAddress().equals(jid) && msg.getBody().equals(oldBody)) {
                    msg.setBody(newBody);
                    msg.setStyle(ChatMessage.parseStyle(style));
                    break;
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Resolves a sender known only by resource name. It caches the first result, points every
     * message with that resource at the found jid, then asks for that jid's member data so
     * userDataCallback caches it and redraws.
     */
    private class FriendLookupCallback implements SearchMemberDataRequest.SearchMemberDataListener {
        private final String jid;

        public FriendLookupCallback(String msgJid) {
            jid = msgJid;
        }

        @Override
        public void onSuccess(List<GameBase> infos) {
            if (infos.size() > 0) {
                GameBase u = infos.get(0);
                UserInfoManager.updateUserInfo(u);
                // Messages are rewritten here without a redraw of their own; the follow-up
                // request's callback does the redraw.
                for (ChatMessage message : messages)
                    if (jid.equals(message.getFromResource())) {
                        message.setFrom(u.jid);
                    }
                // Member data for the found jid goes through userDataCallback.
                SearchMemberDataRequest request = new SearchMemberDataRequest(userDataCallback);
                request.setParameter(1, new String[]{u.jid});
                request.send();
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.warn("receive user data error:\n" + error);
        }
    }

    /**
     * Caches every user returned, then posts a single redraw so rows waiting on unknown senders
     * pick up names and avatars. An empty result does nothing.
     */
    private SearchMemberDataRequest.SearchMemberDataListener userDataCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onSuccess(List<GameBase> infos) {
            if (infos.size() > 0) {
                for (GameBase u : infos) {
                    // save to cache manager
                    UserInfoManager.updateUserInfo(u);
                }
                mainHandler.post(new Runnable() {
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

    /**
     * Shows a long toast for both outcomes; an error response uses the failure text.
     */
    private AddFriendRequest.Listener addFriendCallback = new AddFriendRequest.Listener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive add friend response Error:\n" + error);
            String text = getActivity().getString(R.string.add_friend_fail);
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int result, GameDetail detail) {
            String text;
            // On result 0 the friend record is updated locally before it is stored: bit 1 of
            // relation is set and status becomes 0. Any other result shows the failure toast.
            if (result == 0) {
                detail.relation |= 1;
                detail.status = 0;
                FriendManager.addFriend(detail);
                text = getActivity().getString(R.string.add_friend_success);
            } else {
                text = getActivity().getString(R.string.add_friend_fail);
            }
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows a long toast for both outcomes; an error response uses the failure text.
     */
    private DeleteFriendRequest.DeleteFriendListener deleteFriendCallback = new DeleteFriendRequest.DeleteFriendListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive del friend response Error:\n" + error);
            String text = getActivity().getString(R.string.delete_friend_fail);
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int result, String jid) {
            String text;
            // The friend is removed locally only on result 0.
            if (result == 0) {
                FriendManager.removeFriend(jid);
                text = getActivity().getString(R.string.delete_friend_success);
            } else {
                text = getActivity().getString(R.string.delete_friend_fail);
            }
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows a long toast for both outcomes; an error response uses the failure text.
     */
    private AddFriendRequest.Listener blockUserCallback = new AddFriendRequest.Listener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive add friend response Error:\n" + error);
            String text = getActivity().getString(R.string.add_blacklist_fail);
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int result, GameDetail detail) {
            String text;
            // Result 0 sets the friend's status to 3 and adds the user to the blacklist. Result 3
            // gets the already-listed message, and any other result gets the failure message.
            if (result == 0) {
                FriendManager.updateFriendStatus(detail.jid, 3);
                BlacklistManager.add(detail);
                text = getActivity().getString(R.string.add_blacklist_success);
            } else {
                text = result == 3 ? getActivity().getString(R.string.add_blacklist_exists)
                        : getActivity().getString(R.string.add_blacklist_fail);
            }
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only online and avatar changes are acted on, both applied on the main thread; the other room
     * events are ignored.
     */
    private class RoomEventListener implements UiCallback {
        @Override
        public void onConnectionStateChanged(int state) {
        }

        @Override
        public void onRoomClosed(String subject) {
        }

        @Override
        public void onMemberEntered(String roomJid, String nickname, String resource, long joinTime) {
        }

        @Override
        public void onMemberStatusChanged(String resource, String status) {
        }

        @Override
        public void onOnlineChanged(final boolean isOnline) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateOnlineState(isOnline);
                }
            });
        }

        @Override
        public void onAvatarChanged(String userJID, String avatarUrl) {
            // The avatar cache is updated at once, then rows are redrawn so that visible avatars
            // load the new image.
            UserInfoManager.updateAvatarUrl(userJID, avatarUrl);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds a row's views: the system line, the speech row with its avatars, name and footer, and
     * an extra content block with text, sticker image and notification card. That block is
     * inflated once per row and added into the speech container.
     */
    private final class MessageViewHolder {
        @Nullable
        public LinearLayout leftContainer;

        @NonNull
        public RelativeLayout compositeRow, systemRow;
        @NonNull
        public TextView leftName, systemText, leftFooter;
        @NonNull
        public ImageView leftAvatar, rightAvatar;


        @Nullable
        public LinearLayout extraContainer = null;
        @Nullable
        public TextView compositeText = null;
        @Nullable
        public ImageView compositeImage = null;
        // Victory Treasure
        @Nullable
        public LinearLayout vtContainer = null;
        @Nullable
        public TextView vtTitle = null;
        @Nullable
        public ImageView vtImage = null;
        @Nullable
        public TextView vtSubtitle = null;
        @Nullable
        public RelativeLayout vtButton = null;
        @Nullable
        public TextView vtAction = null;


        public MessageViewHolder(@NonNull RelativeLayout systemRow,
                                 @NonNull TextView systemText,
                                 @NonNull RelativeLayout compositeRow,
                                 @NonNull ImageView leftAvatar,
                                 @NonNull ImageView rightAvatar,
                                 @NonNull LinearLayout leftContainer,
                                 @NonNull TextView leftName,
                                 @NonNull TextView leftFooter) {
            this.systemRow = systemRow;
            this.systemText = systemText;
            this.compositeRow = compositeRow;
            this.leftAvatar = leftAvatar;
            this.rightAvatar = rightAvatar;
            this.leftContainer = leftContainer;
            this.leftName = leftName;
            this.leftFooter = leftFooter;
        }

        /**
         * Called once for each new row, right after construction. getView relies on every field
         * set here being non-null.
         */
        public void initExtraViews(@NonNull LinearLayout container) {
            extraContainer = container;

            compositeText = (TextView) container.findViewById(R.id.composite_text);
            compositeImage = (ImageView) extraContainer.findViewById(R.id.composite_image);

            vtContainer = (LinearLayout) extraContainer.findViewById(R.id.composite_vt_container);
            vtTitle = (TextView) extraContainer.findViewById(R.id.composite_vt_title);
            vtImage = (ImageView) extraContainer.findViewById(R.id.composite_vt_image);
            vtSubtitle = (TextView) extraContainer.findViewById(R.id.composite_vt_subtitle);
            vtButton = (RelativeLayout) extraContainer.findViewById(R.id.composite_vt_content);
            vtAction = (TextView) extraContainer.findViewById(R.id.composite_vt_action);

            leftContainer.addView(extraContainer);
        }
    }

    /**
     * Draws each message as either a system line or a speech row whose content is text, a sticker
     * or a notification card. Rows are recycled through MessageViewHolder, so getView sets
     * visibilities on every bind.
     */
    private class MessageAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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
            // The position doubles as the id, so ids shift whenever addMessage drops the oldest
            // entry.
            return position;
        }

        /**
         * Opens the anti-fraud contact page in a web view. The URL comes from config with a
         * built-in default.
         */
        private View.OnClickListener fraudAnswerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isRapidClick())
                    return;

                String answerUrl = ConfigFacade.getString("static_url_anti_fraud",
                        "https://static.chatapp.example/mobile/Views/CSCenter/GP/contact.html");

                // A product suffix from CommonUtils is appended to the configured URL.
                answerUrl += CommonUtils.getProductSuffix(0);

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.prompt_anti_fraud));
                intent.putExtra("url", answerUrl);
                startActivity(intent);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatMessage message = messages.get(position);
            View row = convertView;
            MessageViewHolder holder;

            // New rows are inflated, given a holder and content block, sized with the current text
            // sizes and scaled once. Recycled rows keep the sizes they were made with, which is
            // why updateMessageTextSize resets the adapter.
            if (row == null) {
                row = inflater.inflate(R.layout.real_time_chat_message_item, parent, false);
                row.setClickable(false);
                holder = new MessageViewHolder(
                        (RelativeLayout) row.findViewById(R.id.rl_welcome_notice),
                        (TextView) row.findViewById(R.id.tv_chat_system),
                        (RelativeLayout) row.findViewById(R.id.rl_row_speak),
                        (ImageView) row.findViewById(R.id.img_left_speak),
                        (ImageView) row.findViewById(R.id.img_right_speak),
                        (LinearLayout) row.findViewById(R.id.speak_msg),
                        (TextView) row.findViewById(R.id.tv_chat_speaker),
                        (TextView) row.findViewById(R.id.tv_left_platform_code)
                );
                // The content block is inflated without a parent and attached by initExtraViews.
                holder.initExtraViews((LinearLayout) inflater.inflate(R.layout.composite_message_content, null));

                // Sizes are in raw pixels because messageTextSize already holds a dimension in
                // pixels.
                holder.compositeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
                holder.compositeText.setMaxWidth((int) (getResources().getDimension(R.dimen.chat_message_max_width) * ScaledHelper.getMinScale()));
                holder.systemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, systemTextSize);

                row.setTag(holder);

                ViewScaler.scaleView(row, ScaledHelper.getMinScale());
            } else {
                holder = (MessageViewHolder) row.getTag();
            }

            // The first switch decides which parts of the speech row show and fills in avatar and
            // name. The second switch applies those choices and the content.
            boolean showLeftAvatar = true;
            boolean showRightAvatar = true;
            boolean showName = true;
            boolean showFooter = true;
            switch (message.getType()) {
                case COMPOSITE:
                    showLeftAvatar = false;
                    showRightAvatar = false;
                    showName = false;
                    showFooter = false;
                    break;
                case OTHER_SPEAK:
                    showLeftAvatar = true;
                    showRightAvatar = false;
                    showName = true;
                    showFooter = true;

                    // The sender is looked up by jid first, then by the resource as a nickname.
                    GameBase user = UserInfoManager.getUserInfo(message.getFromBareAddress());
                    if (user == null) {
                        // A nickname match points the message at the user's jid, except for voice
                        // messages.
                        user = UserInfoManager.findUserByNickname(message.getFromResource());
                        if (user != null) {
                            if (message.getStyle() != ChatMessage.ChatStyle.VOICE)
                                message.setFrom(user.jid);
                        }
                    }

                    // Unknown sender: placeholders are shown and a member lookup is started.
                    if (user == null) {
                        holder.leftAvatar.setImageResource(R.drawable.image_account_default);
                        holder.leftName.setText("");
                        String resourceName = message.getFromResource();
                        // The lookup goes by resource when there is one. Otherwise it goes by jid,
                        // unless the sender is the room itself.
                        if (resourceName != null && !resourceName.isEmpty()) {
                            SearchMemberDataRequest request = new SearchMemberDataRequest(new FriendLookupCallback(message.getFromResource()));
                            request.setParameter(2, new String[]{message.getFromResource()});
                            request.send();
                        } else if (!message.getFromBareAddress().equals(roomJid)) {
                            SearchMemberDataRequest request = new SearchMemberDataRequest(userDataCallback);
                            request.setParameter(1, new String[]{message.getFromBareAddress()});
                            request.send();
                        }
                    } else {
                        String avatarUri;
                        // The customer service account always shows the fixed avatar and name.
                        if (user.jid.equals(ModelHelper.getCustomerServiceEmail())) {
                            holder.leftAvatar.setImageResource(R.drawable.chat_cs);
                            holder.leftName.setText(R.string.customer_service);
                        } else {
                            holder.leftAvatar.setTag(user.jid);
                            avatarUri = user.avatarUrl;

                            ImageLoader.loadImageWithPlaceholder(avatarUri, holder.leftAvatar,
                                    AppConfig.ItemDimens.dimen1,
                                    AppConfig.ItemDimens.dimen2,
                                    AppConfig.ItemDimens.dimen5,
                                    2,
                                    R.drawable.image_account_default,
                                    R.drawable.image_account_default, user.jid);
                            holder.leftName.setText(user.nickname);

                            // The footer shows the formatted appraisal figure, underlined and
                            // coloured by level. Tapping it opens the explanation page for
                            // verified users and the phone dialog for others.
                            SpannableString contentUnder = new SpannableString(AppConfig.formatCount(getActivity(), user.appraisal, true));
                            UnderlineSpan underlineSpan = new UnderlineSpan();
                            contentUnder.setSpan(underlineSpan, 0, contentUnder.length(), 0);
                            holder.leftFooter.setTextColor(AppraisalManager.getAppraisalColor(getActivity(), user.appraisal));
                            holder.leftFooter.setText(contentUnder);

                            holder.leftFooter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile))
                                        openExponentPage();
                                    else
                                        ((NewMainActivity) getActivity()).showDialog(getString(R.string.phone_verification),
                                                getString(R.string.im_try_verify_mobile),
                                                NewMainActivity.DialogType.IM_CHECK_PHONE);
                                }
                            });
                        }
                    }
                    break;
                case MY_SPEAK:
                    showLeftAvatar = false;
                    showRightAvatar = true;
                    showName = false;
                    showFooter = false;
                    // The user's own messages always load the user's stored avatar.
                    ImageLoader.loadImageWithPlaceholder(ModelHelper.getString(GlobalModel.ProfileKeys.avatarUri), holder.rightAvatar,
                            AppConfig.ItemDimens.dimen1,
                            AppConfig.ItemDimens.dimen2,
                            AppConfig.ItemDimens.dimen5,
                            2,
                            R.drawable.image_account_default,
                            R.drawable.image_account_default, null);
                    break;
                // Customer service rows show the fixed avatar and name but no footer.
                case CS_SPEAK:
                    showLeftAvatar = true;
                    showRightAvatar = false;
                    showName = true;
                    showFooter = false;
                    holder.leftAvatar.setImageResource(R.drawable.chat_cs);
                    holder.leftName.setText(R.string.customer_service);
                    break;
                default:
                    break;
            }

            // Second pass: NONE and SYSTEM use the single system line, and all speaker types use
            // the speech row.
            switch (message.getType()) {
                case NONE:
                    AppLogger.error("ChatType.ERROR from " + message.getFromBareAddress());
                    holder.systemRow.setVisibility(View.VISIBLE);
                    holder.compositeRow.setVisibility(View.GONE);
                    holder.systemText.setText(message.getBody());
                    holder.systemText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.systemText.setOnClickListener(null);
                    break;
                case SYSTEM:
                    holder.systemRow.setVisibility(View.VISIBLE);
                    holder.compositeRow.setVisibility(View.GONE);
                    switch (message.getStyle()) {
                        case TEXT:
                            holder.systemText.setText(message.getBody());
                            holder.systemText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            holder.systemText.setOnClickListener(null);
                            break;
                        case TIMESTAMP:
                            // TIMESTAMP bodies are milliseconds since the epoch, so a non-numeric
                            // body makes parseLong throw.
                            long timestamp = Long.parseLong(message.getBody());
                            Date date = new Date(timestamp);
                            SimpleDateFormat formatter;
                            // Today's messages show only the time; other days also show the date.
                            if (DateUtils.isToday(timestamp))
                                formatter = new SimpleDateFormat("aahh:mm", Locale.getDefault());
                            else
                                formatter = new SimpleDateFormat("yyyy/MM/dd aahh:mm", Locale.getDefault());
                            holder.systemText.setText(formatter.format(date));
                            holder.systemText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            holder.systemText.setOnClickListener(null);
                            break;
                        case FRAUD_QUESTIONS_ANSWERS:
                            SpannableString content = new SpannableString(message.getBody());
                            UnderlineSpan underlineSpan = new UnderlineSpan();
                            // Underlines characters 3 through 8 and makes the line open the
                            // anti-fraud page. setSpan needs the body to be at least 9 characters
                            // long.
                            content.setSpan(underlineSpan, 3, 9, 0);
                            holder.systemText.setText(content);
                            holder.systemText.setTextColor(getResources().getColor(R.color.blue));
                            holder.systemText.setOnClickListener(fraudAnswerListener);
                            break;
                        default:
                            break;
                    }
                    break;
                case COMPOSITE:
                case CS_SPEAK:
                case MY_SPEAK:
                case OTHER_SPEAK:
                    // The visibility choices from the first switch are applied here.
                    holder.systemRow.setVisibility(View.GONE);
                    holder.compositeRow.setVisibility(View.VISIBLE);
                    holder.leftAvatar.setVisibility(showLeftAvatar ? View.VISIBLE : View.GONE);
                    holder.rightAvatar.setVisibility(showRightAvatar ? View.VISIBLE : View.GONE);
                    holder.leftName.setVisibility(showName ? View.VISIBLE : View.GONE);
                    holder.leftFooter.setVisibility(showFooter ? View.VISIBLE : View.GONE);

                    // All content views are hidden first, since a recycled row may still hold
                    // another style's content.
                    holder.compositeText.setVisibility(View.GONE);
                    holder.vtContainer.setVisibility(View.GONE);
                    holder.compositeImage.setVisibility(View.GONE);
                    holder.compositeImage.setImageDrawable(null);

                    // Switches on the style's ordinal, so these numbers follow the declaration
                    // order of ChatMessage.ChatStyle. 0 is drawn as text, 1 as a sticker, 7 as the
                    // unsupported line and 11 as a card; 2-6 and 8 leave the content area empty.
                    switch (message.getStyle().ordinal()) {
                        case 0:
                            holder.compositeText.setVisibility(View.VISIBLE);

                            holder.compositeText.setText(holder.compositeText.getText(), TextView.BufferType.SPANNABLE);
                            // Expression tags in the body become image spans at the min scale, and
                            // a non-zero font colour tints the whole text.
                            SpannableString tSs = ExpressionHelper.spanExpressions(getActivity(), message.getBody(), ScaledHelper.getMinScale());
                            if (message.getFontColorValue() != 0)
                                tSs.setSpan(new ForegroundColorSpan(message.getFontColorValue()), 0, tSs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder.compositeText.setText(tSs);
                            // A long press opens the message dialog only when the sender is
                            // cached. Returning false leaves the press unconsumed.
                            holder.compositeText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    GameBase gUser = UserInfoManager.getUserInfo(message.getFromBareAddress());
                                    if (gUser == null)
                                        return false;

                                    new ChatMessageDialog.Builder(message, gUser, false).create(getContext()).show();
                                    return false;
                                }
                            });

                            // The bubble background depends on the speaker: own messages, customer
                            // service, and everyone else.
                            if (message.getType() == ChatMessage.ChatType.MY_SPEAK)
                                holder.compositeText.setBackgroundResource(R.drawable.collaborator_request_right);
                            else if (message.getType() == ChatMessage.ChatType.CS_SPEAK)
                                holder.compositeText.setBackgroundResource(R.drawable.collaborator_request_left_received);
                            else
                                holder.compositeText.setBackgroundResource(R.drawable.collaborator_request_left_sent);
                            break;
                        case 1:
                            holder.compositeImage.setVisibility(View.VISIBLE);
                            // Special stickers always show a still image. Others show a still
                            // frame while the list scrolls and the animation at rest, which is why
                            // scroll state changes redraw the list.
                            if (StickerManager.isSpecialSticker(message.getBody()))
                                holder.compositeImage.setImageBitmap(StickerManager.getStaticStickerBitmap(message.getBody()));
                            else if (isScrolling)
                                holder.compositeImage.setImageBitmap(StickerManager.getAnimatedStickerBitmap(message.getBody()));
                            else {
                                AnimationDrawable emojiAnim = StickerManager.getAnimationByCode(message.getBody());
                                holder.compositeImage.setImageDrawable(emojiAnim);
                                if (emojiAnim != null)
                                    emojiAnim.start();
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                            break;
                        case 7:
                            // An unsupported style turns the row into a system line.
                            holder.systemRow.setVisibility(View.VISIBLE);
                            holder.compositeRow.setVisibility(View.GONE);
                            holder.systemText.setText(getString(R.string.message_not_supported));
                            holder.systemText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            holder.systemText.setOnClickListener(null);
                            break;
                        case 11:
                            // The card body is JSON read by NotifyJson; if parsing fails the row
                            // stays empty and the body is logged.
                            NotifyJson.NotifyMessage vt = NotifyJson.fromJson(message.getBody());
                            if (vt != null) {
                                holder.vtContainer.setVisibility(View.VISIBLE);
                                holder.vtTitle.setText(vt.title);
                                holder.vtSubtitle.setText(vt.msg);
                                // Card types other than 2 and 3 use a local resource or the
                                // default image path for itemId.
                                if (vt.type != 3 && vt.type != 2) {
                                    if (vt.useLocalImage)
                                        holder.vtImage.setImageResource(vt.itemId);
                                    else {
                                        holder.vtImage.setTag(NotifyJson.getDefaultImagePath(vt.itemId));
                                        ImageLoader.loadImageWithPlaceholder(NotifyJson.getDefaultImagePath(vt.itemId),
                                                holder.vtImage,
                                                (int) getResources().getDimension(R.dimen.vt_image_thumbnail_width),
                                                (int) getResources().getDimension(R.dimen.vt_image_thumbnail_width),
                                                0,
                                                2,
                                                R.drawable.icon_star_default,
                                                R.drawable.icon_star_default, NotifyJson.getDefaultImagePath(vt.itemId));
                                    }
                                } else {
                                    // Types 2 and 3 load an item image, with isPresent true for
                                    // type 3.
                                    boolean isPresent = vt.type == 3;
                                    holder.vtImage.setTag(NotifyJson.getImagePath(vt.itemId, isPresent));
                                    ImageLoader.loadImageWithPlaceholder(NotifyJson.getImagePath(vt.itemId, isPresent),
                                            holder.vtImage,
                                            (int) getResources().getDimension(R.dimen.vt_image_thumbnail_width),
                                            (int) getResources().getDimension(R.dimen.vt_image_thumbnail_width),
                                            0,
                                            2,
                                            R.drawable.icon_star_default,
                                            R.drawable.icon_star_default, NotifyJson.getImagePath(vt.itemId, isPresent));
                                }
                                holder.vtAction.setText(vt.linkText);
                                // The card button routes by type: 1 shows a prize dialog, 2 and 3
                                // open the treasure screen, 4 the virtual screen and 5
                                // LaugbeActivity; other types do nothing.
                                View.OnClickListener clickLink = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (vt.type) {
                                            case 1:
                                                ((NewMainActivity) getActivity()).showDialog(getString(R.string.great_prize_prompt), null, NewMainActivity.DialogType.MESSAGE);
                                                break;
                                            case 2:
                                            case 3:
                                                Intent treasureIntent = new Intent(getActivity(), MyTreasureActivity.class);
                                                startActivity(treasureIntent);
                                                break;
                                            case 4:
                                                Intent thumbsupIntent = new Intent(getActivity(), MyVirtualActivity.class);
                                                startActivity(thumbsupIntent);
                                                break;
                                            case 5:
                                                Intent laugbeIntent = new Intent(getActivity(), LaugbeActivity.class);
                                                startActivity(laugbeIntent);
                                                break;
                                        }
                                    }
                                };
                                holder.vtButton.setOnClickListener(clickLink);
                            } else
                                AppLogger.error("got an exception during parse vt fragment message\n" + message.getBody());
                            break;
                        default:
                            AppLogger.warn("invalid chat style: " + message.getStyle().toString());
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Avatar taps are wired only when the member kind is not 4, and they act only while
            // the network state is 0 at tap time.
            if (holder.leftAvatar != null && ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind) != 4) {
                holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isRealTimeEnabled())
                            return;

                        // Other speakers open their profile page by nickname in a web dialog;
                        // customer service opens a direct chat with its address.
                        if (message.getType() != ChatMessage.ChatType.CS_SPEAK) {
                            GameBase user = UserInfoManager.getUserInfo(message.getFromBareAddress());
                            if (null == user) {
                                AppLogger.warn("got a invalid user in realtimefragment, jid: " + message.getFromBareAddress());
                                return;
                            }

                            AnalyticsHelper.logEvent("sgt.o8app.ui.chat.ChatActivity", "Chat_Click_Profile");

                            String nickname = user.nickname;
                            String profileUrl = OpPageManager.getInstance().getDefaultProfileUrl(nickname);
                            new WebViewDialogV2(requireActivity(), profileUrl).show();
                        } else {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("jid", ModelHelper.getCustomerServiceEmail());
                            intent.putExtra("subject", getString(R.string.customer_service));
                            intent.putExtra("avatar_url", "");
                            startActivity(intent);
                        }
                    }
                });
            }
            return row;
        }
    }

    /**
     * Reports GONE before the views exist, so callers can ask at any time.
     */
    public int getEmojiPanelVisibility() {
        if (emojiPanel == null)
            return View.GONE;
        return emojiPanel.getVisibility();
    }

    /**
     * Empties and hides the panel. Nothing needs to survive, since showEmojiPanel rebuilds
     * everything on the next open.
     */
    public void clearEmojiPanel() {
        // Taking the prebuilt pages out of the old pager frees them for the next one, since a view
        // can have only one parent.
        if (emojiViewPager != null)
            emojiViewPager.removeAllViews();
        if (emojiPanel != null) {
            emojiPanel.removeAllViews();
            emojiPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets roomJid before starting the task because the task reads its target from that field.
     */
    public void joinRoom(boolean showError, String target) {
        roomJid = target;
        new RealTimeFragment.JoinRoomTask(showError).execute();
    }

    /**
     * Joins the room stored as the public jid, which the join task updates on success and rolls
     * back on failure.
     */
    public void joinDefaultRoom(boolean showError) {
        joinRoom(showError, ModelHelper.getString(GlobalModel.XmppKeys.publicJid));
    }

    /**
     * Keeps the room's name for the title and to block sending until the join finishes. Offline,
     * it only shows a toast.
     */
    public void joinChannel(GameState s) {
        if (XmppManager.getInstance().isConnected()) {
            pendingRoomName = s.roomName;
            joinRoom(false, s.roomJid);
        } else
            Toast.makeText(getActivity(), getString(R.string.error_joing_hall), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the room list when hidden and closes it otherwise. An empty room list leaves it
     * closed.
     */
    public void toggleChannelList() {
        if (null == channelListView) {
            return;
        }

        long now = System.currentTimeMillis();
        // Example: a click 4 s after the last refresh keeps the current list, and one 12 s after
        // asks for a refresh. Either way the list shown comes from getRooms at this moment.
        if ((now - lastChannelListClick) > 1000 * 10) {
            lastChannelListClick = now;
            XmppFacade.getInstance().refreshRoomList();
        }

        if (channelListView.getVisibility() != View.VISIBLE) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(channelListView.getWindowToken(), 0);

            setMainTabsVisible(true);

            // The keyboard is hidden and the tabs shown before this check, even when the list ends
            // up not opening.
            List<GameState> rooms = XmppFacade.getInstance().getRooms();
            if (rooms.isEmpty())
                return;

            SimpleDateFormat simpleFormatter = new SimpleDateFormat();
            Date date = Calendar.getInstance().getTime();
            String dateTime = simpleFormatter.format(date);
            // Records when the list was opened as a Crashlytics custom key.
            FirebaseCrashlytics.getInstance().setCustomKey("ClickChannelViewTime", dateTime);

            ChannelListAdapter adapter = new ChannelListAdapter(rooms);
            ViewGroup.LayoutParams layoutParams = channelListView.getLayoutParams();

            // Remote config picks the Fixed layout managers or the standard ones. Either way, more
            // than 9 rooms switch to a two-column grid at double width.
            if (isChannelListLayout()) {
                channelListView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
                layoutParams.width = channelListBaseWidth;

                if (rooms.size() > 9) {
                    channelListView.setLayoutManager(new FixedGridLayoutManager(getContext(), 2));
                    layoutParams.width += channelListBaseWidth;
                }
            } else {
                channelListView.setLayoutManager(new LinearLayoutManager(getContext()));
                layoutParams.width = channelListBaseWidth;

                if (rooms.size() > 9) {
                    channelListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    layoutParams.width += channelListBaseWidth;
                }
            }

            channelListView.setAdapter(adapter);


            channelListButton.setBackgroundResource(R.drawable.chat_channel_arrow_up);
            channelListView.setVisibility(View.VISIBLE);
            // Grows from 20% to full size, anchored at the top-left, over 100 ms; fill-after keeps
            // the final state.
            ScaleAnimation animation =
                    new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            channelListView.startAnimation(animation);
        } else {
            hideChannelList(true);
        }
    }

    /**
     * Does nothing when the list is absent or already gone.
     */
    public void hideChannelList(boolean animateTransform) {
        if (channelListView == null || channelListView.getVisibility() == View.GONE) {
            return;
        }

        // Without animation it hides at once. With animation it shrinks toward the top-left over
        // 100 ms, and the list is hidden and the arrow reset only when the animation ends.
        if (!animateTransform) {
            channelListButton.setBackgroundResource(R.drawable.chat_channel_arrow_down);
            channelListView.setVisibility(View.GONE);
            channelListView.clearAnimation();
        } else {
            ScaleAnimation animation =
                    new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    channelListButton.setBackgroundResource(R.drawable.chat_channel_arrow_down);
                    channelListView.setVisibility(View.GONE);
                    channelListView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            channelListView.startAnimation(animation);
        }
    }

    /**
     * Closes the keyboard and channel list, unregisters the receiver if it is registered, and
     * deactivates the room.
     */
    @Override
    protected void onSafePause() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        hideChannelList(false);
        // Tabs come back only when the emoji panel is closed; an open panel keeps them hidden for
        // the user's return.
        if (emojiPanel.getVisibility() == View.GONE)
            setMainTabsVisible(true);

        // Matches the registration made in onSafeResume.
        if (joinedRoom) {
            joinedRoom = false;
            getActivity().unregisterReceiver(chatReceiver);
        }

        // chatRoom itself is kept, so the next join treats it as the previous room.
        if (chatRoom != null) {
            chatRoom.markActive(false);
            chatRoom.stopUpdates();
            chatRoom.release();
        }
        // Rows show still frames while the fragment is paused.
        isScrolling = true;
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter before any views exist and flags the background to be applied on the
     * first resume.
     */
    @Override
    protected void onSafeCreate() {
        messageAdapter = new MessageAdapter(getActivity());
        ModelHelper.setBoolean(GlobalModel.CacheKeys.chatBackgroundChange, true);
    }

    @Override
    protected void onSafeDestroy() {
        if (marqueeText != null)
            marqueeText.stop();
    }

    /**
     * Applies a changed chat background, registers the connection receiver and, when the network
     * state is 0, either joins at once or starts connecting. With no network it shows the
     * disconnect dialog.
     */
    @Override
    protected void onSafeResume() {
        setMainTabsVisible(true);

        // The flag limits decoding the background image to the resume after it changed.
        if (ModelHelper.getBoolean(GlobalModel.CacheKeys.chatBackgroundChange)) {
            ModelHelper.setBoolean(GlobalModel.CacheKeys.chatBackgroundChange, false);

            String imgPath = ModelHelper.getString(GlobalModel.CacheKeys.chatBackgroundPath);
            if (imgPath != null && imgPath.length() > 0) {
                Drawable bg = Drawable.createFromPath(imgPath);
                CommonUtils.setBackground(resizeLayout, bg);
            } else {
                CommonUtils.setBackground(resizeLayout, null);
                resizeLayout.setBackgroundColor(getResources().getColor(R.color.transparent_light_gray));
            }
        }

        // Registers the receiver only once per pause and resume pair.
        if (!joinedRoom) {
            joinedRoom = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConfig.BroadcastActions.xmppConnectionChanged);
            intentFilter.addAction(AppConfig.BroadcastActions.xmppConnectionRetryFail);

            getActivity().registerReceiver(chatReceiver, intentFilter);
        }

        int networkState = ModelHelper.getInt(GlobalModel.CacheKeys.networkState);
        if (networkState == 0) {
            if (NetworkConnectivityReceiver.isNetworkConnected(getContext())) {
                // With a live connection the stored room is joined directly, behind a progress
                // dialog that JoinRoomTask dismisses.
                if (XmppManager.getInstance().isConnected()) {
                    // No connection broadcast follows, so the lobby's link is handed on here.
                    ((NewMainActivity) getActivity()).handleJidLink();
                    ((NewMainActivity) getActivity()).showProgress(getString(R.string.system_working));
                    joinDefaultRoom(false);
                } else if (!((NewMainActivity) getActivity()).hasDialog()) {
                    ((NewMainActivity) getActivity()).showProgress(getString(R.string.system_working));
                    // Connecting is skipped while the activity already shows a dialog; once
                    // connected, the broadcast does the join.
                    XmppManager.getInstance().startXmppWorking();
                }
            } else {
                ((NewMainActivity) getActivity()).showDialog(getString(R.string.error_get_ci_cr),
                        null,
                        NewMainActivity.DialogType.REALTIME_DISCONNECT);
            }
        }

        // Lets stickers animate again and redraws the rows.
        isScrolling = false;
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * An open emoji panel keeps the main tabs hidden when the fragment starts again.
     */
    @Override
    protected void onSafeStart() {
        if (emojiPanel.getVisibility() == View.VISIBLE)
            setMainTabsVisible(false);
    }

    /**
     * Keeps one root view for the fragment's life. It is built and initialised only the first
     * time, and on later calls it is detached from its old parent so it can be attached again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady()) {
                initViews();
                updateOnlineState(false);
            }
        }

        // A view that still has a parent cannot be returned for attachment, so it is removed
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    /**
     * Real-time actions are allowed only while the cached network state is 0.
     */
    private boolean isRealTimeEnabled() {
        return ModelHelper.getInt(GlobalModel.CacheKeys.networkState) == 0;
    }

    /**
     * Hiding the entry button also drops its click listener, and showing it sets clickListener
     * again.
     */
    private void setChatEntryVisible(boolean isVisible) {
        if (chatEntryButton != null) {
            if (isVisible) {
                chatEntryButton.setVisibility(View.VISIBLE);
                chatEntryButton.setOnClickListener(clickListener);
            } else {
                chatEntryButton.setVisibility(View.GONE);
                chatEntryButton.setOnClickListener(null);
            }
        }
    }

    private void updateOnlineState(boolean isOnline) {
        NewMainActivity activity = (NewMainActivity) getActivity();
    }

    /**
     * Changes the left panel only when the bottom bar's visibility differs from the request, so
     * repeated calls do nothing.
     */
    private void setMainTabsVisible(boolean isVisible) {
        if (isVisible) {
            if (((NewMainActivity) getActivity()).getBottomVisibility() == View.GONE)
                ((NewMainActivity) getActivity()).setLeftPanelVisible(true);
        } else if (((NewMainActivity) getActivity()).getBottomVisibility() == View.VISIBLE)
            ((NewMainActivity) getActivity()).setLeftPanelVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onRelease() {
        setChatEntryVisible(false);
    }

    /**
     * Maps the stored font choice to a dimension from AppConfig.iconResIds. An out-of-range choice
     * falls back to index 0, is saved as 0 and is reported.
     */
    private void updateMessageTextSize() {
        int userChoice = ModelHelper.getInt(GlobalModel.CacheKeys.chatFontSizeIndex);
        int newSize;
        try {
            newSize = (int) getResources().getDimension(AppConfig.iconResIds[userChoice]);
        } catch (ArrayIndexOutOfBoundsException e) {
            newSize = (int) getResources().getDimension(AppConfig.iconResIds[0]);
            ModelHelper.setInt(GlobalModel.CacheKeys.chatFontSizeIndex, 0);
            userChoice = 0;
            ErrorReporter.recordError(e);
        }

        // A new size resets the adapter so every row is inflated again with it; an unchanged size
        // only redraws.
        if (newSize != messageTextSize) {
            messageTextSize = newSize;
            // System lines use the previous entry, or the same entry at index 0. Example: choice 2
            // sizes messages from entry 2 and system lines from entry 1.
            if (userChoice > 0)
                systemTextSize = (int) getResources().getDimension(AppConfig.iconResIds[userChoice - 1]);
            else
                systemTextSize = (int) getResources().getDimension(AppConfig.iconResIds[userChoice]);
            messageList.setAdapter(messageAdapter);
        } else
            messageAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows the players that are online in a swipeable list. From here the user can open a chat, send
 * a friend request, block a player or delete a friend. On start it either fetches the online
 * member list from the server into PageRegistry or reuses what the registry already holds, then
 * builds the list from the registry on the main thread. Typing in the search box swaps in a
 * filtered adapter, and the searching flag and the adapter field together decide whether a refresh
 * rebuilds the full list or re-checks the filtered one. The swipeOpened and swipeChanged flags are
 * shared between the swipe callbacks and the tap handlers, so a tap that only closes an open row
 * does not also open a chat. Each request callback updates FriendManager, BlacklistManager or the
 * registry entries, then posts a list refresh.
 */
package sgt.o8app.ui.realtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.chat.RoomStore;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import swipe.SwipeListener;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.PageRegistry;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.chat.ChatActivity;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AddFriendRequest;
import sgt.utils.website.request.DeleteFriendRequest;
import sgt.utils.website.request.GetOnlineMemberListRequest;

public class PlayerListActivity extends BaseActivity {
    /**
     * All listeners and request callbacks are final and built in the instance initializer, so they
     * exist before onInitialize wires them to views or sends requests.
     */
    private final View.OnClickListener clickListener;
    private final SwipeListener swipeListener;
    private final TextView.OnEditorActionListener editorActionListener;
    private final TextWatcher searchTextWatcher;
    private final GetOnlineMemberListRequest.OnlineMemberListListener friendListCallback;
    private final AddFriendRequest.Listener addFriendCallback;
    private final AddFriendRequest.Listener blacklistCallback;
    private final DeleteFriendRequest.DeleteFriendListener deleteFriendCallback;
    /**
     * Bound to the main looper so that list refreshes posted from request callbacks run on the
     * main thread, whatever thread the callback arrived on.
     */
    private Handler uiHandler;
    private TextView emptyHint;
    private SwipeListView swipeList;
    private EditText searchEdit;
    private ImageView clearSearchIcon;
    /**
     * Backing list of the unfiltered adapter. It is cleared and refilled in place, so the adapter
     * holding this same list sees the new contents.
     */
    private List<PageRegistry.PageEntry> allPlayers;
    /**
     * A null adapter makes the next refreshList build a fresh full-list adapter. filterPlayers
     * replaces it with a filtered adapter while searching.
     */
    private PlayerAdapter adapter;
    /**
     * True while the search text is non-empty. refreshData uses it to choose between re-checking
     * the filtered list and reloading the full list.
     */
    private boolean searching;
    /**
     * Set when a row finishes opening. While it is true, a tap or item click only clears the flags
     * instead of opening a chat.
     */
    private boolean swipeOpened;
    /**
     * Set by onChoiceChanged. onClosed resets both flags only when an open row has also seen a
     * choice change, or when no row was open.
     */
    private boolean swipeChanged;
    /**
     * Coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float touchDownX;
    private float touchDownY;

    {
        // The view fields stay null until initViews runs, so no handler that touches them may fire
        // before that.
        this.emptyHint = null;
        this.swipeList = null;
        this.searchEdit = null;
        this.clearSearchIcon = null;
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.adapter = null;
        this.allPlayers = new ArrayList<PageRegistry.PageEntry>();
        this.searching = false;
        this.swipeOpened = false;
        this.swipeChanged = false;
        this.touchDownX = 0.0f;
        this.touchDownY = 0.0f;
        // One listener is shared by the title bar's right button and the search clear icon, and
        // the two are told apart by view id.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.title_bar_right: // the title bar of app.base.BaseActivity
                    case 2131298277: {
                        PlayerListActivity.this.finish();
                        break;
                    }
                    // setText("") fires the text watcher, whose filterPlayers call already leaves
                    // search mode. The explicit call below then drops the adapter and rebuilds the
                    // full list again.
                    case 2131297841: {
                        PlayerListActivity.this.searchEdit.setText("");
                        PlayerListActivity.this.setSearchMode(false);
                        break;
                    }
                }
            }
        };
        // Keeps swipeOpened and swipeChanged in step with the swipe list's row state, opens chats
        // on taps, and detects taps on a row's add button.
        this.swipeListener = new SwipeListener() {
            // When no row is open, opens ChatActivity with the row's jid, nickname (as subject)
            // and avatar URL. Otherwise the tap is spent clearing the open state. It always
            // returns false.
            public boolean onItemTap(final int position) {
                if (!PlayerListActivity.this.swipeOpened) {
                    // getItem reads from whichever adapter is current, filtered or full, so the
                    // position maps to the row actually shown.
                    final GameBase entry = (PageRegistry.PageEntry) PlayerListActivity.this.adapter.getItem(position);
                    final Intent localIntent = new Intent();
                    localIntent.setClass(PlayerListActivity.this, ChatActivity.class);
                    localIntent.putExtra("jid", entry.jid);
                    localIntent.putExtra("subject", entry.nickname);
                    localIntent.putExtra("avatar_url", entry.avatarUrl);
                    PlayerListActivity.this.startActivity(localIntent);
                } else {
                    PlayerListActivity.this.swipeOpened = false;
                    PlayerListActivity.this.swipeChanged = false;
                }
                return false;
            }

            @Override
            public void onChoiceChanged(final int position, final boolean checked) {
                super.onChoiceChanged(position, checked);
                // Marks that the open row changed state, which lets the next onClosed reset the
                // flags.
                PlayerListActivity.this.swipeChanged = true;
            }

            @Override
            public void onOpened(final int position, final boolean checked) {
                // Set before super so the flag is already true when the base handling runs.
                PlayerListActivity.this.swipeOpened = true;
                super.onOpened(position, checked);
            }

            @Override
            public void onClosed(final int position, final boolean checked) {
                super.onClosed(position, checked);
                // The condition is false only when a row is open and swipeChanged is false. In
                // that case, for example opened=true and changed=false, both flags stay set and
                // the next tap is consumed to clear them.
                if ((PlayerListActivity.this.swipeOpened && PlayerListActivity.this.swipeChanged) || !PlayerListActivity.this.swipeOpened) {
                    PlayerListActivity.this.swipeOpened = false;
                    PlayerListActivity.this.swipeChanged = false;
                }
            }

            @Override
            public void onListChanged() {
                // Any change to the list content drops the open state before the base handling.
                PlayerListActivity.this.swipeOpened = false;
                PlayerListActivity.this.swipeChanged = false;
                super.onListChanged();
            }

            @Override
            public void onStartOpen(final int position, final int swipeActionRight, final boolean isRight) {
                super.onStartOpen(position, swipeActionRight, isRight);
                // Cleared when an open starts, then set again by onOpened once the row is open.
                PlayerListActivity.this.swipeOpened = false;
                // The swipe offset depends on the row's relation. With flags 0 or 3 it keeps the base
                // dimension, with 1 it is doubled, and any other value gives 0. It is then scaled
                // by the minimum scale and passed as pixels. For
                // example, a base of 60 px with flags 1 and min scale 0.5 gives 120 * 0.5 = 60 px.
                int swipeOffset = (int) PlayerListActivity.this.getResources().getDimension(2131166228);
                final int flags = ((PageRegistry.PageEntry) PlayerListActivity.this.adapter.getItem(position)).relation;
                if (flags != 0 && flags != 3) {
                    if (flags == 1) {
                        swipeOffset *= 2;
                    } else {
                        swipeOffset = 0;
                    }
                }
                final SwipeListView listView = PlayerListActivity.this.swipeList;
                final double minScale = ScaledHelper.getMinScale();
                // applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so the left
                // offset is swipeOffset times minScale as a float.
                listView.setOffsetLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) (swipeOffset * minScale), PlayerListActivity.this.getResources().getDisplayMetrics()));
            }

            @Override
            public void onItemClick(final int position) {
                // The click is ignored when CommonUtils.isRapidClick reports true. Otherwise it
                // behaves like onItemTap.
                if (!CommonUtils.isRapidClick()) {
                    if (!PlayerListActivity.this.swipeOpened) {
                        final GameBase entry = (PageRegistry.PageEntry) PlayerListActivity.this.adapter.getItem(position);
                        final Intent localIntent = new Intent();
                        localIntent.setClass(PlayerListActivity.this, ChatActivity.class);
                        localIntent.putExtra("jid", entry.jid);
                        localIntent.putExtra("subject", entry.nickname);
                        localIntent.putExtra("avatar_url", entry.avatarUrl);
                        PlayerListActivity.this.startActivity(localIntent);
                    } else {
                        PlayerListActivity.this.swipeOpened = false;
                        PlayerListActivity.this.swipeChanged = false;
                    }
                }
            }

            @Override
            public void onTouch(final View view, final MotionEvent motionEvent) {
                // super runs first so the swipe list's own touch tracking sees every event before
                // the checks below.
                super.onTouch(view, motionEvent);
                // The down point is kept to measure how far the finger moved.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PlayerListActivity.this.touchDownX = motionEvent.getX();
                    PlayerListActivity.this.touchDownY = motionEvent.getY();
                }
                // Movement of more than 50 px on either axis between DOWN and UP counts as a drag,
                // and nothing further happens. For example, a 30 px horizontal and 60 px vertical
                // move is a drag.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    // Only a tap (not a drag) on the add button sends a friend request
                    if (!(Math.abs(x - PlayerListActivity.this.touchDownX) > 50.0f) && !(Math.abs(y - PlayerListActivity.this.touchDownY) > 50.0f)) {
                        // Raw (screen) coordinates are passed because findViewAt compares them
                        // with each leaf view's global visible rectangle.
                        final View viewAt = PlayerListActivity.this.findViewAt(view, (int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                        // A tap anywhere except the add-button id closes any open rows.
                        if (viewAt == null || viewAt.getId() != 2131298453) {
                            PlayerListActivity.this.swipeList.closeOpenedItems();
                        } else {
                            // getDownPosition gives the row where the touch started. A type-1
                            // friend request is sent with that entry's source id and sid.
                            final GameDetail entry = (PageRegistry.PageEntry) PlayerListActivity.this.adapter.getItem(PlayerListActivity.this.swipeList.getDownPosition());
                            final AddFriendRequest addFriendRequest = new AddFriendRequest(PlayerListActivity.this.addFriendCallback);
                            addFriendRequest.setParameter(1, entry.friendSourceId, entry.friendSid);
                            addFriendRequest.send();
                        }
                    }
                }
            }
        };
        // Filters only on the search IME action (EditorInfo.IME_ACTION_SEARCH is 3). Returning
        // false lets the default handling continue.
        this.editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView editText, final int imeOptions, final KeyEvent keyEvent) {
                if (imeOptions == 3) {
                    PlayerListActivity.this.filterPlayers(editText.getText().toString());
                }
                return false;
            }
        };
        this.searchTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Every edit re-filters, so results follow typing. The search action then filters
                // again with the same text.
                PlayerListActivity.this.filterPlayers(editable.toString());
            }
        };
        // Fills PageRegistry from the server's online member list and refreshes the screen. Error
        // and null-list paths still show whatever the registry holds.
        this.friendListCallback = new GetOnlineMemberListRequest.OnlineMemberListListener() {
            @Override
            public void onError(final String resultMessage) {
                AppLogger.error("receive online player list response Error:\n" + resultMessage);
                // On error the registry is left as it was, and the list is rebuilt or refreshed
                // from it directly in this callback.
                PlayerListActivity.this.refreshList();
                PlayerListActivity.this.dismissProgress();
            }

            @Override
            public void onResult(final List<GameBase> list) {
                if (list == null) {
                    AppLogger.error("receive empty list in online member response.");
                    PlayerListActivity.this.refreshList();
                    PlayerListActivity.this.dismissProgress();
                    return;
                }
                // The registry is cleared first, so players from an earlier fetch who are absent
                // from this list disappear.
                PageRegistry.clear();
                for (final GameBase entry : list) {
                    // Skips the user's own contact and any jid on the blacklist.
                    if (!entry.jid.equals(ModelHelper.getContactEmail()) && !BlacklistManager.contains(entry.jid)) {
                        final PageRegistry.PageEntry pageEntry = new PageRegistry.PageEntry(entry);
                        // The relation comes from FriendManager by member id, and checked is bit 0
                        // of it. For example, 3 & 1 = 1 gives checked true, while 2 & 1 = 0 gives
                        // false.
                        int flags3 = pageEntry.relation = FriendManager.getFriendStatus(Integer.toString(entry.memberId));
                        boolean checked = true;
                        if ((flags3 & 0x1) <= 0) {
                            checked = false;
                        }
                        pageEntry.checked = checked;
                        PageRegistry.register(pageEntry);
                        // Also refreshes the user info cache, and the avatar of an existing chat
                        // room for this jid.
                        UserInfoManager.updateUserInfo(entry);
                        if (RoomStore.roomExists(entry.jid)) {
                            RoomStore.setAvatarUri(entry.jid, entry.avatarUrl);
                        }
                    }
                }
                // The list refresh and progress dismissal are posted to the main thread after the
                // registry is filled.
                PlayerListActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerListActivity.this.refreshList();
                        PlayerListActivity.this.dismissProgress();
                    }
                });
            }
        };
        // Shared by the swipe-touch add path and each row's add button. It is also sent with
        // request type 1.
        this.addFriendCallback = new AddFriendRequest.Listener() {
            @Override
            public void onError(final String resultMessage) {
                AppLogger.error("receive add friend response Error:\n" + resultMessage);
                Toast.makeText(PlayerListActivity.this, PlayerListActivity.this.getString(2131755374), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int responseCode, final GameDetail gameDetail) {
                final String s;
                // Code 0 is handled as success. Bit 0 is set on the returned detail and ORed into
                // the registry entry, so existing bits survive. For example, page relation 2 OR
                // detail 1 gives 3, and checked becomes true.
                if (responseCode == 0) {
                    gameDetail.relation |= 0x1;
                    gameDetail.rank = 0;
                    final PageRegistry.PageEntry page = PageRegistry.getPage(gameDetail.friendSid);
                    if (page != null) {
                        page.relation |= gameDetail.relation;
                        page.rank = gameDetail.rank;
                        page.checked = (page.relation & 0x1) > 0;
                    }
                    // FriendManager is updated before the refresh is posted, so the rebuilt rows
                    // see the new friend.
                    FriendManager.addFriend(gameDetail);
                    s = PlayerListActivity.this.getString(2131755375);
                    PlayerListActivity.this.refreshAfterChange();
                } else {
                    s = PlayerListActivity.this.getString(2131755374);
                }
                Toast.makeText(PlayerListActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        };
        // Handles the block request, which is sent as an AddFriendRequest with type 2 from the
        // row's block button.
        this.blacklistCallback = new AddFriendRequest.Listener() {
            @Override
            public void onError(final String resultMessage) {
                AppLogger.error("receive add blacklist response Error:\n" + resultMessage);
                Toast.makeText(PlayerListActivity.this, PlayerListActivity.this.getString(2131755372), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int responseCode, final GameDetail gameDetail) {
                final String s;
                if (responseCode == 0) {
                    // The friend status becomes 3, the player joins the blacklist, and the
                    // registry entry is removed so the row disappears on refresh. Later fetches
                    // skip the player through the blacklist check in onResult.
                    FriendManager.updateFriendStatus(gameDetail.friendSid, 3);
                    BlacklistManager.add(gameDetail);
                    PageRegistry.removePage(gameDetail.friendSid);
                    s = PlayerListActivity.this.getString(2131755373);
                    PlayerListActivity.this.refreshAfterChange();
                } else {
                    s = PlayerListActivity.this.getString(2131755372);
                }
                Toast.makeText(PlayerListActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        };
        this.deleteFriendCallback = new DeleteFriendRequest.DeleteFriendListener() {
            @Override
            public void onError(final String resultMessage) {
                AppLogger.error("receive del friend response Error:\n" + resultMessage);
                Toast.makeText(PlayerListActivity.this, PlayerListActivity.this.getString(2131755379), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int responseCode, final String uid) {
                final String s;
                if (responseCode == 0) {
                    FriendManager.removeFriend(uid);
                    final PageRegistry.PageEntry page = PageRegistry.getPage(uid);
                    if (page != null) {
                        // checked is forced false directly rather than recomputed from relation.
                        page.relation ^= 0x1;
                        page.checked = false;
                    }
                    s = PlayerListActivity.this.getString(2131755380);
                    PlayerListActivity.this.refreshAfterChange();
                } else {
                    s = PlayerListActivity.this.getString(2131755379);
                }
                Toast.makeText(PlayerListActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Must run before any refresh or filter, since those use the view fields. onInitialize calls
     * it right after showing progress.
     */
    private void initViews() {
        this.setTitle(2131755921);
        // The title bar's right button closes the activity through clickListener, and the back
        // button is hidden.
        this.setRightListener(this.clickListener);
        this.setBackVisible(false);
        this.searchEdit = (EditText) this.findViewById(2131297840);
        this.searchEdit.setOnEditorActionListener(this.editorActionListener);
        // Both the editor-action listener and the text watcher feed filterPlayers.
        this.searchEdit.addTextChangedListener(this.searchTextWatcher);
        (this.clearSearchIcon = (ImageView) this.findViewById(R.id.playerList_iv_clear)).setOnClickListener(this.clickListener);
        // The clear icon stays hidden until search mode shows it.
        this.clearSearchIcon.setVisibility(View.INVISIBLE);
        this.emptyHint = (TextView) this.findViewById(R.id.txt_no_data);
        this.emptyHint.setVisibility(View.GONE);
        this.swipeList = (SwipeListView) this.findViewById(R.id.list_chatting);
        this.swipeList.setSwipeListViewListener(this.swipeListener);
        // Rows open only by swiping, not by long press, and swipe animations last 75 ms.
        this.swipeList.setSwipeOpenOnLongPress(false);
        this.swipeList.setAnimationTime(75L);
    }

    /**
     * Entering search mode only shows the clear icon. Leaving it hides the icon, drops the adapter
     * and rebuilds the full list, replacing the filtered adapter.
     */
    private void setSearchMode(final boolean searching) {
        this.searching = searching;
        if (searching) {
            this.clearSearchIcon.setVisibility(View.VISIBLE);
        } else {
            this.adapter = null;
            this.clearSearchIcon.setVisibility(View.INVISIBLE);
            this.refreshList();
        }
    }

    /**
     * Depth-first search in child index order that returns the first leaf view whose global
     * visible rectangle contains the point. ViewGroups themselves are never returned, and null
     * means no leaf matched.
     */
    private View findViewAt(final View view, final int x, final int y) {
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); ++index) {
                final View viewAt = this.findViewAt(viewGroup.getChildAt(index), x, y);
                if (viewAt != null) {
                    return viewAt;
                }
            }
        } else {
            final Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
                return view;
            }
        }
        return null;
    }

    private void filterPlayers(String s) {
        // Any swipe state is dropped because the adapter may be replaced below.
        this.swipeOpened = false;
        this.swipeChanged = false;
        if (s.length() > 0) {
            this.setSearchMode(true);
            // Both the query and each nickname are lowercased with the default locale, and a
            // nickname matches when it contains the query. For example, "ab" matches "Tabby".
            s = s.toLowerCase(Locale.getDefault());
            // Skip filtering while the last typed character is a Bopomofo phonetic symbol
            if ("ㄅㄆㄇㄈㄉㄊㄋㄌㄍㄎㄏㄐㄑㄒㄓㄔㄕㄖㄗㄘㄙㄧㄨㄩㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦ".indexOf(s.charAt(s.length() - 1)) == -1) {
                // The loop iterates over a copy of the registry's page collection.
                final ArrayList<PageRegistry.PageEntry> allPages = new ArrayList<PageRegistry.PageEntry>(PageRegistry.getAllPages());
                final ArrayList list = new ArrayList();
                for (final GameBase obj : allPages) {
                    if (obj.nickname.toLowerCase(Locale.getDefault()).indexOf(s) != -1) {
                        list.add(obj);
                    }
                }
                // The empty hint shows only when a non-empty query matched nothing.
                if (list.size() > 0) {
                    this.emptyHint.setVisibility(View.GONE);
                } else {
                    this.emptyHint.setVisibility(View.VISIBLE);
                }
                // Each filter pass builds a new adapter over a new list. Because the adapter field
                // now points to it, later refreshList calls go to refreshData in search mode.
                this.adapter = new PlayerAdapter(this, list);
                this.swipeList.setAdapter(this.adapter);
            }
        } else {
            this.setSearchMode(false);
        }
        // Focus returns to the search field after every pass, including one that swapped the
        // adapter.
        this.searchEdit.requestFocus();
    }

    /**
     * Rebuilds the full-list adapter when none exists. Otherwise it delegates to the current
     * adapter's refreshData, which handles both search and full modes.
     */
    private void refreshList() {
        this.emptyHint.setVisibility(View.GONE);
        if (this.adapter == null) {
            this.allPlayers.clear();
            // Refilled in place from the registry before a new adapter is built on it.
            this.allPlayers.addAll(PageRegistry.getAllPages());
            this.adapter = new PlayerAdapter(this, this.allPlayers);
            this.swipeList.setAdapter(this.adapter);
        } else {
            this.adapter.refreshData();
        }
    }

    @Override
    protected void onInitialize() {
        // Progress is shown before the views are set up. It is dismissed either here or by the
        // member-list callbacks.
        this.showProgress(this.getString(2131756005));
        this.initViews();
        // The registry is refetched only if its last update was more than 10 000 ms ago. For
        // example, an update 4 s ago means it is reused at once without a request.
        if (System.currentTimeMillis() - PageRegistry.getLastUpdateTime() > 10000L) {
            new GetOnlineMemberListRequest(this.friendListCallback).send();
        } else {
            this.refreshList();
            this.dismissProgress();
        }
    }

    @Override
    protected void onResumed() {
        // The screen is tracked on every resume.
        this.trackScreen("im_user_page");
    }

    /**
     * Posts refreshList to the main thread. The friend, blacklist and delete callbacks use it
     * after changing the registry.
     */
    private void refreshAfterChange() {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerListActivity.this.refreshList();
            }
        });
    }

    /**
     * Starts the activity for a result with request code n, and passes no extras.
     */
    public static void start(final Activity activity, final int n) {
        activity.startActivityForResult(new Intent(activity, PlayerListActivity.class), n);
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return 2131492956;
    }

    /**
     * Binds registry entries to swipeable rows. It keeps the caller's list by reference, so
     * refreshData and refreshList change the rows by changing that list in place.
     */
    private class PlayerAdapter extends BaseAdapter {
        private final List<PageRegistry.PageEntry> players;
        private final LayoutInflater inflater;

        public PlayerAdapter(final Context context, final List<PageRegistry.PageEntry> players) {
            this.inflater = LayoutInflater.from(context);
            this.players = players;
        }

        public int getCount() {
            return this.players.size();
        }

        public Object getItem(final int index) {
            return this.players.get(index);
        }

        public long getItemId(final int index) {
            // The item id is just the position.
            return index;
        }

        public View getView(final int position, View inflate, final ViewGroup viewGroup) {
            final PageRegistry.PageEntry pageEntry = this.players.get(position);
            ViewHolder viewHolder;
            // A new row is inflated and given a ViewHolder only when there is no view to recycle.
            // The pending text style and scaling are applied once here because they do not depend
            // on the entry.
            if (inflate == null) {
                inflate = this.inflater.inflate(2131493276, viewGroup, false);
                // Constructor order matters: user_status becomes statusIcon, name becomes
                // subtitleText, user_status_text becomes statusText, and tag becomes tagText.
                viewHolder = new ViewHolder((RelativeLayout) inflate.findViewById(R.id.item_layout), (ImageView) inflate.findViewById(R.id.avatar_thumb), (ImageView) inflate.findViewById(R.id.user_status), (TextView) inflate.findViewById(R.id.name), (TextView) inflate.findViewById(R.id.user_status_text), (TextView) inflate.findViewById(R.id.tag), (CustomButton) inflate.findViewById(R.id.userItem_btn_add_friend), (Button) inflate.findViewById(R.id.button_block), (Button) inflate.findViewById(R.id.button_delete), (TextView) inflate.findViewById(R.id.add_pending));
                inflate.setTag(viewHolder);
                ((RelativeLayout) inflate.findViewById(R.id.item_layout)).setClickable(true);
                viewHolder.pendingText.setTextColor(PlayerListActivity.this.getResources().getColor(2131099757));
                viewHolder.pendingText.setText(PlayerListActivity.this.getString(2131755920));
                ViewScaler.scaleView(inflate, ScaledHelper.getMinScale());
            } else {
                viewHolder = (ViewHolder) inflate.getTag();
                // Recycled rows are un-pressed so a press state does not carry over to another
                // entry.
                viewHolder.rowLayout.setPressed(false);
            }
            // The avatar view is tagged with the jid, which is also passed to the image loader.
            viewHolder.avatarView.setTag(pageEntry.jid);
            ImageLoader.loadImageWithPlaceholder(pageEntry.avatarUrl, viewHolder.avatarView, AppConfig.ItemDimens.dimen1, AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5, 2, 2131231646, 2131231646, pageEntry.jid);
            // Relation 3 hides the block button; every other value shows it.
            if (pageEntry.relation == 3) {
                viewHolder.blockButton.setVisibility(View.GONE);
            } else {
                viewHolder.blockButton.setVisibility(View.VISIBLE);
            }
            // A checked entry (friend bit set) hides the add button, clears its listener and shows
            // the pending text. Otherwise the add button is shown with a type-1 friend request.
            if (pageEntry.checked) {
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.addButton.setOnClickListener(null);
                viewHolder.pendingText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                // Listeners are rebuilt on every bind and capture this row's entry, so a recycled
                // view acts on the entry it now shows.
                viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        final AddFriendRequest addFriendRequest = new AddFriendRequest(PlayerListActivity.this.addFriendCallback);
                        addFriendRequest.setParameter(1, pageEntry.friendSourceId, pageEntry.friendSid);
                        addFriendRequest.send();
                    }
                });
                viewHolder.pendingText.setVisibility(View.GONE);
            }
            // Block sends request type 2 to blacklistCallback. Delete sends a DeleteFriendRequest
            // of type 1 to deleteFriendCallback.
            viewHolder.blockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    final AddFriendRequest addFriendRequest = new AddFriendRequest(PlayerListActivity.this.blacklistCallback);
                    addFriendRequest.setParameter(2, pageEntry.friendSourceId, pageEntry.friendSid);
                    addFriendRequest.send();
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    final DeleteFriendRequest deleteFriendRequest = new DeleteFriendRequest(PlayerListActivity.this.deleteFriendCallback);
                    deleteFriendRequest.setParameter(1, pageEntry.friendSourceId, pageEntry.friendSid);
                    deleteFriendRequest.send();
                }
            });
            // friendSourceId 1 shows only the tag text with the nickname. Sources 2 and 3 set their
            // own icon and status colour. Any other source uses color -1, which is opaque white
            // as an ARGB int.
            if (pageEntry.friendSourceId == 1) {
                viewHolder.statusIcon.setVisibility(View.GONE);
                viewHolder.statusText.setVisibility(View.GONE);
                viewHolder.subtitleText.setVisibility(View.GONE);
                viewHolder.tagText.setVisibility(View.VISIBLE);
                viewHolder.tagText.setText(pageEntry.nickname);
            } else {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
                viewHolder.tagText.setVisibility(View.GONE);
                // The tag text is cleared so a recycled row does not keep an earlier nickname.
                viewHolder.tagText.setText("");
                int color = -1;
                if (pageEntry.friendSourceId == 2) {
                    viewHolder.statusIcon.setImageResource(2131230998);
                    color = PlayerListActivity.this.getResources().getColor(2131099707);
                } else if (pageEntry.friendSourceId == 3) {
                    viewHolder.statusIcon.setImageResource(2131230999);
                    color = PlayerListActivity.this.getResources().getColor(2131099704);
                }
                viewHolder.statusText.setText(pageEntry.friendSourceName);
                viewHolder.statusText.setTextColor(color);
                viewHolder.subtitleText.setText(pageEntry.nickname);
            }
            return inflate;
        }

        /**
         * Closes any open rows first and changes the data only in onCloseAll, so rows are not
         * rebound while swiped open.
         */
        public void refreshData() {
            PlayerListActivity.this.swipeList.closeOpenedItems(new SwipeListView.OnCloseAllListener() {
                @Override
                public void onCloseAll() {
                    PlayerListActivity.this.swipeOpened = false;
                    PlayerListActivity.this.swipeChanged = false;
                    // In search mode, only filtered entries that still equal (by PageEntry.equals)
                    // some registry entry are kept, in their current order. Entries registered
                    // since the filter ran are not added.
                    if (PlayerListActivity.this.searching) {
                        final ArrayList<PageRegistry.PageEntry> allPages = new ArrayList<PageRegistry.PageEntry>(PageRegistry.getAllPages());
                        final ArrayList list = new ArrayList();
                        // Keep only the filtered entries that are still registered
                        for (final PageRegistry.PageEntry pageEntry : players) {
                            for (final PageRegistry.PageEntry current : allPages) {
                                if (pageEntry.equals(current)) {
                                    list.add(pageEntry);
                                    break;
                                }
                            }
                        }
                        // This list is the adapter's own, so it is cleared and refilled in place.
                        players.clear();
                        players.addAll(list);
                    } else {
                        // In full mode, allPlayers is reloaded from the registry in place.
                        PlayerListActivity.this.allPlayers.clear();
                        PlayerListActivity.this.allPlayers.addAll(PageRegistry.getAllPages());
                    }
                    // Notification goes through the adapter field, which is this adapter when the
                    // call came from refreshList.
                    PlayerListActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById. Field names are as they
         * stand, following the mapping set in getView.
         */
        final class ViewHolder {
            final RelativeLayout rowLayout;
            final ImageView avatarView;
            final CustomButton addButton;
            final ImageView statusIcon;
            final TextView subtitleText;
            final TextView statusText;
            final TextView tagText;
            final Button blockButton;
            final Button deleteButton;
            final TextView pendingText;

            public ViewHolder(final RelativeLayout rowLayout, final ImageView avatarView, final ImageView statusIcon, final TextView subtitleText, final TextView statusText, final TextView tagText, final CustomButton addButton, final Button blockButton, final Button deleteButton, final TextView pendingText) {
                this.rowLayout = rowLayout;
                this.avatarView = avatarView;
                this.statusIcon = statusIcon;
                this.subtitleText = subtitleText;
                this.statusText = statusText;
                this.tagText = tagText;
                this.addButton = addButton;
                this.blockButton = blockButton;
                this.deleteButton = deleteButton;
                this.pendingText = pendingText;
            }
        }
    }
}

/*
 * Shows a searchable list of public chat rooms fetched from the server, and filters it locally as
 * the user types. Each safe resume sends GetPublicChatListRequest. A non-empty result is stored in
 * users and passed to SaveUsersTask, which updates rooms that RoomStore already holds and then
 * requests avatar URLs. The avatar callback copies those URLs onto the matching entries and calls
 * showUsers. showUsers rebuilds UserListAdapter on the main looper over the full users list, while
 * filterUsers rebuilds it over a substring-matched subset. Tapping a row joins the room through
 * XmppFacade and opens MucActivity, and keyboard use shows or hides the activity's left panel.
 */
package app.chatlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;

import app.base.BaseFragment;
import app.chat.RoomStore;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.RoomMemberApi;
import app.xmpp.XmppFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import swipe.SwipeListener;

import text.StringJoiner;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.chat.MucActivity;
import sgt.o8app.ui.common.SystemDialogWatcher;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.DataRequest;
import sgt.utils.website.request.GetPublicChatListRequest;
import sgt.utils.website.request.QueryAvatarRequest;

/**
 * 搜索使用者聊天列表頁面
 */
public class UserSearchFragment extends BaseFragment {

    /** 頁面 Layout View */
    private View rootView = null;

    /** 沒有資料時的提示文字 */
    private TextView emptyView = null;

    /** 搜尋群組列表 */
    private SwipeListView listView = null;

    /** 搜尋群組輸入欄位 */
    private EditText searchEditText = null;

    /** 清空文字按鈕 */
    private ImageView clearButton = null;

    /** 群組/聊天對象 */
    private List<DataRequest> users = null;

    /** 聊天群組列表 Adapter */
    private UserListAdapter adapter = null;

    /** 是否正在查詢聊天對象 */
    private boolean clearVisible = false;

    // 群組列表點選
    private SwipeListener swipeListener = new SwipeListener() {
        /**
         * 點選列表項目時加入群組並開啟聊天室
         * @param position 點選的位置
         */
        @Override
        public void onItemClick(int position) {
            // Ignores taps that CommonUtils reports as too rapid, so one gesture cannot join and
            // open the same room twice.
            if (CommonUtils.isRapidClick()) {
                return;
            }

            // Reads from the adapter's own items rather than users, because after filtering a row
            // position indexes the filtered results.
            DataRequest user = adapter.items.get(position);
            // 加入群組
            int code = XmppFacade.getInstance().getRoomManager().joinRoom(user.roomJid, null);
            String text;
            // Only return code 1 opens the chat; do_join is passed as false because joinRoom has
            // just been called above.
            if (code == 1) {
                Intent intent = new Intent(getContext(), MucActivity.class);
                intent.putExtra("room_jid", user.roomJid);
                intent.putExtra("subject", user.roomName);
                intent.putExtra("do_join", false);
                startActivity(intent);
            } else {
                // Code 503 gets its own message; any other failure code is formatted into a second
                // message string.
                if (code == 503) {
                    // 503 沒有權限
                    text = getString(2131755619);
                } else {
                    text = getString(2131755618, code);
                }
                showToast(text);
            }

            // The base SwipeListener handling still runs after a tap, whether or not the join
            // succeeded.
            super.onItemClick(position);
        }
    };

    // 包廂按鈕監聽物件
    private SystemDialogWatcher.SystemDialogListener panelListener = new SystemDialogWatcher.SystemDialogListener() {
        /**
         * 按下按鈕時
         */
        @Override
        public void onHomeKeyPressed() {
            // Pressing either system button brings the left panel back through
            // setPanelVisible(true).
            setPanelVisible(true);
        }

        /**
         * 長按按鈕時
         */
        @Override
        public void onRecentAppsPressed() {
            setPanelVisible(true);
        }
    };

    // 輸入欄位觸控事件
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            int id = view.getId();
            switch (id) {
                case R.id.search_edit:
                    // Acts only on ACTION_UP: it forces the soft keyboard open and hides the left
                    // panel. Returning false leaves the touch unconsumed, so the EditText still
                    // handles it.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                        setPanelVisible(false);
                    }
                    break;
            }

            return false;
        }
    };

    // 清空輸入文字事件的監聽物件
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setText("") also fires textWatcher, which calls filterUsers("") and then
            // setClearVisible(false), so the full list is reposted by that path as well as by the
            // next call.
            if (view.getId() == R.id.clear_button) {
                searchEditText.setText("");
                setClearVisible(false);
            }
        }
    };

    // 虛擬鍵盤事件的監聽物件
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        /**
         * Called when an action is being performed.
         * @param v         The view that was clicked.
         * @param actionId  Identifier of the action.    This will be either the
         *                  identifier you supplied, or {@link EditorInfo#IME_NULL
         *                  EditorInfo.IME_NULL} if being called due to the enter key
         *                  being pressed.
         * @param event     If triggered by an enter key, this is the event;
         *                  otherwise, this is null.
         * @return Return true if you have consumed the action, else false.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Search runs the same filter that typing already runs, and Done restores the left
            // panel. Every branch returns false, so the action is reported as not consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {    // 按下搜尋
                filterUsers(v.getText().toString());
                handled = false;
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                setPanelVisible(true);
                handled = false;
            }

            return handled;
        }
    };

    // 輸入欄位文字變更監聽物件
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters after every edit, so the results follow the text without the user pressing
            // Search.
            filterUsers(s.toString());
        }
    };

    /**
     * 查詢使用者回呼監聽物件
     */
    private GetPublicChatListRequest.GetPublicChatListListener userDataCallback = new GetPublicChatListRequest.GetPublicChatListListener() {
        @Override
        public void onSuccess(List<DataRequest> users) {
            // A non-empty list reaches the screen only once the avatar query started by
            // SaveUsersTask answers. An empty list, or an error, is shown at once as an empty
            // (non-null) list with the empty view visible.
            if (users.size() > 0) {
                UserSearchFragment.this.users = users;
                new SaveUsersTask().execute();
            }else {
                UserSearchFragment.this.users = new ArrayList<>();
                showUsers();
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.warn("receive user data error:\n" + error);
            UserSearchFragment.this.users = new ArrayList<>();
            showUsers();
        }
    };

    /**
     * 查詢使用者頭像資料的回呼監聽物件
     */
    private QueryAvatarRequest.QueryAvatarListener avatarCallback = new QueryAvatarRequest.QueryAvatarListener() {
        @Override
        public void onSuccess(List<RoomMemberApi.RoomAvatars> rooms) {
            String uri;
            String[] strings;
            // For each room in the response, joins its URL array with commas (for example
            // {"a","b"} becomes "a,b") and stores the result in RoomStore. It then copies the
            // array onto the first entry in users with the same roomJid; a room missing from users
            // is only stored.
            for (RoomMemberApi.RoomAvatars roomInfo : rooms) {
                strings = roomInfo.avatarUrls;
                uri = StringJoiner.join(strings, ",");
                RoomStore.setAvatarUri(roomInfo.roomJid, uri);

                // Set group avatar url
                // 設定群組頭像的 url
                for (DataRequest user : users) {
                    if (user.roomJid.equals(roomInfo.roomJid)) {
                        user.avatarUrls = roomInfo.avatarUrls;
                        break;
                    }
                }
            }

            // Redraws once, after every room in the response has been merged.
            showUsers();
        }

        @Override
        public void onError(String error) {
            AppLogger.error("receive get group avatar url response error:\n" + error);
            // An avatar failure empties the whole displayed list, not only the avatars.
            UserSearchFragment.this.users = new ArrayList<>();
            showUsers();
        }
    };

    /**
     * 顯示清空璇鈕
     * @param visible    是否顯示
     */
    private void setClearVisible(boolean visible) {
        // Hiding the button also resets the list to the full users through showUsers; showing it
        // leaves the list alone. INVISIBLE keeps the button's layout space.
        clearVisible = visible;
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            showUsers();
        }
    }

    /**
     * 初始化 View 物件
     */
    private void initViews() {
        // emptyView
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        // The empty hint stays hidden until the first result or filter decides it.
        emptyView.setVisibility(View.GONE);

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit);
        searchEditText.setOnTouchListener(touchListener);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(textWatcher);

        clearButton = (ImageView) rootView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(clearClickListener);
        // Starts hidden; filterUsers makes it visible as soon as the text is non-empty.
        clearButton.setVisibility(View.INVISIBLE);

        listView = (SwipeListView) rootView.findViewById(R.id.user_list);
        listView.setSwipeListViewListener(swipeListener);
    }

    /**
     * 根據輸入的訊息搜索使用者
     * @param keyword    查詢參數
     */
    private void filterUsers(String keyword) {
        // An empty keyword is not filtered: setClearVisible(false) shows the full list instead.
        if (keyword.length() > 0) {
            setClearVisible(true);

            // The keyword and each room name are lowercased with the same default locale, so the
            // match ignores case. For example, "Ab" matches a room named "CABIN".
            keyword = keyword.toLowerCase(Locale.getDefault());
            // 判斷最後一個字元是否為注音文
            String phones = "\u3105\u3106\u3107\u3108\u3109\u310a\u310b\u310c\u310d\u310e\u310f\u3110\u3111\u3112\u3113\u3114\u3115\u3116\u3117\u3118\u3119\u3127\u3128\u3129\u311a\u311b\u311c\u311d\u311e\u311f\u3120\u3121\u3122\u3123\u3124\u3125\u3126";
            // When the last character appears in phones, no filtering happens, and the list and
            // empty view stay as they were.
            int idx = phones.indexOf(keyword.charAt(keyword.length() - 1));
            if (idx == -1) {
                DataRequest user;
                String name;
                // users is still null before the first response arrives; size 0 then gives empty
                // results and shows the empty view.
                int size = (users == null) ? 0 : users.size();
                List<DataRequest> results = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    user = users.get(i);
                    name = user.roomName.toLowerCase(Locale.getDefault());
                    if (name.indexOf(keyword) != -1) {
                        results.add(user);
                    }
                }
                if (results.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A fresh adapter holds the subset, and swipeListener reads adapter.items, so taps
                // map into these results.
                adapter = new UserListAdapter(getContext(), results);
                listView.setAdapter(adapter);
            }

        } else {
            setClearVisible(false);
        }

        // Keeps focus on the field after the list is replaced.
        searchEditText.requestFocus();
    }

    /**
     * 顯示搜尋使用者
     */
    private void showUsers() {
        // Resets the flag but does not change the clear button's visibility.
        clearVisible = false;
        // Posting to the main looper lets callbacks on any thread call this method while the views
        // are still touched only on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment is detached when the runnable runs, the UI update and the
                // progress dismissal are both skipped.
                if (getActivity() == null) {
                    return;
                }
                if ((users != null) && (users.size() > 0)) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter = new UserListAdapter(getContext(), users);
                listView.setAdapter(adapter);
                ((NewMainActivity) getActivity()).dismissProgress();
            }
        });
    }

    /**
     * 顯示 Toast 訊息
     * @param text    提示訊息
     */
    private void showToast(String text) {
        // No toast is shown while the activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 顯示/隱藏包廂列表
     * @param visible    是否顯示
     */
    private void setPanelVisible(boolean visible) {
        // Opens the panel only while the bottom view is GONE, and closes it only while it is
        // VISIBLE; any other combination changes nothing.
        if ((visible) && (((NewMainActivity) getActivity()).getBottomVisibility()
                == View.GONE)) {
            ((NewMainActivity) getActivity()).setLeftPanelVisible(true);
        } else if ((!visible) && (((NewMainActivity) getActivity()).getBottomVisibility()
                == View.VISIBLE)) {
            ((NewMainActivity) getActivity()).setLeftPanelVisible(false);
        }
    }

    /** 頁面的 Layout */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_search;
    }

    /** 頁面暫停時隱藏虛擬鍵盤 */
    @Override
    protected void onSafePause() {
        // Uses the root view's window token, so the keyboard is hidden from whichever field owns
        // it in this window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /** 頁面恢復時重新查詢群組列表 */
    @Override
    protected void onSafeResume() {
        // Every resume restores the panel and fetches the list again, so the results refresh
        // whenever the page returns.
        setPanelVisible(true);
        new GetPublicChatListRequest(userDataCallback).send();
    }

    /** 重複使用已建立的 Layout View */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and kept across view recreation; initViews runs only if
        // isNotReady() is false at that first inflation.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady()) {
                initViews();
            }
        }

        // The kept view must be detached from its previous parent before it is returned, since a
        // view can have only one parent.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        return rootView;
    }

    /** 設定頁面標題 */
    @Override
    protected void onSafeCreate() {
        // The cast assumes the fragment is hosted by NewMainActivity, as in setPanelVisible and
        // showUsers.
        NewMainActivity activity = (NewMainActivity) getActivity();
        activity.setTitle(getString(R.string.search_user_tab));
    }

    // 儲存使用者資料的資料庫 Thread
    private class SaveUsersTask extends AsyncTask<Void, Void, Void> {

        /** users for saving to database */
        private List<DataRequest> savingUsers = null;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and wraps the current users list in an
            // unmodifiable view of the same list.
            savingUsers = Collections.unmodifiableList(users);
        }

        /**
         * {@inheritDoc}
         * @see android.os.AsyncTask#doInBackground(Object[]) 背景執行並準備群組資訊資料
         */
        @Override
        protected Void doInBackground(Void... nothing) {
            List<RoomMemberApi.RoomMemberRequest> groupArray = new ArrayList<>();
            for (DataRequest user : savingUsers) {
                // Only rooms that RoomStore already knows get their name, avatars, password and
                // player count updated, but every room is added to the avatar request.
                if (RoomStore.roomExists(user.roomJid)) {
                    RoomStore.saveRoom(user.roomJid, user.roomName, StringJoiner.join(user.avatarUrls, ","), user.password);
                    RoomStore.setPlayerCount(user.roomJid, user.playerCount);
                }
                RoomMemberApi.RoomMemberRequest group = new RoomMemberApi.RoomMemberRequest();
                group.roomJid = user.roomJid;
                group.memberIds = user.memberIds;
                groupArray.add(group);
            }
            // The list is empty only when savingUsers is, and onSuccess starts this task only for
            // non-empty lists.
            if (groupArray.size() > 0) {
                QueryAvatarRequest request = new QueryAvatarRequest(avatarCallback);
                request.setParameter(groupArray);
                request.send();
            }

            return null;
        }
    }

    /**
     * 使用者群組列表 Adapter
     */
    public class UserListAdapter extends BaseAdapter {

        /** inner data */
        private final List<DataRequest> items;

        /** 版面配置填充器 */
        private final LayoutInflater inflater;

        /**
         * Keeps the given list by reference; a null list is allowed and gives a count of 0.
         */
        public UserListAdapter(Context context, List<DataRequest> users) {
            inflater = LayoutInflater.from(context);
            items = users;
        }

        /**
         * 返回所有資料項數量
         * - 如果資源沒有資料項數量返回 0
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        /**
         * 獲取數據項中指定程式碼對應數據項
         * @see android.widget.Adapter#getItem(int) 指定程式碼
         */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * 獲取數據項中指定程式碼對應數據 ID
         * @see android.widget.Adapter#getItemId(int) 指定程式碼
         */
        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs are not stable across refilters.
            return position;
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only newly inflated rows are built and scaled. Recycled rows get their holder back
            // from the tag, so each view is scaled once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_list_item, parent, false);
                holder = new ViewHolder((ImageView) convertView.findViewById(R.id.avatar_image),
                        (TextView) convertView.findViewById(R.id.group_name),
                        (TextView) convertView.findViewById(R.id.user_count));
                holder.nameView.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
                // 縮放頭像及文字
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DataRequest user = items.get(position);
            // The avatar view is tagged with roomJid, the same key passed to ImageLoader, which
            // ties loaded images to this row's room.
            holder.avatarView.setTag(user.roomJid);
            holder.nameView.setText(user.roomName);
            // The count is shown only above 1: a player count of 3 shows "(3)", while 0 or 1 hides
            // the view.
            if (user.playerCount > 1) {
                holder.countView.setText("(" + user.playerCount + ")");
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setText("");
                holder.countView.setVisibility(View.GONE);
            }
            String[] strings = user.avatarUrls;
            // Null or empty URLs fall back to the default avatar, which also replaces a recycled
            // row's old image.
            if ((strings != null) && (strings.length > 0)) {
                ImageLoader.loadImages(strings, holder.avatarView, AppConfig.ItemDimens.dimen1,
                        AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5, R.drawable.ic_avatar_m, 0, user.roomJid);
            } else {
                holder.avatarView.setImageResource(R.drawable.ic_avatar_m);
            }

            return convertView;
        }

        /** ViewHolder */
        private final class ViewHolder {

            /** 頭像 view */
            ImageView avatarView;

            /** 群組名稱 view */
            TextView nameView;

            /** 群組人數 view */
            TextView countView;

            /**
             * The arguments are, in order, the avatar, name and count views.
             */
            public ViewHolder(ImageView imageView, TextView textView, TextView textView2) {
                avatarView = imageView;
                nameView = textView;
                countView = textView2;
            }
        }
    }
}

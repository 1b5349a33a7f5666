/*
 * Shows the transfer roster handed in by the caller as a swipeable list, and returns either the
 * chosen member or the edited list through setResult. The adapter holds the same list read from
 * the "roster" extra, and deletions remove rows from it. As a result, every path that returns the
 * "roster" extra sends back the current list. Tapping a row returns the nickname at once if
 * UserInfoManager already knows it. Otherwise a SearchMemberDataRequest runs and its callback
 * returns the result. Deleting goes through deletePosition, a confirm dialog and deleteRunnable,
 * which sends DelTransferTargetRequest and drops the row. The title back button and the hardware
 * back key both return RESULT_CANCELED with the roster.
 */
package sgt.o8app.ui.bank;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.reporting.ErrorReporter;
import swipe.SwipeListener;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DelTransferTargetRequest;
import sgt.utils.website.request.SearchMemberDataRequest;

public class TransferRosterActivity extends BaseActivity {

    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;
    private SwipeListView rosterList = null;

    private RosterAdapter adapter = null;
    /**
     * touchDownTime and the two coordinates below are written on ACTION_DOWN in onTouch and read
     * on ACTION_UP, to tell a short tap from a drag.
     */
    private long touchDownTime = 0;
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Set from the swipe direction in onOpened and onStartOpen.
     */
    private boolean swipeOpened = true;

    /**
     * The pending fields record the tapped row while a member search is in flight.
     * userDataCallback reads the nickname and position.
     */
    private String pendingNickname = "";
    private int pendingPosition= -1;
    private int pendingMemberId= -1;

    @Override
    protected void onInitialize() {
        setupTitleBar();

        initViews();
    }

    @Override
    protected void onResumed() {
        trackScreen("transfer_list_page");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.transfer_roster_activity;
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
        emptyText = findViewById(R.id.roster_empty_text);
        emptyText.setText(R.string.text_empty_roster);
        emptyText.setVisibility(View.GONE);
        rosterList = findViewById(R.id.roster_list);
        // The swipe animation lasts 75 ms. applyDimension with COMPLEX_UNIT_PX returns its value
        // unchanged, so the offset is small_item_height times the minimum scale. For example, 120
        // px at scale 0.5 gives 60.
        rosterList.setAnimationTime(75);
        rosterList.setOffsetLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.small_item_height) * ScaledHelper.getMinScale()), getResources().getDisplayMetrics()));
        rosterList.setSwipeListViewListener(swipeListener);
        rosterList.setSwipeOpenOnLongPress(false);
        rosterList.setSwipeOnLongClickFront(true);

        setupList();
    }

    /**
     * 按下回上一頁時或是android的回上一頁時的處理
     */
    private void cancelAndFinish() {
        Intent intent = new Intent();
        // The cast holds because the adapter's list is either the ArrayList from
        // getParcelableArrayListExtra or the new ArrayList made in setupList.
        ArrayList<TransferRosterParcelable> rosterData = (ArrayList<TransferRosterParcelable>) adapter.getItems();
        intent.putParcelableArrayListExtra("roster", rosterData);
        intent.putExtra("sub_page_index", NewBankFragment.Tab.TRANSFER.ordinal());
        intent.putExtra("sub_page_index_2", TransferLobbyFragment.Tab.TRANSFER.ordinal());
        // Although the result is RESULT_CANCELED, it still carries the roster, so the caller can
        // pick up rows deleted on this page. The two sub_page_index extras name the tab pages to
        // return to.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void setupTitleBar() {
        setTitle(R.string.text_transfer_roster);
        setBackListener(backClickListener);
        setBackVisible(false);
    }


    private void setupList() {

        //由轉帳代入名單, 沒有就new一個
        List<TransferRosterParcelable> rosterData = getIntent().getParcelableArrayListExtra("roster");
        // A missing extra becomes an empty list, so the adapter never holds null.
        if (rosterData == null) {
            rosterData = new ArrayList<>();
        }

        //轉帳代入名單, 沒有就顯示空資料訊息, 有的話就顯示列表
        if (rosterData.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            rosterList.setVisibility(View.VISIBLE);
        }

        //轉帳代入名單, 產生adapter放進列表中
        adapter = new RosterAdapter(this, rosterData);
        rosterList.setAdapter(adapter);
    }

    /**
     * 按下回上一頁時的處理
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_bar_back) {
                cancelAndFinish();
            }
        }
    };

    /**
     * android自有回上一頁的處理(比如說螢幕下方, 三角形、圓形、正方形的按鈴,或是手機上的實體按鈕)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key returns the same cancel result as the title back button. Every
                // other key keeps the default handling.
                cancelAndFinish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 轉帳代入名單列表元件
     */
    class RosterAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final List<TransferRosterParcelable> items;

        public RosterAdapter(Context context, List<TransferRosterParcelable> items) {
            super();
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void removeItem(int index) {
            // An out-of-range index, such as the -1 that deletePosition holds when nothing is
            // pending, is ignored.
            if (index >= 0 && index < items.size()) {
                items.remove(index);
            }
        }


        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RosterItemHolder holder;

            if (convertView == null) {
                convertView  = inflater.inflate(R.layout.transfer_roster_item, parent, false);

                ImageView avatarView = convertView.findViewById(R.id.avatar_view);
                TextView nameText = convertView.findViewById(R.id.roster_name_text);
                Button deleteButton = convertView.findViewById(R.id.delete_button);
                TextView statusText = convertView.findViewById(R.id.status_text);
                RelativeLayout mainLayout = convertView.findViewById(R.id.main_layout);
                mainLayout.setClickable(true);
                deleteButton.setBackgroundResource(R.drawable.btn_circle_red);
                statusText.setVisibility(View.VISIBLE);
                holder = new RosterItemHolder(avatarView, nameText, deleteButton, statusText);
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (RosterItemHolder) convertView.getTag();
            }

            TransferRosterParcelable rosterInfo = items.get(position);
            // The listener is set again on every bind, because a recycled row may now show a
            // different position. The final position it captures becomes deletePosition.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePosition = position;
                    showDeleteDialog(getString(R.string.delete_roster_hint));
                }
            });

            // The avatar view is tagged with the member id as a string, and the same string is
            // passed to ImageLoader.
            holder.avatarView.setTag("" + rosterInfo.memberId);
            ImageLoader.loadImageWithPlaceholder(
                    rosterInfo.avatarUrl, holder.avatarView,
                    AppConfig.ItemDimens.dimen1, AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5, 2, R.drawable.default_profile, R.drawable.default_profile, "" + rosterInfo.memberId);
            holder.nameText.setText(rosterInfo.nickname);

            holder.statusText.setText(rosterInfo.status);

            return convertView;
        }



        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<TransferRosterParcelable> getItems() {
            return items;
        }

        final class RosterItemHolder {
            ImageView avatarView;
            TextView nameText;
            Button deleteButton;
            TextView statusText;
            public RosterItemHolder(ImageView avatarView, TextView nameText, Button deleteButton, TextView statusText) {
                this.avatarView = avatarView;
                this.nameText = nameText;
                this.deleteButton = deleteButton;
                this.statusText = statusText;
            }
        }
    }

    //左右滑動清單的監聽器
    private SwipeListener swipeListener = new SwipeListener() {
        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);
            swipeOpened = toRight;
        }

        @Override
        public void onItemClick(int position) {
           // Taps that come too quickly after the previous one are dropped.
           if (!CommonUtils.isRapidClick()) {
                // Avoid rapid click error.
                TransferRosterParcelable itemInfo = (TransferRosterParcelable) adapter.getItem(position);
                // A nickname not found locally needs a server lookup first. Its pending fields are
                // stored so that userDataCallback can build the result later.
                if (UserInfoManager.findUserByNickname(itemInfo.nickname) == null) {
                    // The user in transfer roster list isn't known locally yet, request it from the server.
                    showProgress(getString(R.string.waiting_transfer_data));
                    SearchMemberDataRequest request = new SearchMemberDataRequest(userDataCallback);
                    request.setParameter(2, new String[] {itemInfo.nickname});
                    request.send();
                    pendingNickname = itemInfo.nickname;
                    pendingPosition = position;
                    pendingMemberId = itemInfo.memberId;
                } else {
                    // The user is already known locally, return the selection right away.
                    Intent intent = new Intent();
                    // Same result as the server-lookup path, built right away from the tapped
                    // row's nickname.
                    ArrayList<TransferRosterParcelable> rosterData = (ArrayList<TransferRosterParcelable>) adapter.getItems();
                    intent.putParcelableArrayListExtra("roster", rosterData);
                    intent.putExtra("nickname", itemInfo.nickname);
                    intent.putExtra("sub_page_index", NewBankFragment.Tab.TRANSFER.ordinal());
                    intent.putExtra("sub_page_index_2", TransferLobbyFragment.Tab.TRANSFER.ordinal());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                // The report is sent for both branches and carries the current member id plus the
                // tapped row's nickname, id and position.
                AppLogger.debugAndSend("eflow_69635",
                        "memberID = " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                                " / itemInfo = " + itemInfo.nickname + "/" + itemInfo.memberId + "/" + position);
            }
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            // Rows whose status is "信任" get a left offset of zero. Other rows get the same offset
            // as initViews.
            swipeOpened = right;
            TransferRosterParcelable rosterItem = adapter.items.get(position);
            if (rosterItem.status.equals("信任")) {
                rosterList.setOffsetLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0, getResources().getDisplayMetrics()));
            } else {
                // Unlike initViews, the dimension is truncated to int before scaling. For example,
                // 120.6 becomes 120, and at scale 0.5 gives 60 instead of 60.3.
                int transferListOffsetOrigin = (int) getResources().getDimension(R.dimen.small_item_height);
                double transferListOffset = transferListOffsetOrigin * ScaledHelper.getMinScale();
                rosterList.setOffsetLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) transferListOffset, getResources().getDisplayMetrics()));
            }
        }

        /**
         * The swipe list stand-in reports no long press, so nothing calls this yet.
         */
        public boolean onLongClick(int position) {
            TransferRosterParcelable rosterItem = (TransferRosterParcelable) adapter.getItem(position);
            // The dialog is titled with the row's nickname. Its right button sends the row into
            // the same confirm-delete path as the delete button, and every other button does
            // nothing.
            NewCommonDialog.DialogBuilder builder =
                    new NewCommonDialog.DialogBuilder(rosterItem.nickname,
                            R.drawable.btn_dialog_gray, 2131231074)
                            .setRightBackground(R.drawable.btn_dialog_green);
            builder.create(TransferRosterActivity.this, new NewCommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(NewCommonDialog dialog, NewCommonDialog.WitchBtn witch) {
                    switch (witch){
                        case RIGHT:
                            deletePosition = position;
                            showDeleteDialog(getString(R.string.delete_roster_hint));
                            break;

                        default:
                            break;
                    }
                }
            }).show();
            return true;
        }

        @Override
        public void onTouch(View view, MotionEvent event) {
            super.onTouch(view, event);
            // Only ACTION_DOWN records the start point and time, so ACTION_UP always measures
            // against the latest press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    float upY = event.getY();
                    // A release counts as a tap only if it stays within 50 px on both axes and
                    // comes within 500 ms. A tap then closes any opened rows. For example, a press
                    // at (100,100) released at (130,140) after 300 ms closes them. The same
                    // release after 600 ms, or at (160,100), does not.
                    boolean hasMoved = Math.abs(upX - touchDownX) > 50 || Math.abs(upY - touchDownY) > 50;
                    long touchDuration = System.currentTimeMillis() - touchDownTime;
                    boolean triggerOpenClose = touchDuration < 500;

                    if (rosterList != null && !hasMoved && triggerOpenClose) {
                        rosterList.closeOpenedItems();
                    }
                    break;
            }
        }
    };

    private CommonDialog.ButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onConfirmClick() {
            dismissDialog();
            // The deletion is posted to the main looper, so it runs after the current click has
            // finished dispatching rather than inside it.
            new Handler(getMainLooper()).post(deleteRunnable);
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
        }
    };

    //查詢會員資訊的回應
    private SearchMemberDataRequest.SearchMemberDataListener userDataCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.warn("receive user data error:\n" + errorMessage);
            dismissProgress();
            Toast.makeText(TransferRosterActivity.this, getString(R.string.transfer_player_not_found), Toast.LENGTH_SHORT).show();
            // This failure path returns no "roster" extra, unlike cancelAndFinish.
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onSuccess(List<GameBase> games) {
            dismissProgress();
            if (games.size() > 0) {
                // Only the first returned member is used. It is cached in UserInfoManager, so a
                // later tap on the same nickname takes the local path.
                GameBase game = games.get(0);
                UserInfoManager.updateUserInfo(game);

                Intent intent = new Intent();
                ArrayList<TransferRosterParcelable> rosterData = (ArrayList<TransferRosterParcelable>) adapter.getItems();
                intent.putParcelableArrayListExtra("roster", rosterData);
                // The returned nickname is the tapped one, not the server's. When they differ, a
                // report is sent below, but the result is still returned.
                intent.putExtra("nickname", pendingNickname);
                intent.putExtra("sub_page_index", NewBankFragment.Tab.TRANSFER.ordinal());
                intent.putExtra("sub_page_index_2", TransferLobbyFragment.Tab.TRANSFER.ordinal());
                setResult(RESULT_OK, intent);


                // The report holds the tapped nickname and position next to the server's nickname
                // and member id.
                if (!pendingNickname.equals(game.nickname)) {
                    Map<String, String> data = new HashMap<>();
                    data.put("mCheckItemName", pendingNickname);
                    data.put("info.nickname", game.nickname);
                    data.put("info.memberId", "" + game.memberId);
                    data.put("mCheckPosition", "" + pendingPosition);

                    ErrorReporter.reportCrash(new Exception("TransferListError"), data);
                }

                finish();

            } else {
                // An empty search result is handled like an error: a toast, a cancelled result
                // with no roster, and the page closes.
                Toast.makeText(TransferRosterActivity.this, getString(R.string.transfer_player_not_found), Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    public void showDeleteDialog(String message) {
        // Skips the dialog while the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        CommonDialog dialog = createCommonDialog( this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        // The confirm button runs deleteRunnable through dialogListener, and cancel only dismisses
        // the dialog.
        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
        dialog.setConfirmButtonStyle(R.drawable.btn_dialog_white, 2131231057);
        dialog.setCancelButtonStyle(R.drawable.btn_dialog_gray, 2131231055);
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }



    /**
     * -1 means no deletion is pending. The row delete button and the long-press dialog set it, and
     * deleteRunnable resets it after running.
     */
    private int deletePosition = -1;
    private Runnable deleteRunnable = new Runnable() {

        @Override
        public void run() {
            // The row's member id is read before removeItem, because after removal that position
            // refers to another row or none.
            TransferRosterParcelable rosterItem = (TransferRosterParcelable) adapter.getItem(deletePosition);
            DelTransferTargetRequest request = new DelTransferTargetRequest(deleteCallback);
            request.setParameter(rosterItem.memberId);
            request.send();
            // The row is removed locally right after sending the request, without waiting for the
            // server's reply.
            adapter.removeItem(deletePosition);
            // Setting the adapter again makes the list redraw from the shortened list.
            rosterList.setAdapter(adapter);
            // When the last row is gone, the list is swapped for the empty message.
            if (adapter.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                rosterList.setVisibility(View.GONE);
            }
            deletePosition = -1;
        }
    };

    private DelTransferTargetRequest.DelTransferTargetListener deleteCallback = new DelTransferTargetRequest.DelTransferTargetListener() {

        @Override
        public void onError(String errorMessage) {
            // Only failures are handled, by logging, and the local row is already gone by then.
            AppLogger.error("receive delete transfer list response Error:\n" + errorMessage);
        }
    };
}

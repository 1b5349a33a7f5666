/*
 * Lists the members held by BlacklistManager, each row with an avatar, nickname and a button that
 * opens CommonSwipeBox02 for a result. When that activity returns RESULT_OK with button value 1, a
 * DeleteFriendRequest is sent for selectedFriend, the row whose button was pressed last. On a zero
 * status, FriendManager gives the member friend status 1, and the member is removed from
 * BlacklistManager and from the local list before the list view is refreshed. The toolbar action
 * closes the page with no transition, and a configuration change rebuilds both the toolbar and the
 * list.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.SettingsPageActivity;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.common.CommonSwipeBox02;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.request.DeleteFriendRequest;

public class BlackListActivity extends SettingsPageActivity
{
    private ListView listView = null;
    private TextView emptyText = null;

    /**
     * A copy of the manager's blacklist that is shared with the current adapter. Removals here
     * show up after notifyDataSetChanged without changing BlacklistManager's own list.
     */
    private List<GameDetail> friendList = null;
    private FriendAdapter adapter = null;

    /**
     * Set by a row's button click and read when the result returns and when the delete succeeds.
     */
    private GameDetail selectedFriend = null;

    private void initLayout()
    {
        emptyText = (TextView) this.findViewById(R.id.txv_BlackList_View_None);
        listView = (ListView) this.findViewById(R.id.lsv_BlackList_View_List);

        refreshList();
    }

    private void initToolbar()
    {
        this.showTitle(R.string.title_BlackList);
        this.setActionListener(backClickListener);
    }

    /**
     * Rebuilds the copy and creates a new adapter each time. An empty blacklist shows the
     * empty-state text and detaches the adapter.
     */
    private void refreshList()
    {
        friendList = new ArrayList<>(BlacklistManager.getBlacklist());

        if (friendList.size() > 0)
        {
            emptyText.setVisibility(View.GONE);
            adapter = new FriendAdapter(this, friendList);
            listView.setAdapter(adapter);
        }
        else
        {
            emptyText.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            switch (id)
            {
                case R.id.button_action:
                    BlackListActivity.this.finish();
                    BlackListActivity.this.overridePendingTransition(0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(isNotReady())
            return;

        switch (requestCode)
        {
            // Request code 0 is the one used for the swipe box in getView.
            case 0:
                if (resultCode == RESULT_OK)
                {
                    // A missing extra reads as 0 and does nothing, and only 1 sends the delete.
                    int whichButton = data.getIntExtra("onButtonClick", 0);
                    switch (whichButton)
                    {
                        case 1:
                            showProgress(getString(R.string.prompt_Wait));

                            DeleteFriendRequest request = new DeleteFriendRequest(deleteCallback);
                            request.setParameter(2, selectedFriend.friendSourceId, selectedFriend.friendSid);
                            request.send();
                            break;
                    }
                }
        }
    }

    private DeleteFriendRequest.DeleteFriendListener deleteCallback = new DeleteFriendRequest.DeleteFriendListener()
    {
        @Override
        public void onSuccess(int status, String memberId)
        {
            //  Hide the progress dialog.
            dismissProgress();

            // A non-zero status only hides the progress dialog and shows no message.
            if (status == 0)
            {
                Toast.makeText(BlackListActivity.this, getString(R.string.message_FriendDeleted), Toast.LENGTH_SHORT).show();

                FriendManager.updateFriendStatus(memberId, 1);
                BlacklistManager.remove(memberId);
                // Removing selectedFriend from friendList also removes it from the adapter's data,
                // because both refer to the same list.
                friendList.remove(selectedFriend);

                // When the last entry is removed, refreshList reloads from BlacklistManager and
                // shows the empty-state text.
                if (friendList.size() > 0)
                    adapter.notifyDataSetChanged();
                else
                    refreshList();
            }
        }

        @Override
        public void onError(String errorText)
        {
            AppLogger.error("receive delete friend response Error:\n" + errorText);

            dismissProgress();
            // Every error shows the same generic connection message.
            Toast.makeText(BlackListActivity.this, getString(R.string.message_ConnectionFail), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Reruns both setup steps, which also reloads the list from BlacklistManager.
        this.initToolbar();
        this.initLayout();
    }

    @Override
    protected void onInitData()
    {
        this.initToolbar();
        this.initLayout();
    }

    @Override
    protected void onResumed()
    {
        this.showMessageNow("main_im_setting_blacklist_page");
    }

    @Override
    protected String getActivityName()
    {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.content_black_list;
    }

    /**
     * Binds GameDetail entries to the row layout and reuses recycled views through ViewHolder.
     */
    private class FriendAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        private List<GameDetail> friends;

        public FriendAdapter(Context context, List<GameDetail> friends)
        {
            this.inflater = LayoutInflater.from(context);
            this.friends = friends;
        }

        @Override
        public int getCount()
        {
            return friends.size();
        }

        @Override
        public Object getItem(int position)
        {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View listItem = convertView;
            ViewHolder holder = null;

            final GameDetail friend = friends.get(position);
            // Only newly inflated rows are scaled, so recycled rows are not scaled a second time.
            if (listItem == null)
            {
                listItem = this.inflater.inflate(R.layout.item_in_black_list_view, parent, false);

                holder = new ViewHolder((ImageView) listItem.findViewById(R.id.imv_BlackList_Item_Image),
                                        (TextView) listItem.findViewById(R.id.txv_BlackList_Item_Name),
                                        (CustomButton) listItem.findViewById(R.id.fbn_BlackList_Item_Button));

                listItem.setTag(holder);
                ViewScaler.scaleView(listItem, ScaledHelper.getMinScale());
            }
            else
            {
                holder = (ViewHolder) listItem.getTag();
            }

            // The avatar is tagged with the member id, and the same id goes to ImageLoader as its
            // last argument.
            holder.avatar.setTag(friend.memberId);
            ImageLoader.loadImageWithPlaceholder(friend.avatarUrl,
                    holder.avatar, AppConfig.ItemDimens.dimen1,
                    AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5,
                    2, R.drawable.default_image,
                    R.drawable.default_image, "" + friend.memberId);

            holder.nameText.setText(friend.nickname);
            holder.actionButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind because a recycled row may now show a different
            // position.
            holder.actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(CommonUtils.isRapidClick())
                        return;

                    // Remembers the row so the delete can target it when the swipe box result
                    // arrives.
                    selectedFriend = friendList.get(position);
                    Intent intent = new Intent(BlackListActivity.this, CommonSwipeBox02.class);
                    intent.putExtra("text", friend.nickname);
                    intent.putExtra("icon_url", friend.avatarUrl);
                    // The extras set up the swipe box: the nickname and avatar to display, then
                    // drawables and a color for its first and cancel buttons.
                    intent.putExtra("first_btn", R.drawable.text_del);
                    intent.putExtra("first_btn_bg", R.drawable.button_default);
                    intent.putExtra("first_btn_color", R.color.ButtonDefaultText);
                    intent.putExtra("cancel_btn_bg", R.drawable.button_cancel);

                    // The result arrives in onActivityResult under request code 0.
                    startActivityForResult(intent, 0);
                }
            });

            return listItem;
        }

        /**
         * Caches the three child views so getView avoids repeated findViewById calls.
         */
        final class ViewHolder
        {
            final ImageView avatar;
            final TextView nameText;
            final CustomButton actionButton;

            public ViewHolder(ImageView avatar, TextView nameText, CustomButton actionButton)
            {
                this.avatar = avatar;
                this.nameText = nameText;
                this.actionButton = actionButton;
            }
        }
    }

}

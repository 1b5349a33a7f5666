/*
 * Shows the participants of a one-to-one or multi-user chat as a four-column grid, followed by an
 * add button and, for a room owner with enough entries, a remove button; it also handles editing,
 * leaving or ending the room. All grid entries live in gridItems. addItem, insertItem and
 * removeItem change that list and resize the grid when a row is gained or lost. refreshGrid then
 * decides whether the remove button belongs at the end and installs a fresh GridAdapter that reads
 * the list live. Tapping the remove button enters remove mode, which strips both buttons until a
 * tap on the grid or the back key restores them. Results from the friend picker, the settings page
 * and the confirmation box return through onActivityResult under request codes 0, 1 and 2.
 */
package sgt.o8app.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.group.GroupApi;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.xmpp.XmppFacade;
import app.chat.RoomStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AddFriendRequest;
import sgt.utils.website.request.DeleteChatRequest;
import sgt.utils.website.request.DeleteFriendRequest;

/**
 * <p>
 * The page will be entered from ChatActivity or MucActivity, it contains the participant grid and the action buttons.
 * <p>
 * The users can add grid items; the room owner can also remove them.
 * <p>
 * The user can perform action:
 * <li> end multi-user chat (if room owner).
 * <li> leave multi-user chat (if room member).
 * <li> edit multi-user chat settings.
 */
public class ChatOptionActivity extends BaseActivity {

	/**
	 * The object for the chat participant object.
	 */
	private static class ChatItem {
		/**
		 * Null for the add and remove button entries, which are created without a jid.
		 */
		public String jid;
		public String nickname;
		public String avatarUrl;

		// 0: member, 1: add, 2: remove
		public int itemType = 0;
	}

	/**
	 * Custom adapter for the participant grid.
	 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Count and items come straight from the shared gridItems list, so changes made there show
		 * on the next layout or notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return gridItems.size();
		}

		@Override
		public Object getItem(int position) {
			return gridItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh view for every position instead of reusing convertView, makes the
		 * avatar the only click target, and renders either a member or one of the two buttons. The
		 * item is captured per view, so a click acts on the entry that was shown when the view was
		 * built.
		 */
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View componentView = View.inflate(ChatOptionActivity.this, R.layout.comp_chat_member_item, null);

			View layoutView = (RelativeLayout) componentView.findViewById(R.id.member_layout);
			ImageView avatarView = (ImageView) layoutView.findViewById(R.id.member_avatar);
			ImageView deleteView = (ImageView) layoutView.findViewById(R.id.member_delete);
			TextView textView = (TextView) layoutView.findViewById(R.id.member_name);

			final ChatOptionActivity.ChatItem item = (ChatOptionActivity.ChatItem) this.getItem(position);
			avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops repeated rapid taps, so a double tap cannot start two activities or
					// remove twice.
					if (CommonUtils.isRapidClick()) return;

					switch (item.itemType) {
						case 0: // member
							// In remove mode every member but the current user is removed from the
							// room. Tapping one's own avatar falls through to the profile branch,
							// which stops at the self check below.
							if (removeMode && !item.jid.equals(ModelHelper.getContactEmail())) {
								GroupApi manager = XmppFacade.getInstance().getRoomManager();
								manager.removeMember(roomJid, item.jid, item.nickname);

								// update UI
								synchronized (gridItems) {
									// Both jid lists are updated so the subtitle count and the
									// invite list handed back by openChatPage no longer include
									// the removed member.
									memberJids.remove(item.jid);
									invitedJids.remove(item.jid);

									// position is this view's adapter index, so it matches the
									// entry in gridItems only while the list has not shifted since
									// the view was built.
									removeItem(position);
									ChatOptionActivity.this.setSubtitle("(" + memberJids.size() + ")");
								}
								gridAdapter.notifyDataSetChanged();

								break;
							}

							// load user profile
							GameBase userProfile = UserInfoManager.getUserInfo(item.jid);
							// A missing profile or the user's own jid ends the click with only a
							// log line.
							if (userProfile == null || userProfile.jid.equals(ModelHelper.getContactEmail())) {
								AppLogger.warn("got a invalid user in chat, jid: " + item.jid);
								break;
							}

							// show profile
							boolean isFriends = FriendManager.hasFriend(userProfile.jid);
							showProfile(userProfile, isFriends);

							break;

						case 1: // switch to add page
							// from_page 3 is the value this page sends, while entry_page passes on
							// the original source; the picker's result returns under request code
							// 0.
							Intent addPageIntent = new Intent(ChatOptionActivity.this, SelectFriendActivity.class);
							addPageIntent.putExtra("entry_page", fromPage);
							addPageIntent.putExtra("from_page", 3);
							String[] jids = new String[memberJids.size()];
							addPageIntent.putExtra("invited_jid", memberJids.toArray(jids));
							startActivityForResult(addPageIntent, 0);

							break;

						case 2:
							// Entering remove mode drops the remove button (last) and the add
							// button (second to last). The higher index goes first so the lower
							// one still points at the add button. Example: [A, B, add, remove] has
							// size 4, so index 3 and then index 2 are removed, leaving [A, B].
							// addEntryShown is cleared because the remove button is gone.
							if (!removeMode) {
								removeMode = true;
								addEntryShown = false;
								int size = gridItems.size();
								removeItem(size - 1);
								removeItem(size - 2);
								gridAdapter.notifyDataSetChanged();
							}

							break;
					}
				}
			});

			if (item.itemType == 0) {
				// The delete badge appears on every member except the first cell, which in a
				// one-to-one chat is the current user.
				if (removeMode && position != 0) {
					deleteView.setVisibility(View.VISIBLE);
				} else {
					deleteView.setVisibility(View.GONE);
				}
				textView.setText(item.nickname);

				// set avatar
				ImageLoader.loadImageWithPlaceholder(item.avatarUrl, avatarView, AppConfig.ItemDimens.dimen1,
						AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5, 2,
						R.drawable.default_avatar_50, R.drawable.default_avatar_50, null);
			} else { // buttons (member add and remove).
				// Button cells hide the name text but keep its space, since INVISIBLE still takes
				// part in layout.
				textView.setVisibility(View.INVISIBLE);
				deleteView.setVisibility(View.GONE);

				switch (item.itemType) {
					case 1:
						avatarView.setImageResource(R.drawable.member_avatar_add);
						break;
					case 2:
						avatarView.setImageResource(R.drawable.member_avatar_delete);
						break;
				}
			}

			// The whole inflated view is scaled by the screen's minimum scale before the inner
			// member layout is handed back as the cell.
			ViewScaler.scaleView(componentView, ScaledHelper.getMinScale());
			return layoutView;
		}
	}

	private GridView memberGrid = null;
	private RelativeLayout footerLayout = null;
	private CustomButton editButton = null;
	private CustomButton leaveButton = null;

	/**
	 * Room jid for a multi-user chat; for a one-to-one chat it holds the peer's jid, read from the
	 * from_jid extra.
	 */
	private String roomJid = null;
	private String subject = null;
	/**
	 * Peer avatar, set only for a one-to-one chat and passed back to ChatActivity by openChatPage.
	 */
	private String avatarUrl = null;

	// source: 1 - one to one chat page; 2 - multi-user chat page.
	private int fromPage = 1;

	// array of invited user jid.
	private List<String> invitedJids = new ArrayList<String>();

	// array of users in the chat page.
	private List<String> memberJids = null;

	/**
	 * Room visibility flag, sent to the settings page and updated from its result.
	 */
	private boolean isPublic = false;

	// chat items in grid.
	private List<ChatItem> gridItems = new ArrayList<ChatItem>();
	/**
	 * True while the owner is removing members; neither button is in gridItems during that time.
	 */
	private boolean removeMode = false;
	private boolean isOwner = false;
	/**
	 * True exactly while a remove button (type 2) sits at the end of gridItems; onActivityResult
	 * relies on it to insert new members before one or two trailing buttons.
	 */
	private boolean addEntryShown = false;

	private GridAdapter gridAdapter = null;

	/**
	 * Shared handler for the settings button, the leave/end button and the title bar back button;
	 * each launch uses its own request code, which onActivityResult dispatches on.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isRapidClick())
				return;

			switch (v.getId()) {
				case R.id.header_setting:
					// The intent carries the settings action and an explicit target class; edited
					// values come back under request code 1.
					Intent settingPageIntent = new Intent(AppConfig.BroadcastActions.mucUpdateSetting);
					settingPageIntent.setClass(ChatOptionActivity.this, MucSettingActivity.class);
					settingPageIntent.putExtra("room_jid", roomJid);
					settingPageIntent.putExtra("subject", subject);
					settingPageIntent.putExtra("is_public", isPublic);
					startActivityForResult(settingPageIntent, 1);

					break;

				case R.id.del_end_btn:
					// The confirmation wording depends on ownership: the owner ends the room, a
					// member leaves it. A confirmation returns as request code 2.
					Intent deleteIntent = new Intent(ChatOptionActivity.this, CommonSwipeBox.class);
					if (isOwner) {
						deleteIntent.putExtra("text", getString(R.string.del_end_desc));
						deleteIntent.putExtra("first_btn", getString(R.string.del_end_btn));
					} else {
						deleteIntent.putExtra("text", getString(R.string.del_leave_desc));
						deleteIntent.putExtra("first_btn", getString(R.string.del_leave_btn));
					}
					deleteIntent.putExtra("first_btn_bg", R.drawable.red_button);
					deleteIntent.putExtra("first_btn_color", R.color.white);
					deleteIntent.putExtra("cancel_btn_bg", R.drawable.btn_gradient_6);
					startActivityForResult(deleteIntent, 2);

					break;

				case R.id.title_bar_back:
					openChatPage();
					break;
			}
		}
	};

	/**
	 * Touch-down position and tap state, used to tell a tap on the grid apart from a scroll.
	 */
	private int downX = -1, downY = -1;
	private boolean tapPending = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() != R.id.grid_view) {
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tapPending = true;
				downX = (int) event.getX();
				downY = (int) event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Moving more than 10 pixels on either axis from the touch-down point turns the
				// gesture into a drag, so lifting the finger then does nothing.
				if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
					tapPending = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && tapPending) {
				tapPending = false;

				// A tap on the grid in remove mode leaves it. The add button is appended back, and
				// refreshGrid re-appends the remove button when the grid then holds more than two
				// items. Example: [A, B] becomes [A, B, add] and then [A, B, add, remove].
				if (removeMode) {
					ChatItem item = new ChatItem();
					item.itemType = 1;
					addItem(item);
					refreshGrid();

					removeMode = false;
				}
			}

			// Returning false leaves every event to the grid's normal handling.
			return false;
		}
	};

	/**
	 * Invoked once the user add friend response received.
	 */
	private AddFriendRequest.Listener addFriendCallback = new AddFriendRequest.Listener() {
		// ret 0 is success: bit 1 is set in the relation flags, the request state is reset to 0
		// and the detail is saved through FriendManager. Any other code only shows the failure
		// toast.
		@Override
		public void onSuccess(int ret, GameDetail gd) {
			String msg = null;
			if (ret == 0) {
				// update DB
				gd.relation |= 1;
				gd.requestState = 0;
				FriendManager.addFriend(gd);

				msg = ChatOptionActivity.this.getString(R.string.act_add_ok);
			} else {
				msg = ChatOptionActivity.this.getString(R.string.act_add_fail);
			}

			Toast.makeText(ChatOptionActivity.this, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String msg) {
			AppLogger.error("receive add friend response Error:\n" + msg);
			msg = ChatOptionActivity.this.getString(R.string.act_add_fail);
			Toast.makeText(ChatOptionActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Invoked once the user accept friend response received.
	 */
	private AddFriendRequest.Listener acceptFriendCallback = new AddFriendRequest.Listener() {
		// ret 0 sets the friend's status to 3 and hands the detail to BlacklistManager, ret 3
		// shows the maximum-friends message, and any other code shows the failure toast.
		@Override
		public void onSuccess(int ret, GameDetail gd) {
			String msg = null;
			if (ret == 0) {
				// update DB
				FriendManager.updateFriendStatus(gd.friendSid, 3);
				BlacklistManager.add(gd);

				msg = ChatOptionActivity.this.getString(R.string.act_accept_friend_ok);
			} else if (ret == 3) {
				msg = ChatOptionActivity.this.getString(R.string.main_max_friend);
			} else {
				msg = ChatOptionActivity.this.getString(R.string.act_accept_friend_fail);
			}

			Toast.makeText(ChatOptionActivity.this, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String msg) {
			AppLogger.error("receive add friend response Error:\n" + msg);
			msg = ChatOptionActivity.this.getString(R.string.act_accept_friend_fail);
			Toast.makeText(ChatOptionActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Invoked once the user delete friend response received.
	 */
	private DeleteFriendRequest.DeleteFriendListener deleteFriendCallback = new DeleteFriendRequest.DeleteFriendListener() {
		// On ret 0 the jid is removed from FriendManager; every result ends with a toast.
		@Override
		public void onSuccess(int ret, String jid) {
			String msg = null;
			if (ret == 0) {
				// update DB
				FriendManager.removeFriend(jid);
				msg = ChatOptionActivity.this.getString(R.string.act_del_friend_ok);
			} else {
				msg = ChatOptionActivity.this.getString(R.string.act_del_friend_fail);
			}

			Toast.makeText(ChatOptionActivity.this, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String msg) {
			AppLogger.error("receive del friend response Error:\n" + msg);
			msg = ChatOptionActivity.this.getString(R.string.act_del_friend_fail);
			Toast.makeText(ChatOptionActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Back leaves remove mode the same way a tap on the grid does; otherwise it returns to the
	 * chat page. super is not called for this key, and all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (removeMode) {
				ChatItem item = new ChatItem();
				item.itemType = 1;
				addItem(item);
				refreshGrid();

				removeMode = false;
			} else {
				openChatPage();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads the extras, builds the views, then fills gridItems: the current user and the peer for
	 * a one-to-one chat, or each room member with known profile data for a group. The adapter
	 * installed by initViews reads gridItems live, so items added afterwards still appear. The add
	 * button always follows, and the remove button follows the same rule as in refreshGrid.
	 */
	@Override
	protected void onInitialize() {
		roomJid = getIntent().getStringExtra("from_jid");
		subject = getIntent().getStringExtra("subject");
		if (subject == null) {
			subject = "";
		}

		fromPage = getIntent().getIntExtra("from_page", 1);

		// memberJids stays null when the extra is absent. The jids are copied into an ArrayList
		// because the fixed-size Arrays.asList view could not be added to or removed from later.
		String[] jids = getIntent().getStringArrayExtra("jid_in_room");
		if (jids != null) {
			memberJids = new ArrayList<>(Arrays.asList(jids));
		}

		isOwner = getIntent().getBooleanExtra("is_owner", false);
		isPublic = getIntent().getBooleanExtra("is_public", false);
		initViews();

		// construct grid items. (from chat activity)
		if (fromPage == 1) {
			// A one-to-one chat shows no leave button.
			leaveButton.setVisibility(View.GONE);

			ChatItem owner = new ChatItem();
			owner.jid = ModelHelper.getContactEmail();
			owner.nickname = ModelHelper.getString(GlobalModel.ProfileKeys.nickname);
			owner.avatarUrl = ModelHelper.getString(GlobalModel.ProfileKeys.avatarUri);
			addItem(owner);

			GameBase member = UserInfoManager.getUserInfo(roomJid);
			if (member != null) {
				ChatItem user = new ChatItem();
				user.jid = roomJid;
				user.nickname = member.nickname;
				user.avatarUrl = member.avatarUrl;
				addItem(user);

				// Kept so openChatPage can hand the peer's avatar back to ChatActivity.
				avatarUrl = user.avatarUrl;
			} else {
				AppLogger.warn("something is wrong because the participant (" + roomJid + ") info do not exist.");
			}

		} else if (fromPage == 2) {
			if (memberJids != null) {
				for (String jid : memberJids) {
					GameBase member = UserInfoManager.getUserInfo(jid);
					if (member != null) {
						ChatItem item = new ChatItem();
						item.jid = member.jid;
						item.nickname = member.nickname;
						item.avatarUrl = member.avatarUrl;
						addItem(item);
					} else {
						AppLogger.warn("something is wrong because the participant (" + roomJid + ") info do not exist.");
					}
				}

				// The count covers every jid passed in, including those skipped for missing
				// profile data.
				setSubtitle("(" + memberJids.size() + ")");
			}
		}

		ChatItem item = new ChatItem();
		item.itemType = 1;
		addItem(item);

		// With two real entries plus the add button, the owner also gets a remove button. Example:
		// owner and one member give [me, B, add], size 3, so remove is appended.
		if (isOwner && gridItems.size() > 2) {
			addEntryShown = true;

			ChatItem rmBtn = new ChatItem();
			rmBtn.itemType = 2;
			addItem(rmBtn);
		}
	}

	/**
	 * Wires the title, back handler, grid touch and both buttons before any items exist. The
	 * footer is hidden for a one-to-one chat and for non-owners, whose button is relabelled as
	 * leave.
	 */
	private void initViews() {
		// action bar settings
		setTitle(subject);

		setBackListener(clickListener);

		// grid settings
		memberGrid = (GridView) findViewById(R.id.grid_view);
		memberGrid.setOnTouchListener(touchListener);

		footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
		editButton = (CustomButton) findViewById(R.id.header_setting);
		editButton.setOnClickListener(clickListener);
		leaveButton = (CustomButton) findViewById(R.id.del_end_btn);
		leaveButton.setOnClickListener(clickListener);

		refreshGrid();
		if (fromPage == 1) {
			footerLayout.setVisibility(View.GONE);
		}
		if (!isOwner) {
			footerLayout.setVisibility(View.GONE);
			leaveButton.setText(R.string.del_leave);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored once the activity is finishing.
		if (isFinishing()) return;

		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// For a one-to-one chat a successful pick just closes this page without touching
				// the grid.
				if (fromPage == 1) {
					finish();
					return;
				}

				String[] invites = data.getStringArrayExtra("invite_list");
				if (invites != null) {
					for (String jid : invites) {
						// Jids already in the room are skipped, so a repeated invite is not added
						// twice.
						if (memberJids.contains(jid)) continue;

						GameBase member = UserInfoManager.getUserInfo(jid);
						if (member != null) {
							int size = gridItems.size();

							ChatItem item = new ChatItem();
							item.jid = member.jid;
							item.nickname = member.nickname;
							item.avatarUrl = member.avatarUrl;
							// New members go before the trailing buttons: two when the remove
							// button is shown, otherwise one. Example: [A, B, add, remove] has
							// size 4, so the new member goes to index 2, giving [A, B, C, add,
							// remove].
							if (addEntryShown) {
								insertItem(size - 2, item);
							} else {
								insertItem(size - 1, item);
							}
						} else {
							AppLogger.warn("something is wrong because the participant (" + roomJid + ") info do not exist.");
						}

						// The jid is recorded even without profile data, so the count and the
						// invite list include it although no cell is shown.
						invitedJids.add(jid);
						memberJids.add(jid);
					}

					setSubtitle("(" + memberJids.size() + ")");
					// refreshGrid may now append a remove button and installs a new adapter over
					// the changed list.
					refreshGrid();
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The public flag falls back to its current value if absent; the new subject also
				// goes to the title and to RoomStore.
				subject = data.getStringExtra("subject");
				isPublic = data.getBooleanExtra("is_public", isPublic);

				setTitle(subject);
				setSubtitle("(" + memberJids.size() + ")");
				RoomStore.setSubject(roomJid, subject);
			}
		} else if (requestCode == 2) {
			// Confirmed leave or end: local room history is deleted and the room is left. Only the
			// owner also sends a DeleteChatRequest, then the page closes.
			if (resultCode == Activity.RESULT_OK) {
				// remove history
				RoomStore.deleteRoom(roomJid);
				XmppFacade.getInstance().leaveRoom(roomJid);

				if (isOwner) {
					DeleteChatRequest request = new DeleteChatRequest();
					request.setParameter(roomJid, ModelHelper.getContactEmail());
					request.send();
				}

				finish();
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.act_chat_option;
	}

	@Override
	protected String getPageName() {
		return this.getClass().getName();
	}

	/**
	 * Sets the grid's height from the current item count so every row of four fits, with all
	 * dimensions scaled by the screen's minimum scale.
	 */
	private void updateGridLayout() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// update the height of the grid.
		int size = gridItems.size();
		double itemHeight = this.getResources().getDimension(R.dimen.chatroom_member_item_height);
		itemHeight = itemHeight * ScaledHelper.getMinScale();
		double marginV = this.getResources().getDimension(R.dimen.chatroom_member_item_margin_v);
		marginV = marginV * ScaledHelper.getMinScale();
		double marginBottom = this.getResources().getDimension(R.dimen.chatroom_member_item_margin_h);
		marginBottom = marginBottom * ScaledHelper.getMinScale();

		// pre-calculation for the height of the grid (4 items per row).
		double gridHeight = 0;
		int row = 0;
		int column = 4;

		// Rounds the item count up to whole rows of four. Example: 5 items give 5/4 + 1 - 0 = 2
		// rows; 8 items give 2 + 1 - 1 = 2 rows.
		row = size / column + 1 - (size % column == 0 ? 1 : 0);

		// Height is the rows of items plus one vertical gap between each pair of rows plus twice
		// the horizontal margin. Example: 2 rows of height h with gap v and margin m give 2h + v +
		// 2m.
		gridHeight = (double) row * itemHeight + (double) (row - 1) * marginV + 2 * marginBottom;
		param.height = (int) gridHeight;

		double marginH = this.getResources().getDimension(R.dimen.chatroom_member_item_margin_h);
		marginH = marginH * ScaledHelper.getMinScale();
		param.leftMargin = (int) marginH;
		param.rightMargin = (int) marginH;
		double marginT = this.getResources().getDimension(R.dimen.chatroom_member_item_margin_v);
		marginT = marginT * ScaledHelper.getMinScale();
		param.topMargin = (int) marginT;

		memberGrid.setLayoutParams(param);
	}

	/**
	 * Only the 4-to-5 and 8-to-9 transitions re-measure the grid, when a second or third row
	 * appears; at other sizes the current height is kept.
	 */
	private void insertItem(int index, ChatItem item) {
		int size = gridItems.size();
		gridItems.add(index, item);

		if (size == 4 || size == 8) {
			updateGridLayout();
		}
	}

	private void addItem(ChatItem item) {
		int size = gridItems.size();
		gridItems.add(item);

		if (size == 4 || size == 8) {
			updateGridLayout();
		}
	}

	/**
	 * Mirrors addItem: going from 5 to 4 or from 9 to 8 items drops a row and re-measures.
	 */
	private void removeItem(int index) {
		int size = gridItems.size();
		gridItems.remove(index);

		if (size == 5 || size == 9) {
			updateGridLayout();
		}
	}

	/**
	 * Keeps the trailing remove button in step with the grid and rebuilds the adapter. When the
	 * button is shown and only three items remain, it is dropped; when absent and the owner has
	 * more than two items, it is appended.
	 */
	private void refreshGrid() {
		if (addEntryShown) {
			if (gridItems.size() == 3) {
				addEntryShown = false;
				removeItem(gridItems.size() - 1);
			}
		} else {
			if (isOwner && gridItems.size() > 2) {
				addEntryShown = true;

				ChatItem rmBtn = new ChatItem();
				rmBtn.itemType = 2;
				addItem(rmBtn);
			}
		}

		gridAdapter = new GridAdapter();
		memberGrid.setAdapter(gridAdapter);
	}

	/**
	 * Returns to the page that opened this one and finishes. A one-to-one chat clears the cache
	 * flag set by showProfile and gets the peer jid, subject and avatar; a group chat rejoins the
	 * room and receives every jid invited during this visit.
	 */
	public void openChatPage() {
		Intent intent = new Intent();
		if (fromPage == 1) {
			ModelHelper.setBoolean(GlobalModel.CacheKeys.isInChatOptionByChatroom, false);
			intent.setClass(ChatOptionActivity.this, ChatActivity.class);

			intent.putExtra("jid", roomJid);
			intent.putExtra("subject", subject);
			intent.putExtra("avatar_url", avatarUrl);
		} else if (fromPage == 2) {
			intent.setClass(ChatOptionActivity.this, MucActivity.class);

			intent.putExtra("room_jid", roomJid);
			intent.putExtra("subject", subject);
			intent.putExtra("do_join", true);

			if (invitedJids.size() > 0) {
				String[] jids = new String[invitedJids.size()];
				invitedJids.toArray(jids);
				intent.putExtra("invite_list", jids);
			}
		}

		startActivity(intent);
		finish();
	}

	/**
	 * Opens the member's profile in a web dialog whose URL is built from the nickname. In a
	 * one-to-one chat it first sets the cache flag that openChatPage clears. The click is logged
	 * under ChatActivity's page name.
	 */
	private void showProfile(GameBase profile, boolean isFriends) {
		if (fromPage == 1) {
			ModelHelper.setBoolean(GlobalModel.CacheKeys.isInChatOptionByChatroom, true);
		}

		AnalyticsHelper.logEvent("sgt.o8app.ui.chat.ChatActivity", "Chat_Click_Profile");

		String nickname = UserInfoManager.getNicknameByJid(profile.jid);
		String urlStr = OpPageManager.getInstance().getDefaultProfileUrl(nickname);
		WebViewDialogV2 profileDialog = new WebViewDialogV2(ChatOptionActivity.this, urlStr);
		profileDialog.show();
	}

}

/*
 * Shows the user's friends in a swipeable expandable list with two groups, online first and
 * offline second, and lets the user open a one-to-one chat, pick several friends for a group chat,
 * or pick SMS contacts to invite by text message. The integer mode field drives the behaviour:
 * updateModeViews sets the title bar for the mode and calls refreshList, which regroups friends
 * into a new FriendListAdapter, and the swipe, title-bar and row-binding code all branch on mode.
 * onInitialize builds friends from FriendManager and asks the server which members are online.
 * MemberStatusTask writes that answer into the items and then reloads the list. The delete and
 * blacklist callbacks edit friends and post refreshRunnable, which regroups the list when the list
 * view reports that every row is closed. swipeActive and swipeMoved are shared by the swipe,
 * group-click and filter code, and they decide whether a tap on a row acts or only clears the
 * swipe state.
 */
package sgt.o8app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.CodeLabel;
import app.webapi.OnlineStatusApi;

import swipe.SwipeListener;
import profile.ActivityResultRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.ui.swipeexpandablelistview.SwipeExpandableListView;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AddFriendRequest;
import sgt.utils.website.request.DeleteFriendRequest;
import sgt.utils.website.request.QueryMemberOnlineRequest;
import sgt.utils.website.request.RequestMarker;

public class SelectFriendActivity extends BaseActivity
{	
	private SwipeExpandableListView friendListView = null;
	private EditText searchEditText = null;
	private ImageView clearSearchButton = null;
	private ImageView actionIcon = null;
	private RelativeLayout bottomBar = null;
	private ImageView selectAllButton = null;
	private TextView emptyView = null;
	/**
	 * Master list that every grouping, search result and count is built from. The selected and
	 * online flags live on these items, so they survive each time the list is regrouped into a new
	 * adapter.
	 */
	private List<FriendItem> friends = new ArrayList<FriendItem>();
	/**
	 * Holds exactly two entries, added in onInitialize: index 0 titles the online group and index
	 * 1 the offline group. It must be filled before the first adapter is built, because
	 * getGroupCount returns its size.
	 */
	private List<GroupTitle> groupTitles = new ArrayList<GroupTitle>();
	private FriendListAdapter listAdapter = null;
	/**
	 * True while the search box holds a non-empty keyword. reloadData reads it to keep the
	 * filtered subset instead of rebuilding the full list.
	 */
	private boolean searchActive = false;

	/**
	 * Filled by confirmSelection with the jid of every selected item, in the order of friends.
	 */
	private List<String> selectedJids = null;
	/**
	 * Stays null unless the activity opens with from_page 3 and an invited_jid extra. While it is
	 * non-null, refreshList and reloadData hide those jids and skip the statusId filter.
	 */
	private List<String> invitedJids = null;
	private List<CodeLabel> selectedMembers = null;
	/**
	 * Comma-joined friendSid values, or a single sid from onActivityResult, used as the recipient
	 * list in sendSms.
	 */
	private String selectedIds = null;
	private String shareMessage = null;
	private Handler uiHandler = new Handler();

	private int fromPage = 0;
	private int entryPage = 0;
	private int mode = 0; // 0:點擊開啟聊天 1:多選 2:簡訊邀請
	/**
	 * swipeActive turns true once a row has fully opened, and swipeMoved turns true when the swipe
	 * choice changes. A front-view tap does its normal action only while swipeActive is false.
	 */
	private boolean swipeActive = false;
	private boolean swipeMoved = false;

	/**
	 * Posted after delete and blacklist replies. reloadData does not regroup at once; it installs
	 * a close-all listener that does the regrouping.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			AppLogger.info("mListDataChangedRunnable");
			listAdapter.reloadData();
		}
	};
	
	private SwipeListener swipeListener = new SwipeListener()
	{
		@Override
		public void onChoiceChanged(int position, boolean selected)
		{
			super.onChoiceChanged(position, selected);
			swipeMoved = true;
		}
		
		@Override
		public void onClickFrontView(int position)
		{
			super.onClickFrontView(position);
			if (swipeActive == false) {
				// position 包含群組標題列
				int groupchildrenCount = listAdapter.getChildrenCount(0);
				FriendItem item = null;
				if (position > (friendListView.isGroupExpanded(0) ? groupchildrenCount : 0)) {
					int openCount = 0;
					if (friendListView.isGroupExpanded(0)) {
						openCount = groupchildrenCount;
					}
					int offsetChild = position - 1 - openCount - 1;
					item = (FriendItem)listAdapter.getChild(1, offsetChild);
				} else {
					item = (FriendItem)listAdapter.getChild(0, position-1);
				}
				
				// Rows with a non-zero invite status open CommonSwipeBox with request code 2,
				// except in SMS mode. The box returns its source id and sid to onActivityResult
				// case 2.
				if (item.status != 0 && mode != 2) {
					if (!CommonUtils.isRapidClick()) {
						Intent intent = new Intent(SelectFriendActivity.this, CommonSwipeBox.class);
						// The first_btn label is set only for source types 2 and 3; any other type
						// sends none.
						if (item.friendSourceId == 2) {
							intent.putExtra("first_btn", "Facebook 邀請");
						} else if (item.friendSourceId == 3) {
							intent.putExtra("first_btn", "簡訊邀請");
						}
						Bundle bundle = new Bundle();
						bundle.putInt("friend_source_id", item.friendSourceId);
						bundle.putString("friend_sid", item.friendSid);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}
				} else {
					if (mode == 0) {
						if (!CommonUtils.isRapidClick()) {
							Intent intent = new Intent(SelectFriendActivity.this, ChatActivity.class);
							intent.putExtra("jid", item.jid);
							intent.putExtra("subject", item.nickname);
							intent.putExtra("avatar_url", item.avatarUrl);
							startActivity(intent);
							// The picker finishes after starting the chat, so going back from the
							// chat does not return here.
							finish();
						}
					} else {
						// Only the tapped row's check icon is redrawn. Subtracting the first
						// visible position turns the flat list position into the index of the
						// on-screen child view.
						item.selected = !item.selected;

						View itemView = friendListView.getChildAt(position - friendListView.getFirstVisiblePosition());
						ImageView imageView = (ImageView) itemView.findViewById(R.id.recyclist_list_item_select_img);
						if (item.selected) {
							imageView.setImageResource(R.drawable.ic_smallcheckon);
						} else {
							imageView.setImageResource(R.drawable.ic_smallcheckoff);
						}

						// The title-bar right button is shown and wired only while at least one
						// item in friends is selected.
						if (SelectFriendActivity.this.hasSelection()) {
							setRightVisible(true);
							setRightListener(itemClickListener);
						} else {
							setRightVisible(false);
							setRightListener(null);
						}

						// Counts across all of friends, not only the rows on screen, so selections
						// hidden by a search still count.
						int count = countSelected();
						if (count > 0) {
							String countInfo = getResources().getString(R.string.select_count, count);
							setSubtitle(countInfo);
						} else {
							if (mode == 1) {
								setTitle(R.string.select_title);
							} else {
								setTitle(R.string.battle_title);
							}
						}
					}
				}
			} else {
				// A tap that lands while a row is open only resets the swipe flags, so it does not
				// also open a chat or toggle a selection.
				swipeActive = false;
				swipeMoved = false;
			}
		}

		@Override
		public void onChoiceEnded() {
			swipeActive = false;
			swipeMoved = false;
			super.onChoiceEnded();
		}

		@Override
		public void onStartOpen(int position, int action,boolean right)
		{
			swipeActive = false;
			super.onStartOpen(position, action, right);
			// The reveal offset is the base dimension, doubled for rows with memberId > 0 (the
			// same rows whose invite button getChildView shows) and set to 0 in any mode other
			// than 0.
			int offset = (int) SelectFriendActivity.this.getResources().getDimension(R.dimen.swipe_item_offset);
			int groupchildrenCount = listAdapter.getChildrenCount(0);
			FriendItem item = null;
			if (position > (friendListView.isGroupExpanded(0) ? groupchildrenCount : 0)) {
				int openCount = 0;
				if (friendListView.isGroupExpanded(0)) {
					openCount = groupchildrenCount;
				}
				int offsetChild = position - 1 - openCount - 1;
				item = (FriendItem)listAdapter.getChild(1, offsetChild);
			} else {
				item = (FriendItem)listAdapter.getChild(0, position-1);
			}
			if (mode == 0) {
				if (item.memberId > 0) {
					offset += offset;
				}
			} else {
				offset = 0;
			}
			
			// applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so the result is
			// offset × min scale. For example, 40 px doubled to 80 at a scale of 0.5 gives 40.
			friendListView.setOffsetLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) (offset * ScaledHelper.getMinScale()), SelectFriendActivity.this.getResources().getDisplayMetrics()));
		}
		
		@Override
		public void onOpened(int position, boolean toRight)
		{
			swipeActive = true;
			super.onOpened(position, toRight);
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			super.onClosed(position, fromRight);
			// The flags are cleared unless the row was opened and its choice never changed. In
			// that case they stay set, so the next front-view tap only clears them.
			if ((swipeActive && swipeMoved) || swipeActive == false) {
				swipeActive = false;
				swipeMoved = false;
			}
		}
	};
	
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener()
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			swipeActive = false;
			swipeMoved = false;
			ImageView imageView = (ImageView) v.findViewById(R.id.exlist_icon);

			// The arrow turns 180 degrees when the group collapses and back to 0 when it expands.
			// Returning true consumes the click, so the list does not toggle the group a second
			// time.
			if (friendListView.isGroupExpanded(groupPosition)) {
				friendListView.collapseGroup(groupPosition);
				imageView.setRotation(180);
			} else {
				friendListView.expandGroup(groupPosition);
				imageView.setRotation(0);
			}
			return true;
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isRapidClick())  return;
			switch (v.getId()) {
				case R.id.title_bar_back:
					// When opened for a result (from_page 3), back cancels the result. Otherwise,
					// in the selection modes, back first clears every selection and returns to
					// mode 0, and only in mode 0 does it finish.
					if (fromPage == 3) {
						setResult(RESULT_CANCELED);
						finish();
					} else {
						if (mode == 0) {
							finish();
						} else {
							for (FriendItem item : friends) {
								item.selected = false;
							}
							mode = 0;
							updateModeViews();
						}
					}
					break;
				case R.id.title_bar_right:
					// The right button steps from mode 0 to multi-select. In mode 1 it confirms
					// the selection, and in mode 2 it gathers the SMS recipients.
					if (mode == 0) {
						mode = 1;
						updateModeViews();
					} else if (mode == 1) {
						confirmSelection();
					} else if (mode == 2) {
						// Builds a list with a trailing comma, for example "s1,s2,", for the smsto
						// URI. selectedMembers receives one CodeLabel for each selected item.
						StringBuilder sb = new StringBuilder("");
						selectedMembers = new ArrayList<>();
						for (FriendItem item : friends) {
							if (item.selected) {
								CodeLabel codeLabel = new CodeLabel();
								codeLabel.code = item.friendSourceId;
								codeLabel.label = item.friendSid;
								selectedMembers.add(codeLabel);
								sb.append(item.friendSid);
								sb.append(",");
							}
						}
						selectedIds = sb.toString();

						// selectedIds and shareMessage must both be set before the dialog opens,
						// because dialogListener reads them on confirm.
						shareMessage = getString(R.string.share_o8mail_sms_message, ModelHelper.getString(GlobalModel.ProfileKeys.nickname));

						showDialog(getString(R.string.mug_invite_to), null);
						Toast.makeText(SelectFriendActivity.this,getString(R.string.mug_invite_sms_status,selectedIds), Toast.LENGTH_SHORT).show();

					}
					break;
				case R.id.selectAllButton:
					// Clears the selection of every row in the current adapter and then switches
					// to SMS invite mode. The refresh in updateModeViews shows only the SMS
					// candidates.
					for (int i = 0; i < listAdapter.getGroupCount(); i++) {
						for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
							((FriendItem) listAdapter.getChild(i, j)).selected = false;
						}
					}
					mode = 2;
					updateModeViews();
					break;
				case R.id.clearBtn:
					// Clearing the text fires searchWatcher, which calls filterFriends with an
					// empty keyword and rebuilds the full list. setSearchVisible(false) then hides
					// the clear button and rebuilds the list once more.
					searchEditText.setText("");
					setSearchVisible(false);
					break;
			}
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					CharSequence keyword = v.getText();
					filterFriends(keyword.toString());
					break;
			}
			// Returning false leaves the editor action unconsumed, so the keyboard's default
			// handling still runs after the search.
			return false;
		}
	};

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit re-runs the filter, so the search action key only repeats the result
			// already shown.
			CharSequence keyword = s.toString();
			filterFriends(keyword.toString());
		}
	};

	private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
		@Override
		public void onConfirmClick() {
			dismissDialog();
			// Texts shareMessage to the recipients in selectedIds, as set by the right-button
			// handler or by onActivityResult.
			SelectFriendActivity.this.sendSms(selectedIds, shareMessage);
		}

		@Override
		public void onCancelClick() {
			dismissDialog();
		}

		@Override
		public void onSingleClick() {
			dismissDialog();
		}
	};

	private QueryMemberOnlineRequest.Listener memberStatusListener = new QueryMemberOnlineRequest.Listener() {
		@Override
		public void onError(String error) {
			AppLogger.error("receive member online response Error:\n" + error);
			// On failure the progress indicator is dismissed, and items keep online = false, so
			// every friend lands in the offline group.
			dismissProgress();
		}

		@Override
		public void onSuccess(List<OnlineStatusApi.OnlineStatus> results) {
			// The reply is handed to MemberStatusTask, which matches statuses to friends off the
			// main thread.
			new MemberStatusTask().execute(results);
		}
	};

	private RequestMarker emptyRequestListener = new RequestMarker() {};

	private AddFriendRequest.Listener blacklistListener = new AddFriendRequest.Listener() {
		@Override
		public void onError(String error) {
			AppLogger.error("receive add blacklist response Error:\n" + error);
			Toast.makeText(SelectFriendActivity.this,
					getString(R.string.blacklist_fail), Toast.LENGTH_SHORT)
					.show();
			uiHandler.post(refreshRunnable);
		}

		@Override
		public void onSuccess(int status, GameDetail detail) {
			String resultText = "";
			// Status 0 counts as success. The friend is then marked with status 3 in
			// FriendManager, added to BlacklistManager and dropped from the local list.
			if (status == 0) {
				FriendManager.updateFriendStatus(detail.friendSid, 3);
				BlacklistManager.add(detail);
				// Removing inside a for-each is allowed only because the loop breaks at once;
				// going on would throw ConcurrentModificationException. Only the first item with a
				// matching sid is removed.
				for (FriendItem item: friends) {
					if (item.friendSid.equals(detail.friendSid)) {
						friends.remove(item);
						break;
					}
				}
				resultText = getString(R.string.blacklist_success);
			} else {
				resultText = getString(R.string.blacklist_fail);
			}
			// The list is refreshed on success and on a non-zero status alike, so any open swipe
			// row is redrawn.
			uiHandler.post(refreshRunnable);
			Toast.makeText(SelectFriendActivity.this, resultText,
					Toast.LENGTH_SHORT).show();
		}
	};

	private DeleteFriendRequest.DeleteFriendListener deleteFriendListener = new DeleteFriendRequest.DeleteFriendListener() {
		@Override
		public void onError(String error) {
			AppLogger.error("receive del friend response Error:\n" + error);
			String resultText = getString(R.string.del_fail);
			Toast.makeText(SelectFriendActivity.this, resultText, Toast.LENGTH_SHORT).show();
			uiHandler.post(refreshRunnable);
		}

		@Override
		public void onSuccess(int status, String sid) {
			String resultText = "";
			if (status == 0) {
				// On status 0 the friend leaves FriendManager as well as the local list. Any other
				// status only shows the failure toast.
				FriendManager.removeFriend(sid);
				resultText = getString(R.string.del_done);
				// The same remove-then-break rule applies here. A friendSourceId of 1 switches the
				// toast to the del_gf_done text.
				for (FriendItem item: friends) {
					if (item.friendSid.equals(sid)) {
						if (item.friendSourceId == 1) {
							resultText = getString(R.string.del_gf_done);
						}
						friends.remove(item);
						break;
					}
				}
			} else {
				resultText = getString(R.string.del_fail);

			}
			AppLogger.info("DeleteFriendRequest");
			uiHandler.post(refreshRunnable);
			Toast.makeText(SelectFriendActivity.this, resultText, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * updateModeViews must run last, because it touches the title bar, bottomBar and actionIcon,
	 * and its refreshList needs friendListView and emptyView already found.
	 */
	private void initViews() {
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		searchEditText.setOnEditorActionListener(editorActionListener);
		searchEditText.addTextChangedListener(searchWatcher);
		clearSearchButton = (ImageView) findViewById(R.id.clearBtn);
		clearSearchButton.setOnClickListener(itemClickListener);
		clearSearchButton.setVisibility(View.INVISIBLE);

		friendListView = (SwipeExpandableListView) findViewById(R.id.exlist);
		friendListView.setSwipeListViewListener(swipeListener);
		friendListView.setOnGroupClickListener(groupClickListener);
		friendListView.setSwipeOpenOnLongPress(false);
		friendListView.setSwipeMode(3);
		friendListView.setAnimationTime(75);

		// The starting reveal offset is twice the base dimension, the same value onStartOpen uses
		// for rows with a memberId in mode 0. onStartOpen resets it each time a row opens.
		double offset = getResources().getDimension(R.dimen.swipe_item_offset) * 2.0F;
		friendListView.setOffsetLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) (offset * ScaledHelper.getMinScale()), getResources().getDisplayMetrics()));

		emptyView = (TextView) findViewById(R.id.empty_view);
		actionIcon = (ImageView) findViewById(R.id.actionIcon);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		selectAllButton = (ImageView) findViewById(R.id.selectAllButton);
		selectAllButton.setOnClickListener(itemClickListener);

		updateModeViews();
	}

	/**
	 * Hiding the search rebuilds the full list for the current mode. Showing it only reveals the
	 * clear button and leaves the list to filterFriends.
	 */
	private void setSearchVisible(boolean show) {
		searchActive = show;
		if (show) {
			clearSearchButton.setVisibility(View.VISIBLE);
		} else {
			clearSearchButton.setVisibility(View.INVISIBLE);
			refreshList();
		}
	}
	
	/**
	 * Counts selected items across the whole friends list. The result is 0 when the list is empty.
	 */
	private int countSelected() {
		int count = 0;
		for (FriendItem item : friends) {
			if (item.selected) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Stops at the first selected item. It returns false for an empty list.
	 */
	private boolean hasSelection() {
		boolean has = false;
		for (FriendItem item : friends) {
			if (item.selected) {
				has = true;
				break;
			}
		}
		return has;
	}

	private void bindActionListener() {
		setBackListener(itemClickListener);
	}

	/**
	 * Collects the selected items in the order of friends, then routes by the caller. From page 0,
	 * several picks open MucSettingActivity with request code 1, exactly one opens a direct chat,
	 * and none does nothing.
	 */
	private void confirmSelection() {
		List<FriendItem> selectItems = new ArrayList<FriendItem>();
		selectedJids = new ArrayList<String>();
		for (FriendItem item : friends) {
			if (item.selected) {
				selectItems.add(item);
				selectedJids.add(item.jid);
			}
		}

		if (fromPage == 0) {
			if (selectItems.size() > 1) {
				Intent intent = new Intent(AppConfig.BroadcastActions.mucCreate);
				intent.setClass(this, MucSettingActivity.class);
				intent.putExtra("invite_list", selectedJids.toArray(new String[selectedJids.size()]));
				startActivityForResult(intent, 1);
			} else if (selectItems.size() == 1) {
				FriendItem item = selectItems.get(0);
				Intent intent = new Intent(SelectFriendActivity.this, ChatActivity.class);
				intent.putExtra("jid", item.jid);
				intent.putExtra("subject", item.nickname);
				intent.putExtra("avatar_url", item.avatarUrl);
				startActivity(intent);
				finish();
			}
		} else if (fromPage == 3) {
			// From page 3 with entry page 2, the picks go back to the caller as invite_list. With
			// entry page 1, the already-invited jids are appended and a new group chat setup
			// opens.
			if (entryPage == 2) {
				Intent data = new Intent();
				data.putExtra("invite_list", selectedJids.toArray(new String[selectedJids.size()]));
				setResult(RESULT_OK, data);
				finish();
			} else if (entryPage == 1) {
				// Appended after the new picks, so invite_list lists the new jids first, then the
				// earlier ones.
				for (String jid:invitedJids) {
					selectedJids.add(jid);
				}
				Intent intent = new Intent(AppConfig.BroadcastActions.mucCreate);
				intent.setClass(this, MucSettingActivity.class);
				intent.putExtra("invite_list", selectedJids.toArray(new String[selectedJids.size()]));
				startActivityForResult(intent, 1);
			}
		}
	}
	
	private void filterFriends(String keyword)
	{
		// Swipe flags are cleared because the adapter may be replaced below, which would leave no
		// row open.
		swipeActive = false;
		swipeMoved = false;
		if (keyword.length() > 0) {
			setSearchVisible(true);
			// The keyword and each nickname are lowercased with the default locale before a
			// substring test. For example, "Ab" matches a nickname "cabin".
			String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
			String lastCharacter = lowerKeyword.substring(lowerKeyword.length() - 1);
			// 最後一個字是注音符號時(輸入中)不搜尋
			String keywordTable = "ㄅㄆㄇㄈㄉㄊㄋㄌㄍㄎㄏㄐㄑㄒㄓㄔㄕㄖㄗㄘㄙㄧㄨㄩㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦ";
			// The lookup uses only the last character of the lowercased keyword. When it is found,
			// the current list stays as it is.
			boolean dontSearch = keywordTable.indexOf(lastCharacter.charAt(0)) != -1;
			
			if (!dontSearch) {
				List<List<FriendItem>> startingGroups = new ArrayList<List<FriendItem>>();
				List<FriendItem> startingAvailableFriends = new ArrayList<FriendItem>();
				List<FriendItem> startingUnavailableFriends = new ArrayList<FriendItem>();
				for (FriendItem item: friends) {
					String lowerName = item.nickname.toLowerCase(Locale.getDefault());
					// The search looks only at statusId == 1 entries and matches the name as a
					// case-insensitive substring. Unlike refreshList, it does not apply
					// invitedJids.
					if (item.statusId == 1) {
						if (lowerName.indexOf(lowerKeyword) == -1) {
							continue;
						}
						if (item.online) {
							startingAvailableFriends.add(item);
						} else {
							startingUnavailableFriends.add(item);
						}
					}
				}
				startingGroups.add(startingAvailableFriends);
				startingGroups.add(startingUnavailableFriends);
				// An empty search result shows a text different from the empty-list text used by
				// refreshList.
				if (startingAvailableFriends.size() <= 0 && startingUnavailableFriends.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(R.string.recyclist_filter_callapse);
					friendListView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					friendListView.setVisibility(View.VISIBLE);
				}
				// Each search builds a new adapter with both groups expanded. The open-or-closed
				// state of the groups is not carried over.
				listAdapter = new FriendListAdapter(this, startingGroups, groupTitles);
				friendListView.setAdapter(listAdapter);
				friendListView.expandGroup(0);
				friendListView.expandGroup(1);
			}
		} else {
			setSearchVisible(false);
		}
		searchEditText.requestFocus();
	}

	private void showToast(String text) {
		// Formats the selected_player string around the given label.
		Toast.makeText(this,getString(R.string.selected_player,text),Toast.LENGTH_SHORT).show();
	}

	private void sendSms(String destPhone,String content){
		// The recipients go straight into an smsto URI, for example "smsto:s1,s2,". The message
		// text goes in the sms_body extra.
		Uri uri = Uri.parse(String.format("smsto:%s", destPhone));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	/**
	 * Two-level adapter over a groups list whose index 0 is the online group and index 1 the
	 * offline group. reloadData rewrites that list in place. Row binding reads the activity's
	 * mode, so a mode change needs a rebind.
	 */
	class FriendListAdapter extends BaseExpandableListAdapter {
		
		private final LayoutInflater inflater;
		/**
		 * Owned by this adapter and cleared and refilled by reloadData. refreshList and
		 * filterFriends never reuse it; they create a new adapter.
		 */
		private final List<List<FriendItem>> groups;
		private final List<GroupTitle> groupTitles;
		
		public FriendListAdapter(Context context, List<List<FriendItem>> groups, List<GroupTitle> groupTitles) {
			inflater = LayoutInflater.from(context);
			this.groups = groups;
			this.groupTitles = groupTitles;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			FriendItem item = groups.get(groupPosition).get(childPosition);
			ChildViewHolder holder;
			// A new row is inflated, given a holder and scaled once. Recycled rows skip the
			// scaling, because scaling again would shrink them further.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_friend_chidlren_item, parent, false);
				holder = new ChildViewHolder((RelativeLayout) convertView.findViewById(R.id.swipeChild),
						(ImageView) convertView.findViewById(R.id.recyclist_list_item_default_img),
						(ImageView) convertView.findViewById(R.id.recyclist_list_item_type_img),
						(TextView) convertView.findViewById(R.id.recyclist_list_item_dispname),
						(TextView) convertView.findViewById(R.id.recyclist_list_item_source),
						(TextView) convertView.findViewById(R.id.recyclist_list_item_singlename),
						(ImageView) convertView.findViewById(R.id.recyclist_list_item_select_img),
						(TextView) convertView.findViewById(R.id.recyclist_list_item_status),
						(ImageView) convertView.findViewById(R.id.recyclist_list_item_status_icon),
						(Button) convertView.findViewById(R.id.mugInvite),
						(Button) convertView.findViewById(R.id.deleteFriend));
				convertView.setTag(holder);
				holder.container.setClickable(true);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			} else {
				holder = (ChildViewHolder) convertView.getTag();
				// Clears any pressed highlight left over from the row's previous use.
				holder.container.setPressed(false);
			}
			
			final FriendItem target = item;
			
			// Listeners are reassigned on every bind because rows are recycled. The invite
			// button's listener is cleared when the button is hidden, so a recycled row cannot
			// send a request for an earlier friend.
			if (target.memberId > 0) {
				holder.inviteButton.setVisibility(View.VISIBLE);
				holder.inviteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends an AddFriendRequest with parameter 2, and its reply goes to
						// blacklistListener.
						AddFriendRequest request = new AddFriendRequest(blacklistListener);
						request.setParameter(2, target.friendSourceId, target.friendSid);
						request.send();
					}
				});
			} else {
				holder.inviteButton.setVisibility(View.GONE);
				holder.inviteButton.setOnClickListener(null);
			}
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeleteFriendRequest request = new DeleteFriendRequest(deleteFriendListener);
					// Sends a DeleteFriendRequest with parameter 1, and its reply goes to
					// deleteFriendListener, which removes the row.
					request.setParameter(1, target.friendSourceId, target.friendSid);
					request.send();
				}
			});
			
			holder.avatarView.setTag(target.jid);
			// Only rows with status 0 load a remote avatar; every other row shows the placeholder
			// image. The delete button's background also differs between the two cases.
			if (target.status == 0) {
				ImageLoader.loadImageWithPlaceholder(target.avatarUrl,
						holder.avatarView,
						AppConfig.ItemDimens.dimen1,
						AppConfig.ItemDimens.dimen2,
						AppConfig.ItemDimens.dimen5,
						2,
						R.drawable.setup_avata_all_g_mode2,
						R.drawable.setup_avata_all_g_mode2,
						target.jid);
				holder.deleteButton.setBackgroundResource(R.drawable.ripple_focus_yellow);
			} else {
				holder.avatarView.setImageResource(R.drawable.setup_avata_all_g_mode2);
				holder.deleteButton.setBackgroundResource(R.drawable.ripple_focus_gray);
			}
			
			// Status text is shown only for rows whose status is non-zero outside SMS mode: status
			// 1 reads as invite sent in orange, and any other non-zero value shows the other
			// label. In modes 1 and 2, status-0 rows show a check icon instead.
			if (target.status == 0 || mode == 2) {
				if (mode == 0) {
					holder.statusText.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					holder.selectIcon.setVisibility(View.GONE);
				} else {
					holder.statusText.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					holder.selectIcon.setVisibility(View.VISIBLE);
					if (target.selected) {
						holder.selectIcon.setImageResource(R.drawable.ic_smallcheckon);
					} else {
						holder.selectIcon.setImageResource(R.drawable.ic_smallcheckoff);
					}
				}
			} else {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.selectIcon.setVisibility(View.GONE);
				
				String statusText = "";
				int color = 0;
				if (target.status == 1) {
					statusText = getString(R.string.invite_sent);
					color =  getResources().getColor(R.color.light_orange);
					
				} else {
					statusText = getString(R.string.not_threadgfriend);
					color =  getResources().getColor(R.color.lineColor);
				}
				
				holder.statusText.setText(statusText);
				holder.statusText.setTextColor(color);
			}
			
			// friendSourceId 1 shows the name alone. Types 2 and 3 show an icon, a source label and
			// the name. Any other type keeps a source color of -1.
			if (target.friendSourceId == 1) {
				holder.typeIcon.setVisibility(View.GONE);
				holder.sourceText.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.GONE);
				
				holder.singleNameText.setVisibility(View.VISIBLE);
				holder.singleNameText.setText(target.nickname);
			} else {
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.sourceText.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
				holder.singleNameText.setVisibility(View.GONE);
				holder.singleNameText.setText("");
				
				
				int color = -1;
				
				if (target.friendSourceId == 2) {
					holder.typeIcon.setImageResource(R.drawable.rec_icon_social);
					color = getResources().getColor(R.color.lineColor);
				} else if (target.friendSourceId == 3) {
					holder.typeIcon.setImageResource(R.drawable.rec_icon_sms);
					color = getResources().getColor(R.color.light_orange);
				}
				
				holder.sourceText.setText(target.friendSourceName);
				holder.sourceText.setTextColor(color);
				holder.nameText.setText(target.nickname);
			}
			
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			GroupTitle title = groupTitles.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.expandlistview_group, parent, false);
				holder = new GroupViewHolder((TextView) convertView.findViewById(R.id.exlist_txt), (ImageView) convertView.findViewById(R.id.exlist_icon));
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The group title carries its child count, for example "Online(5)".
			holder.title.setText(title.title + "(" + groups.get(groupPosition).size() + ")");
			if (groupPosition == 0) {
				holder.title.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.title.setTextColor(getResources().getColor(R.color.purewhite));
			}

			return convertView;
		}
		
		/**
		 * The regrouping waits until the list view calls onCloseAll, so it never runs while a
		 * swipe row is open. Each call replaces the earlier close-all listener.
		 */
		public void reloadData() {
			friendListView.setCloseAllListener(new SwipeExpandableListView.OnCloseAllListener()  {
				@Override
				public void onCloseAll() {
					swipeActive = false;
					swipeMoved = false;
					// During a search, items keep the group they had, but any item no longer in
					// friends drops out. For example, with {A, B} online and B deleted, the online
					// group becomes {A}. The order follows friends, and items are matched with
					// equals.
					if (searchActive) {
						List<FriendItem> startingAvailableFriends = new ArrayList<FriendItem>();
						List<FriendItem> startingUnavailableFriends = new ArrayList<FriendItem>();
						for (FriendItem item: friends) {
							boolean isAvailable = false;
							for (FriendItem aitem: groups.get(0)) {
								if (item.equals(aitem)) {
									isAvailable = true;
									startingAvailableFriends.add(item);
									break;
								}
							}
							if (!isAvailable) {
								for (FriendItem aitem: groups.get(1)) {
									if (item.equals(aitem)) {
										isAvailable = true;
										startingUnavailableFriends.add(item);
										break;
									}
								}
							}
						}
						groups.clear();
						groups.add(startingAvailableFriends);
						groups.add(startingUnavailableFriends);
					} else {
						// Outside search, the groups are rebuilt with the same statusId and
						// invitedJids rules as refreshList. There is no mode 2 branch, so SMS mode
						// regroups by online state here.
						List<FriendItem> startingAvailableFriends = new ArrayList<FriendItem>();
						List<FriendItem> startingUnavailableFriends = new ArrayList<FriendItem>();
						groups.clear();
						if (invitedJids == null) {
							for (FriendItem item: friends) {
								if (item.statusId == 1) {
									if (item.online) {
										startingAvailableFriends.add(item);
									} else {
										startingUnavailableFriends.add(item);
									}
								}
							}
						} else {
							for (FriendItem item: friends) {
								if (invitedJids.contains(item.jid)) {
									continue;
								}
								if (item.online) {
									startingAvailableFriends.add(item);
								} else {
									startingUnavailableFriends.add(item);
								}
							}
						}
						groups.add(startingAvailableFriends);
						groups.add(startingUnavailableFriends);
					}
					// Redraws the rows from the regrouped lists and keeps the existing adapter.
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds is false, so ids change whenever rows move
			// between groups.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupTitles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		final class GroupViewHolder {
			TextView title;
			ImageView icon;
			public GroupViewHolder(TextView title, ImageView icon) {
				this.title = title;
				this.icon = icon;
			}
		}
		
		final class ChildViewHolder {
			RelativeLayout container;
			ImageView avatarView;
			ImageView typeIcon;
			TextView nameText;
			TextView sourceText;
			TextView singleNameText;
			ImageView selectIcon;
			TextView statusText;
			ImageView statusIcon;
			final Button inviteButton;
			final Button deleteButton;
			public ChildViewHolder(RelativeLayout container, ImageView avatarView, ImageView typeIcon,
					TextView nameText, TextView sourceText, TextView singleNameText, ImageView selectIcon, TextView statusText,
					ImageView statusIcon, Button inviteButton, Button deleteButton) {
				this.container = container;
				this.avatarView = avatarView;
				this.typeIcon = typeIcon;
				this.nameText = nameText;
				this.sourceText = sourceText;
				this.singleNameText = singleNameText;
				this.selectIcon = selectIcon;
				this.statusText = statusText;
				this.statusIcon = statusIcon;
				this.inviteButton = inviteButton;
				this.deleteButton = deleteButton;
			}
			
		}
	}

	/**
	 * Wraps a GameDetail for the list. status takes the value of inviteStatus, and selected and
	 * online start false; online is set later by MemberStatusTask.
	 */
	private final class FriendItem extends GameDetail {
		public boolean selected = false;
		public boolean online = false;
		public FriendItem(GameDetail item) {
			jid = item.jid;
			memberId = item.memberId;
			nickname = item.nickname;
			avatarUrl = item.avatarUrl;
			friendSourceId = item.friendSourceId;
			friendSourceName = item.friendSourceName;
			friendSid = item.friendSid;
			statusId = item.statusId;
			status = item.inviteStatus;
		}
	}
	
	/**
	 * Holds the display text for one group header.
	 */
	private final class GroupTitle {
		public String title;
	}

	/**
	 * Receives the reply list as its single parameter.
	 */
	private class MemberStatusTask extends AsyncTask<List<OnlineStatusApi.OnlineStatus>, Void, Void> {
		@Override
		protected Void doInBackground(List<OnlineStatusApi.OnlineStatus>... params) {
			List<OnlineStatusApi.OnlineStatus> statuses = params[0];
			// Each status sets online on the first friend with the same memberId. isOnline counts
			// as online when non-zero, and friends with no matching status keep false.
			for(OnlineStatusApi.OnlineStatus status: statuses) {
				for (FriendItem item: friends) {
					if (item.memberId == status.memberId) {
						item.online = status.isOnline != 0;
						break;
					}
				}
			}
			// The regrouping is posted to the main looper, because reloadData touches list views
			// and must not run on the worker thread.
			Handler mHandler=new Handler(getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listAdapter.reloadData();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			dismissProgress();
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onInitialize() {
		// from_page 3 marks a caller waiting for a result: it starts in multi-select mode and
		// takes invited_jid and entry_page from the intent.
		fromPage = getIntent().getIntExtra("from_page", 0);
		if (fromPage == 3) {
			String[] invitedArray = getIntent().getStringArrayExtra("invited_jid");
			if (invitedArray != null) {
				// The user's own contact email is dropped from the invited list, so it neither
				// hides a row nor reaches invite_list.
				String selfId = ModelHelper.getContactEmail();
				invitedJids = new ArrayList<>();
				for (String jid: invitedArray) {
					if (selfId.equals(jid)) {
						continue;
					}
					invitedJids.add(jid);
				}
			}
			mode = 1;
			entryPage = getIntent().getIntExtra("entry_page", 0);
		}
		setTitle(getString(R.string.title_create_group));
		List<GameDetail> friendList = FriendManager.getFriends();
		List<Integer> member_id_list = new ArrayList<Integer>();
		// Every friend becomes a FriendItem, but only positive memberIds go into the online query.
		for (GameDetail item: friendList) {
			FriendItem favorite = new FriendItem(item);
			friends.add(favorite);
			if (item.memberId > 0) {
				member_id_list.add(item.memberId);
			}
		}

		// The online title must be added first and the offline title second, to match group
		// indexes 0 and 1 in every grouping.
		GroupTitle title = new GroupTitle();
		title.title = getString(R.string.title_available_frients);
		groupTitles.add(title);
		title = new GroupTitle();
		title.title = getString(R.string.title_unavailable_frients);
		groupTitles.add(title);
		// The online query is sent before initViews. MemberStatusTask later calls reloadData on
		// whatever adapter is current at that time.
		QueryMemberOnlineRequest request = new QueryMemberOnlineRequest(memberStatusListener);
		request.setParameter(member_id_list);
		request.send();
		
		// The back listener is bound before initViews, whose updateModeViews sets the other
		// title-bar buttons.
		bindActionListener();
		initViews();
	}

	protected void showDialog(String info, String picPath)
	{
		// Nothing is shown once the activity is finishing. The dialog's confirm button sends the
		// SMS through dialogListener.
		if(isFinishing()) {
			return;
		}
		CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
		dialog.setTitleHtml(info);
		dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
		dialog.setCancelButtonStyle(R.drawable.ripple_common_dismiss,R.color.cancelButtonBgColor);
		dialog.setConfirmButtonStyle(R.drawable.ripple_common_confirm,R.color.confirmButtonBgColor);
		dialog.setButtonListener(dialogListener);
		dialog.show();

	}

	@Override
	protected String getPageName()
	{
		return getClass().getName();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.select_friend_activity;
	}

	@Override
	protected void onResumed() {
		trackScreen("friendlist_page");
	}

	private void updateModeViews() {
		// Mode 0 shows the right button to enter multi-select. Mode 1 relabels it as next and
		// hides it until onClickFrontView finds a selection. Mode 2 hides it and shows actionIcon.
		if (mode == 0 || mode == 1) {
			setTitle(R.string.select_title);
			if (mode == 0) {
				setBackVisible(true);
				setRightVisible(true);
				setRightListener(itemClickListener);
			} else {
				setRightText(R.string.next);
				setRightVisible(false);
				setRightListener(null);
			}
			bottomBar.setVisibility(View.GONE);
			actionIcon.setVisibility(View.GONE);
		} else if (mode == 2) {
			setTitle(R.string.battle_title);
			setRightText(R.string.not_threadgfriend);
			setRightVisible(false);
			setRightListener(null);
			bottomBar.setVisibility(View.GONE);
			actionIcon.setVisibility(View.VISIBLE);
		}
		// Each mode change rebuilds the list, so rows pick up the visibility rules of the new
		// mode.
		refreshList();
	}

	private void refreshList() {
		List<FriendItem> onlineFriends = new ArrayList<FriendItem>();
		List<FriendItem> offlineFriends = new ArrayList<FriendItem>();
		// In mode 2 the list shows only friendSourceId 3 entries with status 2. All of them go into
		// the second group, so the first group is always empty.
		if (mode == 2) {
			for (FriendItem item : friends) {
				if (item.friendSourceId == 3 && item.status == 2) {
					offlineFriends.add(item);
				}
			}
		} else {
			// With no invite list, only statusId == 1 entries appear. With an invite list, every entry
			// not yet invited appears, whatever its statusId.
			if (invitedJids == null) {
				for (FriendItem item : friends) {
					if (item.statusId == 1) {
						if (item.online) {
							onlineFriends.add(item);
						} else {
							offlineFriends.add(item);
						}
					}
				}
			} else {
				for (FriendItem item : friends) {
					String jid = item.jid;
					if (invitedJids.contains(jid)) {
						continue;
					}
					if (item.online) {
						onlineFriends.add(item);
					} else {
						offlineFriends.add(item);
					}
				}
			}
		}

		// The order online then offline must match groupTitles, because getGroupView reads a title
		// and a list by the same index.
		List<List<FriendItem>> groupList = new ArrayList<>();
		groupList.add(onlineFriends);
		groupList.add(offlineFriends);
		// When both groups are empty, the list is hidden and the empty-state text is shown.
		if (onlineFriends.size() <= 0 && offlineFriends.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.recyclist_empty);
			friendListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			friendListView.setVisibility(View.VISIBLE);
		}
		// A new adapter drops any open swipe row and expands both groups again.
		listAdapter = new FriendListAdapter(this, groupList, groupTitles);
		friendListView.setAdapter(listAdapter);
		friendListView.expandGroup(0);
		friendListView.expandGroup(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive after the activity is recycled are ignored.
		if (isRecycled()) {
			return;
		}
		switch (requestCode) {
			// Request 1 comes from MucSettingActivity. On success the picker finishes, and when
			// opened for a result it first reports RESULT_OK to its own caller.
			case 1:
				if(resultCode == RESULT_OK){
					if(fromPage == 3){
						setResult(RESULT_OK);
					}
					finish();
				}
				break;

			// Request 2 comes from CommonSwipeBox with the row's source id and sid. Source 2 only
			// records the member and shows a toast. Source 3 opens the SMS confirm dialog for that
			// one sid.
			case 2:
				if (resultCode == RESULT_OK) {
					int sourceType = data.getExtras().getInt("friend_source_id");
					String sid = data.getExtras().getString("friend_sid");
					if (sourceType == 2) {
						selectedMembers = new ArrayList<>();
						CodeLabel codeLabel = new CodeLabel();
						codeLabel.code = sourceType;
						codeLabel.label = sid;
						selectedMembers.add(codeLabel);
						showToast(codeLabel.label);
					}else if (sourceType == 3){
						Toast.makeText(this,getString(R.string.mug_invite_sms_status, sid), Toast.LENGTH_SHORT).show();
						showDialog(getString(R.string.mug_invite_to), null);
						selectedMembers = new ArrayList<>();
						CodeLabel codeLabel = new CodeLabel();
						codeLabel.label = sid;
						codeLabel.code = sourceType;
						selectedMembers.add(codeLabel);
						// The dialog is already on screen, but these fields are read only on its
						// confirm click, so setting them after showDialog still works.
						selectedIds = sid;

						shareMessage = getString(R.string.share_o8mail_sms_message, ModelHelper.getString(GlobalModel.ProfileKeys.nickname));
					}
				}
				break;

			// Any other request code goes to the shared ActivityResultRouter.
			default:
				ActivityResultRouter.RouterHolder.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}

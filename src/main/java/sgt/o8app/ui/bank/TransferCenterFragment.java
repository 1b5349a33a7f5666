/*
 * Shows two paged lists of point transfers, the ones the user sent and the ones received, and runs
 * the actions on each pending transfer: agree, agree after a member check, or cancel.
 * reloadRecords clears both lists and asks for the first sent page. That reply then asks for the
 * first received page. After that, scrolling either list loads or restores 30-record pages through
 * the XListView listeners. Row buttons set currentRecord, which every later request and callback
 * reads. showDialog stores lastDialogType so the shared dialog listener knows what its confirm
 * button means. Successful agree, cancel, verify and trust replies end by calling reloadRecords.
 */
package sgt.o8app.ui.bank;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.AppraisalParser;
import app.webapi.TransferListApi;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ImageHintDialog;
import sgt.o8app.ui.common.ItemDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckTrustListRequest;
import sgt.utils.website.request.SearchMemberDataRequest;
import sgt.utils.website.request.SearchSingleMemberDetailRequest;
import sgt.utils.website.request.SendSmsCodeRequest;
import sgt.utils.website.request.TransferConfirmRequest;
import sgt.utils.website.request.TransferMasterRequest;
import sgt.utils.website.request.TransferVerifyRequest;
import sgt.utils.website.request.TrustTransferRequest;

/**
 * Lifecycle hooks register the transfer broadcast receiver on create, reload both lists on each
 * resume, empty the host activity's intent on pause, and unregister the receiver on destroy.
 */
public class TransferCenterFragment extends BaseFragment{

	private View rootView = null;

	private LinearLayout sentPanel = null;
	private XListView sentList = null;

	private LinearLayout receivePanel = null;
	private XListView receivedList = null;
	private TextView emptyTips = null;

	private ImageHintDialog hintDialog = null;
	private ItemDialog itemDialog = null;
	private CommonDialog errorDialog = null;

	/**
	 * Index 0 is the sent list and index 1 the received list, here and in pageIndexes and
	 * convertibleCounts. An adapter is built on the first non-empty page and then reused, because
	 * it wraps the live data list.
	 */
	private RecordAdapter[] adapters = new RecordAdapter[]{null, null};
	/**
	 * Set by showDialog; dialogListener reads it to decide what a confirm click sends, so it must
	 * be set before the matching dialog appears.
	 */
	private DialogType lastDialogType = DialogType.CONFIRM;
	/**
	 * Next page number to request for each list; each successful load-more adds one, each
	 * successful pull-refresh subtracts one, and reloadRecords resets both to 1.
	 */
	private int[] pageIndexes = new int[]{1, 1};
	/**
	 * Number of 30-record pages dropped from the front of each list to cap it at 50 pages; it is
	 * also the page a pull-refresh asks for. Example: once page 51 loads, pageIndexes is 52, and
	 * 52 - 0 > 50, so page 1's rows are dropped and this becomes 1.
	 */
	private int[] convertibleCounts = new int[]{0, 0};
	private List<TransferRecordItem> receivedTrDataList = new ArrayList<>();
	private List<TransferRecordItem> sentTrDataList = new ArrayList<>();

	// 當前點選的交易紀錄
	private TransferListApi.TransferItem currentRecord = null;
	/**
	 * Transfer number read from the activity intent's serial extra; setupAdapter scrolls to the
	 * row with that number and then resets this to 0.
	 */
	private int intentSerial = 0;
	/**
	 * Set by reloadRecords so the first sent-page reply goes on to request the first received page
	 * instead of closing the progress view.
	 */
	private boolean needReceivedPage = false;

	/**
	 * Created with the looper of the thread that builds the fragment; it schedules dismissAction
	 * so image hints close on their own.
	 */
	private Handler hintHandler = new Handler();
	private boolean receiverIsRegistered = false;

	/**
	 * CONFIRM, SEND_CANCEL and RECEIVE_CANCEL are two-button dialogs whose confirm starts a
	 * request; SUCCESS and ERROR are one-button notices; the two IMAGE types are hints that close
	 * themselves.
	 */
	private enum DialogType {
		CONFIRM,
		IMAGE_AGREE,
		IMAGE_CANCEL,
		ERROR,
		SUCCESS,
		SEND_CANCEL,
		RECEIVE_CANCEL
	}

	@Override
	protected int getLayoutId() {
		return R.layout.transfer_center_fragment;
	}

	private Runnable dismissAction = new Runnable() {
		@Override
		public void run() {
			// Drops any other pending post of this runnable before closing the hint and any common
			// dialog.
			hintHandler.removeCallbacks(dismissAction);
			dismissImageHint();
		}
	};

	/**
	 * Reloads both lists only when a transfer notification carries transfer_step 3, 4 or 5; other
	 * steps, and a missing extra (which defaults to 1), are ignored.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AppConfig.BroadcastActions.transferNotification)) {
				int serial = intent.getIntExtra("serial", -1);
				int type = intent.getIntExtra("transfer_step", 1);
				if(type == 3 || type == 4 || type == 5) reloadRecords();
			}
		}
	};

	/**
	 * Refresh asks for the page just above the kept window, which is convertibleCounts[0];
	 * load-more asks for the next page below it. The sent list passes type 2 and the received list
	 * type 1, 30 records per page.
	 */
	private XListView.IXListViewListener sentListCallback = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			TransferMasterRequest request;
			request = new TransferMasterRequest(sentRecordRefreshCallback);
			request.setParameter(false, 2, convertibleCounts[0], 30);
			request.send();
		}

		@Override
		public void onLoadMore() {
			TransferMasterRequest request;
			request = new TransferMasterRequest(sentRecordCallback);
			request.setParameter(false, 2, pageIndexes[0], 30);
			request.send();
		}
	};

	/**
	 * Same scheme as the sent listener, with index 1 and type 1.
	 */
	private XListView.IXListViewListener receivedListCallback = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			TransferMasterRequest request;
			request = new TransferMasterRequest(receivedRecordRefreshCallback);
			request.setParameter(false, 1, convertibleCounts[1], 30);
			request.send();
		}

		@Override
		public void onLoadMore() {
			TransferMasterRequest request;
			request = new TransferMasterRequest(receivedRecordCallback);
			request.setParameter(false, 1, pageIndexes[1], 30);
			request.send();
		}
	};

	/**
	 * One listener serves every common dialog; lastDialogType tells the confirm click which
	 * request to start.
	 */
	private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
		@Override
		public void onConfirmClick() {
			dismissCommonDialog();
			// CONFIRM asks the server for an SMS code; the reply opens TransferInputDialog.
			if(lastDialogType == DialogType.CONFIRM) {
				((NewMainActivity)getActivity()).showProgress(getString(R.string.sending_data));

				SendSmsCodeRequest request = new SendSmsCodeRequest(receiveConfirmCallback);
				request.setParameter(currentRecord.transferNo);
				request.send();
			}
			else if (lastDialogType == DialogType.SEND_CANCEL) {
				((NewMainActivity)getActivity()).showProgress(getString(R.string.sending_data));

				// Action 2 on the confirm request cancels; on the sending side it passes the
				// receiver's name. The callback is kept in agreeCallback, for the reason given at
				// that field.
				TransferConfirmRequest request = new TransferConfirmRequest(agreeCallback = new AgreeTransferCallback(false));
				request.setParameter(currentRecord.transferNo, 2,
						currentRecord.receiveName, currentRecord.points);
				request.send();

				AppLogger.debugAndSend("TransferConfirm Cancel", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " msg: 發送方取消 Platform: o8AppGooglePlay");
			}
			else if (lastDialogType == DialogType.RECEIVE_CANCEL) {
				((NewMainActivity)getActivity()).showProgress(getString(R.string.sending_data));

				// Same cancel request, but the receiving side passes the sender's name.
				TransferConfirmRequest request = new TransferConfirmRequest(agreeCallback = new AgreeTransferCallback(false));
				request.setParameter(currentRecord.transferNo, 2,
						currentRecord.sendName, currentRecord.points);
				request.send();

				AppLogger.debugAndSend("TransferConfirm Cancel", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " msg: 接收方取消 Platform: o8AppGooglePlay");
			}
		}

		@Override
		public void onSingleClick() {
			// Only a SUCCESS notice logs the finished-transfer analytics event; every
			// single-button click then closes the dialog.
			if(lastDialogType == DialogType.SUCCESS) {
				AnalyticsHelper.logEvent(TransferCenterFragment.this.getClass().getName(), "event_label_transfer_finish");
			}

			dismissCommonDialog();
		}

		@Override
		public void onCancelClick() {
			dismissCommonDialog();
		}
	};

	private ImageHintDialog.HintListener hintListener = new ImageHintDialog.HintListener() {
		@Override
		public void onPrimaryClick() {
			hintDialog.dismiss();
		}

		@Override
		public void onSecondaryClick() {
			hintDialog.dismiss();
		}

		@Override
		public void onButtonClick() {
			hintDialog.dismiss();
		}
	};

	private SendSmsCodeRequest.SendSmsCodeListener receiveConfirmCallback = new SendSmsCodeRequest.SendSmsCodeListener() {
		@Override
		public void onError(String msg) {
			AppLogger.error("receive confirm transfer response Error:\n" + msg);
			// Messages starting with a java.net. class name are replaced by a localized
			// network-broken text before they are shown.
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int code, String msg, String transferCode) {
			((NewMainActivity)getActivity()).dismissProgress();
			// Code 0 opens the code-entry screen with the returned code; request code 0 sends its
			// result to onActivityResult. Any other code shows the server message.
			if(code == 0){
				Intent intent = new Intent(getActivity(), TransferInputDialog.class);
				intent.putExtra("verification_code", transferCode);
				startActivityForResult(intent, 0);
			}
			else{
				showDialog(msg, null, DialogType.ERROR);
			}
		}
	};

	private TransferVerifyRequest.TransferVerifyListener verifyCallback = new TransferVerifyRequest.TransferVerifyListener() {
		@Override
		public void onError(String msg) {
			AppLogger.error("receive verification transfer response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			AppLogger.debugAndSend("transferVerify", "memberID = " +  ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "/ errorMsg = " + msg);
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int code, boolean status, String errorMessage) {
			((NewMainActivity)getActivity()).dismissProgress();
			// The success title formats points with grouping and no decimals, so 12345.6 becomes
			// "12,346", and adds the receiver's name.
			if(status) {
				String title = getString(R.string.transfer_success_message,
						String.format("%,.0f", currentRecord.points), currentRecord.receiveName);

				showDialog(title, null, DialogType.SUCCESS);
			}
			else {
				AppLogger.debugAndSend("transferVerify", "memberID = " +  ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "/ errorMsg = " + errorMessage);

				showDialog(errorMessage, null, DialogType.ERROR);
			}
			// Reloads after both success and failure so the rows show the server's current
			// statuses.
			reloadRecords();
		}
	};

	private TransferMasterRequest.TransferMasterListener sentRecordCallback = new TransferMasterRequest.TransferMasterListener() {
		@Override
		public void onError(String msg) {
			AppLogger.error("receive get transfer record response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int count, List<TransferListApi.TransferItem> trDataList) {
			// A count of 0 means there are no more records, so load-more is switched off.
			if(count > 0) {
				List<TransferRecordItem> tempDataList = new ArrayList<>();
				for(TransferListApi.TransferItem data : trDataList)
					tempDataList.add(new TransferRecordItem(data));

				pageIndexes[0]++;
				// A page with fewer than 30 records is treated as the last one.
				if(count < 30) {
					sentList.setPullLoadEnable(false);
				}
				// Keeps at most 50 pages loaded: past that, the oldest 30 rows are dropped and
				// pull-refresh is enabled so that page can be fetched again from the top.
				if(pageIndexes[0] - convertibleCounts[0] > 50) {
					convertibleCounts[0] += 1;
					for(int i = 0; i < 30; i++) sentTrDataList.remove(0);
					sentList.setPullRefreshEnable(true);
				}

				sentTrDataList.addAll(tempDataList);
				// First non-empty page: build and attach the adapter, which also scrolls to
				// intentSerial. Later pages only notify the adapter and stop the XListView's
				// refresh and load indicators.
				if(adapters[0] == null) {
					convertibleCounts[0] = 0;
					setupAdapter(0);
				}
				else {
					adapters[0].notifyDataSetChanged();
					sentList.stopRefresh();
					sentList.stopLoadMore();
				}
			}
			else {
				sentList.setPullLoadEnable(false);
			}

			// after the sent page, load the first received page
			if(needReceivedPage) {
				// Cleared before sending, so a later sent load-more does not start another
				// received request.
				needReceivedPage = false;
				TransferMasterRequest request;
				request = new TransferMasterRequest(receivedRecordCallback);
				request.setParameter(false, 1, pageIndexes[1], 30);
				request.send();
			}
			else {
				((NewMainActivity)getActivity()).dismissProgress();
				// Only the last reply in the chain closes progress and updates the empty view.
				updateEmptyTips();
			}
		}
	};

	private TransferMasterRequest.TransferMasterListener receivedRecordCallback = new TransferMasterRequest.TransferMasterListener() {
		@Override
		public void onError(String msg) {
			AppLogger.error("receive get transfer record response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int count, List<TransferListApi.TransferItem> trDataList) {
			// Mirrors sentRecordCallback for index 1, except this reply always ends the reload
			// chain.
			if(count > 0) {
				List<TransferRecordItem> tempDataList = new ArrayList<>();
				for(TransferListApi.TransferItem data : trDataList)
					tempDataList.add(new TransferRecordItem(data));

				pageIndexes[1]++;
				if(count < 30) {
					receivedList.setPullLoadEnable(false);
				}
				if(pageIndexes[1] - convertibleCounts[1] > 50) {
					convertibleCounts[1] += 1;
					for(int i = 0; i < 30; i++) receivedTrDataList.remove(0);
					receivedList.setPullRefreshEnable(true);
				}

				receivedTrDataList.addAll(tempDataList);
				if(adapters[1] == null) {
					convertibleCounts[1] = 0;
					setupAdapter(1);
				}
				else {
					adapters[1].notifyDataSetChanged();
					receivedList.stopRefresh();
					receivedList.stopLoadMore();
				}
			}
			else {
				receivedList.setPullLoadEnable(false);
			}
			((NewMainActivity)getActivity()).dismissProgress();
			// Ends the reload chain started in reloadRecords.
			updateEmptyTips();
		}
	};

	private TransferMasterRequest.TransferMasterListener sentRecordRefreshCallback = new TransferMasterRequest.TransferMasterListener() {
		@Override
		public void onError(String msg) {
			AppLogger.error("receive get transfer record response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int count, List<TransferListApi.TransferItem> trDataList) {
			// Moves the window up one page: one fewer page is dropped, and refresh turns off once
			// none are left.
			convertibleCounts[0]--;
			if(convertibleCounts[0] == 0)
				sentList.setPullRefreshEnable(false);
			pageIndexes[0]--;

			List<TransferRecordItem> tempDataList = new ArrayList<>();
			for (TransferListApi.TransferItem data : trDataList)
				tempDataList.add(new TransferRecordItem(data));

			// Rebuilds the list as fetched page, then old rows, then drops the last 30 rows.
			// Example: with pages 2–51 kept and pageIndexes 52, fetching page 1 leaves pages 1–50
			// and pageIndexes 51, so the next load-more asks for page 51 again.
			List<TransferRecordItem> exDataList = new ArrayList<TransferRecordItem>();
			exDataList.addAll(sentTrDataList);
			sentTrDataList.clear();
			sentTrDataList.addAll(tempDataList);
			sentTrDataList.addAll(exDataList);
			for(int i = 0; i < 30; i++)
				sentTrDataList.remove(sentTrDataList.size() - 1);
			adapters[0].notifyDataSetChanged();

			sentList.stopRefresh();
			sentList.stopLoadMore();
			((NewMainActivity)getActivity()).dismissProgress();

		}
	};

	private TransferMasterRequest.TransferMasterListener receivedRecordRefreshCallback = new TransferMasterRequest.TransferMasterListener() {
		@Override
		public void onError(String msg) {
			AppLogger.error("receive get transfer record response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int count, List<TransferListApi.TransferItem> trDataList) {
			// Same window shift as the sent refresh, applied to the received list.
			convertibleCounts[1]--;
			if(convertibleCounts[1] == 0)
				receivedList.setPullRefreshEnable(false);
			pageIndexes[1]--;

			List<TransferRecordItem> tempDataList = new ArrayList<>();
			for (TransferListApi.TransferItem data : trDataList)
				tempDataList.add(new TransferRecordItem(data));

			List<TransferRecordItem> exDataList = new ArrayList<TransferRecordItem>();
			exDataList.addAll(receivedTrDataList);
			receivedTrDataList.clear();
			receivedTrDataList.addAll(tempDataList);
			receivedTrDataList.addAll(exDataList);
			for(int i = 0; i < 30; i++)
				receivedTrDataList.remove(receivedTrDataList.size() - 1);

			adapters[1].notifyDataSetChanged();
			receivedList.stopRefresh();
			receivedList.stopLoadMore();

			((NewMainActivity)getActivity()).dismissProgress();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is inflated and wired once; later calls return the same tree. Wiring
		// happens only if isNotReady() returns false at that point.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);

			if (!isNotReady()) {
				initViews();
			}
		}

		// Detaches the cached view from its previous container, because a View can have only one
		// parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);

		return rootView;
	}

	/**
	 * Both lists start with load-more on and refresh off; refresh is enabled only after pages are
	 * dropped from the front.
	 */
	private void initViews() {
		sentPanel = rootView.findViewById(R.id.sent_container);
		sentList = rootView.findViewById(R.id.sentRecordList);
		sentList.setPullLoadEnable(true);
		sentList.setPullRefreshEnable(false);
		sentList.setXListViewListener(sentListCallback);

		receivePanel = rootView.findViewById(R.id.received_container);
		receivedList = rootView.findViewById(R.id.recivedRecordList);
		receivedList.setPullLoadEnable(true);
		receivedList.setPullRefreshEnable(false);
		receivedList.setXListViewListener(receivedListCallback);

		emptyTips = rootView.findViewById(R.id.empty_tips);
	}

	@Override
	protected void onSafeCreate() {
		// Listens only for the transfer notification action; the flag lets onSafeDestroy
		// unregister only after this has run.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConfig.BroadcastActions.transferNotification);
		getActivity().registerReceiver(statusReceiver, intentFilter);
		receiverIsRegistered = true;
	}

	@Override
	protected void onSafeResume() {
		reloadRecords();
	}

	@Override
	protected void onSafePause() {
		// Replaces the activity's intent with an empty one, so the next reloadRecords reads serial
		// as 0 and does not jump to the same record again.
		Intent intent = new Intent();
		getActivity().setIntent(intent);
	}

	@Override
	protected void onSafeDestroy() {
		if(receiverIsRegistered)
			getActivity().unregisterReceiver(statusReceiver);
	}

	/**
	 * Closes any common dialog, then the image hint and its pending auto-close, and drops the hint
	 * reference.
	 */
	private void dismissImageHint() {
		dismissCommonDialog();
		if(hintDialog != null && hintDialog.isShowing()) {
			hintHandler.removeCallbacks(dismissAction);
			hintDialog.dismiss();
			hintDialog = null;
		}
	}

	private void dismissConfirmDialog() {
		if(itemDialog != null) {
			itemDialog.dismiss();
			itemDialog = null;
		}
	}

	/**
	 * Creates and attaches the adapter for mode 0 (sent) or 1 (received) if it is missing, then
	 * scrolls that list to the row whose transfer number equals intentSerial.
	 */
	private void setupAdapter(int mode) {
		if(adapters[mode] == null) {
			if(mode == 1) {
				adapters[mode] = new RecordAdapter(getContext(), receivedTrDataList, mode);

				receivedList.setVisibility(View.VISIBLE);
				receivedList.setAdapter(adapters[mode]);
			}
			else {
				adapters[mode] = new RecordAdapter(getContext(), sentTrDataList, mode);

				sentList.setVisibility(View.VISIBLE);
				sentList.setAdapter(adapters[mode]);
			}
		}

		// Without a serial from the intent there is nothing to scroll to.
		int serial;
		if(intentSerial > 0) {
			serial = intentSerial;
		}
		else {
			return;
		}

		// Linear search over the loaded rows; intentSerial is cleared on the first match, so the
		// other list and later pages do not scroll again.
		int count = adapters[mode].getCount();
		for(int i = 0 ; i < count; i++) {
			TransferListApi.TransferItem record = (TransferListApi.TransferItem) adapters[mode].getItem(i);
			if(record.transferNo == serial) {
				intentSerial = 0;
				if(mode == 1) {
					receivedList.setSelection(i);
				}
				else {
					sentList.setSelection(i);
				}
				break;
			}
		}
	}

	/**
	 * The tip is visible only when both lists are empty; each panel is hidden while its own list
	 * is empty.
	 */
	private void updateEmptyTips() {
		emptyTips.setVisibility(View.VISIBLE);
		if(sentTrDataList.size() == 0) {
			sentPanel.setVisibility(View.GONE);
		}
		else {
			emptyTips.setVisibility(View.GONE);
			sentPanel.setVisibility(View.VISIBLE);
		}

		if(receivedTrDataList.size() == 0) {
			receivePanel.setVisibility(View.GONE);
		}
		else {
			emptyTips.setVisibility(View.GONE);
			receivePanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills an item dialog with the member's profile plus the date and amount from the detail
	 * reply. The right button goes on to the trust-list check for currentRecord; the left button
	 * only closes it.
	 */
	private void showConfirmDialog(GameBase userInfo, String date, Double amount) {
		dismissConfirmDialog();

		itemDialog = new ItemDialog(getContext(), ScaledHelper.getMinScale());
		itemDialog.setTitle(userInfo.nickname);
		itemDialog.setImage(userInfo.avatarUrl);
		itemDialog.setLevel(userInfo.level);
		itemDialog.setCount(userInfo.rank);
		itemDialog.setType(userInfo.status);
		itemDialog.setSubtitle(date);
		itemDialog.setAmount(amount);
		itemDialog.setStatus(getString(R.string.over_amount));
		itemDialog.setRightIcon(R.drawable.close_small_icon);
		itemDialog.setLeftIcon(R.drawable.accept_small_icon);
		itemDialog.setListener(new ItemDialog.ItemActionListener() {
			@Override
			public void onRightClick() {
				dismissConfirmDialog();
				((NewMainActivity) getActivity()).showProgress(getString(R.string.sending_data));

				CheckTrustListRequest request = new CheckTrustListRequest(trustListCallback);
				request.setParameter(currentRecord.transferNo);
				request.send();
			}

			@Override
			public void onLeftClick() {
				dismissConfirmDialog();
			}
		});
		itemDialog.show();
	}

	/**
	 * Code 0 takes the SMS-code path; any other code sends a trust transfer straight away, with no
	 * code entry. Progress stays up across the chained request.
	 */
	private CheckTrustListRequest.CheckTrustListListener trustListCallback = new CheckTrustListRequest.CheckTrustListListener() {
		@Override
		public void onError(String msg) {
			AppLogger.warn("check trust list error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int code) {
			if(code == 0) {
				SendSmsCodeRequest request = new SendSmsCodeRequest(receiveConfirmCallback);
				request.setParameter(currentRecord.transferNo);
				request.send();
			}
			else {
				TrustTransferRequest request = new TrustTransferRequest(trustTransferCallback);
				request.setParameter(currentRecord.transferNo);
				request.send();
			}
		}
	};

	/**
	 * Success shows the same points-and-receiver title as verification; both outcomes reload the
	 * lists.
	 */
	private TrustTransferRequest.Listener trustTransferCallback = new TrustTransferRequest.Listener() {
		@Override
		public void onError(String msg) {
			AppLogger.warn("trust transfer error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(int code, boolean status, String message) {
			((NewMainActivity)getActivity()).dismissProgress();
			if(status) {
				String title = getString(R.string.transfer_success_message,
						String.format("%,.0f", currentRecord.points), currentRecord.receiveName);

				showDialog(title, null, DialogType.SUCCESS);
			}
			else {
				showDialog(message, null, DialogType.ERROR);
			}
			reloadRecords();
		}
	};

	/**
	 * Closes whichever common dialog is open; errorDialog holds every common dialog type, not only
	 * errors.
	 */
	public void dismissCommonDialog() {
		if(errorDialog != null){
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * Keeps at most one common dialog: the previous one is dismissed before the new one is stored.
	 */
	protected CommonDialog createCommonDialog(Context context, CommonDialog.Style style) {
		dismissCommonDialog();
		errorDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());

		return errorDialog;
	}

	/** The requests hold their listeners weakly; these keep the latest ones until their replies. */
	private AgreeTransferCallback agreeCallback = null;
	private MemberDetailCallback memberDetailCallback = null;

	/**
	 * Handles agree and cancel replies alike; isAgreement picks the agree or the cancel image hint
	 * on success.
	 */
	private class AgreeTransferCallback implements TransferConfirmRequest.TransferConfirmListener {

		private final boolean isAgreement;
		public AgreeTransferCallback(boolean isAgreement) {
			this.isAgreement = isAgreement;
		}

		@Override
		public void onError(String msg) {
			AppLogger.error("receive agree transfer response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onResult(int code, boolean status, String message) {
			((NewMainActivity) getActivity()).dismissProgress();
			if (status) {
				showDialog(null, null, isAgreement ? DialogType.IMAGE_AGREE : DialogType.IMAGE_CANCEL);
			}
			else {
				showDialog(message, null, DialogType.ERROR);
			}
			reloadRecords();
		}
	};

	/**
	 * Copies the eight transfer fields from a server item and adds view state. Every instance
	 * starts with pending true, actionShown false and listType 1, and nothing in this class
	 * changes them afterwards.
	 */
	private class TransferRecordItem extends TransferListApi.TransferItem {

		boolean pending;
		public boolean actionShown;
		public int listType;

		public TransferRecordItem(TransferListApi.TransferItem item) {
			super();

			this.transferNo = item.transferNo;
			this.isSender = item.isSender;
			this.createDate = item.createDate;
			this.sendName = item.sendName;
			this.receiveName = item.receiveName;
			this.points = item.points;
			this.status = item.status;
			this.transType = item.transType;

			this.pending = true;
			this.actionShown = false;
			this.listType = 1;
		}
	}

	/**
	 * Wraps the fragment's own list object, so changes to sentTrDataList or receivedTrDataList
	 * appear after notifyDataSetChanged. listType 1 labels rows as received; any other value
	 * labels them as sent.
	 */
	class RecordAdapter extends BaseAdapter {

		private final List<TransferRecordItem> items;
		private final LayoutInflater inflater;
		private final int listType;

		public RecordAdapter(Context context, List<TransferRecordItem> items, int listType) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.listType = listType;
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

		@Override
		public boolean isEnabled(int position) {
			// Rows are not clickable; only their buttons act.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TransferRecordItem item = (TransferRecordItem) getItem(position);

			// create or recycle
			ViewHolder holder;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.transfer_center_record_item, parent, false);

				TextView title = convertView.findViewById(R.id.title_text);
				TextView serial = convertView.findViewById(R.id.serial_text);
				TextView name = convertView.findViewById(R.id.name_text);
				TextView amount = convertView.findViewById(R.id.amount_text);
				CustomButton agreeButton = convertView.findViewById(R.id.agree_btn);
				CustomButton cancelButton = convertView.findViewById(R.id.cancel_btn);
				TextView status = convertView.findViewById(R.id.status_text);

				holder = new ViewHolder(title, serial, name, amount, agreeButton, cancelButton, status);
				convertView.setTag(holder);

				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			}
			else {
				// A recycled row hides both buttons and the status text first, because the
				// branches below only turn on what each status needs.
				holder = (ViewHolder) convertView.getTag();
				holder.primaryButton.setVisibility(View.GONE);
				holder.secondaryButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.GONE);
			}

			// listener
			RecordClickListener listener = new RecordClickListener(item);
			// A new listener on each bind ties the buttons to this row's item, since the view may
			// have held another row before.
			holder.primaryButton.setOnClickListener(listener);
			holder.secondaryButton.setOnClickListener(listener);

			// contents
			holder.titleText.setText(item.createDate);
			holder.serialText.setText(getString(R.string.transfer_serial, item.transferNo));
			if(listType == 1) {
				holder.nameText.setText(getString(R.string.send_name, item.sendName));
				holder.amountText.setText(getString(R.string.received_amount,
						String.format("%,.0f", item.points)));
			}
			else {
				holder.nameText.setText(getString(R.string.send_name, item.receiveName));
				holder.amountText.setText(getString(R.string.sended_amount,
						String.format("%,.0f", item.points)));
			}

			// Status "1" shows agree and cancel, and "2" shows agree-anyway and cancel. Any other
			// status is shown as text; with the constructor defaults it gets a trailing "…" and a
			// transfer-cancel button.
			String status = item.status;
			if(status.equals("1")){
				holder.primaryButton.setVisibility(View.VISIBLE);
				holder.primaryButton.setText(R.string.agree);
				holder.secondaryButton.setVisibility(View.VISIBLE);
				holder.secondaryButton.setText(R.string.cancel);
			}
			else if(status.equals("2")) {
				holder.primaryButton.setVisibility(View.VISIBLE);
				holder.primaryButton.setText(R.string.agree_anyway);
				holder.secondaryButton.setVisibility(View.VISIBLE);
				holder.secondaryButton.setText(R.string.cancel);
			}
			else {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.showPending = item.pending;
				if(holder.showPending)
					holder.statusText.setText(status + "…");
				else
					holder.statusText.setText(status);

				// cancel button
				if(!item.actionShown) {
					holder.secondaryButton.setVisibility(View.VISIBLE);
					holder.secondaryButton.setText(R.string.transfer_cancel);
				}
			}

			return convertView;
		}

		/**
		 * Both row buttons share this listener; the view id picks agree or cancel.
		 */
		private class RecordClickListener implements View.OnClickListener {

			private final TransferListApi.TransferItem record;

			public RecordClickListener(TransferListApi.TransferItem record) {
				this.record = record;
			}

			@Override
			public void onClick(View view) {
				// Stored first, because every later request and callback in the flow reads
				// currentRecord.
				currentRecord = record;

				int id = view.getId();
				if(id == R.id.agree_btn) {
					AnalyticsHelper.logEvent(TransferCenterFragment.this.getClass().getName(), "transferCenterItem_btn_agree");
					// Status "1" agrees directly with action 1, passing the sender's name. Other
					// statuses first fetch the receiver's member details for the confirm dialog.
					if(record.status.equals("1")) {
						((NewMainActivity) getActivity()).showProgress(getString(R.string.sending_data));

						TransferConfirmRequest request = new TransferConfirmRequest(agreeCallback = new AgreeTransferCallback(true));
						request.setParameter(currentRecord.transferNo, 1,
								currentRecord.sendName, currentRecord.points);
						request.send();
					}
					else {
						// A profile already known by nickname skips the search; otherwise a search
						// by that name runs first, under a progress view.
						GameBase userInfo = UserInfoManager.findUserByNickname(currentRecord.receiveName);
						if(userInfo != null) {
							SearchSingleMemberDetailRequest request = new SearchSingleMemberDetailRequest(memberDetailCallback = new MemberDetailCallback(userInfo.jid));
							request.setParameter(userInfo.jid);
							request.send();
						}
						else {
							((NewMainActivity) getActivity()).showProgress(getString(R.string.get_data));

							SearchMemberDataRequest request = new SearchMemberDataRequest(memberQueryCallback);
							request.setParameter(2, new String[]{currentRecord.receiveName});
							request.send();
						}
					}
				}
				else if(id == R.id.cancel_btn) {
					AnalyticsHelper.logEvent(TransferCenterFragment.this.getClass().getName(), "transferCenterItem_btn_cancel");
					// Cancelling a status-"1" record, or one whose sender is not the user's own
					// nickname, counts as a receiver cancel; otherwise it counts as a sender
					// cancel.
					if(record.status.equals("1")
							|| !record.sendName.equals(ModelHelper.getString(GlobalModel.ProfileKeys.nickname))) {
						showDialog(getString(R.string.are_you_sure_to_cancel),
								getString(R.string.transfer_cancel_tips),
								DialogType.RECEIVE_CANCEL);
					}
					else {
						showDialog(getString(R.string.are_you_sure_to_cancel),
								getString(R.string.transfer_cancel_tips),
								DialogType.SEND_CANCEL);
					}
				}
			}
		}

		/**
		 * Caches a row's views; showPending records whether the status text got the trailing
		 * ellipsis.
		 */
		public class ViewHolder {
			public TextView titleText;
			public TextView serialText;
			public TextView nameText;
			public TextView amountText;
			public CustomButton primaryButton;
			public CustomButton secondaryButton;
			public TextView statusText;
			public boolean showPending;

			public ViewHolder(TextView title, TextView serial, TextView name, TextView amount,
							  CustomButton primary, CustomButton secondary, TextView status) {
				this.titleText = title;
				this.serialText = serial;
				this.nameText = name;
				this.amountText = amount;
				this.primaryButton = primary;
				this.secondaryButton = secondary;
				this.statusText = status;
			}
		}
	}

	// 查詢會員資訊的 Callback
	private SearchMemberDataRequest.SearchMemberDataListener memberQueryCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
		@Override
		public void onError(String errorMsg) {
			AppLogger.warn("receive user data error:\n" + errorMsg);
			if (errorMsg.startsWith("java.net."))
				errorMsg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(errorMsg, null, DialogType.ERROR);
		}

		@Override
		public void onSuccess(List<GameBase> userInfoList) {
			// Only the first match is used. It is passed to UserInfoManager.updateUserInfo before
			// MemberDetailCallback looks the profile up again by jid.
			if(userInfoList.size() > 0) {
				GameBase userInfo = userInfoList.get(0);

				UserInfoManager.updateUserInfo(userInfo);

				SearchSingleMemberDetailRequest request = new SearchSingleMemberDetailRequest(memberDetailCallback = new MemberDetailCallback(userInfo.jid));
				request.setParameter(userInfo.jid);
				request.send();
			}
			else {
				((NewMainActivity)getActivity()).dismissProgress();
				showDialog(getString(R.string.user_not_exist), null, DialogType.ERROR);
			}
		}
	};

	/**
	 * Carries the jid so the reply can fetch the profile for the dialog. resultCode 1 opens the
	 * confirm dialog with the date and points from the result; any other code shows resultMsg.
	 */
	private class MemberDetailCallback implements SearchSingleMemberDetailRequest.SearchSingleMemberDetailListener {

		private String jid;

		private MemberDetailCallback(String jid) {
			this.jid = jid;
		}

		@Override
		public void onError(String msg) {

			AppLogger.warn("receive single member detail response Error:\n" + msg);
			if (msg.startsWith("java.net."))
				msg = getString(R.string.network_broken);

			((NewMainActivity)getActivity()).dismissProgress();
			showDialog(msg, null, DialogType.ERROR);
		}

		@Override
		public void onResult(AppraisalParser.AppraisalResult result) {
			((NewMainActivity)getActivity()).dismissProgress();

			if(result.resultCode == 1) {
				GameBase userInfo = UserInfoManager.getUserInfo(jid);

				showConfirmDialog(userInfo, result.createDate, result.points);
			}
			else {
				showDialog(result.resultMsg, null, DialogType.ERROR);
			}
		}
	}

	/**
	 * Restarts both lists from page 1, with a progress view that the end of the sent-then-received
	 * request chain closes.
	 */
	public void reloadRecords() {
		((NewMainActivity)getActivity()).showProgress(getString(R.string.get_data));
		// Read before the fetch so setupAdapter can scroll to this record when the first pages
		// arrive.
		intentSerial = getActivity().getIntent().getIntExtra("serial", 0);

		sentTrDataList.clear();
		receivedTrDataList.clear();
		pageIndexes[0] = 1;
		pageIndexes[1] = 1;
		convertibleCounts[0] = 0;
		convertibleCounts[1] = 0;
		sentList.setPullLoadEnable(true);
		receivedList.setPullLoadEnable(true);
		sentList.setPullRefreshEnable(false);
		receivedList.setPullRefreshEnable(false);

		// Runs while both lists are empty, so the empty tip shows until the first reply.
		updateEmptyTips();
		needReceivedPage = true;
		TransferMasterRequest request;
		request = new TransferMasterRequest(sentRecordCallback);
		request.setParameter(false, 2, pageIndexes[0], 30);
		request.send();
	}

	/**
	 * Does nothing while the activity is finishing; otherwise it records the type and builds the
	 * dialog for it.
	 */
	public void showDialog(String title, String message, DialogType type) {

		if (getActivity().isFinishing()) {
			return;
		}

		lastDialogType = type;
		switch (type) {
			case CONFIRM: {
				CommonDialog confirmDialog = createCommonDialog(getContext(), CommonDialog.Style.NORMAL);
				confirmDialog.setTitleHtml(title);
				confirmDialog.setMessage(message);
				confirmDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
				confirmDialog.setConfirmButtonStyle(R.drawable.next_step, R.drawable.ball_green_button_large);
				confirmDialog.setCancelButtonStyle(R.drawable.cancel, R.drawable.cancel_button_large);
				confirmDialog.setButtonListener(dialogListener);
				confirmDialog.show();
				break;
			}
			case SUCCESS:
			case ERROR: {
				CommonDialog errorDialog = createCommonDialog(getContext(), CommonDialog.Style.SINGLE);
				errorDialog.setTitleHtml(title);
				errorDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
				errorDialog.setSingleButtonStyle(R.drawable.confirm, R.drawable.ball_green_button_large);
				errorDialog.setButtonListener(dialogListener);
				errorDialog.show();
				break;
			}
			case IMAGE_AGREE: {
				hintDialog = new ImageHintDialog(getContext(), ImageHintDialog.Style.AGREE, ScaledHelper.getMinScale());
				hintDialog.setButtonMode(ImageHintDialog.ButtonMode.SINGLE);
				hintDialog.setButtonStyle(R.string.transfer_add_success, getResources().getColor(R.color.white), R.drawable.ball_green_hint_button);
				hintDialog.setHintListener(hintListener);
				hintDialog.show();

				// Closes the hint after 2000 ms through dismissAction.
				hintHandler.postDelayed(dismissAction, 2000);
				break;
			}
			case IMAGE_CANCEL: {
				hintDialog = new ImageHintDialog(getContext(), ImageHintDialog.Style.CANCEL, ScaledHelper.getMinScale());
				hintDialog.setButtonMode(ImageHintDialog.ButtonMode.SINGLE);
				hintDialog.setButtonStyle(R.string.transfer_cancel, getResources().getColor(R.color.white), R.drawable.ball_red_button_large);
				hintDialog.setHintListener(hintListener);
				hintDialog.show();

				hintHandler.postDelayed(dismissAction, 2000);
				break;
			}
			case SEND_CANCEL:
			case RECEIVE_CANCEL: {
				CommonDialog confirmDialog = createCommonDialog(getContext(), CommonDialog.Style.NORMAL);
				confirmDialog.setTitleHtml(title);
				confirmDialog.setMessage(message);
				confirmDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
				confirmDialog.setConfirmButtonStyle(R.drawable.confirm, R.drawable.ball_green_button_large);
				confirmDialog.setCancelButtonStyle(R.drawable.cancel, R.drawable.cancel_button_large);
				confirmDialog.setButtonListener(dialogListener);
				confirmDialog.show();
				break;
			}
		}
	}

	/**
	 * Handles the code-entry screen opened with request code 0, and returns early when
	 * isNotReady() is true.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(isNotReady())
			return;

		if(requestCode == 0) {
			if(resultCode == Activity.RESULT_OK) {
				// The entered code is verified against currentRecord's number, receiver and
				// points. Posting to a new Handler starts the request after this callback returns.
				final String code = data.getStringExtra("verification_code");

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						((NewMainActivity)getActivity()).showProgress(getString(R.string.sending_data));

						TransferVerifyRequest request = new TransferVerifyRequest(verifyCallback);
						request.setParameter(currentRecord.transferNo, code,
								currentRecord.receiveName, currentRecord.points);
						request.send();
					}
				});
			}
			else {

				if (data == null)
					return;

				// A non-OK result whose onButtonClick extra is 2 asks for a fresh SMS code, which
				// reopens the code-entry screen through receiveConfirmCallback; any other choice
				// does nothing.
				int choice = data.getIntExtra("onButtonClick", 0);
				if (choice == 2) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							((NewMainActivity)getActivity()).showProgress(getString(R.string.sending_data));

							SendSmsCodeRequest request = new SendSmsCodeRequest(receiveConfirmCallback);
							request.setParameter(currentRecord.transferNo);
							request.send();
						}
					});
				}
			}
		}
	}
}

/*
 * Shows the member account tab: account name, appraisal level, grade, an experience bar, phone
 * binding state, and entries for changing the password, deleting the account and binding a phone.
 * onCreateView builds the root view once, and initViews fills it from ModelHelper profile values
 * and the experience JSON held by the host MemberPortfolioActivity. One click listener routes taps
 * by view id to activities, a web dialog, a copywriting request or a dialog. showDialog records a
 * DialogType that the dialog button listener reads on confirm. createDialog keeps at most one
 * CommonDialog open by dismissing the previous one first.
 */
package sgt.o8app.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import listener.SafeClickListener;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.TypeNameParams;

import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONException;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppraisalManager;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.SettingInfo;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.MessageDialog;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.settings.ChangePasswordActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CopywritingRequest;

/**
 * Fragment 會員資料 - 帳戶
 */
public class MemberDataAccountFragment extends BaseFragment {

	/** rootView */
	private View rootView = null;

	/** 帳號 */
	private TextView accountNameText = null;

	/** 評鑑 **/
	private TextView levelText = null;

	/** 等級 */
	private TextView expText = null;
	/** 經驗值(詳細) */
	private TextView expDetailText = null;
	/** 經驗值進度(填滿) */
	private ImageView expProgressFill = null;
	/** 經驗值進度(底) */
	private ImageView expProgressBar = null;

	/** 變更密碼 layout */
	private RelativeLayout changePasswordLayout = null;

	/** 手機綁定 layout */
	private RelativeLayout phoneBindLayout = null;
	/** 會員代碼 layout */
	private RelativeLayout memberCodeLayout = null;

	/** 手機號碼提示 */
	private TextView phoneHintText = null;
	/** 箭頭 */
	private ImageView phoneArrow = null;
	/** 手機號碼 layout */
	private RelativeLayout phoneLayout = null;
	/** 手機號碼 */
	private TextView phoneText = null;

	private ImageView copyWritingIcon = null;
	/**
	 * Title for the copywriting dialog; set in the click handler just before the request is sent
	 * and read when the reply arrives.
	 */
	private String copyWritingTitle = "";

	/** 鑽石遊玩動畫 */
	private LottieAnimationView freePlayAnimation = null;

	/** 刪除帳號 */
	private ImageView deleteAccountButton = null;

	/** dialog type */
	public enum DialogType {
		MESSAGE,
		NORMAL,
		FREE_PLAY,
	}
	/**
	 * Set by showDialog and read by dialogListener, so confirm acts according to the most recently
	 * shown dialog.
	 */
	private DialogType dialogType = DialogType.MESSAGE;

	/** common dialog */
	private CommonDialog currentDialog = null;

	/** dialog button listener */
	private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
		@Override
		public void onConfirmClick() {
			dismissDialog();
			// Only the free-play dialog acts on confirm. It opens RegisterActivity in bind mode
			// (is_register false, account_existed true) with the current account and login source.
			if (dialogType == DialogType.FREE_PLAY) {
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				intent.putExtra("is_register", false);
				intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
				intent.putExtra("account_existed", true);
				intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
				startActivity(intent);
				String classPath = getClass().getName();
				AnalyticsHelper.logEvent(classPath, "BindMobile_Event_LoadingSuccess");
			}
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

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Lets the user select part of the account text after it has been copied; onPause
			// undoes this.
			setAccountTextSelectable(true);
			// The full trimmed text goes to the clipboard whatever the selection is.
			CommonUtils.copyToClipboard(getContext(), "帳號", accountNameText.getText().toString().trim());
			return true;
		}
	};

	// click listener
	private View.OnClickListener clickListener = new SafeClickListener() {
		@Override
		public void onSafeClick(View v) {
			// A second guard on top of SafeClickListener; a rapid click is dropped before any
			// branch runs.
			if (CommonUtils.isRapidClick()) {
				return;
			}
			switch (v.getId()) {
				case R.id.layout_change_password:
					// 變更密碼頁面
					Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
					startActivity(intent);
					break;

				case R.id.copy_writing_icon:
					// Stored in the field because the reply arrives later, in copyWritingCallback.
					copyWritingTitle = getString(R.string.appraisal);
					CopywritingRequest request = new CopywritingRequest(copyWritingCallback);
					request.setParameter("Level");
					request.send();
					break;
				case R.id.btn_delete_account:
					// Built from the first website base value, the delete-account path and the
					// product suffix. review_state is 1 only when the remote review version code
					// equals 300, otherwise 0.
					String url =  WebsiteFacade.getInstance().getValue(0) +
                            "/MVC/Newwebsite/Member/MobileApp/Deleteaccount" +
                            CommonUtils.getProductSuffix(0) +
                            "&review_state=" +
                            ((RemoteConfigHelper.getReviewVersionCode() == 300) ? 1 : 0);
					WebViewDialogV2 webDialog = new WebViewDialogV2(getContext(), url);
					webDialog.show();

					break;

				case R.id.lottie_animation_view:
					// Both strings embed SettingInfo.getTimeout(), and FREE_PLAY makes confirm
					// open registration.
					showDialog(
							getString(R.string.register_free_play_for_person, SettingInfo.getTimeout())
							, getString(R.string.register_free_play_to_person, SettingInfo.getTimeout())
							, DialogType.FREE_PLAY);
					break;

				case R.id.text_member_status:
					String title = ConfigFacade.getString("static_url_qa_exponent", "https://static.app-host.example/mobile/Views/Explanation/GP/Exponent.html");
					Intent intent_QA = new Intent(getActivity(), WebViewActivity.class);
					intent_QA.putExtra("title", getString(R.string.account_word_arrow));
					intent_QA.putExtra("url", title);
					startActivity(intent_QA);
					break;

				default:
					break;
			}
		}
	};

	private CopywritingRequest.CopywritingListener copyWritingCallback = new CopywritingRequest.CopywritingListener() {
		@Override
		public void onSuccess(TypeNameParams.CopywritingResult copywritingResult) {
			// Only resultCode 1 shows a dialog; any other code is ignored without feedback to the
			// user.
			if (copywritingResult.resultCode == 1) {
				MessageDialog messageDialog = new MessageDialog(getContext(), copyWritingTitle, copywritingResult.copywriting);
				messageDialog.show();
			}
		}

		@Override
		public void onError(String s) {
			// Errors are only logged; nothing is shown on screen.
			AppLogger.error("receive get copy writing response error:\n" + s);
		}
	};

	/**
	 * setup data view
	 */
	private void initViews() {

		accountNameText = (TextView) rootView.findViewById(R.id.text_member_account);
		accountNameText.setText(ModelHelper.getString(GlobalModel.ProfileKeys.memberAccount));
		accountNameText.setOnLongClickListener(onLongClickListener);

		levelText = rootView.findViewById(R.id.text_member_status);
		levelText.setText(
				AppConfig.formatCount(getActivity(), ModelHelper.getInt(GlobalModel.ProfileKeys.appraisal), false)
		);

		levelText.getPaint().setUnderlineText(true);
		// The color comes from the same appraisal value that is shown as the text.
		levelText.setTextColor(AppraisalManager.getAppraisalColor(getActivity(), ModelHelper.getInt(GlobalModel.ProfileKeys.appraisal)));
		levelText.setOnClickListener(clickListener);

		expText = (TextView) rootView.findViewById(R.id.text_grade);
		expText.setText(getString(R.string.account_word_level, ModelHelper.getInt(GlobalModel.ProfileKeys.level)));

		expDetailText = (TextView) rootView.findViewById(R.id.text_exp_detail);
		expProgressFill = rootView.findViewById(R.id.image_process_fill);
		expProgressBar = rootView.findViewById(R.id.image_process_bar);
		//copy image

		copyWritingIcon = rootView.findViewById(R.id.copy_writing_icon);
		copyWritingIcon.setOnClickListener(clickListener);

		deleteAccountButton = rootView.findViewById(R.id.btn_delete_account);

		deleteAccountButton.setOnClickListener(clickListener);
		deleteAccountButton.setVisibility(View.VISIBLE);

		try {
			// Requires the host activity to be MemberPortfolioActivity, or the cast fails. If any
			// of the three keys is missing, the JSONException skips the rest of this block and
			// leaves the detail text and the fill bar unchanged.
			final int current_exp = ((MemberPortfolioActivity) getActivity()).getExpInfoJson().getInt("current_exp");
			final int next_exp = ((MemberPortfolioActivity) getActivity()).getExpInfoJson().getInt("next_exp");
			final double percent = ((MemberPortfolioActivity) getActivity()).getExpInfoJson().getDouble("percent");
			expDetailText.setText(Html.fromHtml(getString(R.string.exp_detail_title, current_exp, next_exp)));

			// set process size by percent
			expProgressBar.post(new Runnable() {
				@Override
				public void run() {
					// percent is on a 0 to 100 scale. A 300 px bar with percent 42.5 gives w = 3.0
					// and 3.0 × 42.5 = 127.5, and the int cast makes the fill 127 px wide.
					double w = (expProgressBar.getWidth() / 100.0f);
					ViewGroup.LayoutParams params = expProgressFill.getLayoutParams();
					params.width = Math.round((int) (w * percent));
					expProgressFill.setLayoutParams(params);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		phoneBindLayout = (RelativeLayout) rootView.findViewById(R.id.layout_phone_bind);
		memberCodeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_member_code);

		changePasswordLayout = (RelativeLayout) rootView.findViewById(R.id.layout_change_password);
		changePasswordLayout.setOnClickListener(clickListener);

		phoneHintText = (TextView) rootView.findViewById(R.id.text_phone_hint);
		phoneArrow = (ImageView) rootView.findViewById(R.id.rich_phone_adapt);
		phoneLayout = (RelativeLayout) rootView.findViewById(R.id.relative_phone);

		phoneLayout.setOnClickListener(clickListener);

		freePlayAnimation = rootView.findViewById(R.id.lottie_animation_view);
		freePlayAnimation.setOnClickListener(clickListener);


		phoneText = (TextView) rootView.findViewById(R.id.text_auth_mobile);

		// && binds tighter than ||, so the layout shows for a non-guest account with login source
		// 1, or for login source 6 whatever the account.
		if (!ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest") && ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 1 || ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 6) {
			// 只有自家註冊顯示 綁定由來
			phoneBindLayout.setVisibility(View.VISIBLE);
		} else {
			phoneBindLayout.setVisibility(View.GONE);
		}

		// An empty authMobile means no phone is bound, so the free-play animation serves as the
		// bind entry and the phone row stays hidden.
		if (ModelHelper.getString(GlobalModel.ProfileKeys.authMobile).equals("")) {//沒有綁定
			phoneArrow.setVisibility(View.VISIBLE);

			phoneLayout.setVisibility(View.GONE);//綁定選單
			phoneLayout.setEnabled(true);//可以點擊
			freePlayAnimation.setVisibility(View.VISIBLE);
		} else {//綁定過顯示
			// Once a phone is bound, its number is shown in a row that is disabled and given a
			// transparent background.
			freePlayAnimation.setVisibility(View.GONE);
			phoneArrow.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			phoneHintText.setText(R.string.phone_bind_hint);
			phoneLayout.setEnabled(false);//綁定後不能點擊
			phoneText.setText(ModelHelper.getString(GlobalModel.ProfileKeys.authMobile));
			phoneText.setTextColor(getResources().getColor(R.color.phone_font_color));
			phoneLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	/**
	 *
	 * @param title title
	 * @param message message
	 * @param dialogType dialog type
	 */
	private void showDialog(String title, String message, DialogType dialogType) {
		this.dialogType = dialogType;

		// Replaces any dialog that is already open, because createDialog dismisses currentDialog
		// first.
		CommonDialog dialog = createDialog(getContext(), CommonDialog.Style.NORMAL);
		dialog.setTitleHtml(title);
		dialog.setMessage(message);
		switch (dialogType) {

			// MESSAGE keeps the default buttons; NORMAL matches no case, so it keeps them too.
			case MESSAGE: // Normal
				break;
			case FREE_PLAY:
				dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
				dialog.setButtonDrawables(R.drawable.confirm, R.drawable.next_register);
				dialog.setConfirmButtonStyle(R.drawable.button_red_selector, R.drawable.btn_txt_sel);
				AnalyticsHelper.logEvent("sgt.o8app.ui.member.MemberDataAccountFragment", "Member_MemberInfo_Click_BindPhone");
				break;
		}

		// The shared listener dismisses the dialog on every button and then acts on dialogType.
		dialog.setButtonListener(dialogListener);
		dialog.show();
	}

	/**
	 * 設定帳號文字是否可選取
	 * @param enable enable or disable
	 */
	private void setAccountTextSelectable(boolean enable) {
		if (enable) {
			// Removing the ellipsis shows the whole account so it can be selected; the movement
			// method enables selection and cursor movement.
			accountNameText.setEllipsize(null);
			accountNameText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		} else {
			// Restores the truncated display and drops selection, while keeping the long click
			// that copies the account.
			accountNameText.setEllipsize(TextUtils.TruncateAt.END);
			accountNameText.setMovementMethod(null);
			accountNameText.setLongClickable(true);
		}
	}

	/**
	 * 關閉 dialog
	 */
	public void dismissDialog() {
		// Does nothing when no dialog is open; clearing the field tells createDialog and later
		// calls that no dialog is open.
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

	/**
	 * 建立 dialog
	 * @param context context
	 * @param style dialog style
	 * @return dialog
	 */
	protected CommonDialog createDialog(Context context, CommonDialog.Style style) {
		dismissDialog();
		// Created with the minimum scale factor and kept in currentDialog so it can be dismissed
		// later.
		currentDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());

		return currentDialog;
	}

	/**
	 * 產生 view 時觸發
	 * @param inflater inflater
	 * @param container container layout
	 * @param savedInstanceState bundle
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Built only once; initViews runs only when isNotReady() returns false.
			rootView = super.onCreateView(inflater, container, savedInstanceState);

			if (!isNotReady()) { // ready to init
				initViews();
			}
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			// A view can have only one parent, so the reused root is detached before it is
			// returned.
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_member_data_account;
	}

	/**
	 * 離開此 fragment 的相關動作
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Covers a pause that comes before initViews has found the account view.
		if (accountNameText != null) {
			setAccountTextSelectable(false);
		}
	}
}

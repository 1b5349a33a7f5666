/*
 * Lets the signed-in member move points to another member and shows their transfer allowance, lock
 * and fee state. On resume it reads an optional preset recipient from the host activity's intent,
 * checks card level and target status, then fetches transfer info. That reply fills the shared
 * `info` holder and `roster`, then starts a freeze check whose reply sets `isFreeAccount` and the
 * support limits and only then redraws through `refreshInfoViews`. Transfer-out runs a chain:
 * transfer check, recipient lookup (cache or member search), member detail, confirm dialog, and
 * finally the transfer request, after which info is fetched again. Every callback casts the host
 * to `NewMainActivity` for progress and dialogs.
 */
package app.bank.topup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.webapi.AppraisalParser;
import app.webapi.TransferInfoParser;
import app.webapi.TransferStatusParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.TransferLockDetailActivity;
import sgt.o8app.ui.bank.TransferRosterActivity;
import sgt.o8app.ui.bank.TransferRosterParcelable;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ItemDialog;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.FreezeAccountCheckRequest;
import sgt.utils.website.request.GetTransferInfoRequest;
import sgt.utils.website.request.MemberTransferRequest;
import sgt.utils.website.request.SearchMemberDataRequest;
import sgt.utils.website.request.SearchSingleMemberDetailRequest;
import sgt.utils.website.request.SetBigLottoEventRequest;
import sgt.utils.website.request.TransferCheckRequest;

import listener.SafeClickListener;

/**
 * Views are bound once into the fields below and reused across view re-creation; all network
 * replies land in callbacks that mutate `info`, `roster` and the account flags and then redraw.
 */
public class TransferInfoFragment extends BaseFragment {

    /**
     * Kept across `onCreateView` calls so inflation and `bindViews` run once; later calls hand
     * back this same view after detaching it.
     */
    private View rootView = null;

    private LinearLayout rosterLayout = null;
    private TextView noticeText = null;
    private TextView eggLinkText = null;
    private TextView remainingCountText = null;
    private TextView remainingHintText = null;
    private TextView exponentHint = null;
    private TextView exponentText = null;
    private TextView exponentHelpText = null;
    private TextView totalPointText = null;
    private TextView lockPointText = null;
    private TextView lockDateText = null;
    private LinearLayout lockLayout = null;
    private TextView lockDetailLink = null;
    private EditText recipientEdit = null;
    private RelativeLayout recipientLayout = null;
    private EditText amountEdit = null;
    private TextView feeText = null;
    private ImageView switchIcon = null;
    private CustomButton transferButton = null;

    private ItemDialog confirmDialog = null;

    private TextView warningText = null;

    /**
     * Toggled by the switch icon and sent as 1 or 0 (`useFree`) only when the confirm dialog's
     * right button is pressed.
     */
    private boolean freeFirst = true;
    /**
     * Recomputed by `amountWatcher` on every edit of either field; true only when the recipient is
     * non-empty and the amount is non-empty and does not end with a dot.
     */
    private boolean canSubmit = false;

    /**
     * Filled by `transferInfoCallback`; read by `refreshInfoViews`, the fee logic in
     * `amountWatcher` and the amount check on confirm.
     */
    private TransferInfo info = new TransferInfo();
    /**
     * Rebuilt from the transfer-info targets, passed to the roster screen, and replaced by the
     * list that screen returns.
     */
    private ArrayList<TransferRosterParcelable> roster = new ArrayList<>();

    private boolean transferred = false;

    /**
     * Read from `vipLevel` on each resume; 0 stops the fetch and shows the no-level dialog
     * instead.
     */
    private int cardLevel = 0;
    /**
     * Status of the preset recipient: 0 blocks the fetch on resume, -1 means the user was not in
     * the cache.
     */
    private int targetStatus = 0;
    private String transferTarget = null;

    /**
     * Starts true, so until a freeze check succeeds the transfer button leads to the support
     * alert, and `refreshInfoViews` treats the account as unable to transfer.
     */
    private boolean isFreeAccount = true;
    /**
     * These four are copied from the freeze check and only shown in the support alert; the two
     * limits print a line there only when they are -1 or above… more precisely, only when greater
     * than -1.
     */
    private int storedPoint = 0;
    private int reserveAmount = 0;
    private int storedValueLimit = 0;
    private int oldCoinLimit = 0;
    /**
     * Second step after transfer info. On success it records the account state and redraws all
     * info views. On error it re-enables inputs after the 2 second delay and keeps the previous
     * state, so `isFreeAccount` stays as it was.
     */
    private final FreezeAccountCheckRequest.FreezeAccountCheckListener freezeCheckCallback = new FreezeAccountCheckRequest.FreezeAccountCheckListener() {
        @Override
        public void onError(String the_error) {
            AppLogger.error("FreezeAccountCheckRequest error :" + the_error);

            setInputsEnabled(true);
            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();
        }

        @Override
        public void onSuccess(TransferStatusParser.TransferStatus the_result) {
            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();

            // `canTransfer` false marks a free account, which greys out counts and amounts and
            // sends transfer-out to the support alert.
            isFreeAccount = !the_result.canTransfer;
            storedPoint = the_result.freezeAmount;
            reserveAmount = the_result.lastBetAmount;

            storedValueLimit = the_result.limitStore;
            oldCoinLimit = the_result.limLastPoint;

            refreshInfoViews();
        }
    };

    /**
     * Nulls the field after dismissing so `showTransferConfirm` always builds a fresh dialog; does
     * nothing when none is open.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Passes through two guards (`SafeClickListener` and the rapid-click check), hides the
     * keyboard, then dispatches by view id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View the_view) {
            // 防快速點擊
            if (CommonUtils.isRapidClick()) {
                return;
            }
            // The window token of `recipientEdit` is used whatever view was clicked; both edits
            // share one window, so the keyboard closes either way.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recipientEdit.getWindowToken(), 0);
            switch (the_view.getId()) {
                case R.id.transfer_recipient_layout: {
                    // GO 收件者名單
                    Intent intent = new Intent(getActivity(), TransferRosterActivity.class);
                    // Request code 0 is what `onActivityResult` matches to take back the edited
                    // roster and the picked nickname.
                    intent.putParcelableArrayListExtra("roster", roster);
                    startActivityForResult(intent, 0);
                    AnalyticsHelper.logEvent(TransferInfoFragment.this.getClass().getName(), "Transfer_Click_RecipientList");
                }
                break;

                case R.id.transfer_out_button: {
                    // Non-free accounts go through the transfer check; free accounts only log an
                    // event and see the support alert.
                    if (!isFreeAccount) {
                        ((NewMainActivity) getActivity()).showProgress(getString(R.string.connection_progress));
                        // Disables inputs at once, with delay 0, so no second check can start; the
                        // check callback re-enables them 2 seconds after its reply.
                        setInputsEnabled(false);

                        // 轉出資格檢查
                        TransferCheckRequest request = new TransferCheckRequest(transferOutCallback);
                        // The amount text is parsed as a double; the button is only enabled while
                        // `canSubmit` holds, so the text is non-empty and does not end with a dot,
                        // for example "120" gives 120.0.
                        request.setParameter(
                                Double.parseDouble(amountEdit.getText().toString()),
                                recipientEdit.getText().toString());
                        request.send();
                        AnalyticsHelper.logEvent("sgt.o8app.ui.bank.TransferInfoFragment", "Transfer_Click_TransferOut");
                    } else {
                        // Fire-and-forget event log: both outcomes are ignored and the alert
                        // appears without waiting for the reply.
                        SetBigLottoEventRequest logRequest = new SetBigLottoEventRequest(new SetBigLottoEventRequest.SetBigLottoEventListener() {
                            @Override
                            public void onError(String the_error) {
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });

                        logRequest.setParameter(
                                ModelHelper.getString(GlobalModel.ProfileKeys.memberAccount),
                                "未解鎖支援金-轉帳中心(確認轉出)");
                        logRequest.send();

                        showSupportAlert();
                    }
                }
                break;

                // The event is logged for every account type, but the analytics event only for
                // free accounts. The page URL and title both depend on `isFreeAccount`.
                case R.id.transfer_remaining_count: {
                    SetBigLottoEventRequest logRequest = new SetBigLottoEventRequest(new SetBigLottoEventRequest.SetBigLottoEventListener() {
                        @Override
                        public void onError(String the_error) {
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                    logRequest.setParameter(
                            ModelHelper.getString(GlobalModel.ProfileKeys.memberAccount),
                            "未解鎖支援金-轉帳中心(無法轉出)");
                    logRequest.send();

                    if (isFreeAccount) {
                        AnalyticsHelper.logEvent(getClass().getName(), "suppoint_link_click");
                    }

                    String linkURL;
                    if (isFreeAccount) {
                        linkURL = "https://static.portal.example/mobile/Views/Explanation/AP/Support.html";
                    } else {
                        linkURL = "https://static.portal.example/mobile/Views/Explanation/GP/Exponent.html?btn2";
                    }

                    String linkTitle;
                    if (isFreeAccount) {
                        linkTitle = getString(R.string.transfer_user_supporting_intro_request_title);
                    } else {
                        linkTitle = getString(R.string.transfer_exponent_title);
                    }

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", linkTitle);
                    intent.putExtra("url", linkURL);
                    startActivity(intent);
                }
                break;

                // Only flips the flag and icon; nothing is sent until confirm reads `freeFirst`.
                case R.id.transfer_switch: {
                    // 切換是否優先使用免手續費
                    freeFirst = !freeFirst;
                    updateSwitchIcon(freeFirst);
                }
                break;

                case R.id.transfer_lock_link: {
                    // GO 鎖定明細
                    Intent intent = new Intent(getActivity(), TransferLockDetailActivity.class);
                    // Lock date and point come from the last transfer-info reply, so before the
                    // first reply they are null and 0.
                    intent.putExtra("LockDate", info.lockDate);
                    intent.putExtra("LockPoint", info.lockPoint);
                    startActivity(intent);
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.TransferInfoFragment", "Transfer_Click_GoExponent");
                }
                break;

                // Both the notice text and the egg link open the same explanation page.
                case R.id.transfer_notice_text:
                case R.id.transfer_egg_text: {
                    // GO 新手蛋說明
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    String linkTitle = getString(R.string.egg_hatch_link);
                    String linkURL = "https://static.portal.example/mobile/Explanation/" + "NoviceEgg.html#Novice_link2";
                    intent.putExtra("title", linkTitle);
                    intent.putExtra("url", linkURL);
                    startActivity(intent);
                }
                break;

                case R.id.transfer_exponent: {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // Profile level below 50 opens a card-welfare page chosen by `vipLevel`; level
                    // 50 and up opens the same page as the egg link.
                    if (ModelHelper.getInt(GlobalModel.ProfileKeys.level) < 50) {
                        //卡片福利 說明
                        String linkURL;
                        // The mapping runs in reverse: `vipLevel` 4 opens Card1, and 1 opens
                        // Card4. For example, `vipLevel` 3 opens CardWelfare_Card2.html.
                        switch (ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
                            case 4:
                                linkURL = "https://static.portal.example/mobile/Explanation/" +
                                        "CardWelfare_Card1.html";
                                break;

                            case 3:
                                linkURL = "https://static.portal.example/mobile/Explanation/" +
                                        "CardWelfare_Card2.html";
                                break;

                            case 2:
                                linkURL = "https://static.portal.example/mobile/Explanation/" +
                                        "CardWelfare_Card3.html";
                                break;

                            case 1:
                                linkURL = "https://static.portal.example/mobile/Explanation/" +
                                        "CardWelfare_Card4.html";
                                break;

                            // Any other `vipLevel`, including 0, falls back to the explanation
                            // folder itself.
                            default:
                                linkURL = "https://static.portal.example/mobile/Explanation/";
                                break;
                        }

                        intent.putExtra("title", getString(R.string.card_profit_title));
                        intent.putExtra("url", linkURL);
                        startActivity(intent);

                    } else {
                        String linkTitle = getString(R.string.egg_hatch_link);
                        String linkURL = "https://static.portal.example/mobile/Explanation/" + "NoviceEgg.html#Novice_link2";

                        intent.putExtra("title", linkTitle);
                        intent.putExtra("url", linkURL);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * Forces the soft keyboard when a finger lifts from either edit field, requesting it through
     * `recipientEdit` in both cases.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View the_view, MotionEvent the_event) {
            switch (the_view.getId()) {
                case R.id.transfer_recipient_edit:
                case R.id.transfer_amount_edit: {
                    if (the_event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(recipientEdit, InputMethodManager.SHOW_FORCED);
                    }
                }
                break;
            }

            // Returning false leaves the touch unconsumed, so the `EditText` still takes focus and
            // moves its cursor.
            return false;
        }
    };

    /**
     * Attached to both edits, so typing a recipient also re-runs the fee and submit logic.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable the_editable) {
            // Both texts are read once at entry; the `setText` calls below re-enter this watcher
            // with the new text, while this outer call finishes with its original strings. The fee
            // is only computed when no free-fee transfers remain; otherwise `feeText` keeps the
            // free-count text set by `refreshInfoViews`.
            String recipientName = recipientEdit.getText().toString();
            String amountString = amountEdit.getText().toString();

            // 計算轉帳手續費
            if (info.transferNofeeCnt == 0) {
                // 一般手續費功能
                if (amountString.length() > 0) {
                    // A leading zero followed by more characters collapses to "0", for example
                    // "05" becomes "0". The re-entered call sees "0" (length 1), takes the numeric
                    // branch and shows a fee of 0. A leading dot instead clears the field, and the
                    // re-entered call shows fee 0.
                    if (amountString.startsWith("0") && amountString.length() > 1) {
                        amountEdit.setText("0");
                        feeText.setText(getString(R.string.fee_format, 0));
                    } else if (amountString.startsWith(".")) {
                        amountEdit.setText("");
                    } else {
                        // The fee updates only when the last character is a digit, so "12." keeps
                        // the fee shown for "12".
                        if ((amountString.charAt(amountString.length() - 1) >= '0')
                                && (amountString.charAt(amountString.length() - 1) <= '9')) {                //若為輸入數值
                            double amount = Double.parseDouble(amountString);
                            // Amounts above the transferable points are clamped and the cursor is
                            // moved back to the end, since `setText` resets the selection. With
                            // `freePoint` 500 and `transFee` 1.5, typing 600 gives "500" and a fee
                            // of 7.5, rounded up to 8.
                            if (amount > info.freePoint) {
                                amountEdit.setText(String.format("%.0f", info.freePoint));
                                amountEdit.setSelection(amountEdit.getText().toString().length());
                                amount = (int) info.freePoint;
                            }
                            // `transFee` is a percentage rounded up to a whole point: 250 at 2
                            // gives 5.0, so 5; 251 at 2 gives 5.02, so 6.
                            double fee = amount * info.transFee / 100.0;
                            feeText.setText(getString(R.string.fee_format, (int) Math.ceil(fee)));
                        }
                    }
                } else {
                    feeText.setText(getString(R.string.fee_format, 0));
                }
            }

            // 判斷有沒有內容可以送出
            if (recipientName.length() > 0 && amountString.length() > 0
                    && amountString.charAt(amountString.length() - 1) != '.') {
                // The submit state is recomputed even when the fee was skipped, so typing a
                // recipient alone can enable the button once an amount exists.
                canSubmit = true;
            } else {
                canSubmit = false;
            }
            transferButton.setEnabled(canSubmit);
        }
    };

    /**
     * Used when the typed recipient is not in the user cache: the member search reply is cached
     * and then a member-detail lookup is started. The progress opened before the search stays up
     * until the detail reply.
     */
    private SearchMemberDataRequest.SearchMemberDataListener rosterCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onError(String the_error) {
            AppLogger.warn("receive user data error:\n" + the_error);
            // dismiss waiting dialog
            ((NewMainActivity) getActivity()).dismissProgress();
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_system_error), null, NewMainActivity.DialogType.MESSAGE);
        }

        @Override
        public void onSuccess(List<GameBase> the_result) {
            // Only the first match is used; an empty result ends the flow with the member-id
            // error.
            if (the_result.size() > 0) {
                GameBase user = the_result.get(0);
                UserInfoManager.updateUserInfo(user);

                // get user detail info
                SearchSingleMemberDetailRequest request = new SearchSingleMemberDetailRequest(memberDetailCallback = new MemberDetailCallback(user.jid));
                request.setParameter(user.jid);
                request.send();
            } else {
                // dismiss waiting dialog
                ((NewMainActivity) getActivity()).dismissProgress();
                ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_member_id_error), null, NewMainActivity.DialogType.MESSAGE);
            }
        }
    };

    /** The request holds its listener weakly; this keeps the latest one until its reply. */
    private MemberDetailCallback memberDetailCallback = null;

    /**
     * Carries the looked-up member's `jid` so the result handler can read the cached `GameBase`
     * for the confirm dialog.
     */
    private class MemberDetailCallback implements SearchSingleMemberDetailRequest.SearchSingleMemberDetailListener {
        private String memberId;

        @Override
        public void onError(String the_error) {
            // dismiss waiting dialog
            ((NewMainActivity) getActivity()).dismissProgress();
            AppLogger.warn("receive single member detail response Error:\n" + the_error);
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_transfer_fail), null, NewMainActivity.DialogType.MESSAGE);
        }

        @Override
        public void onResult(AppraisalParser.AppraisalResult the_result) {
            // dismiss waiting dialog
            ((NewMainActivity) getActivity()).dismissProgress();
            // Only `resultCode` 1 leads to the confirm dialog, which shows `createDate` and
            // `points`; any other code shows the server's message.
            if (the_result.resultCode == 1) {
                // The user comes from the cache, which either held it already or was filled by
                // `rosterCallback` just before this request.
                GameBase user = UserInfoManager.getUserInfo(memberId);
                showTransferConfirm(user, the_result.createDate, the_result.points);
            } else {
                ((NewMainActivity) getActivity()).showDialog(the_result.resultMsg, null, NewMainActivity.DialogType.MESSAGE);
            }
        }

        private MemberDetailCallback(String the_member_id) {
            memberId = the_member_id;
        }
    }

    /**
     * First step of every refresh. The progress is dismissed only on error here; on success the
     * freeze check's callbacks dismiss it.
     */
    private GetTransferInfoRequest.Listener transferInfoCallback = new GetTransferInfoRequest.Listener() {
        @Override
        public void onError(String the_error) {
            AppLogger.error("receive transfer info response Error:\n" + the_error);

            Toast.makeText(getActivity(), getString(R.string.dialog_message_system_error), Toast.LENGTH_LONG).show();

            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();
        }

        @Override
        public void onSuccess(TransferInfoParser.TransferInfo the_result) {
            // Logs the received figures together with the member id before they are copied.
            AppLogger.debugAndSend("Get Transfer Info", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                    "TotalPoint: " + the_result.totalPoint + " FreePoint: " + the_result.freePoint +
                    " TransferMax: " + the_result.transferMax + " LockPoint: " + the_result.lockPoint +
                    " TransferCntLimit: " + the_result.transferCntLimit +
                    " TransferCnt: " + the_result.transferCnt +
                    "TransferNofeeCnt: " + the_result.transferNofeeCnt +
                    "TransFee: " + the_result.transfee);

            //更新轉帳資料
            info.totalPoint = the_result.totalPoint;
            // All fields are overwritten on each reply, so stale values never mix with new ones.
            info.freePoint = the_result.freePoint;
            info.transferMax = the_result.transferMax;
            info.lockPoint = the_result.lockPoint;
            info.lockDate = the_result.lockDate;
            info.transFee = the_result.transfee;
            info.transferCntLimit = the_result.transferCntLimit;  // -1 無限
            info.transferCnt = the_result.transferCnt;            // -1 無限
            info.transLevel = the_result.transLevel;
            info.transDescription = the_result.transDescription;
            info.transferNofeeCnt = the_result.transferNofeeCnt;

            //更新用戶帳號清單
            roster.clear();
            // `roster` is cleared first so repeated fetches do not duplicate entries; each target
            // becomes one parcelable in server order.
            for (TransferInfoParser.TransferTarget target : the_result.targets) {
                TransferRosterParcelable rosterParcelable = new TransferRosterParcelable(target);
                roster.add(rosterParcelable);
            }

            //轉帳資料更新後再做凍結檢查
            FreezeAccountCheckRequest freezeAccountCheckRequest = new FreezeAccountCheckRequest(freezeCheckCallback);
            // Sent only after `info` and `roster` are stored, so when the freeze reply calls
            // `refreshInfoViews` it sees both the new info and the new account flags.
            freezeAccountCheckRequest.send();
        }
    };

    /**
     * Redraws from `info` and `isFreeAccount` in three parts: allowance (count, amount, points),
     * notice and lock, and fee. Transfers count as unavailable for a free account, or when
     * `transLevel` is positive and above the profile level; for example, `transLevel` 10 with
     * level 8 is blocked, while `transLevel` 0 turns the level gate off.
     */
    private void refreshInfoViews() {
        // 轉帳資訊更新
        if ((info.transLevel > 0 && info.transLevel > ModelHelper.getInt(GlobalModel.ProfileKeys.level)) || isFreeAccount) {
            //無法轉帳
            //可用次數
            remainingCountText.setText(getString(R.string.transfer_not_available));
            remainingHintText.setVisibility(View.GONE);
            //可轉金額
            exponentText.setText(getString(R.string.transfer_not_available));
            // Grey text, `setFlags(0)` clears both the underline and anti-aliasing, and the click
            // listener is removed, so the amount link is inert.
            exponentText.setTextColor(getResources().getColor(R.color.cp_gray5_ff616161));
            exponentText.getPaint().setFlags(0);
            exponentText.setOnClickListener(null);
            exponentHint.setVisibility(View.GONE);
            exponentHelpText.setVisibility(View.GONE);
            //支援點數
            totalPointText.setText(getString(R.string.transfer_not_available));
        } else {
            //-1 : 顯示無限
            if (info.transferCntLimit == -1 || info.transferCnt == -1) {
                // Either count being -1 means unlimited, and the hint is hidden.
                remainingCountText.setText(getString(R.string.transfer_limit_unlimited));
                remainingHintText.setVisibility(View.GONE);
            } else {
                // Remaining count is limit minus used, floored at 0: limit 5 with 7 used shows 0.
                int transferCount = info.transferCntLimit - info.transferCnt;
                //小於0 則次數為 0
                if (transferCount < 0) {
                    transferCount = 0;
                }
                remainingCountText.setText(getString(R.string.transfer_remaining_count_format, String.valueOf(transferCount)));
                remainingHintText.setVisibility(View.VISIBLE);
            }

            //-----------------------------------------------------------------------------------

            String transferLimit = String.format(Locale.getDefault(), "%.0f", info.transferMax);
            String freePointString;
            // Casting a double to int saturates, so any `transferMax` at or above
            // `Integer.MAX_VALUE`, or any negative value, counts as unlimited and hides both
            // hints. Otherwise the limit is shown rounded to an integer, for example 1500.0 shows
            // "1500".
            if ((int) info.transferMax == Integer.MAX_VALUE || info.transferMax < 0) {
                // 無限轉帳
                freePointString = getString(R.string.transfer_limit_unlimited);
                exponentHint.setVisibility(View.GONE);
                exponentHelpText.setVisibility(View.GONE);
            } else {
                freePointString = getString(R.string.transfer_exponent_format, transferLimit);
                exponentHint.setVisibility(View.VISIBLE);
                exponentHelpText.setVisibility(View.VISIBLE);
            }

            //更新轉帳額度
            exponentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The underline, anti-aliasing, colour and listener are restored each time, because
            // the unavailable branch above clears them.
            exponentText.getPaint().setAntiAlias(true);
            exponentText.setTextColor(getResources().getColor(R.color.cp_gold_ffee8712));
            exponentText.setText(freePointString);
            exponentText.setOnClickListener(clickListener);

            //-----------------------------------------------------------------------------------

            //更新支援金
            totalPointText.setText(getString(R.string.transfer_point_format, String.format("%.0f", info.freePoint)));

            //需更新字體與顏色
            Spannable totalPointSpan = new SpannableStringBuilder(this.totalPointText.getText());
            // Red covers from the third character up to, but not including, the last one of the
            // formatted text, so the fixed text around the number in the resource string decides
            // which part is red.
            totalPointSpan.setSpan(new ForegroundColorSpan(Color.RED), 2, totalPointText.getText().length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            totalPointText.setText(totalPointSpan);

        }

        //-----------------------------------------------------------------------------------

        //更新轉帳提示說明
        if (info.transDescription != null && !info.transDescription.isEmpty()) {
            // The notice is shown only for a non-null, non-empty description.
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(info.transDescription);
        } else {
            noticeText.setVisibility(View.GONE);
        }
        //-----------------------------------------------------------------------------------
        //鎖定金額
        lockPointText.setText(getString(R.string.transfer_lock_format, String.format("%.0f", info.lockPoint)));
        // Uses the same red span rule as the points text, so its placement also depends on the
        // lock format string.
        Spannable lockPointSpan = new SpannableStringBuilder(lockPointText.getText());
        lockPointSpan.setSpan(new ForegroundColorSpan(Color.RED), 2, lockPointText.getText().length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        lockPointText.setText(lockPointSpan);
        //解鎖日期
        lockDateText.setText(getString(R.string.label_lock_date, info.lockDate));
        // Only a lock of exactly 0 hides the lock section; any other value shows it.
        if (info.lockPoint == 0) {
            //鎖定金額 = 0 APP不顯示鎖定金額
            lockLayout.setVisibility(View.GONE);
        } else {
            lockLayout.setVisibility(View.VISIBLE);
        }

        //---------------------------------------------------------------------------------
        // 收費金額更新

        //免手續費次數更新
        if (info.transferNofeeCnt > 0) {
            // While free-fee transfers remain, their count replaces the fee; otherwise the fee is
            // recalculated from the current amount with the same round-up rule as the watcher.
            feeText.setText(getString(R.string.fee_nofee_format, info.transferNofeeCnt));
        } else {
            String amountString = this.amountEdit.getText().toString();
            //顯示轉帳手續費
            if (amountString.length() > 0) {
                double amount = Double.parseDouble(amountString);
                double fee = amount * info.transFee / 100.0;
                feeText.setText(getString(R.string.fee_format, (int) Math.ceil(fee)));
            } else {
                feeText.setText(getString(R.string.fee_format, 0));
            }
        }
    }

    /**
     * The transfer request's reply: `length` 0 is success, and any other value shows the returned
     * message.
     */
    private MemberTransferRequest.MemberTransferListener initiateCallback = new MemberTransferRequest.MemberTransferListener() {
        @Override
        public void onError(String the_error) {
            AppLogger.error("receive initiate transfer response Error:\n" + the_error);
            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_initiate_transfer), null, NewMainActivity.DialogType.MESSAGE);
        }

        @Override
        public void onSuccess(int length, String message) {
            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();
            // On success both fields are cleared, which re-runs the watcher and disables the
            // button. Recipient editing is reopened in case a preset target had locked it, and
            // info is fetched again.
            if (length == 0) {
                recipientEdit.setText("");
                amountEdit.setText("");
                recipientLayout.setOnClickListener(clickListener);
                recipientLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout) rootView.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.label_recipient)).setText(getString(R.string.label_recipient));
                transferred = true;
                ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_initiate_transfer_success), null, NewMainActivity.DialogType.MESSAGE);
                // request data update
                GetTransferInfoRequest request = new GetTransferInfoRequest(transferInfoCallback);
                // The progress is already dismissed here, so this refresh runs without a spinner
                // until the freeze check reply.
                request.send();
            } else {
                ((NewMainActivity) getActivity()).showDialog(message, null, NewMainActivity.DialogType.MESSAGE);
            }
        }
    };

    /**
     * Reply to the eligibility check: only `the_length` 1 continues to the recipient lookup; any
     * other value shows the returned message.
     */
    private TransferCheckRequest.TransferCheckListener transferOutCallback = new TransferCheckRequest.TransferCheckListener() {
        @Override
        public void onError(String the_error) {
            AppLogger.error("receive initiate transfer response Error:\n" + the_error);

            setInputsEnabled(true);

            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_transfer_fail), null, NewMainActivity.DialogType.MESSAGE);
        }

        @Override
        public void onResult(int the_length, String the_message) {
            // Inputs come back 2 seconds after any reply, whatever the result.
            setInputsEnabled(true);

            //dismiss progress bar
            ((NewMainActivity) getActivity()).dismissProgress();
            if (the_length == 1) {
                // The recipient text is treated as a nickname; a cache hit skips the member search
                // and goes straight to member detail.
                String memberId = recipientEdit.getText().toString();
                GameBase user = UserInfoManager.findUserByNickname(memberId);
                if (user != null) {
                    // get detail info
                    SearchSingleMemberDetailRequest memberDetailRequest = new SearchSingleMemberDetailRequest(
                            memberDetailCallback = new MemberDetailCallback(user.jid));
                    memberDetailRequest.setParameter(user.jid);
                    memberDetailRequest.send();
                } else {

                    ((NewMainActivity) getActivity()).showProgress(getString(R.string.connection_progress));
                    // query target user
                    SearchMemberDataRequest request = new SearchMemberDataRequest(rosterCallback);
                    // Searches by the typed nickname as a single-element array; the first match is
                    // handled in `rosterCallback`.
                    request.setParameter(2, new String[]{memberId});
                    request.send();
                }
            } else {
                ((NewMainActivity) getActivity()).showDialog(the_message, null, NewMainActivity.DialogType.MESSAGE);
            }
        }
    };

    /**
     * Closes any open confirm dialog, then builds one from the cached user plus the detail reply's
     * date and points. Only the right button sends the transfer.
     */
    private void showTransferConfirm(GameBase the_user, String the_sale_time, Double the_eggs) {
        dismissConfirmDialog();

        // show dialog
        confirmDialog = new ItemDialog(getContext(), ScaledHelper.getMinScale());
        confirmDialog.setTitle(the_user.nickname);
        confirmDialog.setImage(the_user.avatarUrl);
        confirmDialog.setLevel(the_user.level);
        confirmDialog.setCount(the_user.rank);
        confirmDialog.setType(the_user.status);
        confirmDialog.setSubtitle(the_sale_time);
        confirmDialog.setAmount(the_eggs);
        confirmDialog.setListener(new ItemDialog.ItemActionListener() {
            @Override
            public void onLeftClick() {
                AnalyticsHelper.logEvent(getClass().getName(), "event_label_transfer_confirm_cancel");
                dismissConfirmDialog();
            }

            @Override
            public void onRightClick() {
                AnalyticsHelper.logEvent("sgt.o8app.ui.bank.TransferInfoFragment", "Transfer_Click_ConfirmTransferOut");
                dismissConfirmDialog();
                // Both fields are read again at confirm time, so edits made after the check are
                // what gets sent.
                double amount = Double.parseDouble(amountEdit.getText().toString());
                String recipient = recipientEdit.getText().toString();
                // The transfer is sent only if the amount is within `freePoint`: with 500
                // available, 500 passes and 500.5 shows the max-limit dialog instead.
                int useFree = freeFirst ? 1 : 0;

                //檢測點數是否超過可轉支援金
                if (amount <= info.freePoint) {
                    ((NewMainActivity) getActivity()).showProgress(getString(R.string.connection_progress_transfer));
                    MemberTransferRequest request = new MemberTransferRequest(initiateCallback);
                    request.setParameter(recipient, amount, useFree);
                    request.send();
                } else {
                    ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_transfer_max_limit), null, NewMainActivity.DialogType.MESSAGE);

                }

            }
        });
        confirmDialog.show();
    }

    /**
     * Disabling takes effect on the next UI pass (delay 0); enabling waits 2000 ms to hold off
     * repeat submits. Posting on `transferButton` keeps the view changes on the UI thread.
     */
    private void setInputsEnabled(final boolean enable) {
        long delayMills = 0;
        if (enable) {
            // Delay 2 seconds
            delayMills = 2000;
        }

        // All five controls change together, including the roster entry and the fee switch.
        transferButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                transferButton.setEnabled(enable);
                recipientEdit.setEnabled(enable);
                amountEdit.setEnabled(enable);
                recipientLayout.setEnabled(enable);
                switchIcon.setEnabled(enable);
            }
        }, delayMills);
    }

    /**
     * Finds every view, sets "--" placeholders until data arrives, underlines the link-style texts
     * and attaches the shared listeners. Called once, from `onCreateView`.
     */
    private void bindViews() {
        // 收件者
        rosterLayout = (LinearLayout) rootView.findViewById(R.id.transfer_roster);
        rosterLayout.setOnClickListener(clickListener);
        noticeText = (TextView) rootView.findViewById(R.id.transfer_notice_text);
        eggLinkText = (TextView) rootView.findViewById(R.id.transfer_egg_text);
        eggLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        eggLinkText.getPaint().setAntiAlias(true);
        noticeText.setOnClickListener(clickListener);
        eggLinkText.setOnClickListener(clickListener);

        // 剩餘次數/可轉額度
        remainingCountText = (TextView) rootView.findViewById(R.id.transfer_remaining_count);
        remainingHintText = (TextView) rootView.findViewById(R.id.remaining_hint);
        remainingCountText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        remainingCountText.getPaint().setAntiAlias(true);
        remainingCountText.setText(getString(R.string.transfer_remaining_count_format, "--"));
        remainingCountText.setOnClickListener(clickListener);
        exponentHint = (TextView) rootView.findViewById(R.id.exponent_hint);
        exponentText = (TextView) rootView.findViewById(R.id.transfer_exponent);
        exponentHelpText = (TextView) rootView.findViewById(R.id.exponent_help_hint);
        exponentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        exponentText.getPaint().setAntiAlias(true);
        exponentText.setText(getString(R.string.transfer_exponent_format, "--"));
        exponentText.setOnClickListener(clickListener);

        // 支援金/鎖定資訊
        totalPointText = (TextView) rootView.findViewById(R.id.transfer_total_point);
        totalPointText.setText(getString(R.string.transfer_point_format, "--"));
        lockPointText = (TextView) rootView.findViewById(R.id.transfer_lock_point);
        lockPointText.setText(getString(R.string.transfer_lock_format, "--"));
        lockDateText = (TextView) rootView.findViewById(R.id.transfer_lock_date);
        lockDateText.setText(getString(R.string.label_lock_date, " --"));
        lockLayout = (LinearLayout) rootView.findViewById(R.id.transfer_lock);
        lockDetailLink = (TextView) rootView.findViewById(R.id.transfer_lock_link);
        lockDetailLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        lockDetailLink.getPaint().setAntiAlias(true);
        lockDetailLink.setOnClickListener(clickListener);

        // 輸入收件者
        recipientEdit = (EditText) rootView.findViewById(R.id.transfer_recipient_edit);
        // The watcher also goes on the recipient field, so the submit state reacts to both inputs.
        recipientEdit.addTextChangedListener(amountWatcher);
        recipientEdit.setOnTouchListener(touchListener);
        recipientLayout = (RelativeLayout) rootView.findViewById(R.id.transfer_recipient_layout);
        recipientLayout.setOnClickListener(clickListener);

        // 輸入轉出金額
        amountEdit = (EditText) rootView.findViewById(R.id.transfer_amount_edit);
        // Fee and clamp logic run on each amount edit.
        amountEdit.addTextChangedListener(amountWatcher);
        amountEdit.setOnTouchListener(touchListener);
        feeText = (TextView) rootView.findViewById(R.id.transfer_fee);
        feeText.setText(getString(R.string.fee_format, 0));

        // 開關調整
        switchIcon = (ImageView) rootView.findViewById(R.id.transfer_switch);
        switchIcon.setOnClickListener(clickListener);

        // 轉出按鈕
        transferButton = (CustomButton) rootView.findViewById(R.id.transfer_out_button);
        transferButton.setOnClickListener(clickListener);
        // `canSubmit` is false at this point, so the button starts disabled until both fields hold
        // valid text.
        transferButton.setEnabled(canSubmit);

        // 警語
        warningText = (TextView) rootView.findViewById(R.id.transfer_warning);
    }

    /**
     * Only swaps the drawable; the state itself lives in `freeFirst`.
     */
    private void updateSwitchIcon(boolean the_select_free) {
        if (the_select_free) {
            switchIcon.setImageResource(R.drawable.transfer_switch_on);
        } else {
            switchIcon.setImageResource(R.drawable.transfer_switch_off);
        }
    }

    /**
     * Plain holder that takes the fields of each transfer-info reply; the numbers stay 0 and the
     * strings null before the first reply. Counts use -1 for unlimited, `transferMax` is unlimited
     * when negative or at least `Integer.MAX_VALUE`, and `transFee` is a percentage.
     */
    private class TransferInfo {
        // 總支援金
        public double totalPoint;
        // 可轉支援金
        public double freePoint;
        // 可轉金額
        public double transferMax;
        // 鎖定金額
        public double lockPoint;
        // 解鎖日期
        public String lockDate;
        // 手續費
        public double transFee;
        // 可轉帳次數
        public int transferCntLimit;
        // 已轉帳次數
        public int transferCnt;
        // 轉帳開放等級
        public int transLevel;
        // 轉帳說明文字
        public String transDescription;
        // 免手續費次數
        public int transferNofeeCnt;
    }


    @Override
    public View onCreateView(LayoutInflater the_inflater,
                             ViewGroup the_container, Bundle the_saved_instance_state) {
        // ensure only create once
        if (rootView == null) {
            // Inflation through the base class and view binding happen only on the first call;
            // `bindViews` is skipped while `isNotReady()` reports true.
            rootView = super.onCreateView(the_inflater, the_container,
                    the_saved_instance_state);
            if (!isNotReady()) {
                bindViews();
            }
        }
        // remove self parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused `rootView` may still sit in the previous container, and must be detached before
        // the framework can attach it again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_info;
    }

    /**
     * Hides the keyboard and swaps the host intent for an empty one, so a preset `transfer_target`
     * is not applied again on the next resume.
     */
    @Override
    protected void onSafePause() {
        // 隱藏按鍵盤
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        //清除 Intent 內容
        Intent i = new Intent();
        getActivity().setIntent(i);
    }

    @Override
    protected void onSafeResume() {
        // An empty target is handled like no target, and editing is reopened.
        transferTarget = getActivity().getIntent().getStringExtra("transfer_target");
        if (transferTarget != null && transferTarget.length() > 0) {
            // 禁止收件者編輯
            recipientEdit.setText(transferTarget);
            // With a preset target, the recipient is fixed: the roster entry and arrow are hidden,
            // and the label shows the name.
            recipientLayout.setOnClickListener(null);
            recipientLayout.setVisibility(View.GONE);
            ((RelativeLayout) rootView.findViewById(R.id.arrow)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.label_recipient)).setText(getString(R.string.label_recipient) + "：" + transferTarget);
            // The status comes only from the user cache; see the comment below.
            GameBase user = UserInfoManager.findUserByNickname(transferTarget);
            // A target missing from the user cache has no known status (-1); the transfer check
            // judges it on sending.
            targetStatus = user != null ? user.status : -1;
        } else {
            // 開放收件者編輯
            recipientLayout.setOnClickListener(clickListener);
            recipientLayout.setVisibility(View.VISIBLE);
            ((RelativeLayout) rootView.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.label_recipient)).setText(getString(R.string.label_recipient));
        }

        // Gates run in order: card level 0 shows a dialog, a preset target with status 0 shows the
        // disabled dialog, and only otherwise is transfer info fetched with progress shown.
        cardLevel = ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel);

        if (cardLevel == 0) {
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_transfer_have_not_level), null, NewMainActivity.DialogType.MESSAGE);
        } else if (transferTarget != null && targetStatus == 0) {
            ((NewMainActivity) getActivity()).showDialog(getString(R.string.dialog_message_transfer_fail_disable), null, NewMainActivity.DialogType.MESSAGE);
        } else {

            //show progress bar
            ((NewMainActivity) getActivity()).showProgress(getString(R.string.connection_progress));

            // request data update
            GetTransferInfoRequest request = new GetTransferInfoRequest(transferInfoCallback);
            // Starts the refresh chain; the freeze check follows inside the reply.
            request.send();
        }
    }

    @Override
    public void onActivityResult(int the_request_code, int the_result_code, Intent the_data) {
        super.onActivityResult(the_request_code, the_result_code, the_data);
        if (isNotReady()) {
            return;
        }

        // For request code 0 the roster is replaced by the returned list whatever the result code;
        // only `RESULT_OK` also fills in the picked nickname.
        if (the_request_code == 0) {
            roster = the_data.getParcelableArrayListExtra("roster");
            // Setting the nickname triggers `amountWatcher`, so the submit state updates at once.
            if (the_result_code == Activity.RESULT_OK) {
                // 取得成員昵稱
                String memberNickname = the_data.getStringExtra("nickname");
                recipientEdit.setText(memberNickname);

            }
        }
    }

    // 跳出支援金提示
    private void showSupportAlert() {
        // Builds the support alert from the last freeze-check values. Numbers use "#,###"
        // grouping, so 1234567 shows as "1,234,567".
        AnalyticsHelper.logEvent(getClass().getName(), "suppoint_alert");

        String storedPointStr = new DecimalFormat("#,###").format(storedPoint);
        String pointStr = new DecimalFormat("#,###").format(reserveAmount);

        // A limit line is added only when its value is greater than -1; for example,
        // `storedValueLimit` 3000 adds one HTML line with 3000, while -1 adds an empty string.
        boolean isStoredValuePurseLimit = storedValueLimit > -1;
        boolean isOldCoinLimit = oldCoinLimit > -1;

        String limitExplain = isStoredValuePurseLimit
                ? "<br>● 累積儲值金額達<b><font color=\"#ce94ff\">" + storedValueLimit + "元</font></b>"
                : "";

        String oldCoinExplain = isOldCoinLimit
                ? "<br>● 持有老幣低於<b><font color=\"#ce94ff\">" + oldCoinLimit + "點</font></b>"
                : "";

        String explain = getString(R.string.support_alert_freeze_amount_dialog_content,
                storedPointStr,
                RemoteConfigHelper.getFreezeAccountDialogContent(),
                pointStr,
                limitExplain,
                oldCoinExplain);

        // The five pieces fill the resource format string in order, stored points, remote text,
        // reserve, then the two optional limit lines, and the dialog uses start gravity with a
        // small single button.
        new NewCommonDialog.DialogBuilder(explain, R.drawable.dialog_second_icon)
                .setButtonSize(NewCommonDialog.SingleButtonSize.SMALL)
                .setGravity(Gravity.START)
                .create(getContext(), this::onSupportAlertClick)
                .show();
    }

    /**
     * Only logs the acknowledgement event; which button was pressed is ignored.
     */
    private void onSupportAlertClick(NewCommonDialog dialog, NewCommonDialog.WitchBtn btn) {
        AnalyticsHelper.logEvent(getClass().getName(), "suppoint_understand");
    }

}

/*
 * Shows a subscription page in one of three states (subscribed, not subscribed, or neither),
 * chosen from the plan data held by the shared TopUpManager singleton. onSafeResume registers this
 * fragment's callbacks on that manager, and its success callback redraws the page through
 * refreshView. Subscribing starts from the notice dialog: queryPurchases asks the manager for
 * existing subscriptions and passes them to requestRewardCheck. That method asks the server
 * whether to launch the purchase, re-query, or show an informational dialog. Manager errors arrive
 * as numeric codes in handleTopUpError, which maps groups of codes to dialog types or other
 * actions.
 */
package sgt.o8app.ui.bank.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLogger;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;

import app.webapi.RewardApi;
import app.webapi.BankOrderParser;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.BankPhoneBindBase;
import sgt.o8app.ui.game.GameActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRewardSubscribeRequest;

/**
 * Relies on the inherited navigatingToRegister flag, isNotReady check and showBankPhoneDialog from
 * BankPhoneBindBase.
 */
public class BankSubscriptionFragment extends BankPhoneBindBase {

    /**
     * Root view is inflated once and cached, so later onCreateView calls return the same view tree
     * and its bound fields stay valid.
     */
    private View mRoot = null;

    private ImageView g_topic;
    private ImageView g_topic_unsub;
    private ImageView g_help_unsub;
    private ImageView g_help;
    /**
     * g_unsub, g_subscribed and g_no_sub are the three state groups; each show*View method makes
     * exactly one of them visible and hides the other two.
     */
    private Group g_unsub;
    private ImageView g_sub_back;
    private ImageView g_phase;
    private TextView g_start_date;
    private TextView g_start_date_desc;
    private TextView g_now_desc;
    private TextView g_now_date;
    private ImageView g_sub_next;
    private ImageView g_notice;
    private RecyclerView g_recycler;
    private TextView g_recycler_tips;
    private Group g_subscribed;
    private ImageView g_topic_no_sub;
    private Group g_no_sub;

    /**
     * Created lazily on the first showRewardList call, then reused with setItems on later
     * refreshes.
     */
    private SubAwardAdapter subAwardAdapter;

    /**
     * Stays null until onSafeResume assigns it, so refreshView, onBindSkipped and the result
     * handlers depend on a resume having run first.
     */
    private TopUpManager mTopUpManager = null;

    /**
     * The progress shown here is dismissed later by refreshView, handleTopUpError or the
     * reward-check listener, depending on which path the query takes.
     */
    private void queryPurchases() {
        ((NewMainActivity) requireActivity()).showProgress(getString(R.string.common_processing));
        TopUpManager.getInstance().querySubscriptions(this::requestRewardCheck);
    }

    /**
     * Called only on the first inflation, and only when the base class reports it is ready; the
     * view fields stay null otherwise.
     */
    private void initViews() {
        g_topic = mRoot.findViewById(R.id.g_topic);
        g_topic_unsub = mRoot.findViewById(R.id.g_topic_unsub);
        g_unsub = mRoot.findViewById(R.id.g_unsub);
        g_sub_back = mRoot.findViewById(R.id.g_sub_back);
        g_phase = mRoot.findViewById(R.id.g_phase);
        g_sub_next = mRoot.findViewById(R.id.g_sub_next);
        g_start_date = mRoot.findViewById(R.id.g_start_date);
        g_start_date_desc = mRoot.findViewById(R.id.g_start_date_desc);
        g_now_date = mRoot.findViewById(R.id.g_now_date);
        g_now_desc = mRoot.findViewById(R.id.g_now_desc);
        g_notice = mRoot.findViewById(R.id.g_notice);
        g_help_unsub = mRoot.findViewById(R.id.g_help_unsub);
        g_help = mRoot.findViewById(R.id.g_help);
        g_recycler = mRoot.findViewById(R.id.g_recycler);
        g_recycler_tips = mRoot.findViewById(R.id.g_recycler_tips);
        g_subscribed = mRoot.findViewById(R.id.g_subscribed);
        g_topic_no_sub = mRoot.findViewById(R.id.g_topic_no_sub);
        g_no_sub = mRoot.findViewById(R.id.g_no_sub);
    }

    /**
     * Both entry points here lead to the notice dialog: g_help goes through the award info dialog
     * first, and g_notice opens it directly. Confirming that dialog starts queryPurchases.
     */
    private void showUnsubscribedView(RewardApi.SubscribeData subData) {
        g_subscribed.setVisibility(View.GONE);
        g_unsub.setVisibility(View.VISIBLE);
        g_no_sub.setVisibility(View.GONE);
        // The next-phase button belongs to the subscribed state, so it is hidden explicitly
        // because it is not tied to that group's visibility.
        g_sub_next.setVisibility(View.GONE);
        g_topic_unsub.setScaleType(ImageView.ScaleType.CENTER);
        Glide.with(g_topic_unsub).load(subData.pic.subBefore)
                .dontAnimate().placeholder(R.drawable.game_loading)
                .into(g_topic_unsub);
        Glide.with(g_help_unsub).load(subData.pic.subBeforeExplain).into(g_help_unsub);
        g_help.setOnClickListener(v -> showAwardInfoDialog(subData, v));
        g_notice.setOnClickListener(this::onNoticeClicked);
    }

    private void showSubscribedView(RewardApi.SubscribeData subData) {
        g_subscribed.setVisibility(View.VISIBLE);
        g_unsub.setVisibility(View.GONE);
        g_no_sub.setVisibility(View.GONE);
        // Shown only when next-phase rewards exist; for example, an empty nextPhaseRewardSubscribe
        // list hides it, so showNextAwardDialog cannot open with nothing to show.
        g_sub_next.setVisibility(subData.nextPhaseRewardSubscribe.isEmpty() ? View.GONE : View.VISIBLE);
        g_topic.setScaleType(ImageView.ScaleType.CENTER);
        Glide.with(g_topic).load(subData.pic.subAfterProd)
                .dontAnimate().placeholder(R.drawable.game_loading)
                .into(g_topic);
        Glide.with(g_sub_back).load(subData.pic.subAfterBottom).into(g_sub_back);
        g_now_desc.setText(subData.currentPhaseReceiveSubExplain);
        g_now_date.setText(subData.nextPhaseSubscribeDate);
        g_recycler_tips.setText(subData.currentPhaseReceiveLuckyBagExplain);
        // The rows come from the current phase's send records and keep each record's isSendReward
        // flag, which decides the initial scroll position.
        showRewardList(toRewardItems(subData.currentPhaseReceiveSubscribe));
        g_phase.setOnClickListener(v -> showDescriptionDialog(subData, v));
        g_sub_next.setOnClickListener(v -> showNextAwardDialog(subData, v));
    }

    /**
     * Registered as the manager's success callback, so it also closes any progress dialog that
     * queryPurchases or onBindSkipped opened.
     */
    private void refreshView() {
        ((NewMainActivity) requireActivity()).dismissProgress();
        RewardApi.SubscribeData subData = mTopUpManager.getPlanInfo();
        AppLogger.debugAndSend("SubscriptionInfo", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                " isMemberSubscribing:" + subData.isMemberSubscribing +
                " rewardSubscribeDisplay:" + subData.displaySubscribe +
                " rewardSubscribeUnSubDisplay:" + subData.unsubDisplay +
                " isShowNext:" + !subData.nextPhaseRewardSubscribe.isEmpty());
        // Being subscribed takes precedence over unsubDisplay; displaySubscribe is only logged and
        // plays no part in choosing the view.
        if (subData.isMemberSubscribing) {
            // 已订阅状态
            showSubscribedView(subData);
        } else if (subData.unsubDisplay) {
            // 未订阅状态
            showUnsubscribedView(subData);
        } else {
            // 已订阅与未订阅之外的状态，显示本地底图
            showEmptyView(subData);
        }
    }

    /**
     * Uses the current phase's reward days. Its listener closes this dialog and opens the notice
     * dialog, which in turn starts the purchase query.
     */
    private void showAwardInfoDialog(RewardApi.SubscribeData subData, View view) {
        SubAwardDialog dialog = new SubAwardDialog(requireContext(), toAwardItems(subData.currentPhaseRewardSubscribe),
                subData.currentPhaseLuckyBagExplain, SubAwardDialog.Period.THIS);
        dialog.setListener(() -> {
            dialog.dismiss();
            showNoticeDialog();
        });
        dialog.show();
        AnalyticsHelper.logEvent(getClass().getName(), "Subscribe_Click_AwardInfo");
    }

    private void showDescriptionDialog(RewardApi.SubscribeData subData, View view) {
        SubDescriptionDialog dialog = new SubDescriptionDialog(requireContext(), subData.pic.subAfterExplain);
        dialog.show();
    }

    /**
     * Opened from g_sub_next, which showSubscribedView shows only when next-phase rewards exist.
     */
    private void showNextAwardDialog(RewardApi.SubscribeData subData, View view) {
        SubAwardDialog dialog = new SubAwardDialog(requireContext(), toAwardItems(subData.nextPhaseRewardSubscribe),
                subData.nextPhaseLuckyBagExplain, SubAwardDialog.Period.NEXT);
        dialog.show();
    }

    private void showNoticeDialog() {
        SubNoticeDialog dialog = new SubNoticeDialog(requireContext());
        dialog.setListener(() -> {
            dialog.dismiss();
            queryPurchases();
        });
        dialog.show();
    }

    /**
     * Uses a bundled drawable instead of a server picture, so this state still shows an image when
     * the plan data has no usable image URLs.
     */
    private void showEmptyView(RewardApi.SubscribeData subData) {
        g_subscribed.setVisibility(View.GONE);
        g_unsub.setVisibility(View.GONE);
        g_no_sub.setVisibility(View.VISIBLE);
        g_sub_next.setVisibility(View.GONE);
        Glide.with(g_topic_no_sub).load(R.drawable.bkg2)
                .into(g_topic_no_sub);
    }

    /**
     * Builds the adapter and layout manager on the first call and only swaps items afterwards, so
     * the layout manager is set once.
     */
    private void showRewardList(List<SubAward> list) {
        if (subAwardAdapter == null) {
            subAwardAdapter = new SubAwardAdapter(list);
            g_recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
            g_recycler.setAdapter(subAwardAdapter);
        } else {
            subAwardAdapter.setItems(list);
        }
        // scroll to the last item of the leading run of distributed rewards
        int index = -1;
        // Stops at the first undistributed item. For example, flags [true, true, false, true] give
        // index 1, while an empty list or a leading false leaves -1 and skips scrolling.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDistribute()) index = i; else break;
        }
        // An offset of 0 aligns the chosen row with the top edge of the list.
        if (index != -1 && g_recycler.getLayoutManager() != null) {
            ((LinearLayoutManager) g_recycler.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        }
    }

    /**
     * Maps send records one-to-one, keeping order and the per-record distributed flag.
     */
    private List<SubAward> toRewardItems(List<RewardApi.SendRecord> list) {
        ArrayList<SubAward> ret = new ArrayList<>();
        for (RewardApi.SendRecord r : list) {
            ret.add(new SubAward(r.sendDate, r.description, r.rewardPicUrl, r.isSendReward));
        }
        return ret;
    }

    /**
     * Reward days carry no distribution state, so every item is marked not distributed and the day
     * is shown as its string form.
     */
    private List<SubAward> toAwardItems(List<RewardApi.RewardDay> list) {
        ArrayList<SubAward> ret = new ArrayList<>();
        for (RewardApi.RewardDay r : list) {
            ret.add(new SubAward(r.day.toString(), r.description, r.rewardPicUrl, false));
        }
        return ret;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_page_bank_subscriptrion;
    }

    @Override
    public void onBindCompleted() {

    }

    /**
     * Also reached from reward-check result 0 and error code 0. The query's outcome comes back
     * through the callbacks registered in onSafeResume.
     */
    @Override
    public void onBindSkipped() {
        ((NewMainActivity) requireActivity()).showProgress(getString(R.string.common_processing));
        mTopUpManager.querySubsPurchases();
    }

    /**
     * Registered as the manager's reconfirm callback; it refetches recharge info after a purchase
     * is reconfirmed.
     */
    private void onPurchaseCompleted() {
        mTopUpManager.fetchRechargeInfo();
    }

    private void onNoticeClicked(View view) {
        showNoticeDialog();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // The manager is a shared singleton, so each resume re-registers these three callbacks to
        // point at this fragment again.
        mTopUpManager = TopUpManager.getInstance();
        mTopUpManager.setEventListener(this::handleTopUpError);
        mTopUpManager.setReconfirmCallback(this::onPurchaseCompleted);
        mTopUpManager.setSuccessCallback(this::refreshView);
        // Set by onCreateView on each view creation, so the first resume after creating the view
        // re-queries; auto-play mode forces the query on every resume.
        if (navigatingToRegister || ModelHelper.getBoolean(GlobalModel.AutoPlayKeys.autoPlayMode)) {
            ((NewMainActivity) requireActivity()).showProgress(getString(R.string.common_processing));
            navigatingToRegister = false;
            mTopUpManager.querySubsPurchases();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady()) initViews();
        }
        // Set on every call, including when the cached view is reused, so the next onSafeResume
        // runs a subscription query.
        navigatingToRegister = true;
        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned for reattachment.
        ViewGroup parent = (ViewGroup) mRoot.getParent();
        if (parent != null) {
            parent.removeView(mRoot);
        }
        return mRoot;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CheckRewardSubscribeRequest.Listener rewardCheckListener = null;

    /**
     * Only the first purchase supplies the order id; with no purchases it stays empty and the
     * server result decides what follows.
     */
    private void requestRewardCheck(List<Purchase> purchases) {
        // An empty purchase list sends an empty string as the parameter.
        String token = "";
        if (!purchases.isEmpty()) {
            token = purchases.get(0).getOrderId();
        }
        CheckRewardSubscribeRequest request = new CheckRewardSubscribeRequest(rewardCheckListener = new CheckRewardSubscribeRequest.Listener() {
            @Override
            public void onError(String message) {
                ((NewMainActivity)requireActivity()).dismissProgress();
                ((NewMainActivity)requireActivity()).showDialog(getString(R.string.api_network_unstable),
                        null, NewMainActivity.DialogType.MESSAGE);
            }

            @Override
            public void onSuccess(BankOrderParser.BankOrderResult result) {
                ((NewMainActivity)requireActivity()).dismissProgress();
                AppLogger.debugAndSend("CheckRewardSubscribeRequest",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                                " resultCode:" + result.resultCode + " data:" + result.data);

                // The progress dialog is already dismissed above, so codes that only show a dialog
                // leave no spinner behind, and unknown codes do nothing further.
                switch (result.resultCode) {
                    // Server allows the purchase: shows progress again, selects the first SKU in
                    // the plan's list, and starts the subscription flow.
                    case 1:
                        ((NewMainActivity)requireActivity()).showProgress(getString(R.string.common_processing));
                        RewardApi.SubscribeData subData = mTopUpManager.getPlanInfo();
                        mTopUpManager.setSelectedPlan(subData.rewardSubscribeSkuList.get(0));
                        mTopUpManager.launchSubscription();
                        break;
                    // Treated like a skipped phone bind: re-queries subscription purchases through
                    // the manager.
                    case 0:
                        onBindSkipped();
                        break;
                    case -1:
                        showOriginPlatformDialog();
                        break;
                    case -2:
                        // result.data is passed straight to the already-subscribed dialog as its
                        // plan text.
                        showAlreadySubscribedDialog(result.data);
                        break;
                    case -999:
                        ((NewMainActivity)requireActivity()).showDialog(getString(R.string.api_network_unstable),
                                null, NewMainActivity.DialogType.MESSAGE);
                        break;
                    default:
                        break;
                }
            }
        });
        request.setParameter(token);
        request.send();
    }

    private void showAlreadySubscribedDialog(String planInfo) {
        SubAlreadyDialog dialog = new SubAlreadyDialog(requireContext(), planInfo);
        dialog.show();
    }

    private void showOriginPlatformDialog() {
        SubOriginPlatformDialog dialog = new SubOriginPlatformDialog(requireContext());
        dialog.show();
    }

    /**
     * Dismisses progress first for every code, including codes that take no further action. The
     * remaining cases group codes by the dialog type they trigger.
     */
    private void handleTopUpError(String errorMessage, int code) {
        // Copied into a final local so the anonymous Runnable below can capture it.
        final String message = errorMessage;
        ((NewMainActivity)requireActivity()).dismissProgress();
        switch (code) {
            case 0:
                onBindSkipped();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Codes 1 to 4 post the setup-failure dialog to the UI thread; the other dialog
                // cases call showDialog directly on the calling thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((NewMainActivity)requireActivity()).showDialog(message,
                                null, NewMainActivity.DialogType.IAB_HELP_SETUP_FAIL);
                    }
                });
                break;
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
                ((NewMainActivity)requireActivity()).showDialog(message,
                        null, NewMainActivity.DialogType.MESSAGE);
                break;
            case 8:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 25:
            case 26:
                ((NewMainActivity)requireActivity()).showDialog(message,
                        null, NewMainActivity.DialogType.FINISH_TOP_UP);
                break;
            case 9:
                // Code 9 opens the base class's phone-binding dialog, tagged with this class's
                // name.
                showBankPhoneDialog(getClass().getName());
                break;
            case 10:
            case 17:
                ((NewMainActivity)requireActivity()).showDialog(message,
                        null, NewMainActivity.DialogType.SEND_SMS);
                break;
            case 16:
                ((NewMainActivity)requireActivity()).showDialog(message,
                        null, NewMainActivity.DialogType.BANK_TOP_UP_MAINTAIN);
                break;
            case 23:
                // If a game screen exists, auto-play is turned off, that activity is flagged to
                // ask for points, and it is brought to the front instead of being recreated.
                // Otherwise an invalid-amount dialog is shown.
                GameActivity gameActivity = GameActivity.getGameActivity();
                if (gameActivity != null) {
                    ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
                    gameActivity.needAskPoint = true;
                    Intent intent = new Intent(getContext(), GameActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((NewMainActivity)requireActivity()).showDialog(getString(R.string.invalid_amount),
                                    null, NewMainActivity.DialogType.FINISH_TOP_UP);
                        }
                    });
                }
                break;
            // Code 27 refetches recharge info, the same action as the reconfirm callback.
            case 27:
                mTopUpManager.fetchRechargeInfo();
                break;
            default:
                break;
        }
    }
}

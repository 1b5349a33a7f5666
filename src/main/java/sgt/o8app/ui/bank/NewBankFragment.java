/*
 * Runs the bank screen: a fragment tab host over the pages listed in tabs, a balance line, and
 * either a member panel or a guest layout depending on auto-play mode. The root view is built once
 * and reused by later onCreateView calls. A reuse sets needsTabReset, which the next onSafeResume
 * consumes by returning to top-up, unless the activity intent's sub_page_index targets another
 * tab. Each resume registers a point-update receiver once, refreshes the member panel, and sends
 * subscription and restricted-area requests whose callbacks show or hide the subscription and
 * purchase-limit tabs. onSafePause clears the intent and the pending flags set during resume and
 * tab changes.
 */
package sgt.o8app.ui.bank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseFragment;
import app.bank.topup.BankPackageFragment;
import app.bank.topup.BankTopUpFragment;
import app.bank.topup.PaymentListManager;
import app.bank.topup.PointRecordFragment;
import app.bank.topup.ServiceFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.GroupListParser;
import app.webapi.RewardApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.sub.BankSubscriptionFragment;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewActivityDialog;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetPurchaseRestrictedAreaConfigRequest;
import sgt.utils.website.request.GetSubscriptionListRequest;
import sgt.utils.website.request.PaymentEnableRequest;

public class NewBankFragment extends BaseFragment {

    /**
     * Ordinals serve as external tab ids in sub_page_index and differ from positions in tabs; for
     * example TRANSFER has ordinal 5 but sits at position 3 of the shown list.
     */
    public enum Tab {
        TOP_UP,
        XIAN_LIANG,
        SUBSCRIPTION,
        PRODUCT_PACKAGE,
        SERIAL_NUMBER,
        TRANSFER,
        PASSBOOK
    }

    private View rootView = null;
    private CustomFragmentTabHost tabHost = null;
    /**
     * Set when onCreateView reuses an existing root view; onSafeResume acts on it and clears it.
     */
    private boolean needsTabReset = false;
    private ArrayList<View> tabViews = null;
    /**
     * Guards against registering balanceReceiver twice or unregistering it when it was never
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Tabs actually shown, in display order; position i here is tab i of the host and child i of
     * its tab widget, which every index lookup in this class relies on.
     */
    private Tab[] tabs = null;
    private LinearLayout guestLayout = null;
    private TextView balanceText = null;
    private CustomButton actionButton = null;
    private CustomButton luckyBagButton = null;
    private RelativeLayout memberPanel = null;
    private TextView memberLevelText = null;
    private TextView memberNameText = null;
    private TextView memberValueText = null;
    private ImageView memberIcon = null;
    private LinearLayout subscriptionLayout = null;
    private TextView memberHintText = null;
    /**
     * Balance refreshes are posted here so that they always touch balanceText on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onSafeResume when top-up is opened through the intent or a tab reset; cleared in
     * onSafePause.
     */
    private boolean topUpPending = false;
    /**
     * Re-read from the is_show_bag_intro extra on each resume, defaulting to true.
     */
    private boolean showBagIntro = true;
    /**
     * Set when the purchase-limit or package tab is selected or targeted, and on a tab reset; read
     * through isPurchaseLimitSelected and cleared in onSafePause.
     */
    private boolean purchaseLimitSelected = false;

    /**
     * Builds one tab's indicator scaled by the minimum screen scale; TOP_UP gets the plain
     * selector background and the selected text colour list, and every other tab gets the
     * right-side selector and the default colour list.
     */
    private View createTabIndicator(Tab tab) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_bank_top_tab, null);
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        TextView text = (TextView) view.findViewById(R.id.text);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
        text.setTextColor(getResources().getColorStateList(R.color.bank_top_tab_text_color));

        switch (tab) {
            case TOP_UP:
                text.setText(R.string.bank_page_tab_point_topup);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab);
                text.setTextColor(getResources().getColorStateList(R.color.bank_top_tab_text_color_select));
                break;
            case XIAN_LIANG:
                text.setText(R.string.bank_page_tab_flow_topup);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab_right);
                break;
            case PRODUCT_PACKAGE:
                text.setText(R.string.bank_page_tab_product_package);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab_right);
                break;
            case SERIAL_NUMBER:
                text.setText(R.string.bank_page_tab_serial_number);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab_right);
                break;
            case SUBSCRIPTION:
                text.setText(R.string.bank_page_tab_subscription);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab_right);
                break;
            case TRANSFER:
                text.setText(R.string.bank_page_tab_transfer);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab_right);
                break;

            case PASSBOOK:
                text.setText(R.string.bank_page_tab_passbook);
                layout.setBackgroundResource(R.drawable.selector_bank_top_tab_right);
                break;
        }

        return view;
    }

    /**
     * Adds one host tab per tabs entry, tagged with the enum name, so getCurrentFragment and
     * onActivityResult can later find the child fragment by that tag.
     */
    private void setupTabs() {
        tabViews = new ArrayList<>();

        for (int i = 0; i < tabs.length; ++i) {
            View tabView = createTabIndicator(tabs[i]);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabs[i].toString()).setIndicator(tabView);
            switch (tabs[i]) {
                case SUBSCRIPTION:
                    tabHost.addTab(tabSpec, BankSubscriptionFragment.class, null);
                    break;
                case TOP_UP:
                    tabHost.addTab(tabSpec, TopUpFragment.class, null);
                    break;
                case XIAN_LIANG:
                    tabHost.addTab(tabSpec, BankTopUpFragment.class, null);
                    break;
                case PRODUCT_PACKAGE:
                    tabHost.addTab(tabSpec, BankPackageFragment.class, null);
                    break;
                case SERIAL_NUMBER:
                    tabHost.addTab(tabSpec, ServiceFragment.class, null);
                    break;
                case TRANSFER:
                    tabHost.addTab(tabSpec, TransferLobbyFragment.class, null);
                    break;
                case PASSBOOK:
                    tabHost.addTab(tabSpec, PointRecordFragment.class, null);
                    break;
            }
            tabViews.add(tabView);
        }

        // Position 0 is selected before the change listener is attached, so this first selection
        // logs no tab-click event. The subscription tab starts hidden until subscriptionCallback
        // reports that it should show.
        tabHost.setCurrentTab(Tab.TOP_UP.ordinal());
        tabHost.setOnTabChangedListener(tabChangeListener);
        setSubscriptionTabVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bank;
    }

    private void initViews() {
        memberPanel = (RelativeLayout) rootView.findViewById(R.id.bankMemberPanel);
        memberLevelText = (TextView) rootView.findViewById(R.id.text_member_vip_level);
        memberNameText = (TextView) rootView.findViewById(R.id.text_member_name);
        memberValueText = (TextView) rootView.findViewById(R.id.text_result_score);
        subscriptionLayout = (LinearLayout) rootView.findViewById(R.id.subscriptionLayout);
        memberIcon = (ImageView) rootView.findViewById(R.id.imageview_avatar);
        memberHintText = (TextView) rootView.findViewById(R.id.text_member_hint);
        memberPanel.setOnClickListener(clickListener);

        // Only these five tabs are shown; every index-based lookup elsewhere goes through this
        // array rather than through enum ordinals.
        tabs = new Tab[]{
                Tab.TOP_UP, Tab.XIAN_LIANG, Tab.SUBSCRIPTION, Tab.TRANSFER, Tab.PASSBOOK
        };

        tabHost = (CustomFragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // Uses the child fragment manager, so tab pages are nested fragments owned by this
        // fragment.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.realtabcontent);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabHost.getLayoutParams();
        // Width is one tab dimension per shown tab, times the scale; for example a 100 px
        // dimension, five tabs and scale 0.8 give 400 px.
        layoutParams.width = (int) (getResources().getDimension(R.dimen.bank_top_tab_t_width) * tabs.length * ScaledHelper.getMinScale());
        tabHost.setLayoutParams(layoutParams);

        setupTabs();

        guestLayout = (LinearLayout) rootView.findViewById(R.id.guestLayout);
        balanceText = (TextView) rootView.findViewById(R.id.text_balance);
        actionButton = (CustomButton) rootView.findViewById(R.id.bankActionButton);
        luckyBagButton = (CustomButton) rootView.findViewById(R.id.bankLuckyBagButton);
        actionButton.setOnClickListener(clickListener);
        luckyBagButton.setOnClickListener(clickListener);
        // Shows the cached profile point balance once at startup; later updates arrive through
        // balanceReceiver.
        mainHandler.post(refreshBalanceTask);
        actionButton.setVisibility(View.GONE);

        // The stored score and point are strings parsed with Double.parseDouble, so both must hold
        // numeric text whenever auto-play mode is on.
        if (ModelHelper.getBoolean(GlobalModel.AutoPlayKeys.autoPlayMode)) {
            String scale = ModelHelper.getString(GlobalModel.AutoPlayKeys.info);
            String score = ModelHelper.getString(GlobalModel.AutoPlayKeys.score);
            double topScale = Double.parseDouble(score);
            double total = Double.parseDouble(ModelHelper.getString(GlobalModel.AutoPlayKeys.point));
            // The info string becomes the member name, the score becomes the level and the point
            // becomes the value.
            onScaleChanged(scale, total, topScale);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds and initializes the view only on the first call; later calls reuse the same view
        // and mark the tabs for reset.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            // When the base class reports not ready, rootView exists but the view fields stay
            // null, which onRelease and onScaleChanged check for.
            if (!isNotReady()) {
                initViews();
            }
        } else {
            needsTabReset = true;
        }

        // A reused root may still hang under the previous container and must be detached before it
        // is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Looks up the visible child by the enum-name tag at the current position; returns null before
     * initViews has run.
     */
    public Fragment getCurrentFragment() {
        if (tabs != null && tabHost != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            return fragmentManager.findFragmentByTag(tabs[tabHost.getCurrentTab()].toString());
        }

        return null;
    }

    /**
     * Toggles the widget child at SUBSCRIPTION's position in tabs; does nothing when that tab is
     * not in the list.
     */
    public void setSubscriptionTabVisible(boolean isVisible) {
        int index = Arrays.asList(tabs).indexOf(Tab.SUBSCRIPTION);
        if (index != -1) {
            View view = tabHost.getTabWidget().getChildAt(index);
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSafeCreate() {
    }

    @Override
    public void onSafeDestroy() {
        // The flag is cleared first, so a second destroy call cannot unregister the receiver
        // twice.
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(balanceReceiver);
        }
    }

    @Override
    protected void onSafePause() {
        // Swaps in an empty intent, so sub_page_index and is_show_bag_intro apply to one resume
        // only and are not replayed on the next.
        Intent intent = new Intent();
        getActivity().setIntent(intent);
        topUpPending = false;
        purchaseLimitSelected = false;
    }

    /**
     * Formats the cached point balance with two decimals in the default locale; for example 1234.5
     * shows as 1234.50.
     */
    private Runnable refreshBalanceTask = new Runnable() {
        public void run() {
            double point = ModelHelper.getDouble(GlobalModel.ProfileKeys.point);
            balanceText.setText(String.format(Locale.getDefault(), "%.2f", point));
        }
    };

    /**
     * Every change hides the lucky-bag button; only TRANSFER shows the action button, and only
     * TRANSFER turns on verbose analytics.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabID) {
            int index = tabHost.getCurrentTab();
            luckyBagButton.setVisibility(View.GONE);

            AnalyticsHelper.verboseLogging = (tabs[index] == Tab.TRANSFER);

            switch (tabs[index]) {
                case TOP_UP:
                    actionButton.setVisibility(View.GONE);
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Bank_Click_BankTab");
                    break;
                case XIAN_LIANG:
                    purchaseLimitSelected = true;
                    actionButton.setVisibility(View.GONE);
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Bank_Click_PurchaseLimitTab");
                    break;
                case PRODUCT_PACKAGE:
                    purchaseLimitSelected = true;
                    actionButton.setVisibility(View.GONE);
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Bank_Click_PackageBuyTab");
                    break;
                case SERIAL_NUMBER:
                    actionButton.setVisibility(View.GONE);
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Bank_Click_PointBuySNTab");
                    break;
                case SUBSCRIPTION:
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Bank_Click_SubscribeTab");
                    break;
                case TRANSFER:
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.transfer_now);
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Bank_Click_TransferTab");
                    break;
                case PASSBOOK:
                    actionButton.setVisibility(View.GONE);
                    showMessageNow("transfer_point_record_page");
                    AnalyticsHelper.logEvent("sgt.o8app.ui.bank.NewBankFragment", "Transfer_Click_PassbookTab");
                    break;
                default:
                    actionButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (CommonUtils.isRapidClick()) {
                return;
            }

            // The action is chosen by the current tab. TOP_UP and SERIAL_NUMBER open the same
            // store-teaching page, and TRANSFER opens the transfer guide. Both URLs come from
            // ConfigFacade, falling back to the built-in default.
            if (view.getId() == R.id.bankActionButton) { // 說明
                int index = tabHost.getCurrentTab();
                String url = "";
                Intent intent = null;

                switch (tabs[index]) {
                    case TOP_UP:
                    case SERIAL_NUMBER:
                        url = ConfigFacade.getString(
                                "static_url_store_teaching",
                                "https://static.portal.example/mobile/Storeteaching/teachingindex.html");

                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", getString(R.string.store_teaching));
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                        break;
                    case TRANSFER:
                        url = ConfigFacade.getString(
                                "static_url_transfer_info",
                                "https://static.portal.example/mobile/Views/Teaching/GP/Transfer.html");

                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", getString(R.string.transfer_now));
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                        break;
                }
            } else if (view.getId() == R.id.bankMemberPanel) { // 前往遊戲
                ((NewMainActivity) getActivity()).backToGame();
                ((NewMainActivity) getActivity()).setLeftPanelVisible(true);
            } else if (view.getId() == R.id.bankLuckyBagButton) { // 福袋說明
                // The page address is built from the website facade's value at index 0, a fixed
                // path and the stored product name, and it opens in the dialog-style web view.
                AnalyticsHelper.logEvent(getClass().getName(), "gift_guide_button_click_success");

                String url = WebsiteFacade.getInstance().getValue(0)
                        + "/Mvc/DynamicPages/MobileApp/Bank/LuckyBagIntro?Platform=Android&ProductName="
                        + ModelHelper.getString(GlobalModel.Website.productName);
                Intent intent = new Intent(getActivity(), WebViewActivityDialog.class);
                intent.putExtra("title", getString(R.string.lucky_bag));
                intent.putExtra("url", url);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info("Bank onActivityResult");
        Fragment fragment = getChildFragmentManager().findFragmentByTag(Tab.TOP_UP.toString());

        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success caches the returned payment groups through PaymentListManager; errors are only
     * logged.
     */
    private PaymentEnableRequest.PaymentEnableListener paymentCallback = new PaymentEnableRequest.PaymentEnableListener() {
        @Override
        public void onError(String err) {
            AppLogger.error("PaymentEnableRequest response Error:\n" + err);
        }

        @Override
        public void onSuccess(GroupListParser.GroupListResult result) {
            // 存入手機暫存Model中
            PaymentListManager.setPayments(result.groups);
        }
    };

    /**
     * Ignores broadcasts once the activity is gone. When networkState is nonzero it only dismisses
     * the progress indicator; otherwise an updatePoint action queues a balance refresh on the main
     * handler.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            BaseActivity activity = (NewMainActivity) getActivity();

            if (activity == null) {
                AppLogger.warn("ChatLobbyFragment receive broadcast when NewMainActivity has been destroyed.");
                return;
            }

            if (ModelHelper.getInt(GlobalModel.CacheKeys.networkState) != 0) {
                activity.dismissProgress();
                return;
            }

            if (intent.getAction().equals(AppConfig.BroadcastActions.updatePoint)) {
                mainHandler.post(refreshBalanceTask);
            }
        }
    };

    @Override
    protected void onSafeResume() {
        // Reads the extras left by whoever started the activity; onSafePause clears them
        // afterwards.
        Intent intent = getActivity().getIntent();
        int tabIndex = intent.getIntExtra("sub_page_index", -1);
        showBagIntro = intent.getBooleanExtra("is_show_bag_intro", true);

        // Applies only while a GameWebViewActivity instance exists; with no game open, the left
        // panel's visibility is not changed here.
        if (GameWebViewActivity.getInstance() != null) {
            int gameID = GameWebViewActivity.getInstance().getCurrentGameId();

            boolean isShowMemberPane = false;

            // game 1295 and the games accepted by GameIconMapping keep the member panel
            if (gameID == 1295) {
                isShowMemberPane = true;
            }

            if (GameIconMapping.isTypeGroupV(gameID)) {
                isShowMemberPane = true;
            }

            if (!isShowMemberPane) {
                ((NewMainActivity) getActivity()).setLeftPanelVisible(false);
            }
        }

        // Converts the requested ordinal to a position by scanning tabs. For example, ordinal 5
        // (TRANSFER) selects position 3, while ordinal 3 or 4 matches nothing and leaves both the
        // tab and needsTabReset unchanged.
        if (tabIndex != -1) {
            for (int i = 0; i < tabs.length; ++i) {
                if (tabIndex == tabs[i].ordinal()) {
                    if (tabIndex == Tab.TOP_UP.ordinal()) {
                        topUpPending = true;
                    } else if (tabIndex == Tab.PRODUCT_PACKAGE.ordinal() || tabIndex == Tab.XIAN_LIANG.ordinal()) {
                        purchaseLimitSelected = true;
                    }
                    // An explicit target overrides a pending reset from view reuse.
                    needsTabReset = false;
                    tabHost.setCurrentTab(i);
                    break;
                }
            }
        } else if (needsTabReset) {
            // After view reuse with no target, returns to top-up and raises both pending flags.
            topUpPending = true;
            purchaseLimitSelected = true;
            tabHost.setCurrentTab(Tab.TOP_UP.ordinal());
            needsTabReset = false;
        }

        // Registers once and stays registered across pauses until onSafeDestroy.
        if (receiverRegistered == false) {
            IntentFilter balanceFilter = new IntentFilter();
            balanceFilter.addAction(AppConfig.BroadcastActions.updatePoint);
            getActivity().registerReceiver(balanceReceiver, balanceFilter);
            receiverRegistered = true;
        }

        boolean autoPlayMode = ModelHelper.getBoolean(GlobalModel.AutoPlayKeys.autoPlayMode);
        if (autoPlayMode) {
            memberPanel.setVisibility(View.VISIBLE);
            guestLayout.setVisibility(View.GONE);
            // The subscription hint shows on one auto-play resume only, because the cache flag is
            // cleared right after it is read.
            boolean autoModeHint = ModelHelper.getBoolean(GlobalModel.CacheKeys.autoModeHint);
            if (autoModeHint) {
                subscriptionLayout.setVisibility(View.VISIBLE);
                ModelHelper.setBoolean(GlobalModel.CacheKeys.autoModeHint, false);
            } else {
                subscriptionLayout.setVisibility(View.GONE);
            }

            // When a game other than 1295, or any H5 game, is open, the panel shows the no-member
            // text and hides every score field.
            if ((GameWebViewActivity.getInstance() != null && GameWebViewActivity.getInstance().getCurrentGameId() != 1295) ||
                    H5GameWebViewActivity.getInstance() != null) {
                memberNameText.setText(R.string.text_no_member);
                memberValueText.setVisibility(View.GONE);
                memberIcon.setVisibility(View.GONE);
                memberLevelText.setVisibility(View.GONE);
                memberHintText.setVisibility(View.GONE);
            } else {
                memberValueText.setVisibility(View.VISIBLE);
                memberIcon.setVisibility(View.VISIBLE);
                memberLevelText.setVisibility(View.VISIBLE);
                memberHintText.setVisibility(View.VISIBLE);
            }
        } else {
            memberPanel.setVisibility(View.GONE);
            subscriptionLayout.setVisibility(View.GONE);
            guestLayout.setVisibility(View.VISIBLE);
        }

        // Both requests are sent on every resume, so tab visibility follows the latest server
        // answer.
        GetSubscriptionListRequest request = new GetSubscriptionListRequest(subscriptionCallback);
        request.send();

        GetPurchaseRestrictedAreaConfigRequest areaRequest = new GetPurchaseRestrictedAreaConfigRequest(restrictedAreaCallback);
        areaRequest.send();
    }

    @Override
    public void onRelease() {
        // Hides the member and subscription panels if initViews created them; otherwise it only
        // logs the member id.
        if (memberPanel != null && subscriptionLayout != null) {
            memberPanel.setVisibility(View.GONE);
            subscriptionLayout.setVisibility(View.GONE);
        } else {
            AppLogger.debugAndSend("NewBankFragmentOnNetworkUnavailable", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
        }
    }

    @Override
    public void onScaleChanged(String scale, double totalScore, double topScale) {
        // subscriptionLayout is null until initViews has run, so the update is skipped before
        // that.
        if (subscriptionLayout == null) {
            return;
        }
        memberNameText.setText(scale);
        // The default-locale format rounds the level to a whole number and the value to two
        // decimals; for example topScale 3.6 shows 4 and totalScore 12.3 shows 12.30.
        memberLevelText.setText(String.format("%.0f", topScale));
        memberValueText.setText(String.format("%.2f", totalScore));
    }

    public boolean isPurchaseLimitSelected() {
        return purchaseLimitSelected;
    }

    protected void setLuckyBagButtonVisibility(int visibility) {
        luckyBagButton.setVisibility(visibility);
    }

    GetPurchaseRestrictedAreaConfigRequest.GetPurchaseRestrictedAreaConfigListener restrictedAreaCallback = new GetPurchaseRestrictedAreaConfigRequest.GetPurchaseRestrictedAreaConfigListener() {
        @Override
        public void onConfigLoaded(int resultCode, int isPurchaseRestrictedArea, String purchaseRestrictedAreaUrl) {
            // With result code 1, the purchase-limit tab is shown only when
            // isPurchaseRestrictedArea is 1; any other result code changes nothing.
            if (resultCode == 1) {
                TabWidget tabWidget = tabHost.getTabWidget();
                int index = Arrays.asList(tabs).indexOf(Tab.XIAN_LIANG);
                View tab = tabWidget.getChildAt(index);
                tab.setVisibility(isPurchaseRestrictedArea == 1 ? View.VISIBLE : View.GONE);

                if (!purchaseRestrictedAreaUrl.isEmpty()) {
                    // Adds the product suffix and an Android platform parameter to the server URL,
                    // then hands it to child fragments as a fragment result under requestKey,
                    // stored at bundleKey.
                    String url = purchaseRestrictedAreaUrl + CommonUtils.getProductSuffix(0) + "&platform=android";

                    Bundle result = new Bundle();
                    result.putString("bundleKey", url);

                    getChildFragmentManager().setFragmentResult("requestKey", result);
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.warn("receive GetPurchaseRestrictedAreaConfigRequest error:\n" + errorMessage);
        }
    };

    GetSubscriptionListRequest.SubscriptionListListener subscriptionCallback = new GetSubscriptionListRequest.SubscriptionListListener() {
        @Override
        public void onResult(RewardApi.RewardResponse rewardResponse) {
            // The subscription tab's visibility follows displaySubscribe from each response; the
            // subscribing state is only logged.
            setSubscriptionTabVisible(rewardResponse.data.displaySubscribe);
            AppLogger.debugAndSend("GetSubscriptionRequest", "MemberID: "
                    + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + " rewardSubscribeDisplay:" + rewardResponse.data.displaySubscribe
                    + " isMemberSubscribing:" + rewardResponse.data.isMemberSubscribing
                    + " APP_VERSION:0");
        }

        @Override
        public void onError(String message) {
            AppLogger.warn("receive GetSubscriptionRequest error:\n" + message);
        }
    };

}

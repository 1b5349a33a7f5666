/*
 * Hosts the bag screen: four tabs (box, card, gift, campaign) in a CustomFragmentTabHost, with a
 * wallet strip and a balance text above them. onCreateView keeps a single rootView across
 * recreations and flags a return to the box tab. onSafeResume applies the sub_page_index extra or
 * that flag and sets wallet visibility for auto-play mode. It also registers statusReceiver once
 * and, behind the MobileBackPack toggle, sends a BackPackRequest. Broadcasts, tab clicks and
 * request callbacks feed refreshTabBadges, balanceUpdater and SetBackPackTimeRequest, which clears
 * the OpPageManager flag and re-broadcasts bagItemHint.
 */
package sgt.o8app.ui.bag;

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
import android.widget.TextView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.virtualcard.VirtualCardFragment;
import app.webapi.ActivityListApi;
import app.webapi.SimpleDataApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.FeatureToggles;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.utils.website.model.AccountInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.BackPackRequest;
import sgt.utils.website.request.SetBackPackTimeRequest;

public class BagFragment extends BaseFragment {
    private View rootView = null;
    private CustomFragmentTabHost tabHost = null;
    private ArrayList<View> tabViews;
    /**
     * Guards registerReceiver in onSafeResume and unregisterReceiver in onSafeDestroy, so the
     * receiver is registered at most once at a time.
     */
    private boolean receiverRegistered = false;
    /**
     * initViews fills this in ordinal order. The code relies on that order because onSafeResume,
     * setupTabs and refreshTabBadges mix array positions with Tab ordinals.
     */
    private BagFragment.Tab[] tabs = null;
    /**
     * Set when onCreateView reuses an existing rootView. The next onSafeResume without a
     * sub_page_index extra selects BOX and clears the flag.
     */
    private boolean resetTabOnResume = false;


    @Override
    protected int getLayoutId() {
        return 2131493088;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once. Later calls skip initViews and return the same view after
        // detaching it from its old parent.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // initViews runs only when isNotReady() is false; otherwise the view fields stay null,
            // which onRelease and onScaleChanged check for.
            if (!isNotReady()) {
                initViews();
            }
        } else {
            resetTabOnResume = true;
        }
        // A cached view may still belong to the previous container, and Android rejects adding a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void selectTab(int index) {
        tabHost.setCurrentTab(index);
    }

    @Override
    public void onSafeDestroy() {
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(statusReceiver);
        }
    }

    @Override
    protected void onSafeResume() {
        // The extra holds a Tab ordinal, not a position, so the loop finds the matching entry in
        // tabs. Example: extra 2 (GIFT) matches tabs[2] and selects tab 2. The extra is not
        // removed here.
        int tab = getActivity().getIntent().getIntExtra("sub_page_index", -1);
        if (tab != -1) {
            for (int i = 0; i < tabs.length; i++) {
                if (tab == tabs[i].ordinal()) {
                    tabHost.setCurrentTab(i);
                    break;
                }
            }
        } else {
            if (resetTabOnResume) {
                tabHost.setCurrentTab(Tab.BOX.ordinal());
                resetTabOnResume = false;
            }
        }

        // In auto-play mode the balance container appears only while the autoModeHint cache flag
        // is set, and the flag is cleared on that first showing.
        boolean inAutoMode = ModelHelper.getBoolean(GlobalModel.AutoPlayKeys.autoPlayMode);
        if (inAutoMode) {
            walletLayout.setVisibility(View.VISIBLE);
            if (ModelHelper.getBoolean(GlobalModel.CacheKeys.autoModeHint)) {
                balanceContainer.setVisibility(View.VISIBLE);
                ModelHelper.setBoolean(GlobalModel.CacheKeys.autoModeHint, false);
            } else {
                balanceContainer.setVisibility(View.GONE);
            }
            // && binds tighter than ||, so this reads (web game open and its id is not 1295) or
            // any H5 game open. In that case the amount, icon, points, hint and footer are hidden
            // behind a fixed label.
            if (GameWebViewActivity.getInstance() != null && GameWebViewActivity.getInstance().getCurrentGameId() != 1295 || H5GameWebViewActivity.getInstance() != null) {
                walletNameText.setText(2131755126);
                amountText.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                pointsText.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
            } else {
                amountText.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                pointsText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            walletLayout.setVisibility(View.GONE);
            balanceContainer.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        }


        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.bagItemHint);
            filter.addAction(AppConfig.BroadcastActions.updatePoint);
            filter.addAction(AppConfig.BroadcastActions.boxItemOpen);
            getActivity().registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
        }
        observeBoxState();
        refreshTabBadges();

        boolean isMobileBackPackEnabled = FeatureToggles.isEnabled("MobileBackPack");
        if (isMobileBackPackEnabled) {
            // The result is handled by bagRequestCallback.
            new BackPackRequest(bagRequestCallback).send();
        }
    }

    @Override
    public void onSafePause() {

    }

    @Override
    public void onRelease() {
        // Null views mean initViews never ran. That case is logged with the member id and nothing
        // is hidden.
        if (walletLayout == null || balanceContainer == null) {
            AppLogger.debugAndSend("BagFragmentOnNetworkUnavailable", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            return;
        }

        walletLayout.setVisibility(View.GONE);
        balanceContainer.setVisibility(View.GONE);
    }

    @Override
    public void onScaleChanged(String gamePoint, double rate, double point) {
        if (balanceContainer == null) {
            return;
        }
        walletNameText.setText(gamePoint);
        pointsText.setText(String.format("%.0f", point));
        amountText.setText(String.format("%.2f", rate));
    }

    /**
     * adapt to tab index.
     */
    public enum Tab {
        /**
         * Ordinals 0 to 3 serve as tab host indices, sub_page_index values and TabClickListener
         * case numbers.
         */
        BOX,
        CARD,
        GIFT,
        CAMPAIGN
    }

    private RelativeLayout walletLayout = null;
    private TextView pointsText = null;
    private TextView walletNameText = null;
    private TextView amountText = null;
    private LinearLayout balanceContainer = null;
    private ImageView iconView = null;
    private TextView hintText = null;
    private LinearLayout footerLayout = null;

    /**
     * The prize dialog now in use; showActivityDialog replaces it, and dismissActivityDialog or
     * onCancel clears it.
     */
    private ActivityDialog activityDialog = null;


    /**
     * Inflates one tab indicator, scales it by the minimum scale, applies the shared background
     * and text colours, and sets the label for the tab. refreshTabBadges later finds the badge
     * view inside it.
     */
    private View createTabView(BagFragment.Tab tab) {
        View tabView = LayoutInflater.from(getContext()).inflate(2131493019, null);

        ViewScaler.scaleView(tabView, ScaledHelper.getMinScale());

        TextView tabNameText = tabView.findViewById(2131296405);
        RelativeLayout layout = tabView.findViewById(2131296403);
        layout.setBackgroundResource(2131230844);
        tabNameText.setTextColor(getResources().getColorStateList(2131099682));
        switch (tab) {
            case BOX:
                tabNameText.setText(2131755807);
                break;
            case CARD:
                tabNameText.setText(2131755812);
                break;
            case GIFT:
                tabNameText.setText(2131755770);
                break;
            case CAMPAIGN:
                tabNameText.setText(2131755854);
                break;
        }
        return tabView;

    }

    /**
     * Adds one spec per tabs entry, tagged with the enum name; observeBoxState and
     * tabChangeListener rely on these tags. Each widget child's click listener is replaced by a
     * TabClickListener, so switching is filtered and logged. The change listener is attached after
     * BOX is selected, so that first selection does not fire it.
     */
    private void setupTabs() {
        tabViews = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            View tabView = createTabView(tabs[i]);
            TabHost.TabSpec spec = tabHost.newTabSpec(tabs[i].toString()).setIndicator(tabView);

            switch (tabs[i]) {
                case BOX:
                    tabHost.addTab(spec, sgt.o8app.ui.bag.BoxFragment.class, null);
                    // getChildAt by ordinal works because tabs are added in ordinal order.
                    tabHost.getTabWidget().getChildAt(Tab.BOX.ordinal()).setOnClickListener(new BagFragment.TabClickListener(Tab.BOX.ordinal()));
                    break;
                case CARD:
                    tabHost.addTab(spec, VirtualCardFragment.class, null);
                    tabHost.getTabWidget().getChildAt(Tab.CARD.ordinal()).setOnClickListener(new BagFragment.TabClickListener(Tab.CARD.ordinal()));
                    break;
                case GIFT:
                    tabHost.addTab(spec, sgt.o8app.ui.bag.GiftFragment.class, null);
                    tabHost.getTabWidget().getChildAt(Tab.GIFT.ordinal()).setOnClickListener(new BagFragment.TabClickListener(Tab.GIFT.ordinal()));
                    break;
                case CAMPAIGN:
                    tabHost.addTab(spec, BagWebFragment.class, null);
                    tabHost.getTabWidget().getChildAt(Tab.CAMPAIGN.ordinal()).setOnClickListener(new BagFragment.TabClickListener(Tab.CAMPAIGN.ordinal()));
                    break;
            }
            tabViews.add(tabView);
        }
        tabHost.setCurrentTab(Tab.BOX.ordinal());
        tabHost.setOnTabChangedListener(tabChangeListener);
        refreshTabBadges();
    }

    /**
     * Binds the view fields, wires walletLayout and openButton to one click listener, and builds
     * tabs, tabHost and tabViews. The tab host width is one tab dimension times the tab count
     * times the minimum scale, e.g. 100 × 4 × 0.8 = 320 px, with the int cast truncating.
     */
    private void initViews() {
        walletLayout = (RelativeLayout) rootView.findViewById(2131296413);
        pointsText = (TextView) rootView.findViewById(2131296418);
        walletNameText = (TextView) rootView.findViewById(2131296415);
        amountText = (TextView) rootView.findViewById(2131296414);
        balanceContainer = (LinearLayout) rootView.findViewById(2131296410);
        balanceText = rootView.findViewById(2131296416);
        openButton = rootView.findViewById(2131296406);

        iconView = (ImageView) rootView.findViewById(2131296409);
        hintText = (TextView) rootView.findViewById(2131296417);
        footerLayout = (LinearLayout) rootView.findViewById(2131296408);

        openButton.setOnClickListener(buttonClickListener);
        walletLayout.setOnClickListener(buttonClickListener);

        tabs = new BagFragment.Tab[]{Tab.BOX, Tab.CARD, Tab.GIFT, Tab.CAMPAIGN};
        tabHost = rootView.findViewById(android.R.id.tabhost);
        // setup must precede any addTab; the last argument is the container that tab fragments are
        // placed in.
        tabHost.setup(getContext(), getChildFragmentManager(), 2131296407);

        LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) tabHost.getLayoutParams();
        newParams.width = (int) ((double) (getResources().getDimension(2131165908) * tabs.length) * ScaledHelper.getMinScale());
        tabHost.setLayoutParams(newParams);

        setupTabs();

        mainHandler.post(balanceUpdater);

        // The stored strings are parsed with Double.parseDouble, which throws on null or
        // non-numeric text.
        if (ModelHelper.getBoolean(GlobalModel.AutoPlayKeys.autoPlayMode)) {
            String name = ModelHelper.getString(GlobalModel.AutoPlayKeys.info);
            double score = Double.parseDouble(ModelHelper.getString(GlobalModel.AutoPlayKeys.score));
            double point = Double.parseDouble(ModelHelper.getString(GlobalModel.AutoPlayKeys.point));
            onScaleChanged(name, point, score);
        }
    }

    /**
     * Clicks on openButton and walletLayout do anything only while networkState is 0.
     */
    private boolean canOpenBag() {
        return ModelHelper.getInt(GlobalModel.CacheKeys.networkState) == 0;
    }

    /**
     * Any dialog still showing is closed first, then a new one lists the prizes and is titled and
     * shown.
     */
    private void showActivityDialog(int title, List<AccountInfo> lotteries) {
        dismissActivityDialog();
        activityDialog = new ActivityDialog(getContext(), ActivityDialog.Style.NEW_DETAIL, ScaledHelper.getMinScale());
        activityDialog.showPrizes(getFragmentManager(), lotteries);
        showTitledDialog(title);
    }

    private void showTitledDialog(int title) {
        activityDialog.setTitle(title);
        activityDialog.setActionListener(dialogListener);
        activityDialog.show();
    }

    /**
     * Only a dialog that is showing is dismissed and dropped; one that is not showing stays
     * referenced.
     */
    private void dismissActivityDialog() {
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
            activityDialog = null;
        }
    }

    /**
     * Reaches BoxFragment through the activity's BAG fragment and its child BOX tag, so this
     * fragment must be registered under the BAG tag. The listener shows openButton only while BOX
     * is current and the box is empty.
     */
    private void observeBoxState() {
        BoxFragment fragment = (BoxFragment) getActivity().getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BAG.toString()).getChildFragmentManager().findFragmentByTag(Tab.BOX.toString());
        if (fragment != null) {
            fragment.setContentListener(new BoxFragment.ContentListener() {
                @Override
                public void onContentChanged(boolean empty) {
                    openButton.setVisibility(tabHost.getCurrentTab() == Tab.BOX.ordinal() && empty ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private CustomButton openButton;

    /**
     * Returns early when the bag cannot open or the click is a rapid repeat. The case ids are the
     * ones initViews gave walletLayout and openButton. The wallet returns to the game. openButton
     * asks BoxFragment for a NORMAL dialog when any game activity is alive, otherwise
     * OPEN_BAG_HINT. Lookup or cast failures are caught and printed.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canOpenBag()) {
                return;
            }
            if (CommonUtils.isRapidClick()) {
                return;
            }
            switch (v.getId()) {
                case 2131296413:
                    ((NewMainActivity) getActivity()).backToGame();
                    break;
                case 2131296406:
                    try {
                        BoxFragment boxFragment = (BoxFragment) getActivity().getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BAG.toString()).getChildFragmentManager().findFragmentByTag(Tab.BOX.toString());
                        if (GameActivity.getGameActivity() != null || GameWebViewActivity.getInstance() != null || H5GameWebViewActivity.getInstance() != null) {
                            boxFragment.showTypedDialog(getString(2131755590), null, BoxFragment.DialogType.NORMAL);

                        } else {
                            boxFragment.showTypedDialog(getString(2131756407), null, BoxFragment.DialogType.OPEN_BAG_HINT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Ignores clicks while networkState is 2 or when the tab is already current. Otherwise it logs
     * analytics for the index, shows that page's message, marks bag time behind MobileBackPack,
     * and only then switches tab.
     */
    private class TabClickListener implements View.OnClickListener {

        private final int tabIndex;

        public TabClickListener(int tab) {
            tabIndex = tab;
        }

        @Override
        public void onClick(View v) {
            if (ModelHelper.getInt(GlobalModel.CacheKeys.networkState) == 2) {
                return;
            }
            if (!(tabHost.getCurrentTab() == tabIndex)) {
                switch (tabIndex) {
                    case 0:
                        AnalyticsHelper.logMessageEvent("寶箱", "BagPage_BOX");
                        // analytics
                        showMessageNow("bag_box_page");
                        AnalyticsHelper.logEvent(BagFragment.this.getClass().getName(), "Bag_Click_BoxTab");
                        break;
                    case 1:
                        AnalyticsHelper.logMessageEvent("虛寶", "BagPage_CARD");
                        showMessageNow("bag_gamecard_page");
                        AnalyticsHelper.logEvent(BagFragment.this.getClass().getName(), "Bag_Click_GameCardTab");
                        break;
                    case 2:
                        AnalyticsHelper.logMessageEvent("禮物", "BagPage_GIFT");
                        showMessageNow("bag_gift_page");
                        AnalyticsHelper.logEvent(BagFragment.this.getClass().getName(), "Bag_Click_GiftTab");
                        break;
                    case 3:
                        AnalyticsHelper.logMessageEvent("營運道具", "BagPage_CAMPAIGN");
                        showMessageNow("bag_other_page");
                        AnalyticsHelper.logEvent(BagFragment.this.getClass().getName(), "Bag_Click_OtherTab");
                        break;
                }
                boolean isMobileBackPackEnabled = FeatureToggles.isEnabled("MobileBackPack");
                if (isMobileBackPackEnabled) {
                    new SetBackPackTimeRequest(backPackTimeCallback).send();
                }
                tabHost.setCurrentTab(tabIndex);
            }
        }
    }

    /**
     * onCancel drops the dialog and, when BOX is current, broadcasts boxItemUpdate; onTabSelected
     * forwards to selectTab.
     */
    private ActivityDialog.ActionListener dialogListener = new ActivityDialog.ActionListener() {
        @Override
        public void onCancel() {
            activityDialog.dismiss();
            activityDialog = null;
            if (tabHost.getCurrentTab() == Tab.BOX.ordinal()) {
                Intent intent = new Intent(AppConfig.BroadcastActions.boxItemUpdate);
                getActivity().sendBroadcast(intent);
            }

        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onTabSelected(int which) {
            selectTab(which);
        }

        @Override
        public void onAction() {
        }


    };

    /**
     * Casts the host to NewMainActivity and ignores broadcasts once it is gone. While networkState
     * is not 0 the receiver only hides progress. bagItemHint redraws badges, updatePoint reposts
     * balanceUpdater, and boxItemOpen marks bag time on the server.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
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

            String action = intent.getAction();
            if (action.equals(AppConfig.BroadcastActions.bagItemHint)) {
                refreshTabBadges();
            } else if (action.equals(AppConfig.BroadcastActions.updatePoint)) {
                mainHandler.post(balanceUpdater);
            } else if (action.equals(AppConfig.BroadcastActions.boxItemOpen)) {
                new SetBackPackTimeRequest(backPackTimeCallback).send();
            }

        }
    };

    /**
     * Code "1" with a non-empty list opens the prize dialog and marks bag time. Any other result,
     * including code 1 with an empty list, broadcasts bagItemHint, plus boxItemUpdate when BOX is
     * current. Nothing is done once the activity is detached.
     */
    private BackPackRequest.BackPackListener bagRequestCallback = new BackPackRequest.BackPackListener() {
        @Override
        public void onSuccess(ActivityListApi.ActivityListResult result) {
            if (getActivity() == null) {
                return;
            }
            String kActivityListCode = "1";
            if (result.resultCode == Integer.parseInt(kActivityListCode) && result.activities.size() > 0) {
                showActivityDialog(2131755095, result.activities);
                new SetBackPackTimeRequest(backPackTimeCallback).send();
            } else {
                if (tabHost.getCurrentTab() == Tab.BOX.ordinal()) {
                    Intent intent = new Intent(AppConfig.BroadcastActions.boxItemUpdate);
                    getActivity().sendBroadcast(intent);
                }
                Intent intent = new Intent(AppConfig.BroadcastActions.bagItemHint);
                getActivity().sendBroadcast(intent);
            }
        }

        @Override
        public void onError(String reason) {
            AppLogger.error("GetBackPackRequest response Error:\n" + reason);
        }
    };

    /**
     * Every switch hides openButton until BoxFragment's listener shows it again. Entering CAMPAIGN
     * disables the OpPageManager flag, so the campaign badge is hidden on the next refresh.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            openButton.setVisibility(View.GONE);
            if (tabId.equals(Tab.CAMPAIGN.toString())) {
                OpPageManager.getInstance().setEnabled(false);
                Intent intent = new Intent(AppConfig.BroadcastActions.bagItemHint);
                getActivity().sendBroadcast(intent);
            }
        }
    };

    /**
     * Only the campaign badge changes here, visible exactly while OpPageManager is enabled. It
     * reads tabViews, so setupTabs must have run.
     */
    private void refreshTabBadges() {
        ImageView boxHint = tabViews.get(Tab.BOX.ordinal()).findViewById(2131296404);
        ImageView cardHint = tabViews.get(Tab.CARD.ordinal()).findViewById(2131296404);
        ImageView giftHint = tabViews.get(Tab.GIFT.ordinal()).findViewById(2131296404);
        ImageView campaignHint = tabViews.get(Tab.CAMPAIGN.ordinal()).findViewById(2131296404);

        boolean isVisible = OpPageManager.getInstance().isEnabled();
        campaignHint.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Clears the OpPageManager flag even when detached, then broadcasts bagItemHint only if an
     * activity is still attached.
     */
    SetBackPackTimeRequest.Listener backPackTimeCallback = new SetBackPackTimeRequest.Listener() {
        @Override
        public void onSuccess(SimpleDataApi.SimpleDataResult result) {
            OpPageManager.getInstance().setEnabled(false);
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(AppConfig.BroadcastActions.bagItemHint);
            getActivity().sendBroadcast(intent);
        }

        @Override
        public void onError(String reason) {
            AppLogger.error("SetBackPackTimeRequest response Error:\n" + reason);
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView balanceText = null;
    /**
     * Shows the profile point value with two decimals in the default locale, e.g. 1234.5 becomes
     * 1234.50, or 1234,50 where a comma is the decimal mark.
     */
    private Runnable balanceUpdater = new Runnable() {
        @Override
        public void run() {
            double score = ModelHelper.getDouble(GlobalModel.ProfileKeys.point);
            balanceText.setText(String.format(Locale.getDefault(), "%.2f", score));
        }
    };


}

/*
 * Hosts the transfer section as three tabs in a CustomFragmentTabHost: TransferInfoFragment,
 * TransferCenterFragment and TransferRecordFragment, added in Tab enum order. onCreateView builds
 * the root view and tabs once and returns the cached view afterwards, flagging the reuse so
 * onSafeResume can go back to the transfer tab. onSafeResume also selects a tab requested through
 * the "sub_page_index_2" intent extra and reports page names through showMessageNow. The tab
 * change listener logs analytics events.
 */
package sgt.o8app.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import app.base.BaseFragment;
import app.bank.topup.TransferInfoFragment;
import app.bank.topup.TransferRecordFragment;
import app.util.ScaledHelper;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;

import java.util.ArrayList;

public class TransferLobbyFragment extends BaseFragment
{
    /**
     * The ordinals must follow the order in which setupTabs adds the tabs, because the code
     * compares and selects tabs by ordinal.
     */
    public enum Tab { TRANSFER, CENTER, RECORD };

    private View rootView = null;
    private CustomFragmentTabHost tabHost = null;
    /**
     * Set when onCreateView returns the cached root view; onSafeResume clears it after resetting
     * to the transfer tab.
     */
    private boolean isViewRecreated = false;

    private ArrayList<View> tabIndicatorViews = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.o8_fragment_transfer_lobby;
    }

    private View createTabIndicator(Tab tab)
    {
        Context context = getContext();
        // Inflated with no parent, then scaled with the minimum scale before its background and
        // label color are set.
        View indicatorView = LayoutInflater.from(context).inflate(R.layout.o8_tab_indicator, null);
        ViewScaler.scaleView(indicatorView, ScaledHelper.getMinScale());

        indicatorView.setBackgroundResource(R.drawable.footer_bg);
        TextView indicatorLabel = (TextView) indicatorView.findViewById(R.id.tab_title);
        indicatorLabel.setTextColor(getResources().getColorStateList(R.color.tab_text_view_text));
        switch (tab)
        {
            case TRANSFER:
                indicatorLabel.setText(R.string.transfer);
                break;

            case CENTER:
                indicatorLabel.setText(R.string.transfer_center);
                break;

            case RECORD:
                indicatorLabel.setText(R.string.transfer_record);
                break;
        }
        return indicatorView;
    }

    private void setupTabs()
    {
        tabIndicatorViews = new ArrayList<View>();

        Tab tabType = Tab.TRANSFER;
        View indicatorView = createTabIndicator(tabType);
        TabHost.TabSpec tab = tabHost.newTabSpec(tabType.toString())
                .setIndicator(indicatorView);
        tabHost.addTab(tab, TransferInfoFragment.class, null);
        tabIndicatorViews.add(indicatorView);

        tabType = Tab.CENTER;
        indicatorView = createTabIndicator(tabType);
        tab = tabHost.newTabSpec(tabType.toString())
                                                .setIndicator(indicatorView);
        tabHost.addTab(tab, TransferCenterFragment.class, null);
        tabIndicatorViews.add(indicatorView);

        tabType = Tab.RECORD;
        indicatorView = createTabIndicator(tabType);
        tab = tabHost.newTabSpec(tabType.toString())
                                                .setIndicator(indicatorView);
        tabHost.addTab(tab, TransferRecordFragment.class, null);
        tabIndicatorViews.add(indicatorView);

        tabHost.setOnTabChangedListener(tabChangeListener);
        tabHost.setCurrentTab(0);
    }

    private void initTabHost()
    {
        tabHost = (CustomFragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        tabHost.setup(this.getContext(), getChildFragmentManager(), R.id.tabcontent);
        setupTabs();
    }

    @Override
    protected void onSafeResume()
    {
        // screenViewEnabled lets the first resume report transfer_page once and is then switched
        // off. On later resumes, only a recreated view on the transfer tab reports again, and only
        // with verbose logging.
        if (AnalyticsHelper.screenViewEnabled) {
            showMessageNow("transfer_page");
            AnalyticsHelper.screenViewEnabled = false;
        }
        else if (isViewRecreated && tabHost.getCurrentTab()==Tab.TRANSFER.ordinal() && AnalyticsHelper.verboseLogging) {
            showMessageNow("transfer_page");
        }

        // A tab index from the activity intent wins; for example, 2 opens the record tab. The
        // extra is read on every resume, so it selects that tab each time.
        int newTab = this.getActivity().getIntent().getIntExtra("sub_page_index_2", -1);
        if (newTab!=-1) {
            tabHost.setCurrentTab(newTab);
        }
        else {
            // Without a requested tab, a reused view goes back to the transfer tab once and the
            // flag is cleared.
            if (isViewRecreated) {
                tabHost.setCurrentTab(Tab.TRANSFER.ordinal());
                isViewRecreated = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView==null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady())
                initTabHost();
        }
        else {
            isViewRecreated = true;
        }

        // A cached view may still be attached to its previous container, so it is detached before
        // being returned to be attached again.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup!=null)
            parentViewGroup.removeView(rootView);

        return rootView;
    }

    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String tabId)
        {
            if (AnalyticsHelper.verboseLogging) {
                // Both arrays are indexed by the current tab, so their order must match the tab
                // order: 0 transfer, 1 center, 2 record.
                String[] analyticsEvents = {
                        "Transfer_Click_TransferTab", "Transfer_Click_TransferCenterTab", "Transfer_Click_RecordTab"
                };
                AnalyticsHelper.logEvent("sgt.o8app.ui.bank.TransferLobbyFragment", analyticsEvents[tabHost.getCurrentTab()]);

                String[] analyticsPages = {
                        "transfer_page", "transfer_center_page", "transfer_record_page"
                };
                showMessageNow(analyticsPages[tabHost.getCurrentTab()]);
            }
        }
    };
}

/*
 * Shows a two-tab honor page: YINGFEN hosts MemberWinHonorFragment and BEILYU hosts
 * MemberHonorFragment. onCreateView builds the root view once and sets up the tab host the first
 * time. Later view recreations reuse that root and only flag that the first tab should be
 * reselected. onSafeResume applies that flag and then sends a refresh result to the child
 * fragments.
 */
package sgt.o8app.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import app.base.BaseFragment;
import app.gamerecord.MemberHonorFragment;
import app.gamerecord.MemberWinHonorFragment;
import app.util.ScaledHelper;

import java.util.ArrayList;

import sgt.o8app.R;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;

/**
 * 榮耀
 */
public class HonorFragment extends BaseFragment {
    /** rootView */
    private View rootView = null;

    /** tab host */
    private CustomFragmentTabHost tabHost = null;

    /** tab views */
    private ArrayList<View> tabViews = null;

    /**
     * Ordinals must match the order in which setupTabs adds the tabs, because tab indices are
     * compared against them.
     */
    public enum Tab {
        YINGFEN,
        BEILYU,
    }

    /** 曾經從其他 Activity 回來 */
    private boolean needsTabReset = false;

    private View createTabIndicator(Tab label) {
        View tabIndicator = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, null);
        ViewScaler.scaleView(tabIndicator, ScaledHelper.getMinScale());
        tabIndicator.setBackgroundResource(R.drawable.tab_indicator);
        TextView textView = tabIndicator.findViewById(R.id.tab_title);
        textView.setTextColor(this.getResources().getColorStateList(R.color.tab_item_text));
        switch (label) {
            case YINGFEN:
                textView.setText(R.string.action_arrow);
                break;
            case BEILYU:
                textView.setText(R.string.action_achievements);
                break;
        }

        return tabIndicator;
    }

    private void setupTabs() {
        tabViews = new ArrayList<>();

        Tab tab = Tab.YINGFEN;
        View tabView1 = createTabIndicator(tab);
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(tab.toString()).setIndicator(tabView1);
        tabHost.addTab(tabSpec1, MemberWinHonorFragment.class, null);
        tabViews.add(tabView1);

        tab = Tab.BEILYU;
        View tabView2 = createTabIndicator(tab);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(tab.toString()).setIndicator(tabView2);
        tabHost.addTab(tabSpec2, MemberHonorFragment.class, null);
        tabViews.add(tabView2);

        // Index 0 is YINGFEN.ordinal() because YINGFEN was added first.
        tabHost.setCurrentTab(Tab.YINGFEN.ordinal()); // 預設首頁
    }

    private void initTabHost() {
        tabHost = (CustomFragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.honor_tab_content);
        setupTabs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_honor;
    }

    @Override
    protected void onSafeResume() {
        // This runs before the reset below, so it reflects the tab the user left on, not the reset
        // one.
        if (tabHost.getCurrentTab() == Tab.YINGFEN.ordinal()) { // 英分
            showMessageNow("honor_yingfen_page");
        }

        if (needsTabReset) {
            tabHost.setCurrentTab(Tab.YINGFEN.ordinal()); // 預設首頁
            needsTabReset = false;
        }

        Bundle result = new Bundle();
        result.putBoolean("isRefresh", true);
        // Sent on every resume, so a child listening for "honor_page" on this child fragment
        // manager gets isRefresh true each time the page returns to the foreground.
        getChildFragmentManager().setFragmentResult("honor_page", result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Built only once; later calls reuse this view, so its tab host and child fragments
            // outlive the fragment's view being destroyed and recreated.
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (!isNotReady()) { // ready to init
                initTabHost();
            }
        } else {
            needsTabReset = true;
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // A view can have only one parent, so the reused root is detached from its previous
            // container before it is returned.
            parent.removeView(rootView);
        }

        return rootView;
    }
}

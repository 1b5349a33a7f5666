/*
 * Hosts the game, scratch and gift record fragments as three tabs in a CustomFragmentTabHost, each
 * with an indicator built from one shared layout. The root view is inflated once and kept. When
 * the fragment's view is created again, the kept view is detached from its old parent and
 * returned, and needsTabReset makes onSafeResume switch back to the game tab. Tab changes log an
 * analytics event and show a page message for the first two tabs.
 */
package sgt.o8app.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import app.base.BaseFragment;

import app.gamerecord.GameRecordFragment;
import app.gamerecord.GiftRecordFragment;
import app.gamerecord.ScratchRecordFragment;

import app.util.ScaledHelper;

import java.util.ArrayList;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;

public class MyFileFragment extends BaseFragment {
    /**
     * Ordinals double as tab indexes: GAME is 0, SCRATCH is 1 and GIFT is 2. They must match the
     * order of addTab in setupTabs. MemberPortfolioActivity finds the gift records by the GIFT tag.
     */
    public enum Tab {
        GAME, SCRATCH, GIFT
    }

    private View rootView = null;
    private CustomFragmentTabHost tabHost = null;
    private ArrayList<View> tabViews = null;
    /**
     * Set when the kept root view is reused; cleared by onSafeResume after it returns to the game
     * tab.
     */
    private boolean needsTabReset = false;


    /**
     * Inflated without a parent, scaled by the minimum scale and labelled for the given tab.
     */
    private View createTabIndicator(Tab tab) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.view_tab_indicator, null);
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());

        view.setBackgroundResource(R.drawable.tab_indicator_corner);

        TextView labelView = (TextView) view.findViewById(R.id.tab_label);
        labelView.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text_color_selector));

        switch (tab) {
            case GAME:
                labelView.setText(R.string.gamecenter_myfile_gamerecord_title);
                break;
            case SCRATCH:
                labelView.setText(R.string.gamecenter_myfile_scratchrecord_title);
                break;
            case GIFT:
                labelView.setText(R.string.gamecenter_myfile_giftrecord_title);
                break;
        }
        return view;
    }

    /**
     * Tabs are added in enum order so each tab's position equals its ordinal, and each spec tag is
     * the enum name, e.g. "GIFT". The first tab is selected before the change listener is
     * attached, so the initial selection logs no event.
     */
    private void setupTabs() {
        tabViews = new ArrayList<>();
        View v;
        TabHost.TabSpec spec;

        Tab t = Tab.GAME;
        v = createTabIndicator(t);
        spec = tabHost.newTabSpec(t.toString()).setIndicator(v);
        tabHost.addTab(spec, GameRecordFragment.class, null);
        tabViews.add(v);

        t = Tab.SCRATCH;
        v = createTabIndicator(t);
        spec = tabHost.newTabSpec(t.toString()).setIndicator(v);
        tabHost.addTab(spec, ScratchRecordFragment.class, null);
        tabViews.add(v);

        t = Tab.GIFT;
        v = createTabIndicator(t);
        spec = tabHost.newTabSpec(t.toString()).setIndicator(v);
        tabHost.addTab(spec, GiftRecordFragment.class, null);
        tabViews.add(v);

        tabHost.setCurrentTab(Tab.GAME.ordinal());
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    private void initTabHost() {
        tabHost = (CustomFragmentTabHost) rootView.findViewById(android.R.id.tabhost);

        // setup needs the child fragment manager and the content container before any tab is
        // added.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.realtabcontent);
        setupTabs();
    }

    @Override
    protected void onSafeResume() {
        // The game page message is shown before the reset check; if the reset then moves from
        // another tab to the game tab, the change listener runs and shows it too.
        if (tabHost.getCurrentTab() == Tab.GAME.ordinal()) {
            showMessageNow("game_record_page");
        }
        if (needsTabReset) {
            tabHost.setCurrentTab(Tab.GAME.ordinal());
            needsTabReset = false;
        }
    }

    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            final String[] eventLabels = new String[]{"event_label_game_record", "event_label_scratch_card_record"};
            // Only indexes 0 and 1 have a label and a tag in these arrays, so the gift tab (index
            // 2) logs and shows nothing.
            if(tabHost.getCurrentTab() < 2) {
                AnalyticsHelper.logEvent(MyFileFragment.this.getClass().getName(),
                        eventLabels[tabHost.getCurrentTab()]);
                String[] tags = new String[]{"game_record_page", "scratch_card_record_page"};
                showMessageNow(tags[tabHost.getCurrentTab()]);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only on the first call; tabs are built only when
        // isNotReady returns false.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady()) {
                initTabHost();
            }
        } else {
            needsTabReset = true;
        }

        // A view may have only one parent, so the kept root is removed from its previous container
        // before it is returned again.
        ViewGroup p = (ViewGroup)rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fgt_my_file;
    }

}

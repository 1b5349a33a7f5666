/*
 * Shows the member data page as three tabs hosting MemberDataAccountFragment,
 * PortfolioFormFragment and PortfolioCardFragment. The third tab's indicator stays hidden until a
 * server reply allows it. onCreateView builds the root view once and sets up the tab host the
 * first time. On later recreations it flags a return to the first tab, which onSafeResume applies.
 * Each tab change records a page name by tab index, and updateCorrelateTabVisibility sends a
 * MemberMobileGroupInfoRequest whose reply shows or hides the third tab and passes a setting to
 * the child fragments.
 */
package sgt.o8app.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import app.base.BaseFragment;
import app.gamerecord.PortfolioCardFragment;
import app.gamerecord.PortfolioFormFragment;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.AccountSettingsParser;

import java.util.ArrayList;

import sgt.o8app.R;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.MemberMobileGroupInfoRequest;

public class MemberDataFragment extends BaseFragment {
	/** rootView */
	private View rootView = null;

	/** tab host */
	private CustomFragmentTabHost tabHost = null;

	/** tab views */
	private ArrayList<View> tabViews = null;

	/**
	 * Ordinals double as tab indices, so they must match the addTab order in setupTabs and the
	 * names array in tabChangeListener.
	 */
	public enum Tab {
		ACCOINT,
		INFO,
		CORRELATE
	}

	/** 曾經從其他 Activity 回來 */
	private boolean needsTabReset = false;

	private View createTabIndicator(Tab label) {
		View tabIndicator = LayoutInflater.from(getContext()).inflate(R.layout.view_custom_tab, null);
		ViewScaler.scaleView(tabIndicator, ScaledHelper.getMinScale());
		tabIndicator.setBackgroundResource(R.drawable.tab_indicator);
		TextView textView = tabIndicator.findViewById(R.id.text_custom_tab);
		textView.setTextColor(this.getResources().getColorStateList(R.color.tab_item_text));
		switch (label) {
			case ACCOINT:
				textView.setText(getString(R.string.account_word));
				break;
			case INFO:
				textView.setText(getString(R.string.account_word_data));
				break;
			case CORRELATE:
				textView.setText(getString(R.string.correlate_account));
				break;
		}

		return tabIndicator;
	}

	private void setupTabs() {
		tabViews = new ArrayList<>();

		Tab tab = Tab.ACCOINT;
		View tabView1 = createTabIndicator(tab);
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(tab.toString()).setIndicator(tabView1);
		tabHost.addTab(tabSpec1, MemberDataAccountFragment.class, null);
		tabViews.add(tabView1);

		tab = Tab.INFO;
		View tabView2 = createTabIndicator(tab);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(tab.toString()).setIndicator(tabView2);
		tabHost.addTab(tabSpec2, PortfolioFormFragment.class, null);
		tabViews.add(tabView2);

		tab = Tab.CORRELATE;
		View tabView3 = createTabIndicator(tab);
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec(tab.toString()).setIndicator(tabView3);
		tabHost.addTab(tabSpec3, PortfolioCardFragment.class, null);
		tabViews.add(tabView3);

		tabHost.setOnTabChangedListener(tabChangeListener);
		tabHost.setCurrentTab(Tab.ACCOINT.ordinal()); // 預設首頁
		// The third indicator starts hidden and stays hidden unless the request below succeeds
		// with showAccountSettings true.
		tabViews.get(2).setVisibility(View.GONE);
		updateCorrelateTabVisibility();
	}

	private void initTabHost() {
		tabHost = (CustomFragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		tabHost.setup(getContext(), getChildFragmentManager(), R.id.realtabcontent);
		setupTabs();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_member_data;
	}

	@Override
	protected void onSafeResume() {
		// This runs before the reset below, so it reflects the tab the user was on when the view
		// was recreated.
		if (tabHost.getCurrentTab() == Tab.ACCOINT.ordinal()) { // 帳戶資料
			showMessageNow("account_setting_page");
		}

		if (needsTabReset) {
			tabHost.setCurrentTab(Tab.ACCOINT.ordinal()); // 預設首頁
			needsTabReset = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (!isNotReady()) { // ready to init
				initTabHost();
			}
		} else { // rootView 已存在表示不是首次產生
			// The next onSafeResume consumes this flag: it selects the first tab and clears the
			// flag.
			needsTabReset = true;
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * tab change listener
	 */
	private final TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		/**
		 * 依目前 tab 記錄頁面名稱
		 */
		@Override
		public void onTabChanged(String tab) {

			String[] names = new String[]{
                    "account_setting_page",
					"account_setting_data_page",
					"account_correlate_page"
			};
			// Indexed by the current tab, so entry 0 matches ACCOINT, 1 matches INFO and 2 matches
			// CORRELATE; a new tab needs a new entry here.
			showMessageNow(names[tabHost.getCurrentTab()]);
		}
	};

	/** The request holds its listener weakly; this keeps the latest one until its reply. */
	private MemberMobileGroupInfoRequest.Listener correlateListener = null;

	/**
	 * Sends a new request on each call. An error or a false showAccountSettings hides the tab.
	 * Success passes showNewMergeAccount to child fragments under "requestKey" while the fragment
	 * is attached.
	 */
	public void updateCorrelateTabVisibility() {
		// The listener is stored in correlateListener as part of the constructor argument,
		// replacing any earlier one.
		MemberMobileGroupInfoRequest request = new MemberMobileGroupInfoRequest(correlateListener = new MemberMobileGroupInfoRequest.Listener() {
			@Override
			public void onError(String s) {
				// Hides the third indicator; the currently selected tab is left as it is.
				tabViews.get(2).setVisibility(View.GONE);
				AppLogger.debugAndSend("CorrelateAccount", "memberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " / onError = " + s);
			}

			@Override
			public void onSuccess(AccountSettingsParser.AccountSettingsResult result) {
				if (result.showAccountSettings) {
					tabViews.get(2).setVisibility(View.VISIBLE);
					Bundle bundle = new Bundle();
					// The key "ShowNewMergeAccount" carries the server's int value unchanged.
					bundle.putInt("ShowNewMergeAccount", result.showNewMergeAccount);
					// A reply after the page has closed finds the fragment detached, with no
					// child fragments to tell.
					if (getActivity() != null) {
						getChildFragmentManager().setFragmentResult("requestKey", bundle);
					}
				} else {
					tabViews.get(2).setVisibility(View.GONE);
				}
			}
		});
		request.send();
	}
}

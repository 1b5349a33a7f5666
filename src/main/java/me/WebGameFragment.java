/*
 * Shows the event page from OpPageManager in a WebView and lets that page drive native navigation
 * through a JavaScript bridge registered as "MobileApp". onCreateView builds the root view and
 * WebView once and keeps them for later view recreation. Each resume reloads the event URL behind
 * a progress indicator, which the page-finished callback dismisses, and onSafeDestroy tears the
 * WebView down. Link navigation stays on the event URL's origin, while bridge calls write
 * GameSeatState, start activities with page_index and sub_page_index extras, or show dialogs. The
 * hosting activity is cast to NewMainActivity throughout.
 */
package me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AppLogger;
import app.util.CommonUtils;

import app.base.BaseFragment;

import com.pelvitix.laozi.R;

import app.gamestate.GameSeatState;

import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class WebGameFragment extends BaseFragment {
    /**
     * Kept between onCreateView calls so the inflated layout and its configured WebView outlive a
     * view recreation; null until the first onCreateView.
     */
    private View rootView = null;
    /**
     * Assigned by setupWebView and set back to null by onSafeDestroy; it stays null when
     * onCreateView skips setup because isNotReady() returned true.
     */
    private WebView webView = null;

    /**
     * Configures the WebView found in rootView, so it must run after the layout is inflated;
     * onCreateView calls it at most once per cached rootView.
     */
    private void setupWebView() {
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMixedContentMode only exists from API 21; compatibility mode lets some plain-HTTP
        // subresources load inside an HTTPS page.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page scripts reach the JsBridge methods marked @JavascriptInterface through the global
        // MobileApp object, for example MobileApp.webToSys_JoinGame(3, 7).
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webView.setWebViewClient(new WebClientHandler());
        webView.setWebChromeClient(new WebChromeHandler());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // With a system font scale of 1.3 this gives (int)(16 / 1.3) = 12, and a scale of 1.0
        // gives 16. The value only reaches the log line, and the default font size below stays 16.
        int dp = (int) (16 / getResources().getConfiguration().fontScale);
        AppLogger.info("Scaled " + dp + " " + getResources().getConfiguration().fontScale);
        webView.getSettings().setDefaultFontSize(16);
        // 無論怎麼放大縮小文字都是100%的大小
        webView.getSettings().setTextZoom(100);
        // Transparent so that the fragment's own background shows through while the page loads.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private class WebClientHandler extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The activity can be gone by the time a load finishes, so the cast and
            // dismissProgress only run while the fragment is attached.
            if (getActivity() != null) {
                ((NewMainActivity) getActivity()).dismissProgress();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error sends the user to the GAME tab instead of leaving a broken event page
            // on screen.
            if (getActivity() != null) {
                ((NewMainActivity) getActivity()).switchToTab(NewMainActivity.Tab.GAME);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every case means the WebView never navigates on its own. A
            // same-origin URL is loaded again in this view, and any other URL is dropped without
            // opening anything.
            if (isEventOrigin(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        // Only the event page's own origin loads in this view, which holds the JS bridge
        private boolean isEventOrigin(String url) {
            return CommonUtils.isSameOrigin(url, OpPageManager.getInstance().getEventUrl());
        }
    }

    private class WebChromeHandler extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }


    @Override
    protected void onSafeDestroy() {
        // Guarded because the view may never have been set up, and nulling the field at the end
        // makes a second call do nothing.
        if (webView != null) {
            String html = "";
            // The history is cleared after replacing the content, and the view is removed from its
            // parent before destroy(), so no layout keeps a destroyed WebView.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();

        // The progress indicator shown here stays up until WebClientHandler.onPageFinished
        // dismisses it.
        final String eventName = "main_bonus_page";
        showMessageNow(eventName);
        ((NewMainActivity) getActivity()).showProgress(getString(R.string.progress_loading));
        // The event URL is read on every resume, so a URL changed in OpPageManager takes effect
        // the next time the fragment resumes.
        webView.loadUrl(OpPageManager.getInstance().getEventUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new inflation and WebView setup only happen on the first call; later calls return the
        // same view and keep the loaded page's state.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady()) {
                setupWebView();
            }
        }

        // because the rootView maybe already attached another parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Android rejects adding a view that already has a parent, so a cached rootView must be
        // detached from its old container before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void onSafeCreate() {
        super.onSafeCreate();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain a WebView with id web_view, because setupWebView looks it up
        // there.
        return R.layout.fragment_web_game;
    }


    /**
     * WebView calls these methods on its own background thread, not the UI thread;
     * webToSys_ChangePage therefore moves its work onto the UI thread.
     */
    private class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void trackEvent(String option) {
            // The page passes a JSON string, and AnalyticsHelper parses it, so the event format is
            // fixed by that helper.
            AnalyticsHelper.logEventFromJsonString(option);
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            // Repeated taps within the rapid-click window are ignored, so a single page action
            // cannot open several WebViewActivity screens.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void webToSys_JoinGame(int gameServerId, int gameGroupId) {
            // Joining only goes ahead when none of the three game screens is open; otherwise the
            // user is told to leave the current game first.
            if (GameActivity.getGameActivity() == null && GameWebViewActivity.getInstance() == null && H5GameWebViewActivity.getInstance() == null) {
                // Zero or negative ids are ignored with no message.
                if (gameServerId > 0 && gameGroupId > 0) {
                    // The ids are written to the shared GameSeatState before NewMainActivity
                    // starts, and they are also passed as the gameid and groupid extras.
                    GameSeatState instance = GameSeatState.instance;
                    instance.setGameId(gameServerId);
                    instance.setGroupId(gameGroupId);

                    Intent intent = new Intent(getContext(), NewMainActivity.class);
                    // SINGLE_TOP with REORDER_TO_FRONT brings an existing NewMainActivity forward
                    // instead of stacking a new one, so it receives page_index and the other
                    // extras as a new intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                    intent.putExtra("gameid", gameServerId);
                    intent.putExtra("groupid", gameGroupId);
                    startActivity(intent);
                }
            }
            else {
                // show messagebox
                ((NewMainActivity) getActivity()).showDialog(getString(R.string.message_exit_game_first), null, NewMainActivity.DialogType.MESSAGE);
            }
        }

        /**
         * Target is a decimal string. A value that matches no case, such as "0" or "12", does
         * nothing.
         */
        @JavascriptInterface
        public void webToSys_ChangePage(final String target) {
            // 1: 背包道具頁, 2:背包卡片頁, 3:背包贈品頁, 4:背包活動頁, 5:遊戲大廳, 6:儲值頁, 7:原passBook頁面, 8:玩家頭像,9:訂閱制,10:身分驗證碼清單，11:帳號設定頁
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cases 1 to 4 open a BagFragment tab and cases 6, 7, 9 and 10 open a
                    // NewBankFragment tab, in each case through NewMainActivity with the same
                    // reorder flags.
                    switch (target) {
                        case "1":
                            Intent intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                            intent.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                            startActivity(intent);
                            break;
                        case "2":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                            intent.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                            startActivity(intent);
                            break;
                        case "3":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                            intent.putExtra("sub_page_index", BagFragment.Tab.GIFT.ordinal());
                            startActivity(intent);
                            break;
                        case "4":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                            intent.putExtra("sub_page_index", BagFragment.Tab.CAMPAIGN.ordinal());
                            startActivity(intent);
                            break;
                        case "5":
                            ((NewMainActivity) getActivity()).switchToTab(NewMainActivity.Tab.GAME);
                            break;
                        case "6":
                            // While a GameActivity exists, the bank top-up tab is not opened; a
                            // dialog asks the user to leave the game, and its DialogType tells
                            // NewMainActivity which bank page follows.
                            if (GameActivity.getGameActivity() != null) {
                                ((NewMainActivity) getActivity()).showDialog(getString(R.string.message_exit_game_for_bank), null, NewMainActivity.DialogType.BANK_MESSAGE);
                                return;
                            }
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                            intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                            startActivity(intent);
                            break;
                        case "7":
                            // Same game check as case 6, but the BANK_PASSBOOK dialog type ties
                            // the follow-up to the passbook tab.
                            if (GameActivity.getGameActivity() != null) {
                                ((NewMainActivity) getActivity()).showDialog(getString(R.string.message_exit_game_for_bank), null, NewMainActivity.DialogType.BANK_PASSBOOK);
                                return;
                            }
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                            intent.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                            startActivity(intent);
                            break;
                        case "8":
                            intent = new Intent(getContext(), MemberPortfolioActivity.class);
                            getContext().startActivity(intent);
                            break;
                        case "9":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                            intent.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                            getContext().startActivity(intent);
                            break;
                        case "10":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                            intent.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                            getContext().startActivity(intent);
                            break;
                        case "11":
                            // Opens account settings on RegisterActivity in non-register mode,
                            // filled with the stored account name and login source from
                            // GlobalModel.
                            intent = new Intent(getContext(), RegisterActivity.class);
                            intent.putExtra("is_register", false);
                            intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                            intent.putExtra("account_existed", true);
                            intent.putExtra("source_id",  ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                            intent.putExtra("comeFrom", 1);
                            getContext().startActivity(intent);
                            break;
                    }
                }
            });

        }

        /**
         * Opens the bank's XIAN_LIANG tab and passes the page's skuId through unchanged as
         * xian_liang_skuid. This runs on the bridge thread without a rapid-click check.
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuId) {
            Intent intent = new Intent(getContext(), NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent.putExtra("xian_liang_skuid", skuId);
            startActivity(intent);
        }
    }
}

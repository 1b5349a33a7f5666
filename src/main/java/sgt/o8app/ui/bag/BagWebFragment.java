/*
 * Shows the bag page in a WebView inside the main activity and exposes a JavaScript bridge named
 * MobileApp, through which the page drives native navigation. onCreateView builds the root view
 * once and reuses it, and initWebView wires the settings, the bridge and WebClient. onSafeResume
 * shows a progress dialog and reloads the bag URL on every resume, and WebClient dismisses that
 * dialog when the page finishes. On a load error, WebClient swaps the WebView for the error text,
 * and link navigation stays inside the bag page's origin. Bridge methods are invoked by WebView on
 * a background thread, so the ones that touch views post their work to the UI thread.
 */
package sgt.o8app.ui.bag;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Description  : H5禮物
 */
public class BagWebFragment extends BaseFragment {

    /**
     * Built once and kept across onCreateView calls, so the WebView and its loaded state survive
     * the fragment's view being recreated.
     */
    private View rootView = null;
    /**
     * Assigned in initWebView, and shown or hidden opposite to errorView: onReceivedError shows
     * the error text, and onSafeResume shows the page again.
     */
    private WebView webView = null;
    private TextView errorView = null;

    /**
     * Hooks page loading so that the host's progress dialog is dismissed, errors swap in the error
     * text, and links that leave the bag origin are dropped.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The page is hidden rather than retried, and it only becomes visible again on the
            // next onSafeResume, which also reloads it.
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means WebView never navigates on its own. Same-origin
            // links are loaded into this view by hand, and any other link, for example one to a
            // different host, is silently ignored.
            if (isBagOrigin(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        // Only the bag page's own origin loads in this view, which holds the JS bridge
        private boolean isBagOrigin(String url) {
            return CommonUtils.isSameOrigin(url, OpPageManager.getInstance().getBagUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After the fragment is detached getActivity is null, so the check avoids a crash from
            // a page finishing late. The cast assumes the host is always NewMainActivity.
            if (getActivity() != null) {
                ((NewMainActivity) getActivity()).dismissProgress();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * 給WebApp callHandler呼叫用的橋接物件
     */
    private class JsBridge {
        @JavascriptInterface
        public void trackEvent(String eventName) {
            AnalyticsHelper.logEventFromJsonString(eventName);
        }


        @JavascriptInterface
        public void webToSys_OpenWebView(final String title, final String url) {
            // 防止短時間重複點擊
            if (CommonUtils.isRapidClick()) {
                return;
            }

            // An empty title opens the URL in a dialog, which must be built on the UI thread
            // because bridge calls arrive off it. A non-empty title instead starts WebViewActivity
            // with both values as extras.
            if (title.isEmpty()) {
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        new WebViewDialogV2(getContext(), url).show();
                    }
                });
            } else {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }

        /**
         * 於H5聯網轉換跳轉原生請款頁
         * @param skuId 點擊轉換商品恤號
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuId) {
            // SINGLE_TOP with REORDER_TO_FRONT brings the existing main activity forward instead
            // of stacking a new one. The extras select the bank tab's XIAN_LIANG sub-page and
            // carry the clicked skuId.
            Intent intent = new Intent(getContext(), NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent.putExtra("xian_liang_skuid", skuId);
            startActivity(intent);
        }

        /**
         * H5 頁面切換
         */
        @JavascriptInterface
        public void webToSys_ChangePage(final String page) {
            // The page sends a numeric code as a string, and any code other than "1" to "11" does
            // nothing. Codes 1 to 4 look up the BagFragment registered under the BAG tab's tag and
            // select one of its sub-tabs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (page) {
                        // 箱子
                        case "1":
                            BagFragment bagBoxFrg = (BagFragment)
                                    getActivity().getSupportFragmentManager()
                                            .findFragmentByTag(NewMainActivity.Tab.BAG.toString());
                            bagBoxFrg.selectTab(BagFragment.Tab.BOX.ordinal());
                            break;
                        // 卡片
                        case "2":
                            BagFragment bagCardFrg = (BagFragment)
                                    getActivity().getSupportFragmentManager()
                                            .findFragmentByTag(NewMainActivity.Tab.BAG.toString());
                            bagCardFrg.selectTab(BagFragment.Tab.CARD.ordinal());
                            break;
                        // 禮物
                        case "3":
                            BagFragment bagGiftFrg = (BagFragment)
                                    getActivity().getSupportFragmentManager()
                                            .findFragmentByTag(NewMainActivity.Tab.BAG.toString());
                            bagGiftFrg.selectTab(BagFragment.Tab.GIFT.ordinal());
                            break;
                        // 好康
                        case "4":
                            BagFragment bagCampaignFrg = (BagFragment)
                                    getActivity().getSupportFragmentManager()
                                            .findFragmentByTag(NewMainActivity.Tab.BAG.toString());
                            bagCampaignFrg.selectTab(BagFragment.Tab.CAMPAIGN.ordinal());
                            break;
                        // 遊戲大廳
                        case "5":
                            ((NewMainActivity)getActivity())
                                    .switchToTab(NewMainActivity.Tab.GAME);
                            break;
                        // 儲值
                        case "6":
                            // 遊戲中
                            if (GameActivity.getGameActivity() != null) {
                                ((NewMainActivity)getActivity())
                                        .showDialog(getString(R.string.dialog_message_exit_game),
                                                null, NewMainActivity.DialogType.BANK_MESSAGE);
                            } else {
                                // 原生請款頁
                                Intent intent = new Intent(getContext(), NewMainActivity.class);
                                // Without an active game, the main activity is reordered to the
                                // front on the bank tab's TOP_UP sub-page. With a game running,
                                // the exit-game dialog is shown instead, tagged BANK_MESSAGE.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                                intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                                startActivity(intent);
                            }
                            break;
                        // 存取
                        case "7":
                            // Mirrors code 6, but the exit-game dialog is tagged BANK_PASSBOOK and
                            // the fallback intent opens the PASSBOOK sub-page.
                            if (GameActivity.getGameActivity() != null) {
                                ((NewMainActivity)getActivity())
                                        .showDialog(getString(R.string.dialog_message_exit_game),
                                                null, NewMainActivity.DialogType.BANK_PASSBOOK);
                            } else {
                                // 原生請款頁
                                Intent intent = new Intent(getContext(), NewMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                                intent.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                                startActivity(intent);
                            }
                            break;
                        // 投資組合
                        case "8":
                            // All switch cases share one scope, so this intent variable is also
                            // reused, without a new declaration, by codes 9, 10 and 11.
                            Intent intent = new Intent(getContext(), MemberPortfolioActivity.class);
                            startActivity(intent);
                            break;
                        // 訂閱
                        case "9":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                            intent.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                            startActivity(intent);
                            break;
                        // 序號
                        case "10":
                            intent = new Intent(getContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                            intent.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                            startActivity(intent);
                            break;
                        // 設定
                        case "11":
                            // Opens RegisterActivity in edit mode (is_register false,
                            // account_existed true). It passes the stored account and login source
                            // from the global profile model, with comeFrom set to 1.
                            intent = new Intent(getContext(), RegisterActivity.class);
                            intent.putExtra("is_register", false);
                            intent.putExtra("account",
                                    ModelHelper.getString(GlobalModel.ProfileKeys.account));
                            intent.putExtra("account_existed", true);
                            intent.putExtra("source_id",
                                    ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                            intent.putExtra("comeFrom", 1);
                            getContext().startActivity(intent);
                            break;
                    }
                }
            });
        }

        @JavascriptInterface
        public void webToSys_OtherToBank(String data) {

        }
    }

    /**
     * Needs rootView to be inflated already, and is called at most once, from the first
     * onCreateView.
     */
    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.webView);
        errorView = (TextView) rootView.findViewById(R.id.errorView);

        webView.getSettings().setJavaScriptEnabled(true);
        // With caching disabled, every reload in onSafeResume fetches the bag page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 開啟所有圖片載入，不再區分http 跟 https。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets http images load inside an https page. Before Lollipop,
            // WebView allowed mixed content by default, so no call is needed there.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The bridge is exposed to the page as window.MobileApp, and only its @JavascriptInterface
        // methods are callable from script.
        JsBridge bridge = new JsBridge();
        // JS需調用原生接口名稱MobileApp，會和所有js方法做綁定，故所有稱為是JsBridge。
        // JS緊需呼叫 window.MobileApp.function原生方法後綴函式。
        webView.addJavascriptInterface(bridge, "MobileApp");
        webView.setWebViewClient(new BagWebFragment.WebClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The scale is only logged. For example, a fontScale of 1.3 logs "Scaled 12 1.3", because
        // 16 / 1.3 is about 12.3 and the cast truncates it to 12. The fixed 16px default font and
        // 100% text zoom below keep the page's text size independent of the system font setting.
        float scale = getResources().getConfiguration().fontScale;
        AppLogger.info("Scaled "
                + (int) (16.0F / scale) + " "
                + String.valueOf(scale));
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);
        // A transparent background lets the fragment's own layout show behind the page while it
        // loads.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();

        // The progress dialog shown here is dismissed in WebClient.onPageFinished.
        if (getActivity() != null) {
            ((NewMainActivity) getActivity()).showProgress(getString(R.string.progress_connecting));
        }
        // Restores the page view in case a previous load left the error text showing.
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        webView.loadUrl(OpPageManager.getInstance().getBagUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initWebView runs only when the base class reports it is ready. Otherwise the cached
        // rootView is returned without WebView setup.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (!isNotReady()) {
                initWebView();
            }
        }

        // A view can have only one parent, so the cached rootView is detached from its old
        // container before being returned. Re-adding it while still attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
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
        // The layout must contain the webView and errorView ids that initWebView looks up.
        return R.layout.fragment_bag_web;
    }
}

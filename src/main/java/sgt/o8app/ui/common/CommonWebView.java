/*
 * A layout that inflates a WebView and loads a given URL with JavaScript on and caching off. Pages
 * call back through a JavaScript object named MobileApp. One call logs analytics events from a
 * JSON string; another opens a URL in a dialog when the title is empty, or in WebViewActivity
 * otherwise. Load errors are logged and reported to an optional ErrorCallback, and link navigation
 * inside the page is blocked because every URL override request is reported as handled.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.jetbrains.annotations.NotNull;

import sgt.o8app.R;

import app.util.AppLogger;

import sgt.o8app.main.AnalyticsHelper;

public class CommonWebView extends ConstraintLayout {

    private WebView webView = null;
    private Handler mainHandler = null;
    private ErrorCallback errorCallback = null;

    public CommonWebView(@NonNull @NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initWebView();
    }

    // 初始化
    private void initWebView() {

        // JavaScript interface methods run off the main thread, so UI work from them is posted
        // through this main-looper handler.
        mainHandler = new Handler(Looper.getMainLooper());

        // 載入版面
        View root = LayoutInflater.from(getContext()).inflate(R.layout.test_web_root_view, this, true);

        webView = root.findViewById(R.id.page_web_view);
        // 啟用 JS
        webView.getSettings().setJavaScriptEnabled(true);
        // 設定快取模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 設定JsBridge
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        // 設定WebViewClient
        webView.setWebViewClient(new PageWebViewClient(getContext()));
        // Console Log
        webView.setWebChromeClient(new ConsoleChromeClient());

        // Transparent so that whatever is behind shows until the page draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setUrl(String url){
        // An empty URL is ignored; the url must not be null.
        if (!url.isEmpty())  webView.loadUrl(url);
    }

    /**
     * Replaces any earlier callback; null turns error reporting off.
     */
    public void setUrlCallBack(ErrorCallback callback){
        errorCallback = callback;
    }

    // JS Event
    private class JsBridge {

        public JsBridge() {

        }

        @JavascriptInterface
        public void trackEvent(String json) {
            // Runs on the WebView's JavaScript thread, not the main thread.
            AnalyticsHelper.logEventFromJsonString(json);
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty title picks the dialog, and any other title opens the activity; the
                    // title must not be null.
                    if(title.isEmpty()){
                        WebViewDialogV2 webViewDialogV2 = new WebViewDialogV2(getContext(), url);
                        webViewDialogV2.show();
                    }else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    // WebChromClient
    private class ConsoleChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Defers to the default, so this class does not log console messages.
            return super.onConsoleMessage(consoleMessage);
        }
    }

    // WebViewClient
    private class PageWebViewClient extends WebViewClient {

        public PageWebViewClient(Context context) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.info("url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            // The callback learns only that loading failed, not the URL or error code.
            if(errorCallback != null) errorCallback.onLoadError();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Links tapped in the page are therefore not followed; direct loadUrl calls from setUrl do
         * not pass through this method.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Return true to indicate the url is handled.
            return true;
        }
    }

    public interface ErrorCallback {

        void onLoadError();
    }
}

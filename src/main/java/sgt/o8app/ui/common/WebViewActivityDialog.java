/*
 * Shows a web page, whose URL and title come from the launching intent, and lets that page drive
 * the app through a JavaScript bridge named MobileApp. Bridge methods are called off the UI
 * thread, so those that touch views post their work to handler7, which onInitData creates on the
 * main looper. When the page reports a successful store, the screen runs a recharge check, caches
 * its results and may reveal a confirm button. Closing, joining a game, the confirm button and a
 * goBack console message all end in returnToGame, which may bring GameActivity forward before
 * finishing. PageWebViewClient limits navigation to dial links, mail links and same-origin pages.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import app.base.SettingsPageActivity;
import com.pelvitix.laozi.R;
import listener.SafeClickListener;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import app.util.AppLogger;
import app.util.CommonUtils;

public class WebViewActivityDialog extends SettingsPageActivity
{
    private WebView webView = null;
    private CustomButton storeButton;
    /**
     * Main-looper handler created in onInitData. Bridge calls, the confirm button, the error retry
     * and returnToGame all post through it, so it must be set before any of them run.
     */
    private Handler handler7 = null;

    /**
     * Static, so the shown URL is shared by every instance of this screen. onReceivedError reloads
     * it after a failed load.
     */
    private static String currentUrl = "";
    /**
     * Set by storeSuccess and handed to the game as needAskPoint by returnToGame, which then
     * clears it.
     */
    private boolean storeSucceeded = false;
    private int pendingIndex = -1;

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initLayout()
    {
        webView = findViewById(R.id.webview);
        storeButton = (CustomButton)findViewById(R.id.btn_confirm);
        storeButton.setVisibility(View.GONE);
        storeButton.setOnClickListener(clickListener);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network instead of the cache. On Lollipop and later,
        // compatibility mode lets some http content load inside https pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Makes JsBridge's annotated methods callable from page script as MobileApp.
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new ConsoleChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setDefaultFontSize(16);
        // A fixed default font size and 100% text zoom keep the page layout independent of the
        // system font scale.
        webSettings.setTextZoom(100);

        String url = getIntent().getStringExtra("url");
        currentUrl = url;

        // With a null or empty url extra, nothing is loaded and the view stays blank.
        if (url != null && url.length() > 0)
            webView.loadUrl(currentUrl);
    }

    private void setupToolbar()
    {
        showTitle(getIntent().getStringExtra("title"));
        setActionListener(clickListener);
    }

    /**
     * The toolbar action runs the page's own goBack function. If the page has no such function,
     * the resulting ReferenceError reaches ConsoleChromeClient, which closes the screen anyway.
     */
    private View.OnClickListener clickListener = new SafeClickListener()
    {
        @Override
        public void onSafeClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btn_confirm:
                    handler7.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            GameActivity game = GameActivity.getGameActivity();
                            returnToGame();
                        }
                    });
                    break;
                case R.id.button_action:
                    webView.loadUrl(String.format("javascript:%s()", "goBack"));
                    break;
            }
        }
    };

    @Override
    protected void onInitData()
    {
        setupToolbar();
        initLayout();
        // handler7 is assigned only after initLayout has started loading, so any path that posts
        // to it depends on page callbacks arriving after this method returns.
        handler7 = new Handler(getMainLooper());
    }

    private void returnToGame()
    {
        // Posted so that bridge threads and UI callbacks share a single path that runs on the main
        // thread.
        handler7.post(new Runnable()
        {
            @Override
            public void run()
            {
                GameActivity game = GameActivity.getGameActivity();
                // GameActivity is brought forward only when one exists and its game id passes
                // isTypeGroupR. Otherwise this screen just finishes.
                if (game != null && GameIconMapping.isTypeGroupR( game.getGameId() ))
                {
                    ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
                    game.needAskPoint = storeSucceeded;
                    Intent intent2 = new Intent(WebViewActivityDialog.this, GameActivity.class);
                    // REORDER_TO_FRONT with SINGLE_TOP moves the running GameActivity to the front
                    // instead of starting a new copy.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent2);
                }
                // Reset before finishing, so the flag is reported to the game at most once per
                // store.
                storeSucceeded = false;
                finish();
                // Zero animation resources make the screen close with no transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onReleaseResources()
    {
        webView.destroy();
    }

    @Override
    protected String getActivityName()
    {
        return getClass().getName();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_webview_dialog;
    }

    private class JsBridge
    {
        /**
         * Caches the qualification, message, picUrl1 and picUrl2 from a recharge check in the
         * model. picUrl0 and picUrl3 are not stored. Failures are only logged.
         */
        private CheckRechargeRequest.CheckRechargeListener callback = new CheckRechargeRequest.CheckRechargeListener()
        {
            @Override
            public void onSuccess(int qualification, String picUrl0, String message, String picUrl1, String picUrl2, String picUrl3)
            {
                ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, qualification);
                ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
                ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl1);
                ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, picUrl2);
            }

            @Override
            public void onFailure(String errorMessage)
            {
                AppLogger.error("CheckRechargeRequest response Error:\n"+errorMessage);
            }
        };

        //@formatter:off
        public JsBridge() {}

        @JavascriptInterface
        public void webToSys_JoinGame(final int gameId, final int groupId)
        {
            // Both ids must be positive. For example, (0, 5) does nothing, and the screen stays
            // open.
            if(gameId>0 && groupId>0)
            {
                Intent intent2 = new Intent(WebViewActivityDialog.this, NewMainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The tab ordinal and ids go to the main activity, which is brought to the front.
                // This screen then closes through returnToGame.
                intent2.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                intent2.putExtra("gameid", gameId);
                intent2.putExtra("groupid", groupId);
                startActivity(intent2);
                returnToGame();
            }
        }

        @JavascriptInterface
        public void close()
        {
            returnToGame();
        }

        @JavascriptInterface
        public void reload()
        {
            // WebView methods must run on the UI thread, and bridge calls arrive on a WebView
            // background thread, hence the post.
            handler7.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String title)
        {
            handler7.post(new Runnable() {
                @Override
                public void run() {
                    showTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void storeSuccess()
        {
            handler7.post(new Runnable() {
                @Override
                public void run() {
                    // The recharge check is sent first and the flag is set right away, before any
                    // reply. The confirm button appears only for an isTypeGroupR game, so other
                    // games rely on close or goBack to leave.
                    CheckRechargeRequest request = new CheckRechargeRequest(callback);
                    request.send();
                    storeSucceeded = true;

                    GameActivity game = GameActivity.getGameActivity();
                    if (game != null && GameIconMapping.isTypeGroupR( game.getGameId() ))
                    {
                        storeButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void trackEvent(final String jsonString)
        {
            // No thread hop here, because the JSON string goes straight to AnalyticsHelper.
            AnalyticsHelper.logEventFromJsonString(jsonString);
        }
        //@formatter:on
    }

    private class PageWebViewClient extends WebViewClient
    {
        private Context context;

        public PageWebViewClient(Context context)
        {
            this.context = context;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Hides the spinner that onPageStarted or onReceivedError showed.
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // A page starting while the activity is finishing gets no spinner.
            if (isFinishing())
                return;

            showProgress(getString(R.string.message_website_connecting));
            AppLogger.info("url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            showProgress(getString(R.string.message_website_connecting));
            // Each failure schedules another load of currentUrl after 3000 ms. A page that keeps
            // failing therefore keeps retrying, with the spinner shown, until the activity goes
            // away.
            handler7.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl(currentUrl);
                }
            }, 3000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true for every URL stops WebView from navigating on its own. Same-origin
            // pages load through an explicit loadUrl, dial and mail links go to other apps, and
            // any other URL is dropped.
            Uri uri = Uri.parse(url);

            // indexOf equal to 0 is a prefix test. For example, "tel:123" opens the dialer.
            if (url.indexOf("tel:") == 0)
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(intent);
            }
            else if (url.indexOf("mailto:") == 0)
            {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                context.startActivity(intent);
            }
            else if (isPageOrigin(url))
            {
                view.loadUrl(url);
            }
            return true;
        }

        // Only the opened page's own origin loads in this view, which holds the JS bridge
        private boolean isPageOrigin(String url)
        {
            return CommonUtils.isSameOrigin(url, getIntent().getStringExtra("url"));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Defers to WebViewClient's default handling, which cancels the load on a certificate
            // error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class ConsoleChromeClient extends WebChromeClient
    {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            String m = consoleMessage.message();
            // Matches "goBack" as written, and "referenceerror" in any letter case. Either match
            // closes the screen through returnToGame.
            if (m.contains("goBack") || m.toLowerCase(Locale.getDefault()).contains("referenceerror"))
            {
                returnToGame();
            }
            // The default result is still returned, so normal console handling goes on after the
            // check.
            return super.onConsoleMessage(consoleMessage);
        }
    }
}

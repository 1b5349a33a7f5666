/*
 * Hosts an online package-purchase web page inside a WebView and links it to native screens.
 * onCreateView builds the root view once and reuses it. initWebView configures the WebView,
 * attaches the MobileApp JavaScript bridge and loads the package page, and onSafeResume reloads
 * that page, with any pending package id, while the bank tab has its purchase limit selected. Page
 * callbacks drive the progress dialog and the secure icon, retry failed loads, and keep navigation
 * to the page's origin and the card gateway. The static currentUrl is shared by resume, the error
 * retry and the origin check.
 */
package app.bank.topup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.RewardDetailsDialog;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class BankPackageFragment extends BaseFragment
{
    private WebView webView = null;
    private CustomButton rechargeButton;
    private View rootView = null;
    private Handler mainHandler = null;
    /**
     * Static, so it is shared by every instance of this fragment; it holds the last page URL this
     * class chose to load.
     */
    private static String currentUrl = "";
    private ImageView secureIcon = null;

    /**
     * SINGLE_TOP with REORDER_TO_FRONT reuses a running NewMainActivity and brings it forward, and
     * page_index carries the game tab's ordinal for it to select.
     */
    private void openGameTab()
    {
        Intent intent = new Intent(getActivity(), NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
        startActivity(intent);
    }

    private void initWebView()
    {
        secureIcon = (ImageView) rootView.findViewById(R.id.bank_secure_icon);
        webView = (WebView) rootView.findViewById(R.id.bank_internal_web);
        rechargeButton = (CustomButton) rootView.findViewById(R.id.bank_recharge_button);
        // Stays hidden until the page reports a successful purchase through storeSuccess.
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setOnClickListener(clickListener);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch the package page again instead of showing a stored
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page JavaScript reaches JsBridge as the global MobileApp, and only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webView.setWebViewClient(new PageWebViewClient(getContext()));
        webView.setWebChromeClient(new ConsoleChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);
        // Stored before loading so the error retry and the origin check both use this page as
        // their reference.
        currentUrl = WebsiteFacade.getInstance().getValue(0) + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline";
        webView.loadUrl(currentUrl);
    }

    @Override
    protected void onSafeResume()
    {
        super.onSafeResume();
        NewMainActivity activity = (NewMainActivity) getActivity();
        if (activity != null)
        {
            // Finds the bank fragment by its tab tag; the result is null when that tab has not
            // been added, and then nothing reloads.
            NewBankFragment bankFragment = (NewBankFragment) activity.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BANK.toString());
            if (bankFragment != null && bankFragment.isPurchaseLimitSelected())
            {
                currentUrl = WebsiteFacade.getInstance().getValue(0) + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline";

                // With no stored id the plain page loads; with id 12 the URL ends in
                // PackageBuyOnline?Platform=android&ProductName=apk&id=12.
                if (ModelHelper.getString(GlobalModel.ProfileKeys.packageId).isEmpty())
                    currentUrl = WebsiteFacade.getInstance().getValue(0) + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline";
                else
                    currentUrl = WebsiteFacade.getInstance().getValue(0) + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline?Platform=android&ProductName=apk&id=" + ModelHelper.getString(GlobalModel.ProfileKeys.packageId);

                webView.loadUrl(currentUrl);
                // Clearing the id makes later resumes load the plain page unless a new id is
                // stored first.
                ModelHelper.setString(GlobalModel.ProfileKeys.packageId, "");
                // The page starts over, so the purchase button and secure icon are reset;
                // onPageStarted shows the icon again for gateway pages.
                rechargeButton.setVisibility(View.GONE);
                secureIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view, and with it the WebView and its loaded page, is built once and kept when
        // the fragment's view is recreated.
        if (rootView == null)
        {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // When isNotReady returns true, neither the WebView nor mainHandler is set up.
            if (!isNotReady()) {
                initWebView();
                // Bound to the main looper so bridge and click work can be moved onto the UI
                // thread.
                mainHandler = new Handler(getActivity().getMainLooper());
            }
        }
        // A view can have only one parent, so the reused view is detached from its old container
        // before being returned; adding it again otherwise throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_bank_package;
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final int id = view.getId();
            switch (id)
            {
                case R.id.bank_recharge_button:
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            openGameTab();
                            }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * WebView calls these methods on a background thread rather than the UI thread, which is why
     * methods that touch views post to mainHandler.
     */
    private class JsBridge
    {
        @JavascriptInterface
        public void close()
        {

        }

        @JavascriptInterface
        public void reload()
        {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void setTitle(String title)
        {

        }

        @JavascriptInterface
        public void storeSuccess()
        {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Records the user as having recharged and reveals the button that leads to
                    // the game tab.
                    AnalyticsHelper.setUserProperty("unrecharged_users", "false");
                    rechargeButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void bonusOfferInfo(String content)
        {
            Intent intent = new Intent(getContext(), RewardDetailsDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // content is a path appended to the site base, so "/offer" becomes the base address
            // followed by "/offer", passed to RewardDetailsDialog as its url extra.
            String url = WebsiteFacade.getInstance().getValue(0) + content;
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void trackEvent(String meta)
        {
            // The page passes the event as a JSON string, and AnalyticsHelper parses and logs it.
            AnalyticsHelper.logEventFromJsonString(meta);
        }
    }

    private class ConsoleChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class PageWebViewClient extends WebViewClient {

        private Context context;

        public PageWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress dialog that onPageStarted showed for this load.
            NewMainActivity activity = (NewMainActivity) getActivity();
            if (activity != null)
                activity.dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // The default WebViewClient handling cancels the load when the certificate fails.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // No progress dialog is shown while the activity is finishing.
            if (getActivity().isFinishing()) return;
            ((NewMainActivity) getActivity()).showProgress(getString(R.string.loading_processing));
            AppLogger.info("url: " + url);
            final String fastPaySecureUrl = "https://www.focas.fisc.com.tw/FOCAS_MPI/mpi/VE/";
            // The icon appears only while the URL contains the gateway verification path; every
            // other page hides it.
            secureIcon.setVisibility(url.contains(fastPaySecureUrl) ? View.VISIBLE : View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            ((NewMainActivity) getActivity()).showProgress(getString(R.string.loading_processing));
            // The retry reloads currentUrl rather than the failing URL, so a failed gateway step
            // returns to the package page; each further failure schedules another retry three
            // seconds later.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    webView.loadUrl(currentUrl);
                }
            }, 3000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isPackageOrigin(url)) {
                view.loadUrl(url);
            }
            // Returning true stops WebView from handling the URL itself, so allowed URLs are
            // loaded explicitly and any other URL is dropped without navigation.
            return true;
        }

        // Only the page's own origin and the card gateway it opens load in this view, which holds the JS bridge
        private boolean isPackageOrigin(String url) {
            // Any URL on the gateway host passes; everything else must share an origin with
            // currentUrl as judged by CommonUtils.isSameOrigin.
            if (url.startsWith("https://www.focas.fisc.com.tw/")) return true;
            return CommonUtils.isSameOrigin(url, currentUrl);
        }
    }
}

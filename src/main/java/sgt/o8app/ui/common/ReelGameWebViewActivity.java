/*
 * Hosts a web page in a WebView and returns to the lobby or restarts the app depending on what the
 * page reports. The URL joins WebsiteFacade value 0, a fixed page path and a vipLevel taken from
 * resolveAwardType. The page calls back through JsBridge, exposed to JavaScript as "MobileApp".
 * The event "MonthlyDrawBackToLobby" opens NewMainActivity and closes this screen.
 * ConsoleChromeClient watches console output for reference errors and raises a single-button error
 * dialog, and that button opens PreloadActivity and finishes this screen.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.WebBinding;
import app.util.AppLogger;
import app.util.CommonUtils;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.BitFlags;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ReelGameWebViewActivity extends BaseActivity {

    private WebBinding binding;
    /**
     * Stays 0 unless resolveAwardType finds one of its checked bits set. That 0 is then sent as
     * vipLevel.
     */
    private long awardType = 0;
    private DialogType dialogType = DialogType.ERROR;
    private Handler handler = null;
    private String currentUrl = "";
    public enum DialogType {ERROR}

    private CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();
            if (dialogType == DialogType.ERROR) {
                Intent intent = new Intent(ReelGameWebViewActivity.this, PreloadActivity.class);
                startActivity(intent);
                finish();
            }
        }
        
        @Override
        public void onCancelClick() {
            dismissDialog();
        }

        @Override
        public void onConfirmClick() {
            dismissDialog();
        }
    };

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * Registered under the name "MobileApp", so the page calls MobileApp.MonthlyDrawToLobby(json).
     */
    private class JsBridge {
        @JavascriptInterface
        public void MonthlyDrawToLobby(String json) {
            try {
                JSONObject jsObject = new JSONObject(json);
                String code = jsObject.optString("event", "");
                // Only the "MonthlyDrawBackToLobby" event is handled. Other events fall through,
                // and malformed JSON is caught and printed.
                switch (code) {
                    case "MonthlyDrawBackToLobby":
                        if (!CommonUtils.isRapidClick()) {
                            Toast.makeText(ReelGameWebViewActivity.this, getString(R.string.general_back_to_lobby_game), Toast.LENGTH_SHORT).show();
                            AnalyticsHelper.logMessageEvent("進入大廳", "NewMainActivity");
                            AppsFlyerHelper.logCpaEvent(ReelGameWebViewActivity.this, "lobby");
                            Intent intent = new Intent(ReelGameWebViewActivity.this, NewMainActivity.class);
                            // These flags bring an existing NewMainActivity to the front instead
                            // of stacking a new copy. finish() then removes this page from the
                            // back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            finish();
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JsBridge() {}
    }

    @Override
    protected int getLayoutResId() {
        return 2131492964;
    }

    /**
     * Checks run in priority order, and the first match wins: bit 5 gives 32, bit 4 gives 16, bit
     * 1 gives 2, bit 0 gives 1. Flags with bits 0 and 4 both set give 16. Flags with only bits 2
     * or 3 set match nothing, so 0 is logged as an error and returned.
     */
    private long resolveAwardType() {
        long flags = ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag);
        if (BitFlags.hasBit5(flags)) {
            awardType = 32;
        } else if (BitFlags.hasBit4(flags)) {
            awardType = 16;
        } else if (BitFlags.hasBit1(flags)) {
            awardType = 2;
        } else if (BitFlags.hasBit0(flags)) {
            awardType = 1;
        }

        if (awardType == 0) {
            AppLogger.error("ReelGameWebViewActivity", "awardType error or manager init error");
        }
        return awardType;
    }

    private class PageWebViewClient extends WebViewClient {

        private Context context;

        public PageWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from following links or redirects the page
            // triggers. The loadUrl call in onInitialize is not affected.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // No progress dialog is shown while the activity is finishing.
            if(isFinishing())
                return;

            showProgress(getString(R.string.loading_dot_dot_dot));
            AppLogger.info("url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    public void showErrorDialog(String text, DialogType type) {
        // Returns early while finishing or while any dialog is showing, so repeated console errors
        // raise one dialog, not a stack. dialogType changes only when a dialog will be shown.
        if (isFinishing()) {
            return;
        }

        if (hasDialog()) {
            return;
        }
        dialogType = type;

        CommonDialog dialog;

        switch (dialogType) {
            case ERROR:
                dialog = createCommonDialog(
                        this, CommonDialog.Style.SINGLE);
                dialog.setTitleHtml(text);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.v3_btn_common_reelgame_ok_selector, 2131231057);
                dialog.setButtonListener(dialogCallback);
                dialog.show();
                break;
            default:
                break;
        }
    }

    private class ConsoleChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Lower-casing lets the match catch "ReferenceError" whatever its case.
            String message = consoleMessage.message().toLowerCase(Locale.getDefault());
            if (message.contains("referenceerror")) {
                showErrorDialog(getString(R.string.data_error), DialogType.ERROR);
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // The binding's root becomes the content view, which gives access to binding.webView.
        setContentView((binding = (WebBinding) DataBindingUtil.inflate(getLayoutInflater(), 2131492964, null, false)).getRoot());
        handler = new Handler(getMainLooper());
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21. Compatibility mode lets a secure page
            // load some insecure resources.
            binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        binding.webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        binding.webView.setWebViewClient(new PageWebViewClient(this));
        binding.webView.setWebChromeClient(new ConsoleChromeClient());
        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.setHorizontalScrollBarEnabled(false);
        currentUrl = WebsiteFacade.getInstance().getValue(0) +
                "/Html/GameFlash/cocos/MarioCard_aspx/index.aspx?vipLevel=" + resolveAwardType();
        // The page loads with caching off, so each visit fetches it again.
        binding.webView.loadUrl(currentUrl);
    }
}

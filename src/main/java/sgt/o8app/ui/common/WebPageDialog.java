/*
 * Dialog that hosts a WebView with JavaScript on and caching off, in one of three layouts chosen
 * by mode. Mode 0 uses the small layout with a confirm button; modes 1 and 2 use the big layout,
 * hide the button and dismiss on a tap in the close area, and mode 1 also sets density-based panel
 * margins. The listener gets onCancel from the confirm button and the Back key, and onLoadStart
 * and onLoadFinish from page callbacks. None of these calls checks for null, so setListener must
 * come before the dialog is shown or a page is loaded. loadUrl accepts only http and https
 * addresses.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sgt.o8app.R;
import app.util.AppLogger;

import java.util.Locale;

public class WebPageDialog extends Dialog {
    private final Context context;
    /**
     * Applied to every content view through the setContentView(View) override.
     */
    private final double scale;
    private RelativeLayout closeArea = null;
    private RelativeLayout panelLayout = null;
    private CustomButton confirmButton = null;
    private TextView titleView = null;
    private WebView webView = null;
    private WebPageListener listener = null;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.point_button_confirm:
                    listener.onCancel();
                    break;
            }
        }
    };
    private int mode = 0;
    private final View decorView;

    /**
     * mode must be 0, 1 or 2; any other value sets no layout, so initViews finds no views.
     */
    public WebPageDialog(Context context, double scale, int theme, int mode){
        super(context, theme);
        this.context = context;
        this.scale = scale;
        this.mode = mode;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        switch (this.mode) {
            case 0:
                setContentView(R.layout.activity_web_dialog);
            break;
            case 1:
            case 2:
                setContentView(R.layout.activity_big_web_dialog);
            break;
        }

        this.decorView = getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        confirmButton = (CustomButton) findViewById(R.id.point_button_confirm);
        confirmButton.setText(context.getString(R.string.confirm));
        confirmButton.setOnClickListener(buttonClickListener);

        webView = (WebView) findViewById(R.id.webView);
        titleView = (TextView) findViewById(R.id.title_view);

        webView.setWebViewClient(new PageWebViewClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network rather than using cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new ConsoleChromeClient());

        // setMixedContentMode exists only from API 21, so it is guarded by the SDK level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // A fixed default size and 100 percent text zoom keep page text from following the system
        // font scale.
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);

        // Modes 1 and 2 hide the confirm button and close on a tap outside the panel
        switch (this.mode){
            case 0:
                break;
            case 1:
                confirmButton.setVisibility(View.GONE);

                closeArea = (RelativeLayout)findViewById(R.id.webview_close_area);
                closeArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                panelLayout = (RelativeLayout)findViewById(R.id.bg_layout);
                panelLayout.setBackgroundResource(R.drawable.bg_check_in_frame);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // Margins are in dp converted to pixels; with a density of 2.0 this gives a top
                // margin of 120, a right margin of 320 and a bottom margin of 340.
                float value = dm.density;

                layoutParams.setMargins(0, (int)((value * 60)),
                                        (int)((value * 160)), (int)((value * 170)));

                panelLayout.setLayoutParams(layoutParams);
                break;
            case 2:
                confirmButton.setVisibility(View.GONE);

                closeArea = (RelativeLayout)findViewById(R.id.webview_close_area);
                closeArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                panelLayout = (RelativeLayout)findViewById(R.id.bg_layout);
                panelLayout.setBackgroundResource(R.drawable.bg_check_in_frame);
                break;
        }
    }

    public void loadUrl(String url){
        if(url.contains("http") && isWebScheme(url)){
            webView.loadUrl(url);
        }
    }

    private static boolean isWebScheme(String url){
        // Trims first so leading spaces do not hide the scheme; a null scheme fails both
        // comparisons and returns false.
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = View.inflate(context, layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        ViewScaler.scaleView(view, this.scale);
        super.setContentView(view);
    }

    public void setListener(WebPageListener listener) { this.listener = listener; }

    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back is consumed and passed to the listener without dismissing here; other keys return
        // false without calling the superclass.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                listener.onCancel();
                return true;
        }
        return false;
    }

    // Closes the dialog when the page reports a ReferenceError
    private class ConsoleChromeClient extends WebChromeClient{
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Lowercased so the ReferenceError match ignores case.
            String consoleStr = cm.message().toLowerCase(Locale.getDefault());
            if(consoleStr.contains("referenceerror")){
                dismiss();
            }
            return super.onConsoleMessage(cm);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            listener.onLoadFinish();
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            listener.onLoadStart();
            AppLogger.info("url: "+url);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Calls the superclass only, whose default behavior cancels the load when the
            // certificate has an error.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    public interface WebPageListener{
        void onCancel();
        void onLoadStart();
        void onLoadFinish();
    }
}

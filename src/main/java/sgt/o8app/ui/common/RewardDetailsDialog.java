/*
 * An activity shown as an application-panel window with a transparent WebView and a close button.
 * It loads the URL from the "url" extra in onResumed, so the page reloads on each resume.
 * RewardWebViewClient keeps navigation inside the same WebView and shows progress while a page
 * loads. On a load error it shows progress again and reloads currentUrl after 3000 ms through
 * handler. onReleaseResources clears any pending reloads.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AppLogger;
import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;

public class RewardDetailsDialog extends BaseActivity {

	/**
	 * Static, so it is shared by all instances and holds whatever URL the most recent onResumed
	 * read.
	 */
	private static String currentUrl = "";
	private WebView webView = null;
	private Handler handler = null;
	private CustomButton closeButton = null;
	
	// Event
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_close:
					finish();
					break;
			}
		}
	};
	
	private class RewardWebViewClient extends WebViewClient {
		
		private Context context;
		
		public RewardWebViewClient(Context context) {
			this.context = context;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
			
			showProgress(getString(R.string.loading_dot_dot_dot));
			// Each failed load schedules another reload, so an unreachable page is retried every 3
			// seconds until onReleaseResources removes the pending callbacks.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(currentUrl);
				}
			}, 3000);
		}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
	}
	
	// Init
	private void initViews() {
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebViewClient(new RewardWebViewClient(this));
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		closeButton = findViewById(R.id.btn_close);
		closeButton.setOnClickListener(closeListener);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		// Set before initViews so the window uses the application-panel type.
		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		handler = new Handler(getMainLooper());
		
		initViews();
	}
	
	@Override
	protected void onReleaseResources() {
		if (handler != null) {
			// Passing null removes every pending callback and message, including any scheduled
			// reload.
			handler.removeCallbacksAndMessages(null);
		}
		super.onReleaseResources();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_reward_details;
	}

	@Override
	protected String getPageName() {
		return getClass().getName();
	}

	@Override
	protected void onResumed() {
		super.onResumed();
		currentUrl = getIntent().getStringExtra("url");
		webView.loadUrl(currentUrl);
	}
}

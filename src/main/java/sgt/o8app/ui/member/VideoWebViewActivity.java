/*
 * Shows a replay web page in a WebView and exchanges messages with it through a JavaScript bridge
 * named "MobileApp". onInitialize creates the main-thread handler, reads the intent extras, loads
 * the page and then sets the orientation. When the page asks for init data, the activity switches
 * to the UI thread and calls window.sendNotifyToSdk with the replay URL and share flag. That call
 * sets replaySent, which unblocks the keys. Share events open a text share sheet. A back-to-lobby
 * event, a ReferenceError console message, an error page title or a connection-closed broadcast
 * finishes the activity.
 */
package sgt.o8app.ui.member;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.ui.BaseActivity;
import app.util.CommonUtils;

/**
 * Hosts the replay web page.
 */
public class VideoWebViewActivity extends BaseActivity {
    /**
     * Created in initWebView and set to null after destroy, so the lifecycle null checks skip it
     * once it is released.
     */
    private WebView webView = null;
    /**
     * Filled from the "url" extra and later sent back to the page as replayUrl.
     */
    private String url="";
    /**
     * 1 when the boolean "type" extra is true, otherwise 0; it is sent to the page as isShare.
     */
    private int gameType=0;
    private int gameId=0;

    /**
     * Bound to the main looper in onInitialize before initWebView runs; closeSafely posts to it.
     */
    private Handler handler=null;
    private boolean horizontal=false;
    //網頁是否已和關結訊息，如果沒有的話要等網頁送過來，才能關閉VIDEO頁面
    private boolean replaySent=false;
    /**
     * Keeps every navigation inside this WebView.
     */
    private final class SafeWebViewClient extends WebViewClient {
        /**
         * The context argument is not stored.
         */
        public SafeWebViewClient(Context context) {
            super();
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the target in the same view and returns true, so no outside browser takes the
            // navigation.
            view.loadUrl(url);
            return true;
        }
    }

    private void initWebView(){
        webView = findViewById(R.id.videowebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from Lollipop on; compatibility mode lets an HTTPS page
        // load some HTTP resources.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Bridge methods run on a WebView thread, not the UI thread, which is why the replay reply
        // goes through runOnUiThread.
        webView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void SlotSdkToLobby(String json){
                try{
                    // Expects for example
                    // {"event":"SlotSdkToLobbyReplayShare","data":{"Msg":"hi"}}. Malformed JSON is
                    // logged, and a missing event returns early.
                    JSONObject JSON=new JSONObject(json);
                    String event=JSON.optString("event","");
                    if(TextUtils.isEmpty(event)){
                        return;
                    }
                    switch(event){
                        case "SlotSdkToLobbyGetInitData":
                            // Answers the page's init request; gameType is passed in as the share
                            // flag.
                            sendReplayOnUiThread(url,gameType);
                            break;
                        case "SlotSdkToLobbyReplayShare":
                            shareText(JSON);
                            break;
                        case "SlotSdkToLobbyGameBackToLobby":
                            VideoWebViewActivity.this.finish();
                            break;
                        default:
                            break;
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        },"MobileApp");
        webView.setWebViewClient(new SafeWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Lower-cases the console text, so "ReferenceError" in any case closes the page.
                String ua=consoleMessage.message().toLowerCase(Locale.getDefault());
                if(ua.contains("referenceerror")){
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title such as "404 Error" matches in any case and finishes the activity.
                if(!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")){
                    finish();
                }
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The extras are read here, so url, gameType and horizontal keep their defaults until
        // initWebView runs.
        Intent i=getIntent();
        url=i.getStringExtra("url");
        gameType=i.getBooleanExtra("type",false)?1:0;
        gameId=i.getIntExtra("gameID",0);
        horizontal=i.getBooleanExtra("isHorizontal",false);
        webView.loadUrl(url);
    }

    /**
     * 將回放資料送給網頁
     * @param url 網址
     * @param isShare 分享參數
     */
    private void sendReplayToSdk(String url,int isShare){
        JSONObject replay=new JSONObject();
        try{
            replay.put("replayUrl",url);
            replay.put("isShare",isShare);
        }catch(JSONException e){
            e.printStackTrace();
        }

        // Produces
        // javascript:window.sendNotifyToSdk('LobbyToSlotSdkPostGameLogReplay','{"replayUrl":"…","isShare":1}').
        String sendJavascript=String.format("javascript:window.sendNotifyToSdk('%s','%s')","LobbyToSlotSdkPostGameLogReplay",replay);
        webView.evaluateJavascript(sendJavascript,new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
        // Set once the script is queued, whether or not the page handles it; this unblocks
        // onKeyDown.
        replaySent=true;
    }
    //分享
    private void shareText(JSONObject JSON){
        // Share requests that come too quickly after one another are dropped.
        if(CommonUtils.isRapidClick()){
            return;
        }
        String msg="";
        try{
            // A missing "data" object throws and is logged, so no share sheet opens; a missing
            // "Msg" gives empty text.
            JSONObject dataObj=JSON.getJSONObject("data");
            msg=dataObj.optString("Msg");
            Intent i=new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT,msg);
            i.setType("text/plain");
            startActivity(i);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.activity_video_webview;
    }

    @Override
    protected void onCustomAction(String action){
        super.onCustomAction(action);
        // Closes the replay when the connection is reported closed or failed.
        if(action.equals(AppConfig.BroadcastActions.connectionClosed) || action.equals(AppConfig.BroadcastActions.connectionError)){
            finish();
        }
    }
    //攔截返回鍵，如果還沒有關閉就不能返回播放頁面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the replay has been sent, every key is consumed, not only back.
        if(!replaySent){
            return true;
        }
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Finish is posted instead of called directly, so it runs after this key event
            // returns.
            closeSafely();
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onInitialize(){
        super.onInitialize();
        handler=new Handler(getMainLooper());
        initWebView();
        // Must follow initWebView, because horizontal is read from the intent there.
        setRequestedOrientation(horizontal? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onReleaseResources(){
        super.onReleaseResources();
        if(webView!=null){
            webView.destroy();
            webView=null;
        }
    }
    @Override
    protected void onPaused(){
        if(webView!=null){
            webView.onPause();
        }
    }
    @Override
    protected void onResumed(){
        super.onResumed();
        if(webView!=null){
            webView.onResume();
        }
    }
    /**
     * Relies on onInitialize having created the handler.
     */
    private void closeSafely(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
    private void sendReplayOnUiThread(final String url,final int isShare){
        // evaluateJavascript must be called on the UI thread, and the bridge calls in from another
        // thread.
        runOnUiThread(()->sendReplayToSdk(url,isShare));
    }

    @Override
    protected String getPageName(){
        return this.getClass().getName();
    }
}

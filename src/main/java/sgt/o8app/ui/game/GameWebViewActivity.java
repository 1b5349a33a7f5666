/*
 * Hosts a web game in a WebView and bridges it to the lobby. The static launchers pack the url,
 * orientation, game id and group id into the Intent; onInitialize reads them back, records game
 * and group in GlobalModel, and loads the page under a progress dialog. Once onPageFinished sets
 * webReady, lobby code holding the running instance can push events into the page through
 * notifyPage. Back stores game state 0 and hands control to NewMainActivity. Releasing the
 * activity destroys the WebView and clears the static instance.
 */
package sgt.o8app.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * A web game: the game's page in a full-screen WebView. Only one is open at a time; getInstance
 * returns it while it exists, which the lobby reads as "a game is running". Back returns to the
 * lobby's game tab. Launched from the game menu (launch) and from the series hall
 * (launchFromActivity, which also passes the join type and the hall's category).
 */
public class GameWebViewActivity extends BaseActivity {
    /**
     * Set in onInitialize and cleared in onReleaseResources, so it is null whenever no game page
     * is alive.
     */
    private static GameWebViewActivity instance;

    private WebView webView = null;
    private int gameId = -1;
    private int groupId = -1;
    /**
     * False until the first onPageFinished; page events sent before that are dropped, not queued.
     */
    private boolean webReady = false;

    public static GameWebViewActivity getInstance() {
        return instance;
    }

    /**
     * fullScreen plays the game in landscape; otherwise it stays upright.
     */
    public static void launch(Context context, String url, boolean fullScreen, int gameId, int groupId) {
        launchFromActivity(context, url, fullScreen, gameId, groupId, GameActivity.JoinType.NORMAL.ordinal(), 0);
    }

    public static void launchFromActivity(Context context, String url, boolean fullScreen, int gameId, int groupId,
                                          int joinType, int category) {
        // These extra keys must match the ones onInitialize reads; a missing gameId or groupId
        // reads back as -1.
        Intent intent = new Intent(context, GameWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("fullScreen", fullScreen);
        intent.putExtra("gameId", gameId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("JoinType", joinType);
        intent.putExtra("category", category);
        context.startActivity(intent);
        AppLogger.debugAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,JoinType: " + joinType
                + " ,Category: " + category + " ,FullScreen: " + fullScreen);
    }

    public int getGameId() {
        return gameId;
    }

    public int getCurrentGameId() {
        return gameId;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Tells the page the member's points changed, once the page has finished loading.
     */
    public void refreshPointsIfReady() {
        if (webReady) {
            // Posted to the UI thread because WebView calls must be made there; the empty object
            // reaches the page as {}.
            runOnUiThread(() -> notifyPage("LobbyToGameOnCreditUpdate", new JSONObject()));
        }
    }

    /**
     * Tells the page whether the backpack has something new to show.
     */
    public void sendRedTipForBackpack(boolean show) {
        JSONObject data = new JSONObject();
        try {
            data.put("Show", show);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Not gated here, because notifyPage drops the event until the page has loaded. For show =
        // true the script is
        // javascript:window.sendNotifyToSdk('LobbyToGameBackpackRedTip','{"Show":true}').
        runOnUiThread(() -> notifyPage("LobbyToGameBackpackRedTip", data));
    }

    private void notifyPage(String eventName, JSONObject data) {
        if (webView != null && webReady) {
            String script = String.format("javascript:window.sendNotifyToSdk('%s','%s')", eventName, data);
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_game_webview;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onInitialize() {
        instance = this;
        Intent intent = getIntent();
        gameId = intent.getIntExtra("gameId", -1);
        groupId = intent.getIntExtra("groupId", -1);
        // fullScreen picks sensor landscape, which lets the game turn between both landscape
        // sides; otherwise the screen is held upright.
        setRequestedOrientation(intent.getBooleanExtra("fullScreen", false)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Published to GlobalModel so code outside this activity can read which game and group are
        // playing.
        ModelHelper.setInt(GlobalModel.Member.GAME_ID, gameId);
        ModelHelper.setInt(GlobalModel.Member.GROUP_ID, groupId);

        webView = (WebView) findViewById(R.id.webview_wv_view);
        WebSettings settings = webView.getSettings();
        // The page needs JavaScript and DOM storage, and media may start without a tap so game
        // sound can play on load.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webReady = true;
                dismissProgress();
                super.onPageFinished(view, url);
            }
        });
        String url = intent.getStringExtra("url");
        showProgress(getString(R.string.loading_game));
        webView.loadUrl(url == null ? "" : url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it never walks the WebView's history and always leaves the game
        // for the lobby.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToLobby();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnToLobby() {
        // Game state 0 is stored before leaving. The flags bring an existing NewMainActivity to
        // the front, opened on its game tab through page_index, and then this activity finishes.
        ModelHelper.setInt(GlobalModel.Member.GAME_STATE, 0);
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onReleaseResources() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // The static reference is cleared only if it still points here, so a game opened after
        // this one keeps its instance.
        if (instance == this) {
            instance = null;
        }
    }
}

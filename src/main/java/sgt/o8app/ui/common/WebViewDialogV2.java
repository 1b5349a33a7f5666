/*
 * Shows a full-screen, transparent dialog that hosts a WebView, and the page inside it talks to
 * the app through a JavaScript bridge registered as MobileApp. Pages call webToSys_* methods to
 * switch app screens, join games, open chat or transfers, change friend and blacklist relations,
 * save a personal introduction and share replays. Results go back by evaluating window.sysToWeb_*
 * functions on the UI thread. Bridge calls arrive off the main thread, so UI work is posted to
 * mainHandler or decorView. Friend, blacklist, chat, transfer and report actions share
 * personalIntroType and targetMember: a local nickname lookup runs first, and on a miss a member
 * search finishes the same action.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.gamestate.GameSeatState;
import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.PageRegistry;
import sgt.o8app.main.ShieldedWordFilter;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.bank.TransferLobbyFragment;
import sgt.o8app.ui.chat.ChatActivity;
import sgt.o8app.ui.chat.ChatOptionActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.AddFriendRequest;
import sgt.utils.website.request.DeleteFriendRequest;
import sgt.utils.website.request.SearchMemberDataRequest;
import sgt.utils.website.request.UpdatePersonalIntroductionRequest;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

/**
 * One instance owns one WebView. Its lifetime ends through closeWebView or the back key, which
 * both destroy the WebView, set it to null and dismiss the dialog.
 */
public class WebViewDialogV2 extends Dialog {
    /**
     * Cached in the constructor and used as the UI-thread queue for posting JavaScript results
     * back to the page.
     */
    private final View decorView;
    private final Context context;
    private WebView webView = null;
    /**
     * The single CommonDialog this dialog may show; null means none is open, which is what
     * isDialogShowing reports.
     */
    private CommonDialog currentDialog = null;
    /**
     * Created in setupWebView, which the constructor always calls, so it is set before any bridge
     * call or closeWebView can use it.
     */
    private Handler mainHandler = null;
    /**
     * Nothing in this class sets it to true. When true, webToSys_JoinGame asks for confirmation
     * through a CHANGE_GAME dialog instead of navigating straight away.
     */
    private boolean gameSwitchConfirmed = false;
    /**
     * Remembers which kind of CommonDialog is open, so dialogCallback can choose what the OK and
     * Cancel buttons do.
     */
    private DialogType dialogType = DialogType.MESSAGE;
    /**
     * Records which personal-introduction action is pending, so userInfoCallback knows what to do
     * once a member search returns.
     */
    private PersonalIntroductionType personalIntroType = PersonalIntroductionType.CHAT;
    /**
     * The member the pending action applies to. It is filled by a local nickname lookup or by the
     * first search result, and each bridge call overwrites it.
     */
    private GameBase targetMember = null;
    /**
     * Holds the filtered introduction text that was sent, so a successful save can echo exactly
     * that text back to the page.
     */
    private String saveContent = "";
    /**
     * The page's current relation flags, read from its JSON. sendFriendUpdate and
     * sendBlacklistUpdate flip them: true sends a delete request, false sends an add request.
     */
    private boolean isFriend = false;
    private boolean isBlackList = false;
    /**
     * Static, so one value is shared by every instance. Each constructor overwrites it before
     * setupWebView and PageClient read it.
     */
    private static String initialUrl = "";

    public WebViewDialogV2(@NonNull Context context, String initialUrl) {
        // Both the theme and the layout are resource ids. this.context must be assigned before
        // setContentView, because the overridden setContentView inflates with this.context and
        // would get null otherwise.
        super(context, 2131821284);

        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131492982);

        Window window = getWindow();
        // The decor view gets a transparent background, so only the page content and the
        // transparent WebView are drawn over the activity behind.
        decorView = window.getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Must be stored before setupWebView, because that method loads this URL and PageClient
        // takes its allowed host from it.
        this.initialUrl = initialUrl;
        setupWebView();
    }

    /**
     * Clears the reference after dismissing. isDialogShowing depends on currentDialog going back
     * to null, and showDialog refuses to open a new dialog while it is set.
     */
    public void dismissCommonDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Keeps navigation to the starting page's host inside this WebView, sends every other link to
     * an external app, and ties the host activity's progress indicator to page loads.
     */
    private class PageClient extends WebViewClient {
        private final Context activityContext;
        private final String allowedHost;

        public PageClient(Context context) {
            activityContext = context;
            // Taken once when the client is built. If initialUrl has no host, allowedHost is null
            // and every link is handed to an external app.
            allowedHost = (initialUrl != null) ? Uri.parse(initialUrl).getHost() : null;
        }

        /**
         * Always returns true, so the WebView never follows a link on its own. The host comparison
         * ignores case: a page whose host is "Example.org" may load "example.org" links in place,
         * and any other host is opened with ACTION_VIEW. When no app can handle the link, the
         * navigation is dropped after a log entry.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            String host = Uri.parse(request).getHost();
            if (allowedHost != null && allowedHost.equalsIgnoreCase(host)) {
                view.loadUrl(request);
            } else {
                try {
                    activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request)));
                } catch (ActivityNotFoundException e) {
                    AppLogger.warn("no activity for url: " + request);
                }
            }
            return true;
        }

        /**
         * The progress indicator appears only when the dialog was built with a NewMainActivity.
         * onPageFinished and ConsoleChromeClient hide it again.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (activityContext instanceof NewMainActivity)
                ((NewMainActivity)activityContext).showProgress(activityContext.getString(2131756005));
            AppLogger.info("url: " + url);
            super.onPageStarted(view, url ,favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (activityContext instanceof NewMainActivity)
                ((NewMainActivity)activityContext).dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Defers to the default WebViewClient handling of certificate errors.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Treats page console output as a control signal as well as a log source, closing the dialog
     * on certain messages.
     */
    private class ConsoleChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Any console message hides the progress indicator, even one logged before the page
            // has finished loading.
            if (context instanceof NewMainActivity)
                ((NewMainActivity)context).dismissProgress();
            final String msg = consoleMessage.message();
            final String lowercaseMsg = msg.toLowerCase(Locale.getDefault());
            // "goBack" is matched with exact case, while the reference-error check uses the
            // lowercased text. For example, "Uncaught ReferenceError: foo is not defined"
            // lowercases to contain "referenceerror" and closes the dialog.
            if (msg.contains("goBack") || lowercaseMsg.contains("referenceerror")) {
                closeWebView();
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Configures the WebView and loads initialUrl. The bridge and both clients are attached before
     * loadUrl, so the first page can already call MobileApp and its links are already filtered.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        mainHandler = new Handler(Looper.getMainLooper());
        webView = findViewById(2131298526);
        // Fully transparent, so the dialog backdrop shows wherever the page draws nothing.
        webView.setBackgroundColor(0x00000000);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The page is fetched fresh on every load, and mixed HTTP and HTTPS content follows the
        // compatibility rules on API 21 and above, where setMixedContentMode exists.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Every @JavascriptInterface method of JsBridge becomes callable from page scripts as
        // window.MobileApp.<method>.
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webView.setWebViewClient(new WebViewDialogV2.PageClient(context));
        webView.setWebChromeClient(new WebViewDialogV2.ConsoleChromeClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        float fontScale = context.getResources().getConfiguration().fontScale;
        // Logs only. For example, a fontScale of 1.15 logs 13, because 16 / 1.15 is about 13.9,
        // which is truncated. The font size actually applied is the fixed 16 below, and textZoom
        // 100 keeps the page text at 100 percent.
        AppLogger.info("Scaled " + (int)(16.0F / fontScale) + " " + fontScale);
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);

        // An empty or null URL leaves the WebView blank. Nothing else in the class loads a page.
        if (initialUrl != null && initialUrl.length() > 0) {
            webView.loadUrl(initialUrl);
        }
    }

    /**
     * Closes any open dialog before building the new one and records it in currentDialog, which
     * keeps the one-dialog rule. Every dialog is built with the global minimum UI scale.
     */
    protected CommonDialog createCommonDialog(Context context, CommonDialog.Style style) {
        dismissCommonDialog();

        currentDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return currentDialog;
    }

    /**
     * Ignored while a dialog is already open, so a second request is dropped instead of replacing
     * the first. The type is saved before the dialog is built so that its buttons, routed through
     * dialogCallback, act for this dialog. Types not handled below open nothing.
     */
    public void showDialog(String message, String title, DialogType dialogType) {
        if (isDialogShowing())
            return;

        this.dialogType = dialogType;

        // There can only be one dialog at any time
        dismissCommonDialog();

        switch (dialogType) {
            // A plain notice with one button, which onSingleClick closes.
            case MESSAGE:
                currentDialog = createCommonDialog(context, CommonDialog.Style.SINGLE);
                currentDialog.setMessage(message);
                currentDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                currentDialog.setSingleButtonStyle(2131231070, 2131231057);
                currentDialog.setButtonListener(this.dialogCallback);
                currentDialog.show();
                break;
            // A leave-the-game confirmation. Its buttons go through dialogCallback, which reads
            // the game and group ids parked in GameSeatState.
            case CHANGE_GAME:
                currentDialog = createCommonDialog(context, CommonDialog.Style.SINGLE);
                currentDialog.setMessage(message);
                currentDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                currentDialog.setConfirmButtonStyle(2131231070, 2131231057);
                currentDialog.setCancelButtonStyle(2131231065, 2131231055);
                currentDialog.setButtonListener(this.dialogCallback);
                currentDialog.show();
                break;
            // Shown by ensurePhoneBound. Confirming leads to registration, or to a notice when a
            // game is running.
            case IM_CHECK_PHONE:
                currentDialog = createCommonDialog(context, CommonDialog.Style.NORMAL);
                currentDialog.setMessage(message);
                currentDialog.setTitleText(title);
                currentDialog.setMessageGravity(Gravity.CENTER_VERTICAL);
                currentDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                currentDialog.setConfirmButtonStyle(2131231077, 2131231057);
                currentDialog.setCancelButtonStyle(2131231085, 2131231055);
                currentDialog.setButtonListener(this.dialogCallback);
                currentDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * The back key tears down the WebView and dismisses right away, on the calling thread, without
     * asking the page. Other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                webView.destroy();
                webView = null;
                dismiss();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the layout and applies ViewScaler at the global minimum scale before installing it.
     * This is why the constructor's resource-id setContentView produces a scaled layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        View root = View.inflate(context, layoutResID, null);
        ViewScaler.scaleView(root, ScaledHelper.getMinScale());
        setContentView(root);
    }

    /**
     * One shared listener for every CommonDialog. It branches on the dialogType stored when the
     * dialog was shown.
     */
    private final CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onCancelClick() {
            // Cancelling a game switch clears the ids that webToSys_JoinGame stored in
            // GameSeatState, so a later join does not pick them up.
            if (dialogType == DialogType.CHANGE_GAME) {
                GameSeatState.INSTANCE.setGameId(0);
                GameSeatState.INSTANCE.setGroupId(0);
            }
            dismissCommonDialog();
        }

        @Override
        public void onConfirmClick() {
            // Phone binding: while a game activity exists, a message dialog replaces this one.
            // Otherwise the registration screen opens in its account-exists mode, and this WebView
            // dialog closes.
            if (dialogType == DialogType.IM_CHECK_PHONE) {
                dismissCommonDialog();
                if (GameActivity.getGameActivity() != null) {
                    showDialog(context.getString(2131755451), null, DialogType.MESSAGE);
                } else {
                    Intent intent = new Intent(getContext(), RegisterActivity.class);
                    intent.putExtra("is_register", false);
                    intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                    intent.putExtra("account_existed", true);
                    intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                    intent.putExtra("comeFrom", 1);
                    context.startActivity(intent);
                    closeWebView();
                }
            }  else if (dialogType == DialogType.CHANGE_GAME) {
                dismissCommonDialog();

                Intent intent = new Intent(getContext(), NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                intent.putExtra("gameid", GameSeatState.INSTANCE.getGameId());
                intent.putExtra("groupid", GameSeatState.INSTANCE.getGroupId());
                context.startActivity(intent);
                closeWebView();
                GameSeatState.INSTANCE.setGameId(0);
                GameSeatState.INSTANCE.setGroupId(0);
            }
        }

        @Override
        public void onSingleClick() {
            dismissCommonDialog();
        }
    };

    //////////////////////////////////////////////////////////////

    public enum DialogType {
        /**
         * MESSAGE has one button, CHANGE_GAME confirms leaving the current game, and
         * IM_CHECK_PHONE prompts for phone binding.
         */
        MESSAGE, CHANGE_GAME, IM_CHECK_PHONE
    }

    /**
     * The pending action that userInfoCallback resumes after a member search.
     */
    public enum PersonalIntroductionType {
        CHAT, TRANSFER, FRIEND, BLACKLIST, REPORT
    }

    public interface DialogCallback {}

    /**
     * Receive the return value of the sysToWeb_* scripts and ignore it.
     */
    private static void onBlacklistResult(String result){}
    private static void onFriendResult(String result){}
    private static void onSaveResult(String result){}
    private static void onReplayInfoResult(String result){}

    /**
     * A fallback for nicknames that UserInfoManager does not hold locally. The reply arrives in
     * userInfoCallback, which carries out whatever personalIntroType holds at that moment.
     */
    private void requestUserInfo(String nickname) {
        SearchMemberDataRequest request = new SearchMemberDataRequest(userInfoCallback);
        request.setParameter(
                2,
                new String[]{nickname});
        request.send();
    }

    /**
     * Only the first result is used and it is cached in UserInfoManager. Because personalIntroType
     * and targetMember are shared, a newer bridge call made before the reply arrives changes which
     * action this reply completes.
     */
    private final SearchMemberDataRequest.SearchMemberDataListener userInfoCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onSuccess(final List<GameBase> data) {
            // An empty result shows the same toast as a failed request, and no result goes back to
            // the page. Friend and blacklist buttons therefore get no sysToWeb_* reply in this
            // case.
            if (data.size() > 0) {
                targetMember = data.get(0);
                UserInfoManager.updateUserInfo(targetMember);
                if (personalIntroType == PersonalIntroductionType.CHAT) {
                    openChat();
                } else if (personalIntroType == PersonalIntroductionType.TRANSFER) {
                    openTransfer();
                } else if (personalIntroType == PersonalIntroductionType.FRIEND) {
                    sendFriendUpdate();
                } else if (personalIntroType == PersonalIntroductionType.BLACKLIST) {
                    sendBlacklistUpdate();
                } else if (personalIntroType == PersonalIntroductionType.REPORT) {
                    // The report is logged with the searched member's nickname, because
                    // webToSys_PersonalIntroduction_Report found no local entry.
                    AppLogger.debugAndSend("PersonalIntroductionReport",
                            "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                                    "/ otherID: " + targetMember.memberId + "/ 被檢舉玩家: " + targetMember.nickname);

                }
            } else {
                Toast.makeText(context, context.getString(2131755910), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.warn("receive user data error:\n" + errorMessage);
            Toast.makeText(context, context.getString(2131755910), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The broadcast goes out first, so the personal card that opened this page closes before
     * ChatActivity starts. Needs a non-null targetMember.
     */
    private void openChat() {
        // close personal card
        Intent intent = new Intent(AppConfig.BroadcastActions.closePersonalCardParentDialog);
        context.sendBroadcast(intent);

        Intent chatIntent = new Intent(context, ChatActivity.class);
        chatIntent.putExtra("jid", targetMember.jid);
        chatIntent.putExtra("subject", targetMember.nickname);
        chatIntent.putExtra("avatar_url", targetMember.avatarUrl);
        context.startActivity(chatIntent);
        closeWebView();
    }

    /**
     * Opens the main activity on the bank's transfer tab, then the inner transfer tab, with the
     * recipient's nickname and appraisal already filled in from UserInfoManager by jid.
     */
    private void openTransfer() {
        // close personal card
        Intent broadcastIntent = new Intent(AppConfig.BroadcastActions.closePersonalCardParentDialog);
        context.sendBroadcast(broadcastIntent);

        Intent intent = new Intent(context, NewMainActivity.class);
        intent.putExtra("transfer_target", UserInfoManager.getNicknameByJid(targetMember.jid));
        intent.putExtra("transfer_appraisal", UserInfoManager.getAppraisalByJid(targetMember.jid));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
        intent.putExtra("sub_page_index", NewBankFragment.Tab.TRANSFER.ordinal());
        intent.putExtra("sub_page_index_2", TransferLobbyFragment.Tab.TRANSFER.ordinal());
        context.startActivity(intent);
        closeWebView();
    }

    /**
     * Reports the blacklist outcome to the page: 0 after a removal, 1 after an add, 2 after a
     * failure, or the page's own flag echoed back when the phone is not bound. Calls before the
     * WebView is destroyed only; afterwards they are skipped.
     */
    private void callBlacklistJs(int status) {
        String script = String.format("javascript:window.sysToWeb_PersonalIntroduction_BlackList('%s')",
                status);
        if (webView != null) {
            webView.evaluateJavascript(script, s -> {
                onBlacklistResult(s);
            });
        }
    }

    /**
     * Toggles based on the flag the page sent. These requests differ from the friend requests only
     * in their first argument, 2 here and 1 in sendFriendUpdate.
     */
    private void sendBlacklistUpdate() {
        if (isBlackList) {
            DeleteFriendRequest request = new DeleteFriendRequest(removeBlacklistCallback);
            request.setParameter(
                    2,
                    1,
                    Integer.toString(targetMember.memberId));
            request.send();
        } else {
            AddFriendRequest request = new AddFriendRequest(addBlacklistCallback);
            request.setParameter(
                    2,
                    1,
                    Integer.toString(targetMember.memberId));
            request.send();
        }
    }

    private final AddFriendRequest.Listener addBlacklistCallback = new AddFriendRequest.Listener() {
        @Override
        public void onError(String errorMessage) {
            String message = context.getString(2131755372);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            postBlacklistResult(2);
        }

        @Override
        public void onSuccess(final int count, final GameDetail movedFriend) {
            String message;
            if (count == 0) {
                // Update the friend list manager
                FriendManager.updateFriendStatus(movedFriend.friendSid, 3);
                BlacklistManager.add(movedFriend);

                PageRegistry.removePage(movedFriend.friendSid);

                message = context.getString(2131755373);
                postBlacklistResult(1);
            } else {
                message = context.getString(2131755372);
                postBlacklistResult(2);
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    };

    private final DeleteFriendRequest.DeleteFriendListener removeBlacklistCallback = new DeleteFriendRequest.DeleteFriendListener() {
        @Override
        public void onError(String errorMessage) {
            Toast.makeText(context, context.getString(2131755377), Toast.LENGTH_SHORT).show();
            postBlacklistResult(2);
        }

        @Override
        public void onSuccess(int count, String memberId) {
            if (count == 0) {
                Toast.makeText(context, context.getString(2131755378), Toast.LENGTH_SHORT).show();
                // Update the friend list manager
                FriendManager.updateFriendStatus(memberId, 1);
                BlacklistManager.remove(memberId);
                postBlacklistResult(0);
            } else {
                postBlacklistResult(2);
            }
        }
    };

    /**
     * Same result codes as callBlacklistJs: 0 removed, 1 added, 2 failed. The %s turns the int
     * into text, so the page receives for example '1'.
     */
    private void callFriendJs(int status) {
        String script = String.format("javascript:window.sysToWeb_PersonalIntroduction_Friend('%s')",
                status);
        if (webView != null) {
            webView.evaluateJavascript(script, s -> {
                onFriendResult(s);
            });
        }
    }

    /**
     * Flips the current relation: an existing friend gets a delete request, anyone else an add
     * request. The result arrives in delFriendCallback or addFriendCallback.
     */
    private void sendFriendUpdate() {
        if (isFriend) {
            DeleteFriendRequest request = new DeleteFriendRequest(delFriendCallback);
            request.setParameter(
                    1,
                    1,
                    Integer.toString(targetMember.memberId));
            request.send();
        } else {
            AddFriendRequest request = new AddFriendRequest(addFriendCallback);
            request.setParameter(
                    1,
                    1,
                    Integer.toString(targetMember.memberId));
            request.send();
        }
    }

    private final AddFriendRequest.Listener addFriendCallback = new AddFriendRequest.Listener() {
        @Override
        public void onSuccess(final int count, final GameDetail newFriendGameDetail) {
            String message;
            if (count == 0) {
                newFriendGameDetail.relation |= 1;
                newFriendGameDetail.status = 0;

                PageRegistry.PageEntry entry = PageRegistry.getPage(newFriendGameDetail.friendSid);
                if (entry != null) {
                    entry.relation |= newFriendGameDetail.relation;
                    entry.status = newFriendGameDetail.status;
                    entry.checked = (entry.relation & 1) > 0;
                }
                FriendManager.addFriend(newFriendGameDetail);

                message = context.getString(2131755375);
                postFriendResult(1);
            } else {
                message = context.getString(2131755374);
                postFriendResult(2);
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String errorMessage) {
            String message = context.getString(2131755374);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            postFriendResult(2);
        }
    };

    private final DeleteFriendRequest.DeleteFriendListener delFriendCallback = new DeleteFriendRequest.DeleteFriendListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive del friend response Error:\n" + errorMessage);
            String message = context.getString(2131755379);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            postFriendResult(2);
        }

        @Override
        public void onSuccess(final int count, final String memberId) {
            String message;
            if (count == 0) {
                // Update the friend list manager
                FriendManager.removeFriend(memberId);

                PageRegistry.PageEntry page = PageRegistry.getPage(memberId);
                if (page != null) {
                    page.relation ^= 1;
                    page.checked = false;
                }

                message = context.getString(2131755380);
                postFriendResult(0);
            } else {
                message = context.getString(2131755379);
                postFriendResult(2);
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads the cached mobile-auth flag. When it is false, the phone-binding dialog opens and
     * false is returned, so callers stop before acting on the page's request.
     */
    private boolean ensurePhoneBound() {
        boolean bindPhone = ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile);
        if (!bindPhone) {
            showDialog(
                    context.getString(2131755321),
                    context.getString(2131755319),
                    WebViewDialogV2.DialogType.IM_CHECK_PHONE);
        }
        return bindPhone;
    }

    // Message the JavaScript interface on the desired result.
    private void postFriendResult(int resultTag){
        // Network callbacks and bridge calls run off the UI thread, and the WebView's
        // evaluateJavascript must run on its own thread, so the call is posted to the decor view's
        // queue.
        decorView.post(()-> {
            callFriendJs(resultTag);
        });
    }

    // Message the JavaScript interface on the desired result.
    private void postBlacklistResult(int resultTag){
        // Same thread hand-off as postFriendResult, for blacklist results.
        decorView.post(()-> {
            callBlacklistJs(resultTag);
        });
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String text) {
        // Null stays null, so a null message reaches the page as the text null once it passes
        // through String.format. Backslashes are escaped first, so escapes added afterwards are
        // not doubled. For example, the text it's becomes it\'s, and a line break becomes \n.
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Exposed to page scripts as MobileApp. Its methods run on the WebView's background bridge
     * thread, which is why many of them post work to mainHandler or decorView.
     */
    private class JsBridge {
        @JavascriptInterface
        public void reload() {
            // Posted because WebView methods must run on the main thread, not the bridge thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void trackEvent(String message) {
            AnalyticsHelper.logEventFromJsonString(message);
        }

        @JavascriptInterface
        public void webToSys_CloseWebView() {
            closeWebView();
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (title.isEmpty()) {
                        WebViewDialogV2 dlg = new WebViewDialogV2(getContext(), url);
                        dlg.show();
                    } else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void webToSys_OtherToBank(String message) {
        }

        @JavascriptInterface
        public void webToSys_ChangePage(String pageid) {
            switch (pageid) {
                case "1":
                    //open box
                    Intent intent = new Intent(context, NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                    getContext().startActivity(intent);
                    break;
                case "2":
                    //open card package
                    Intent intent2 = new Intent(context, NewMainActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent2.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent2.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                    getContext().startActivity(intent2);
                    break;
                case "3":
                    //open gift
                    Intent intent3 = new Intent(context, NewMainActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent3.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent3.putExtra("sub_page_index", BagFragment.Tab.GIFT.ordinal());
                    getContext().startActivity(intent3);
                    break;
                case "4":
                    //open campaign
                    Intent intent4 = new Intent(context, NewMainActivity.class);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent4.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent4.putExtra("sub_page_index", BagFragment.Tab.CAMPAIGN.ordinal());
                    getContext().startActivity(intent4);
                    break;
                case "5":
                    //switch to game tab
                    if (context instanceof NewMainActivity) {
                        mainHandler.post(() -> ((NewMainActivity)context).switchToTab(NewMainActivity.Tab.GAME));
                    } else {
                        Intent intent8 = new Intent(context, NewMainActivity.class);
                        intent8.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent8.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                        getContext().startActivity(intent8);
                    }
                    break;
                case "6":
                    //open top up
                    if (GameActivity.getGameActivity() != null && context instanceof NewMainActivity) {
                        ((NewMainActivity)context).showDialog(getContext().getString(2131755154), null, NewMainActivity.DialogType.BANK_MESSAGE);
                    } else {
                        Intent intent5 = new Intent(context, NewMainActivity.class);
                        intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent5.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        intent5.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                        getContext().startActivity(intent5);
                    }
                    break;
                // Like "6": while a game activity exists and the host is NewMainActivity, that
                // activity's dialog is shown instead of moving to the passbook.
                case "7":
                    //open passbook
                    if (GameActivity.getGameActivity() != null && context instanceof NewMainActivity) {
                        ((NewMainActivity)context).showDialog(getContext().getString(2131755154), null, NewMainActivity.DialogType.BANK_PASSBOOK);
                    } else {
                        Intent intent6 = new Intent(context, NewMainActivity.class);
                        intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent6.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        intent6.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                        getContext().startActivity(intent6);
                    }
                    break;
                case "8":
                    //open Member Portfolio
                    Intent intent7 = new Intent(context, MemberPortfolioActivity.class);
                    getContext().startActivity(intent7);
                    break;
                case "9":
                    //open subscription
                    Intent intent9 = new Intent(context, NewMainActivity.class);
                    intent9.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent9.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    intent9.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                    getContext().startActivity(intent9);
                    break;
                case "10":
                    //open query serial number page
                    Intent intent10 = new Intent(context, NewMainActivity.class);
                    intent10.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent10.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    intent10.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                    getContext().startActivity(intent10);
                    break;
                case "11":
                    //open register system page
                    Intent intent11 = new Intent(context, RegisterActivity.class);
                    intent11.putExtra("is_register", false);
                    intent11.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                    intent11.putExtra("account_existed", true);
                    intent11.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                    intent11.putExtra("comeFrom", 1);
                    getContext().startActivity(intent11);
                    break;
            }
            dismiss();
        }

        @JavascriptInterface
        public void webToSys_PersonalIntroduction_Chat(String name) {
            if (!ensurePhoneBound())
                return;

            if (ModelHelper.getBoolean(GlobalModel.CacheKeys.isInChatroom)) {
                closeWebView();
            } else if (ModelHelper.getBoolean(GlobalModel.CacheKeys.isInChatOptionByChatroom)) {
                ChatOptionActivity activity = (ChatOptionActivity)context;
                activity.openChatPage();
                closeWebView();
            } else {
                personalIntroType = PersonalIntroductionType.CHAT;
                targetMember = UserInfoManager.findUserByNickname(name);
                if (targetMember != null) {
                    openChat();
                } else {
                    requestUserInfo(name);
                }
            }
        }

        @JavascriptInterface
        public void webToSys_PersonalIntroduction_Transfer(String name) {
            if (!ensurePhoneBound())
                return;

            personalIntroType = PersonalIntroductionType.TRANSFER;
            targetMember = UserInfoManager.findUserByNickname(name);
            if (targetMember != null) {
                openTransfer();
            } else {
                requestUserInfo(name);
            }

        }

        @JavascriptInterface
        public void webToSys_PersonalIntroduction_Friend(String message) throws JSONException {
            JSONObject obj = new JSONObject(message);
            String name = obj.getString("nickName");
            isFriend = obj.getInt("isFriend") == 1;

            personalIntroType = PersonalIntroductionType.FRIEND;
            targetMember = UserInfoManager.findUserByNickname(name);
            if (!ensurePhoneBound()) {
                postFriendResult(obj.getInt("isFriend"));
                return;
            }

            if (targetMember != null) {
                sendFriendUpdate();
            } else {
                requestUserInfo(name);
            }
        }

        @JavascriptInterface
        public void webToSys_PersonalIntroduction_BlackList(String message) throws JSONException {
            JSONObject obj = new JSONObject(message);
            String name = obj.getString("nickName");
            isBlackList = obj.getInt("isBlackList") == 1;

            personalIntroType = PersonalIntroductionType.BLACKLIST;
            targetMember = UserInfoManager.findUserByNickname(name);
            if (!ensurePhoneBound()) {
                postBlacklistResult(obj.getInt("isBlackList"));
                return;
            }

            if (targetMember != null) {
                sendBlacklistUpdate();
            } else {
                requestUserInfo(name);
            }
        }

        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuid) {
            //open XianLiang with result
            Intent intent10 = new Intent(context, NewMainActivity.class);
            intent10.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent10.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent10.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent10.putExtra("xian_liang_skuid", skuid);
            context.startActivity(intent10);

        }

        @JavascriptInterface
        public void webToSys_ReplayInfo(int gameid){
            postReplayInfo(gameid);
        }

        // Message the JavaScript interface on the desired result.
        private void postReplayInfo(int gameid){
            decorView.post(()-> {
                callReplayInfoJs(gameid);
            });
        }

        private void callReplayInfoJs(int gameid) {
            String script = String.format("javascript:window.sysToWeb_ReplayInfo('%s')",
                    GameIconMapping.getSortOrder(gameid));
            if (webView != null) {
                webView.evaluateJavascript(script, s -> {
                    onReplayInfoResult(s);
                });
            }
        }

        @JavascriptInterface
        public void webToSys_ReplayIsPlay(int gameid) {
        }

        @JavascriptInterface
        public void webToSys_PersonalIntroduction_Report(String name) {
            personalIntroType = PersonalIntroductionType.REPORT;
            targetMember = UserInfoManager.findUserByNickname(name);

            new NewCommonDialog.DialogBuilder(
                    getContext().getString(2131755675),
                    2131231062,
                    2131231066)
                    .create(
                            getContext(),
                            (dialog, button) -> {
                                switch (button) {
                                    case LEFT:
                                        if (targetMember != null) {
                                            AppLogger.debugAndSend("PersonalIntroductionReport",
                                                    "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                                                            "/ otherID: " + targetMember.memberId + "/ 被檢舉玩家: " + name);

                                        } else {
                                            requestUserInfo(name);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                    ).show();
        }

        @JavascriptInterface
        public void webToSys_PersonalIntroduction_Save(String content) {
            saveContent = ShieldedWordFilter.filterText(content);

            UpdatePersonalIntroductionRequest request = new UpdatePersonalIntroductionRequest(saveCallback);
            UpdatePersonalIntroductionRequest.setParams(ModelHelper.getString(GlobalModel.ProfileKeys.nickname), saveContent);
            request.send();
        }

        private final UpdatePersonalIntroductionRequest.UpdatePersonalIntroductionListener saveCallback = new UpdatePersonalIntroductionRequest.UpdatePersonalIntroductionListener() {
            // For this request a count of 1 means success, unlike the add and delete listeners,
            // where 0 means success. On success the page gets the filtered text; otherwise it gets
            // the server's message, or the error text with status 0.
            @Override
            public void onResult(int count, String message) {
                if (count == 1) {
                    postSaveResult(count, saveContent);
                } else {
                    postSaveResult(count, message);
                }
            }
            @Override
            public void onError(String errorMessage) {
                postSaveResult(0, errorMessage);
            }
        };

        @JavascriptInterface
        public void webToSys_DisableMember(int result) {
            switch (result) {
                // 回到首頁
                case 0:
                    closeWebView();
                    break;
                // 重新啟動
                case 1:
                    if (!(context instanceof Activity))
                        return;

                    dismiss();

                    Activity activity = (Activity)context;
                    Intent intent = new Intent(activity, PreloadActivity.class);
                    intent.putExtra("is_need_logout", true);
                    activity.startActivity(intent);

                    break;
                // 聯繫客服
                case 2:
                    if (!(context instanceof Activity))
                        return;

                    Activity callActivity = (Activity)context;
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(String.format("tel:%1$s",
                            "0123456789")));
                    callActivity.startActivity(dialIntent);

                    break;
                default:
            }
        }

        // Message the JavaScript interface on the desired result.
        private void postSaveResult(int resultTag, String message){
            // Same UI-thread hand-off as the other result posts. The message is escaped in
            // callSaveJs, because it is placed inside a single-quoted script literal.
            decorView.post(()-> {
                callSaveJs(resultTag, message);
            });
        }

        private void callSaveJs(int status, String message) {
            String script = String.format("javascript:window.sysToWeb_PersonalIntroduction_Save('%s','%s')",
                    status, escapeJsString(message));
            if (webView != null) {
                webView.evaluateJavascript(script, s -> {
                    onSaveResult(s);
                });
            }
        }

        @JavascriptInterface
        public void webToSys_ReplayShare(String message) {
            // Repeated taps within the isRapidClick window are dropped, so one tap opens one share
            // sheet. The intent is started directly, without a chooser.
            if (CommonUtils.isRapidClick())
                return;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            getContext().startActivity(sendIntent);
        }

        @JavascriptInterface
        public void webToSys_JoinGame(int gameId, int groupId) {
            if (GameActivity.getGameActivity() != null || GameWebViewActivity.getInstance() != null ||
                    H5GameWebViewActivity.getInstance() != null) {
                if (context instanceof NewMainActivity) {
                    NewMainActivity activity = (NewMainActivity)context;
                    activity.showDialog(context.getString(2131755857),
                            null, NewMainActivity.DialogType.MESSAGE);
                } else {
                    mainHandler.post(() -> showDialog(context.getString(2131755857),
                            null, DialogType.MESSAGE));
                }
                return;
            } else {
                if (gameId <= 0 || groupId <= 0)
                    return;

                if (gameSwitchConfirmed) {
                    GameSeatState.INSTANCE.setGameId(gameId);
                    GameSeatState.INSTANCE.setGroupId(groupId);

                    showDialog("是否確定離開遊戲", null, DialogType.CHANGE_GAME);
                    return;
                } else {
                    // The ids are saved to GameSeatState only when the normalized game id equals
                    // 1194. Other games rely on the gameid and groupid extras alone.
                    int newGameId = GameIconMapping.normalizeGameId(gameId);
                    if (newGameId == 1194) {
                        GameSeatState.INSTANCE.setGameId(gameId);
                        GameSeatState.INSTANCE.setGroupId(groupId);
                    }
                }

                Intent intent = new Intent(getContext(), NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                intent.putExtra("gameid", gameId);
                intent.putExtra("groupid", groupId);
                context.startActivity(intent);
                AppLogger.debugAndSend("webToSys_JoinGame", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                        ", GameID:" + gameId + ", GroupID:" + groupId);
                closeWebView();
            }
        }
    }

    /**
     * Can be called from any thread, because the teardown is posted to the main looper. The null
     * check means a later call, such as one after the back key, only dismisses again.
     */
    public void closeWebView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
                dismiss();
            }
        });
    }

    /**
     * True from the moment a CommonDialog is created until dismissCommonDialog clears the
     * reference.
     */
    public boolean isDialogShowing() { return currentDialog != null; }
}

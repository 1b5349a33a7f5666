/*
 * Shows a full-screen dialog whose content is chosen once, in the constructor, by a Style value:
 * one of several layouts is inflated into the content container, every view is scaled by a fixed
 * factor, and the buttons are wired to one shared click listener that forwards to an optional
 * ActionListener. After construction, callers fill the dialog through the show and load methods.
 * These turn AccountInfo, TableInfo, ShopItem or PrizeInfo records into private row models and
 * bind them to ListView adapters, or load a URL into a WebView. Each such method works only when
 * the chosen Style created the list or WebView it touches. A nested CommonDialog, at most one at a
 * time, is used for pop-up messages, including one raised from a JavaScript bridge.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.virtualcard.VirtualCardFragment;
import app.webapi.ItemParser;
import app.webapi.ShopItemParser;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GiftItemRuleManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.utils.website.model.AccountInfo;
import sgt.utils.website.model.EventUrls;
import sgt.utils.website.model.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityDialog extends Dialog {

    /**
     * Context, style and scale are read by the overridden setContentView and by initViews, so they
     * are assigned in the constructor before either runs.
     */
    private final Context context;
    private final Style style;
    private final double scale;
    private final View decorView;
    /**
     * Set only for WEB_VIEW_WINDOWS and null for every other style, which is why showWebWindow
     * checks it before loading.
     */
    private WebView webWindow;
    private TextView titleText = null;
    private CustomButton closeButton = null;
    /**
     * Parent for the per-style layouts; View.inflate with this as root attaches the inflated
     * layout and returns this container, so the later findViewById calls search inside it.
     */
    private RelativeLayout contentContainer = null;
    /**
     * Used only by SCRATCH_CARD_INFO, which resizes it, gives it a background and pads it.
     */
    private RelativeLayout scratchContainer = null;

    private ListView mainList = null;
    private RecordAdapter recordAdapter = null;
    private PrizeAdapter prizeAdapter = null;
    private WebView infoWebView = null;
    private ListView secondList = null;
    private ImageView topIcon = null;
    private TextView topText = null;
    private LinearLayout topBar = null;
    private ImageView backIcon = null;
    private CustomButton confirmButton = null;
    private ListView couponList = null;
    private CouponAdapter couponAdapter = null;

    private Button actionButton = null;
    private ListView detailList = null;
    private DetailAdapter detailAdapter = null;

    private TextView scratchInfoText = null;

    private ImageView scratchIcon = null;
    private LinearLayout footerBar = null;
    private ImageView highlightIcon = null;
    private TextView highlightText = null;
    private ImageView extraIcon = null;

    /**
     * Holds the currently shown nested message dialog; non-null means a message is up, and it is
     * cleared again by dismissCommonDialog.
     */
    private CommonDialog commonDialog = null;
    /**
     * Bound to the main looper so work from the JavaScript bridge thread can reach the views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Remembers which message kind showMessage last handled; MESSAGE is the only value.
     */
    private DialogType dialogType = DialogType.MESSAGE;


    /**
     * Optional receiver for the dialog's button, link and back-key events. While it is set, the
     * dialog never dismisses itself on close or back; the listener decides.
     */
    private ActivityDialog.ActionListener actionListener;
    /**
     * One listener shared by every button. Close-type buttons fall back to dismiss() when no
     * listener is set, while confirm and footer buttons do nothing without one.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_activity_dialog_close_button:
                case R.id.common_activity_dialog_headbar_confirm_button:
                case R.id.common_activity_event_select_button:
                case R.id.notice_dialog_close_button:
                    if (actionListener != null) {
                        actionListener.onCancel();
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.common_activity_event_play_button:
                case R.id.game_center_dialog_latest_event_contest_now_button:
                    if (actionListener != null) {
                        actionListener.onConfirm();
                    }
                    break;
                case R.id.common_activity_dialog_footerbar_button:
                    if (actionListener != null) {
                        actionListener.onAction();
                    }
                    break;
            }
        }
    };

    /**
     * Only the single button is handled. Clicking it drops the nested dialog and clears the field,
     * so a later showMessage call is not blocked by isCommonDialogShowing.
     */
    private CommonDialog.NoOpButtonListener commonDialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissCommonDialog();
        }

        @Override
        public void onConfirmClick() {

        }

        @Override
        public void onCancelClick() {

        }
    };

    /**
     * Builds the whole view tree at once. No window title is requested before the content view is
     * set, and initViews runs last because it looks up views in that content.
     */
    public ActivityDialog(Context context, Style style, double scale) {
        // Fields are assigned right after super and before setContentView, because the overridden
        // setContentView scales by this.scale; called earlier it would scale by 0.
        super(context, R.style.Theme_Empty);
        this.context = context;
        this.style = style;
        this.scale = scale;

        // requestWindowFeature has to come before setContentView, because window features cannot
        // be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_activity_dialog_layout);

        WindowManager.LayoutParams params;

        // A transparent decor background lets the layout's own backgrounds define what is visible
        // around the dialog body.
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);

        // The attributes object returned by the window is changed in place to fill the screen in
        // both directions.
        params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
    }

    /**
     * Looks up the shared header views first, then inflates and wires the content for the chosen
     * style. Views that belong to other styles stay null, so the show and set methods that use
     * them depend on the style passed to the constructor.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_activity_dialog_head_bar_title_text);
        closeButton = (CustomButton) findViewById(R.id.common_activity_dialog_close_button);
        contentContainer = (RelativeLayout) findViewById(R.id.common_activity_dialog_content_container_layout);
        scratchContainer = (RelativeLayout) findViewById(R.id.common_activity_dialog_content_container_scratch);
        confirmButton = (CustomButton) findViewById(R.id.common_activity_dialog_headbar_confirm_button);
        backIcon = (ImageView) findViewById(R.id.common_activity_dialog_headbar_back_button);

        // The close button always gets the shared listener, even in the styles that hide it.
        closeButton.setOnClickListener(clickListener);

        switch (style) {
            case VOID:
            default:
                break;

            // This style and VISUAL_PRIZE_EXPIRED inflate the same layout and differ only in which
            // method fills couponList: showCoupons or showDetails.
            case COUPON_BAG_EXTRA_EXPIRED:
            {
                closeButton.setVisibility(View.GONE);

                // The returned view is contentContainer itself, because a root is passed; scaling
                // it scales the newly attached content.
                View view = View.inflate(context, R.layout.common_activity_dialog_content_coupon_bag_extra_expired, contentContainer);
                ViewScaler.scaleView(view, scale);

                couponList = (ListView) view.findViewById(R.id.common_activity_coupon_content_listview);
                actionButton = (Button) view.findViewById(R.id.common_activity_event_select_button);

                actionButton.setOnClickListener(clickListener);
            }
            break;

            case VISUAL_PRIZE_EXPIRED:
            {
                closeButton.setVisibility(View.GONE);

                View view = View.inflate(context, R.layout.common_activity_dialog_content_coupon_bag_extra_expired, contentContainer);
                ViewScaler.scaleView(view, scale);

                couponList = (ListView) view.findViewById(R.id.common_activity_coupon_content_listview);
                actionButton = (Button) view.findViewById(R.id.common_activity_event_select_button);

                actionButton.setOnClickListener(clickListener);
            }
            break;

            // DETAIL and NEW_DETAIL share a layout and differ only in title. They provide
            // mainList, which showRecords and showPrizes need.
            case DETAIL:
            {
                closeButton.setVisibility(View.GONE);
                titleText.setText(R.string.dialog_title_event_detail);

                View view = View.inflate(context, R.layout.common_activity_dialog_content_detail, contentContainer);
                ViewScaler.scaleView(view, scale);

                mainList = (ListView) view.findViewById(R.id.common_activity_event_content_listview);

                actionButton = (Button) view.findViewById(R.id.common_activity_event_select_button);
                actionButton.setOnClickListener(clickListener);
            }
            break;

            case NEW_DETAIL:
            {
                closeButton.setVisibility(View.GONE);
                titleText.setText(R.string.dialog_title_new_event_detail);

                View view = View.inflate(context, R.layout.common_activity_dialog_content_detail, contentContainer);
                ViewScaler.scaleView(view, scale);

                mainList = (ListView) view.findViewById(R.id.common_activity_event_content_listview);

                actionButton = (Button) view.findViewById(R.id.common_activity_event_select_button);
                actionButton.setOnClickListener(clickListener);
            }
            break;

            // Provides infoWebView for loadUrl. The header close button stays visible here.
            case OPEN_URL:
            {
                View view = View.inflate(context, R.layout.dialog_open_url_layout, contentContainer);
                ViewScaler.scaleView(view, scale);

                infoWebView = (WebView) view.findViewById(R.id.dialog_open_url_webview);
                // Keeps navigation inside the dialog; see DialogWebViewClient.
                infoWebView.setWebViewClient(new DialogWebViewClient());
                infoWebView.setVerticalScrollBarEnabled(false);
                infoWebView.setHorizontalScrollBarEnabled(false);
                infoWebView.getSettings().setJavaScriptEnabled(true);
            }
            break;

            // Provides webWindow for showWebWindow, with JavaScript turned on and a bridge object
            // added for the page to call.
            case WEB_VIEW_WINDOWS:
            {
                View view = View.inflate(context, R.layout.dialog_webview_layout, contentContainer);

                webWindow = (WebView) view.findViewById(R.id.dialog_webView);
                CustomButton mCustomButton = (CustomButton) findViewById(2131297094);
                mCustomButton.setVisibility(View.GONE);
                webWindow.getSettings().setJavaScriptEnabled(true);
                // LOAD_NO_CACHE makes every load go to the network instead of using cached
                // responses.
                webWindow.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webWindow.setWebViewClient(new DialogWebViewClient());
                // The bridge is reachable from page script under the name MobileApp; only methods
                // marked @JavascriptInterface are callable.
                webWindow.addJavascriptInterface(new WebBridge(), "MobileApp");
                webWindow.setBackgroundColor(getContext().getResources().getColor(R.color.fontColor));
                ViewScaler.scaleView(view, scale);

                // setMixedContentMode exists only from API 21 onward, so older devices skip the
                // call.
                if (Build.VERSION.SDK_INT >= 21) {
                    webWindow.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                webWindow.setVerticalScrollBarEnabled(false);
                webWindow.setHorizontalScrollBarEnabled(false);
                webWindow.getSettings().setDefaultFontSize(16);
                // A text zoom of 100 keeps page text at its given size instead of following the
                // system font scale.
                webWindow.getSettings().setTextZoom(100);

            }
            break;

            // Turns scratchContainer into a centered, padded panel. Its size is the dialog
            // dimensions multiplied by scale and truncated to int; for example, a 600 px width at
            // scale 0.5 gives 300 px.
            case SCRATCH_CARD_INFO:
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (context.getResources().getDimension(R.dimen.dialogWidth) * scale),
                        (int) (context.getResources().getDimension(R.dimen.dialogHeight) * scale));
                // -1 equals RelativeLayout.TRUE, which switches the centering rule on.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                scratchContainer.setLayoutParams(params);
                scratchContainer.setBackgroundResource(R.drawable.dialog_content_layout_bg);
                // The same scaled horizontal margin is used for all four sides.
                scratchContainer.setPadding((int) (context.getResources().getDimension(R.dimen.dialogMarginHorizontal) * scale),
                        (int) (context.getResources().getDimension(R.dimen.dialogMarginHorizontal) * scale),
                        (int) (context.getResources().getDimension(R.dimen.dialogMarginHorizontal) * scale),
                        (int) (context.getResources().getDimension(R.dimen.dialogMarginHorizontal) * scale));

                titleText.setBackgroundResource(R.drawable.dialog_header_layout_blue_bg);
                titleText.setTextColor(context.getResources().getColor(R.color.theme6_title_font_color));

                // Provides scratchInfoText for setScratchInfo.
                View view = View.inflate(context, R.layout.dialog_scratch_card_info_layout, contentContainer);
                scratchInfoText = view.findViewById(R.id.dialog_scratch_info_text);
                ViewScaler.scaleView(view, scale);
            }
            break;
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no nested dialog exists.
     */
    public void dismissCommonDialog() {
        if (commonDialog != null) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    /**
     * Any previous nested dialog is dismissed first, so at most one exists. The new one is stored
     * in commonDialog before it is returned.
     */
    protected CommonDialog createCommonDialog(Context context, CommonDialog.Style style) {
        dismissCommonDialog();

        commonDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return commonDialog;
    }

    /**
     * Switches both the icon and the text color between selected and unselected states, then
     * rescales the icon after its image changes.
     */
    public void setHighlighted(boolean enable) {
        if (enable) {
            highlightIcon.setImageResource(R.drawable.checkbox_button_selected);
            highlightText.setTextColor(context.getResources().getColor(R.color.fontColor5));
        } else {
            highlightIcon.setImageResource(R.drawable.checkbox_button_unselected);
            highlightText.setTextColor(context.getResources().getColor(R.color.fontColor0));
        }

        ViewScaler.scaleView(highlightIcon, scale);
    }

    /**
     * Merges two sources into one list for mainList, so DETAIL or NEW_DETAIL must be the style.
     * Account entries come first and are copied field by field. Reward entries follow, built from
     * the gift rule matching each itemId, and each gets type -1.
     */
    public void showRecords(FragmentManager fragmentManager, List<AccountInfo> itemList, List<TableInfo> rewardList) {
        final List<PrizeItem> prizeList = new ArrayList<>();

        for (int i = 0; i < itemList.size(); i++) {
            AccountInfo data = itemList.get(i);
            PrizeItem item = new PrizeItem();

            item.imageUrl = data.imageUrl;
            item.title = data.title;
            item.subtitle = data.subtitle;
            item.description = data.description;
            item.type = data.type;
            item.flag = data.flag;

            prizeList.add(item);
        }

        // Each reward's image name comes from its itemId. For example, itemId 123 with a rule
        // whose typeGroupId is 4 gives imageBaseUrl + "123_0.png", and any other group gives
        // "123.png". The two ids listed first always use the _TB suffix.
        for (int i = 0; i < rewardList.size(); i++) {
            TableInfo data = rewardList.get(i);
            ItemParser.Item item = GiftItemRuleManager.getRuleById(data.itemId);
            PrizeItem prizeItem = new PrizeItem();
            if (data.itemId == 1000006 || data.itemId == 1000042) {
                prizeItem.imageUrl = EventUrls.imageBaseUrl + data.itemId + "_TB.png";
            } else if (item.typeGroupId == 4) {
                prizeItem.imageUrl = EventUrls.imageBaseUrl + data.itemId + "_0.png";
            } else {
                prizeItem.imageUrl = EventUrls.imageBaseUrl + data.itemId + ".png";
            }

            // The template replaces the plain name only when both the parameter and the rule's
            // extraTitle are non-empty. For example, extraTitle "%s Coins" with parameter "500"
            // gives "500 Coins"; otherwise itemName is used.
            if (data.titleReplaceParam != null && data.titleReplaceParam.length() > 0 && item.extraTitle != null && item.extraTitle.length() > 0) {
                prizeItem.title = String.format(item.extraTitle, data.titleReplaceParam);
            } else {
                prizeItem.title = item.itemName;
            }
            // Same rule for the subtitle: extraDescription is formatted with descReplaceParam when
            // both are non-empty, and description is used otherwise.
            if (data.descReplaceParam != null && data.descReplaceParam.length() > 0 && item.extraDescription != null && item.extraDescription.length() > 0) {
                prizeItem.subtitle = String.format(item.extraDescription, data.descReplaceParam);
            } else {
                prizeItem.subtitle =  item.description;
            }
            // For reward rows the description slot holds the creation date, which RecordAdapter
            // shows because these rows have type -1.
            prizeItem.description = data.createDate;
            // Type -1 sends RecordAdapter down its plain-text branch, so reward rows never read
            // flag, which is left null here.
            prizeItem.type = -1;
            prizeList.add(prizeItem);
        }

        // A new adapter replaces the list contents on each call; nothing is appended.
        recordAdapter = new RecordAdapter(context, fragmentManager, prizeList);
        mainList.setAdapter(recordAdapter);
    }

    /**
     * Fills couponList, which only the COUPON_BAG_EXTRA_EXPIRED and VISUAL_PRIZE_EXPIRED styles
     * create. Each shop item's end date becomes the row's expiry text.
     */
    public void showCoupons(List<ShopItemParser.ShopItem> couponList) {
        List<CouponItem> items = new ArrayList<CouponItem>();

        for (int i = 0; i < couponList.size(); i++) {
            ShopItemParser.ShopItem data = couponList.get(i);
            CouponItem item = new CouponItem();

            item.name = data.itemName;
            item.count = data.count;
            item.imageUrl = data.imageUrl;
            item.expiry = data.endDate;

            items.add(item);
        }

        couponAdapter = new CouponAdapter(context, items);
        this.couponList.setAdapter(couponAdapter);

    }

    /**
     * Same account-to-row copy as the first loop of showRecords, but bound through PrizeAdapter,
     * which uses a different row layout and chooses its link by type instead of flag.
     */
    public void showPrizes(FragmentManager fragmentManager, List<AccountInfo> itemList) {
        final List<PrizeItem> prizeList = new ArrayList<>();

        for (int i = 0; i < itemList.size(); i++) {
            AccountInfo data = itemList.get(i);
            PrizeItem item = new PrizeItem();

            item.imageUrl = data.imageUrl;
            item.title = data.title;
            item.subtitle = data.subtitle;
            item.description = data.description;
            item.type = data.type;
            item.flag = data.flag;

            prizeList.add(item);
        }

        prizeAdapter = new PrizeAdapter(context, fragmentManager, prizeList);
        mainList.setAdapter(prizeAdapter);
    }

    /**
     * Binds virtual-card prizes to couponList, not mainList. The prize code is stored as subtitle,
     * but DetailAdapter shows only name, count, expiry and image.
     */
    public void showDetails(List<VirtualCardFragment.PrizeInfo> prizes) {
        final List<DetailItem> prizeList = new ArrayList<>();

        for (int i = 0; i < prizes.size(); i++) {
            VirtualCardFragment.PrizeInfo data = prizes.get(i);
            DetailItem item = new DetailItem();

            item.imageUrl = data.imageUrl;
            item.expiry = data.expireDate;
            item.count = data.count;
            item.title = data.prizeName;
            item.subtitle = data.prizeCode;

            prizeList.add(item);
        }

        detailAdapter = new DetailAdapter(context, prizeList);
        couponList.setAdapter(detailAdapter);
    }

    /**
     * Back goes to the listener's onCancel and is consumed when a listener exists. Without one,
     * the dialog dismisses and returns false. Every other key returns false without reaching the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionListener == null) {
                dismiss();
                return false;
            }
            actionListener.onCancel();
            return true;
        }

        return false;
    }

    /**
     * The title is always set, but the page loads only in the WEB_VIEW_WINDOWS style, because
     * webWindow stays null otherwise.
     */
    public void showWebWindow(String titleTxt, String url) {
        titleText.setText(titleTxt);
        if (webWindow != null) {
            webWindow.loadUrl(url);
        }
    }


    /**
     * Returns at once while a nested message is still open, so repeated calls such as repeated
     * bridge calls do not stack dialogs. The title is passed as HTML.
     */
    public void showMessage(String titleTxt, String msg, DialogType dialogType) {
        if (isCommonDialogShowing())
            return;
        this.dialogType = dialogType;
        // After the guard commonDialog is already null, and createCommonDialog repeats this
        // dismissal, so both calls are no-ops here.
        dismissCommonDialog();
        switch (this.dialogType) {
            case MESSAGE:
                commonDialog = createCommonDialog(context, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(titleTxt);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.button_selector, 2131231057);
                // The shared listener clears commonDialog when its single button is clicked, which
                // unblocks the next showMessage.
                commonDialog.setButtonListener(commonDialogListener);
                commonDialog.show();
                break;
        }

    }

    /**
     * Inflates without a parent so the view can be routed through setContentView(View) and scaled
     * before it is attached.
     */
    @Override
    public void setContentView(int layoutResID) {
        View v = View.inflate(context, layoutResID, null);
        setContentView(v);
    }

    /**
     * Every content view set on this dialog is scaled by the factor given to the constructor.
     */
    @Override
    public void setContentView(View view) {
        ViewScaler.scaleView(view, scale);
        super.setContentView(view);
    }

    /**
     * Reports whether the field is set, not whether the window is visible; it becomes false only
     * through dismissCommonDialog.
     */
    public boolean isCommonDialogShowing() {
        return (commonDialog != null);
    }

    /**
     * Picks the content layout built in initViews, which in turn decides which show and load
     * methods have views to work on. VOID adds no content.
     */
    public enum Style {
        VOID, DETAIL, OPEN_URL, COUPON_BAG_EXTRA_EXPIRED, VISUAL_PRIZE_EXPIRED, WEB_VIEW_WINDOWS,
        SCRATCH_CARD_INFO, NEW_DETAIL;
    }

    /**
     * Needs the SCRATCH_CARD_INFO style, the only one that sets scratchInfoText.
     */
    public void setScratchInfo(String content) {
        scratchInfoText.setText(content);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Needs the OPEN_URL style, the only one that creates infoWebView.
     */
    public void loadUrl(String url) {
        infoWebView.loadUrl(url);
    }

    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public enum DialogType {
        MESSAGE
    }

    /*
     * Keeps clicked links inside the same WebView.
     * */
    private class DialogWebViewClient extends WebViewClient {
        /**
         * Returning true after loading the URL in the same view keeps every link inside the dialog
         * instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /*
     * JavaScript bridge exposed to the page as "MobileApp". Its methods run on a WebView
     * background thread, so the UI work is posted to the main looper.
     * */
    private class WebBridge {
        /**
         * The typeId and gameId arguments are not used by the body.
         */
        @JavascriptInterface
        public void webToSys_JoinGame(int typeId, int gameId) {
            // 防連續點遊戲入口
            if (CommonUtils.isRapidClick()) return;

            // Acts only when a game screen instance already exists, and then answers with a
            // message instead of starting anything. When none exists, the call does nothing.
            if (GameActivity.getGameActivity() != null ||
                    GameWebViewActivity.getInstance() != null ||
                    H5GameWebViewActivity.getInstance() != null) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(context.getString(R.string.web_to_app_join_game),
                                null, DialogType.MESSAGE);
                    }
                });
            }
        }
    }

    /**
     * onCancel covers the close buttons and back, onConfirm the play buttons, onAction the footer
     * button, and onTabSelected the bag-tab links in the adapters, which pass a BagFragment.Tab
     * ordinal.
     */
    public interface ActionListener {
        public void onCancel();

        public void onConfirm();

        public void onTabSelected(int index);

        public void onAction();
    }

    /**
     * With this installed, the listener is non-null, so close buttons and back no longer dismiss
     * the dialog and every event is ignored.
     */
    public static class EmptyActionListener implements ActionListener {
        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onTabSelected(int index) {

        }

        @Override
        public void onAction() {

        }
    }

    /**
     * Row binder for the list filled by showRecords. It recycles row views through a holder stored
     * in the view tag.
     */
    private class RecordAdapter extends BaseAdapter {

        private final List<PrizeItem> items;
        private final LayoutInflater inflater;
        private final FragmentManager fragmentManager;

        public RecordAdapter(Context context, FragmentManager fragmentManager, List<PrizeItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows cannot be selected or clicked as a whole; only the clickable span in the link text
         * reacts.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PrizeItem item = items.get(position);
            final RecordHolder holder;

            // A new row is inflated and scaled once; recycled rows reuse the holder from their tag
            // and are not scaled again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dailog_simple_listview_item, parent, false);
                holder = new RecordHolder((ImageView) convertView.findViewById(R.id.dialog_event_detail_item_imageView),
                        (TextView) convertView.findViewById(R.id.dialog_event_detail_item_action_textView),
                        (TextView) convertView.findViewById(R.id.dialog_event_detail_item_link_textView),
                        convertView.findViewById(R.id.event_list_divider));

                convertView.setTag(holder);

                ViewScaler.scaleView(convertView, scale);
            } else {

                holder = (RecordHolder) convertView.getTag();
            }

            // The tag is rewritten with this row's URL on every bind, because a recycled row still
            // carries the tag of the row it last showed.
            holder.imageView.setTag(item.imageUrl);
            ImageLoader.loadImageWithTag(item.imageUrl, holder.imageView,
                    AppConfig.ButtonDimens.dimen1, AppConfig.ButtonDimens.dimen2, AppConfig.ButtonDimens.dimen3, 0, item.imageUrl);

            String textContent;
            // Types 6, 47 and -1 show plain description text; -1 is what showRecords gives reward
            // rows. Every other type shows a tappable link and requires a non-null flag.
            if (item.type == 6 || item.type == 47 || item.type == -1) {
                // Show description
                textContent = item.description;
                holder.linkText.setText(textContent);
            } else {
                // Show a link to the matching bag tab
                if (item.flag.equals("1")) {
                    textContent = context.getString(R.string.event_obtain_campaign_status2);
                } else {
                    textContent = context.getString(R.string.event_obtain_tip);
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(textContent);
                // The span covers characters at indexes 7 and 8 only, so the chosen string must be
                // at least 9 characters long, or setSpan throws. Tapping it reports the tab to the
                // listener, CAMPAIGN when flag is "1" and GIFT otherwise, then dismisses the
                // dialog.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        int idx = 0;
                        if (item.flag.equals("1")) {
                            idx = BagFragment.Tab.CAMPAIGN.ordinal();
                        } else {
                            idx = BagFragment.Tab.GIFT.ordinal();
                        }

                        if (actionListener != null) {
                            actionListener.onTabSelected(idx);
                        }
                        dismiss();
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.fontColor17));
                    }
                }, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what makes a ClickableSpan in a TextView react to touch.
                holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.linkText.setText(ssb);
            }

            // An empty or null subtitle hides the line entirely instead of leaving a blank gap;
            // the visibility is set both ways because rows are recycled.
            holder.titleText.setText(item.subtitle);
            if (item.subtitle == null || item.subtitle .length() == 0) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
            }
            // The divider is hidden only under the last row; for example, with 3 items, position 2
            // has none.
            holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * Caches the four row views so recycled rows skip findViewById.
         */
        private class RecordHolder {
            private ImageView imageView;
            private TextView titleText;
            private TextView linkText;
            private View divider;

            public RecordHolder(ImageView imageView, TextView titleText, TextView linkText, View divider) {
                this.imageView = imageView;
                this.titleText = titleText;
                this.linkText = linkText;
                this.divider = divider;

            }
        }
    }

    /**
     * Row binder for showCoupons: image, expiry with a fixed label in front, name and count. It
     * uses the same tag-based holder reuse as the other adapters.
     */
    private class CouponAdapter extends BaseAdapter {

        private final List<CouponItem> items;
        private final LayoutInflater inflater;

        public CouponAdapter(Context context, List<CouponItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CouponItem item = items.get(position);
            CouponHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_coupon_bag_extra_expired_listview_item, parent, false);
                holder = new CouponHolder((ImageView) convertView.findViewById(R.id.coupon_image),
                        (TextView) convertView.findViewById(R.id.coupon_expiry_text),
                        (TextView) convertView.findViewById(R.id.coupon_name_text),
                        (TextView) convertView.findViewById(R.id.coupon_count_text),
                        convertView.findViewById(R.id.event_list_divider));


                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, scale);
            } else {

                holder = (CouponHolder) convertView.getTag();
            }

            // List-size image dimensions are used here, unlike the button-size ones in the prize
            // and record rows.
            holder.imageView.setTag(item.imageUrl);
            ImageLoader.loadImageWithTag(item.imageUrl, holder.imageView,
                    AppConfig.ListDimens.dimen1, AppConfig.ListDimens.dimen2, AppConfig.ListDimens.dimen3, 0, item.imageUrl);

            holder.expiryText.setText("期限 : " + item.expiry);
            holder.nameText.setText(item.name);
            holder.countText.setText(String.valueOf(item.count));

            // Same last-row rule as RecordAdapter: no divider under the final coupon.
            holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        private class CouponHolder {
            private ImageView imageView;
            private TextView expiryText;
            private TextView nameText;
            private TextView countText;

            private View divider;

            public CouponHolder(ImageView imageView, TextView expiryText, TextView nameText, TextView countText, View divider) {
                this.imageView = imageView;
                this.expiryText = expiryText;
                this.nameText = nameText;
                this.countText = countText;

                this.divider = divider;
            }
        }
    }

    /**
     * Row binder for showPrizes. Types 3 and 4 get a bag-tab link, and every row shows the first
     * word of its description followed by a fixed suffix.
     */
    private class PrizeAdapter extends BaseAdapter {

        private final List<PrizeItem> items;
        private final LayoutInflater inflater;
        private final FragmentManager fragmentManager;

        public PrizeAdapter(Context context, FragmentManager fragmentManager, List<PrizeItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PrizeItem item = items.get(position);
            final PrizeHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_event_detail_content_listview_item, parent, false);
                holder = new PrizeHolder((ImageView) convertView.findViewById(R.id.dialog_event_detail_item_imageView),
                        (TextView) convertView.findViewById(R.id.dialog_event_detail_item_title_textView),
                        (TextView) convertView.findViewById(R.id.dialog_event_detail_item_action_textView),
                        (TextView) convertView.findViewById(R.id.dialog_event_detail_item_link_textView),
                        convertView.findViewById(R.id.event_list_divider));


                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, scale);
            } else {

                holder = (PrizeHolder) convertView.getTag();
            }

            holder.imageView.setTag(item.imageUrl);
            // Clearing the image first stops a recycled row from showing the previous row's
            // picture while the new one loads.
            holder.imageView.setImageDrawable(null);
            ImageLoader.loadImageWithTag(item.imageUrl, holder.imageView,
                    AppConfig.ButtonDimens.dimen1, AppConfig.ButtonDimens.dimen2, AppConfig.ButtonDimens.dimen3, 0, item.imageUrl);



            // Type 4 links to the CAMPAIGN tab and type 3 to GIFT. Other types get empty, hidden
            // link text, which is reset explicitly because the row may be recycled.
            if (item.type == 4 || item.type == 3) {
                holder.linkText.setVisibility(View.VISIBLE);

                String textContent;
                if (item.type == 4) {
                    textContent = context.getString(R.string.event_obtain_campaign_status2);
                } else {
                    textContent = context.getString(R.string.event_obtain_tip);
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(textContent);
                // Same 7-to-9 span range as in RecordAdapter, so the chosen string must be at
                // least 9 characters long. The link reports the tab and then dismisses the dialog.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        int idx;
                        if (item.type == 4) {
                            idx = BagFragment.Tab.CAMPAIGN.ordinal();
                        } else {
                            idx = BagFragment.Tab.GIFT.ordinal();
                        }

                        if (actionListener != null) {
                            actionListener.onTabSelected(idx);
                        }
                        dismiss();
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.fontColor17));
                    }
                }, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.linkText.setText(ssb);
            } else {
                holder.linkText.setText("");
                holder.linkText.setVisibility(View.GONE);
            }

            // description must be non-null. Only the text before the first space is kept; for
            // example, "A B" shows as "A" followed by the suffix.
            final String[] itemDescription = item.description.split(" ");

            holder.titleText.setText(item.subtitle);
            holder.actionText.setText(itemDescription[0] + "取得");
            holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * Caches the five row views; linkText is shown or hidden per bind depending on type.
         */
        private class PrizeHolder {
            private ImageView imageView;
            private TextView titleText;
            private TextView actionText;
            private TextView linkText;
            private View divider;

            public PrizeHolder(ImageView imageView, TextView titleText, TextView actionText,
                               TextView linkText, View divider) {
                this.imageView = imageView;
                this.titleText = titleText;
                this.actionText = actionText;
                this.linkText = linkText;

                this.divider = divider;
            }
        }
    }

    /**
     * Common row model for the record and prize lists. type picks the text branch in both
     * adapters, and flag picks the tab only in RecordAdapter.
     */
    private final class PrizeItem {
        String imageUrl;
        String title;
        String subtitle;
        String description;
        /**
         * -1 marks rows built from rewards in showRecords.
         */
        int type;
        /**
         * Compared with "1" to choose the CAMPAIGN tab; it is left null on reward rows.
         */
        String flag;
    }

    /**
     * Row model for coupon rows; expiry holds the shop item's end date as text.
     */
    private final class CouponItem {
        public String name;
        public int count;
        public String imageUrl;
        public String expiry;
    }

    /**
     * Row model for virtual-card prizes filled by showDetails; subtitle holds the prize code.
     */
    class DetailItem {
        public String title;
        public String subtitle;
        public String imageUrl;
        public String expiry;
        public int count;
    }

    /**
     * Row binder for showDetails. It is attached to couponList, so one of the two expired styles
     * is needed.
     */
    private class DetailAdapter extends BaseAdapter {

        private final List<DetailItem> items;
        private final LayoutInflater inflater;

        public DetailAdapter(Context context, List<DetailItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DetailItem item = items.get(position);
            DetailHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_visual_prize_expired_listview_item, parent, false);
                // The holder takes count before name, matching the order of the constructor
                // parameters below, which differs from CouponHolder.
                holder = new DetailHolder((ImageView) convertView.findViewById(R.id.visual_prize_image),
                        (TextView) convertView.findViewById(R.id.visual_prize_expiry_text),
                        (TextView) convertView.findViewById(R.id.visual_prize_count_text),
                        (TextView) convertView.findViewById(R.id.visual_prize_name_text),
                        convertView.findViewById(R.id.event_list_divider));

                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, scale);

            } else {

                holder = (DetailHolder) convertView.getTag();
            }

            holder.imageView.setTag(item.imageUrl);
            ImageLoader.loadImageWithTag(item.imageUrl, holder.imageView,
                    AppConfig.ListDimens.dimen1, AppConfig.ListDimens.dimen2, AppConfig.ListDimens.dimen3, 0, item.imageUrl);

            // Count is converted to text with String.valueOf, because setText with an int would be
            // treated as a resource id.
            holder.expiryText.setText("期限 : " + item.expiry);
            holder.countText.setText(String.valueOf(item.count));
            holder.nameText.setText(item.title);

            holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        private class DetailHolder {
            private ImageView imageView;
            private TextView expiryText;
            private TextView nameText;
            private TextView countText;
            private View divider;

            /**
             * Parameter order is expiry, count, name, and the fields are assigned by name, so the
             * getView call must pass the views in that order.
             */
            public DetailHolder(ImageView imageView, TextView expiryText, TextView countText, TextView nameText, View divider) {
                this.imageView = imageView;
                this.expiryText = expiryText;
                this.nameText = nameText;
                this.countText = countText;
                this.divider = divider;
            }
        }
    }
}

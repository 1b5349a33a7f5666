/*
 * Runs one in-app purchase for a product named in the launching intent, over a transparent layout,
 * and shows dialogs for the outcome. onCreate reads skuId, event_id and game_id, registers three
 * callbacks on the shared TopUpManager and starts queryInappPurchases. When products load,
 * purchaseListener finds the matching sku and launches payment, or cancels if none matches. Errors
 * from the event listener go to showPurchaseError, which maps each code to a DialogType;
 * showDialog stores that type in dialogType, and dialogListener branches on it to open
 * RegisterActivity, send an SMS request or finish. Payment-screen results return through
 * onActivityResult to TopUpManager.handleIntent.
 */
package sgt.o8app.ui.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.util.AppLogger;

import app.webapi.StoreSkuParser;

import sgt.o8app.R;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.SendPurchaseLimitSmsRequest;

/**
 * In-App Purchase activity
 */
public class InAppPurchaseActivity extends BaseActivity {

    /**
     * Selects the dialog style and buttons in showDialog, and what dialogListener does when a
     * button is pressed.
     */
    public enum DialogType {
        MESSAGE,
        IAB_HELP_SETUP_FAIL,
        BANK_TOP_UP_MAINTAIN,
        SEND_SMS,

        FIRST_RECHARGE_AUTH_MOBILE,
    }

    /**
     * Holds the type of the most recently shown dialog. dialogListener reads it when a button is
     * pressed, so a later showDialog call changes what a pending click does.
     */
    private DialogType dialogType = DialogType.MESSAGE;

    private TopUpManager topUpManager;

    /**
     * Overwritten in onCreate. If the "skuId" extra is absent it becomes null; no product's
     * skuId.equals(null) is true, so purchaseListener ends with RESULT_CANCELED.
     */
    private String skuId = "-1";
    private String  eventId = "";
    private int gameId = 0;
    private String dialogMessage = "";
    private boolean smsInvalid = false;

    /**
     * Holds the dialog most recently created by showDialog. For SEND_SMS, dialogListener reads its
     * input text.
     */
    private CommonDialog dialog2 = null;

    /** called when the reconfirm step finishes; reloads the products */
    private TopUpManager.FinishedCallback readyListener = new TopUpManager.FinishedCallback(){
        @Override
        public void onFinished(){
            topUpManager.reload();
        }
    };

    /** called after the in-app products are loaded to get the selected product and launch the purchase API  */
    private TopUpManager.DataLoadedCallback purchaseListener = new TopUpManager.DataLoadedCallback() {
        @Override
        public void onDataLoaded() {
            // Linear search by skuId. The first match becomes the selected product and payment is
            // launched with eventId, then the method returns. With no match, the caller gets
            // RESULT_CANCELED and the activity closes.
            for (int i = 0; i < topUpManager.getProductList().size(); i++) {
                if (topUpManager.getProductList().get(i).skuId.equals(skuId)) {
                    final StoreSkuParser.StoreSku purchaseSku = topUpManager.getProductList().get(i);
                    topUpManager.setSelectedProduct(purchaseSku);
                    topUpManager.launchInAppPayment(false, InAppPurchaseActivity.this, eventId);
                    AppLogger.info("buy purchase (SkuId: " + purchaseSku.skuId + ")");
                    return;
                }
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /** Called with an error message and code from the top-up flow */
    private TopUpManager.EventListener errorListener = new TopUpManager.EventListener() {
        @Override
        public void onEvent(String errorMessage, int errorCode) {
            showPurchaseError(errorMessage, errorCode);
        }
    };

    private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onConfirmClick() {
            // The dialog is closed before branching on dialogType, which still holds the type of
            // the dialog just pressed.
            dismissDialog();
            if (dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE) {
                // Opens RegisterActivity with comeFrom 3 and the stored account details, then
                // falls through to finish(), so this activity closes behind it.
                Intent intent = new Intent(InAppPurchaseActivity.this, RegisterActivity.class);
                if (dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE) {
                    AnalyticsHelper.logEvent(getPageName(), "phone_first_recharge_alert_btn2");
                    intent.putExtra("comeFrom", 3);
                }
                intent.putExtra("is_register", false);
                intent.putExtra("account",
                        ModelHelper.getString(GlobalModel.ProfileKeys.account));
                intent.putExtra("account_existed", true);
                intent.putExtra("source_id",
                        ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                startActivity(intent);
            } else if (dialogType == DialogType.SEND_SMS) {
                // Input of exactly 10 characters sends SendPurchaseLimitSmsRequest and returns
                // without finishing, leaving smsRequestListener to show the outcome. Input of any
                // other non-zero length, for example 9 characters, shows the mobile error as a
                // MESSAGE dialog, whose single button then finishes. Empty input falls through to
                // finish().
                if (dialog2.getInputText().length() == 10) {
                    smsInvalid = false;
                    dismissDialog();
                    SendPurchaseLimitSmsRequest smsRequest = new SendPurchaseLimitSmsRequest(smsRequestListener);
                    smsRequest.setParameter(dialog2.getInputText());
                    smsRequest.send();
                    return;
                } else if (dialog2.getInputText().length() > 0) {
                    smsInvalid = true;
                    showDialog(getString(R.string.prompt_message_error_mobile), DialogType.MESSAGE);
                    return;
                }
            }
            finish();
        }

        @Override
        public void onCancelClick() {
            // Cancel always ends in finish(); the dialog type only decides which flag is reset or
            // which analytics event is logged.
            dismissDialog();
            if (dialogType == DialogType.SEND_SMS || dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE) {
                if (dialogType == DialogType.SEND_SMS) {
                    smsInvalid = false;
                }
                if (dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE) {
                    AnalyticsHelper.logEvent(getPageName(), "phone_first_recharge_alert_btn1");
                }
            }
            finish();
        }

        @Override
        public void onSingleClick() {
            // Single-button dialogs (MESSAGE, BANK_TOP_UP_MAINTAIN, IAB_HELP_SETUP_FAIL) close the
            // activity with whatever result was set earlier.
            dismissDialog();
            finish();
        }
    };

    private CheckRechargeRequest.CheckRechargeListener rechargeCheckListener = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(int storeRechargeSetting, String gift, String picUrl, String message, String giftIntroUrl, String bankFunctionUrl) {
            // Caches the recharge qualification, picture URL, message and intro URL for other
            // screens to read; gift and bankFunctionUrl are not stored.
            ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, storeRechargeSetting);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, giftIntroUrl);
        }

        @Override
        public void onFailure(String errorMessage) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + errorMessage);
        }
    };

    private SendPurchaseLimitSmsRequest.SendPurchaseLimitSmsListener smsRequestListener = new SendPurchaseLimitSmsRequest.SendPurchaseLimitSmsListener() {
        @Override
        public void onSuccess(int resultStatus) {
            // Status 0 shows the success dialog and -1 the failure dialog, both single-button
            // MESSAGE dialogs that finish on press. Any other status shows no dialog.
            switch (resultStatus) {
                case 0:
                    smsInvalid = false;
                    showDialog(getString(R.string.bank_dialog_sms_verify_success), DialogType.MESSAGE);
                    break;
                case -1:
                    smsInvalid = true;
                    showDialog(getString(R.string.bank_dialog_sms_verify_failed), DialogType.MESSAGE);
                    break;
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            AppLogger.error("SendPurchaseLimitSMSRequest response Error:\n" + errorMessage);

            // On a failed SMS request the progress is closed and the activity finishes without a
            // dialog.
            dismissProgress();
            finish();
        }
    };

    /**
     * Shows the purchase error dialog for the specified error message
     *
     * @param errorMessage  the error message
     * @param errorCode  the error code
     */
    private void showPurchaseError(final String errorMessage, int errorCode) {
        // Error codes are grouped onto dialog types: for example, 17 shows the SEND_SMS dialog
        // with an input field, 16 shows the maintenance dialog, and unlisted codes set
        // RESULT_CANCELED and show a MESSAGE dialog. Code 24 finishes at once with
        // RESULT_CANCELED.
        dismissProgress();
        switch (errorCode) {
            case 1:
            case 8:
            case 18:
                showDialog(errorMessage, DialogType.IAB_HELP_SETUP_FAIL);
                break;
            case 10:
            case 17:
                showDialog(errorMessage, DialogType.SEND_SMS);
                break;
            case 24:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 25:
            case 26:
                showDialog(errorMessage, DialogType.IAB_HELP_SETUP_FAIL);
                break;
            case 16:
                showDialog(errorMessage, DialogType.BANK_TOP_UP_MAINTAIN);
                break;
            case 23:
                // RESULT_OK and the "payLoad" extra are set before the dialog appears, so when its
                // single button calls finish(), the caller receives OK with the payload. The
                // recharge check runs in the background and only updates cached values.
                Intent result = new Intent();//開立存摺
                result.putExtra("payLoad", topUpManager.getPayload());
                setResult(RESULT_OK, result);
                // 檢查首充條件
                new CheckRechargeRequest(rechargeCheckListener).send();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(getResources().getString(R.string.purchase_fail_open_bankbook_error),
                                DialogType.MESSAGE);
                    }
                });
                break;
            case 9: // 首次充值認證手機
                showDialog(errorMessage, DialogType.FIRST_RECHARGE_AUTH_MOBILE);
                break;
            default:
                setResult(RESULT_CANCELED);
                showDialog(errorMessage, DialogType.MESSAGE);
                break;
        }
    }

    /**
     * MESSAGE, BANK_TOP_UP_MAINTAIN and IAB_HELP_SETUP_FAIL share the NORMAL style with one
     * button. FIRST_RECHARGE_AUTH_MOBILE uses the SINGLE style with OK and Cancel and logs an
     * analytics event when shown. SEND_SMS uses its own style, which provides the input read by
     * dialogListener.
     */
    private void showDialog(String message, DialogType type) {
        dialogType = type;
        switch (dialogType) {
            case MESSAGE:
            case BANK_TOP_UP_MAINTAIN:
            case IAB_HELP_SETUP_FAIL:
                dialog2 = createCommonDialog(this, CommonDialog.Style.NORMAL);
                dialog2.setTitleHtml(message);
                dialog2.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog2.setSingleButtonStyle(R.drawable.bg_btn_blue_deep, R.color.textColorWhite);
                dialog2.setButtonListener(dialogListener);
                dialog2.show();
                break;
            case FIRST_RECHARGE_AUTH_MOBILE:
                dialog2 = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog2.setTitleHtml(message);
                dialog2.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog2.setConfirmButtonStyle(R.drawable.bg_btn_yellow, R.color.textColorWhite);
                dialog2.setCancelButtonStyle(R.drawable.bg_btn_deep_gray, R.color.textColorBlack);
                dialog2.setButtonListener(dialogListener);
                dialog2.show();
                AnalyticsHelper.logEvent(getPageName(), "phone_first_recharge_alert_click");
                break;
            case SEND_SMS:
                dialogMessage = message;
                dialog2 = createCommonDialog(this, CommonDialog.Style.SEND_SMS);
                dialog2.setTitleHtml(message);
                dialog2.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog2.setConfirmButtonStyle(R.drawable.bg_btn_blue_deep, R.color.textColorWhite);
                dialog2.setCancelButtonStyle(R.drawable.bg_btn_dark_gray, R.color.textColorBlack);
                dialog2.setButtonListener(dialogListener);
                dialog2.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Results for request codes 4001 and 4002 are passed to TopUpManager; a null data
            // intent is dropped before handleIntent is called.
            case 4002:
            case 4001:
                if (data == null) return;
                TopUpManager.getInstance().handleIntent(data);
                break;

            default:
                //Other requestCodes
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress(getString(R.string.progress_connecting));

        skuId = getIntent().getStringExtra("skuId");
        eventId = getIntent().getStringExtra("event_id");
        gameId = getIntent().getIntExtra("game_id", 0);

        // All three callbacks are set before queryInappPurchases starts, so the query's results
        // reach this activity's listeners.
        topUpManager = TopUpManager.getInstance();
        topUpManager.setReconfirmCallback(readyListener);
        topUpManager.setDataLoadedCallback(purchaseListener);
        topUpManager.setEventListener(errorListener);
        topUpManager.queryInappPurchases();

        // The game id is passed on only when positive; the default of 0 leaves TopUpManager
        // unchanged.
        if (gameId > 0) {
            topUpManager.setBankruptcyGameId(gameId);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_transparent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getPageName() {
        // The fully qualified class name serves as the page name in this activity's analytics
        // events.
        return getClass().getName();
    }

}

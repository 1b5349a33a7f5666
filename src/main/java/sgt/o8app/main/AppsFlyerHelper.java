/*
 * Sends analytics events to the AppsFlyer SDK for registration, login, purchase, tutorial and
 * custom actions. Every public method builds a fresh map of event values and passes it to
 * logEvent2, which adds the current content id when one is set and then logs the event. The
 * registration helpers take the event name and content type from a REGISTER_TYPE constant: the
 * plain constants use the standard completion event and the NEW_ ones a custom event name.
 * logCompleteRegistration also stores the method as the account value that logRegister and
 * logNewRegister read back later.
 */
package sgt.o8app.main;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class AppsFlyerHelper {

    /**
     * Adds af_content_id only when ModelHelper.currentId is non-empty, so events logged before an
     * id exists go out without it; the caller's map is changed in place.
     */
    private static void logEvent2(Context context, String eventName, Map<String, Object> params) {
        if (!TextUtils.isEmpty(ModelHelper.currentId)) {
            params.put("af_content_id", ModelHelper.currentId);
        }

        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    /**
     * Sends a "CPA" event whose single value is the given type under the key "event".
     */
    public static void logCpaEvent(Context context, String content_type){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("event", content_type);
        logEvent2(context, "CPA", eventValue);
    }

    /* 註冊登入 */
    public static void logCompleteRegistration(Context context, int statusCode, String registration_method) {
        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_registration_method", registration_method);
        // Status 1 sets the content type to "register" and any other status to "fb_register"; both
        // branches save the method as the stored account.
        if (statusCode == 1)
        {
            ModelHelper.setString(GlobalModel.ProfileKeys.account, registration_method);
            eventValue.put("af_content_type", "register");
        } else {
            ModelHelper.setString(GlobalModel.ProfileKeys.account, registration_method);
            eventValue.put("af_content_type", "fb_register");
        }

        logEvent2(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
    }

    /* Facebook 註冊 */
    public static void logFbRegister(Context context, String registration_method){
        // Writes the method into the shared FB_REGISTER constant, then sends its event name, that
        // method and "fb_register" through logRegistrationEvent; the other single-provider helpers
        // below follow the same steps with their own constant.
        REGISTER_TYPE fb_register = REGISTER_TYPE.FB_REGISTER;
        fb_register.registrationMethod = registration_method;
        logRegistrationEvent(context, fb_register.eventName, fb_register.registrationMethod, fb_register.contentType);
    }

    /* 增值首充 */
    public static void logMarketingPurchaseFirst(Context context, int nt, String point){
        // 解析商品點數的字串(斷點＋贈點 or 斷點 or 非數字 )轉成數字
        int outPutPoint;
        // Turns the point text into a number: commas are dropped, and a "base+bonus" text is
        // summed. For example "1,000+200" becomes 1200 and "500" becomes 500, while "500+abc" or
        // "+500" (whose first part is empty) give 0.
        if(point.contains("+")){
            point = point.replace(",","");
            String[] pointArray = point.split("\\+");
            // Exactly two parts are needed; "1+2+3" splits into three and yields 0.
            if(pointArray.length == 2 && isNumeric(pointArray[0]) && isNumeric(pointArray[1])){
                outPutPoint = Integer.parseInt(pointArray[0]) + Integer.parseInt(pointArray[1]);
            }
            else{
                outPutPoint = 0;
            }

        } // 如果不包含+ 則嘗試轉成數字，若不是數字則設置為0
        else{
            point = point.replace(",","");
            if(isNumeric(point)){
                outPutPoint = Integer.parseInt(point);
            }
            else{
                outPutPoint = 0;
            }
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Logged under the custom name "marketing_purchase_first" with the parsed point and the
        // paid amount.
        eventValue.put("point", outPutPoint);
        eventValue.put("nt", nt);
        logEvent2(context, "marketing_purchase_first", eventValue);
    }

    /* 試玩註冊 */
    public static void logFreePlayRegister(Context context, String registration_method){
        REGISTER_TYPE free_play_register = REGISTER_TYPE.FREE_PLAY_REGISTER;
        free_play_register.registrationMethod = registration_method;
        logRegistrationEvent(context, free_play_register.eventName, free_play_register.registrationMethod, free_play_register.contentType);
    }

    /* Google 註冊 */
    public static void logGoogleRegister(Context context, String registration_method){
        REGISTER_TYPE google_register = REGISTER_TYPE.GOOGLE_REGISTER;
        google_register.registrationMethod = registration_method;
        logRegistrationEvent(context, google_register.eventName, google_register.registrationMethod, google_register.contentType);
    }

    /* LINE 註冊 */
    public static void logLineRegister(Context context, String registration_method){
        REGISTER_TYPE line_register = REGISTER_TYPE.LINE_REGISTER;
        line_register.registrationMethod = registration_method;
        logRegistrationEvent(context, line_register.eventName, line_register.registrationMethod, line_register.contentType);
    }

    public static void logTotalLogin(Context context) {
        // Also passes "TotalLobby" to LogFacade before the standard login event is sent.
        LogFacade.log("TotalLobby");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", "total_login");
        logEvent2(context, AFInAppEventType.LOGIN, eventValue);
    }

    public static void logLogin(Context context, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The given name becomes the content type of a standard login event.
        eventValue.put("af_content_type", name);
        logEvent2(context, AFInAppEventType.LOGIN, eventValue);
    }

    /* 更新版註冊FACEBOOK */
    public static void logNewFbRegister(Context context, String registration_method){
            REGISTER_TYPE new_fb_register = REGISTER_TYPE.NEW_FB_REGISTER;
            new_fb_register.registrationMethod = registration_method;
            logRegistrationEvent(context, new_fb_register.eventName, new_fb_register.registrationMethod, new_fb_register.contentType);
    }
    /* 更新版註冊試玩 */
    public static void logNewFreePlayRegister(Context context, String registration_method){
            REGISTER_TYPE new_freeplay_register = REGISTER_TYPE.NEW_FREE_PLAY_REGISTER;
            new_freeplay_register.registrationMethod = registration_method;
            logRegistrationEvent(context, new_freeplay_register.eventName, new_freeplay_register.registrationMethod, new_freeplay_register.contentType);
    }

    /* 更新版註冊GOOGLE */
    public static void logNewGoogleRegister(Context context, String registration_method){
            REGISTER_TYPE new_google_register = REGISTER_TYPE.NEW_GOOGLE_REGISTER;
            new_google_register.registrationMethod = registration_method;
            logRegistrationEvent(context, new_google_register.eventName, new_google_register.registrationMethod, new_google_register.contentType);
    }
    /* 更新版註冊LINE */
    public static void logNewLineRegister(Context context, String registration_method){
            REGISTER_TYPE new_line_register = REGISTER_TYPE.NEW_LINE_REGISTER;
            new_line_register.registrationMethod = registration_method;
            logRegistrationEvent(context, new_line_register.eventName, new_line_register.registrationMethod, new_line_register.contentType);
    }

    /* 更新版註冊 */
    public static void logNewRegister(Context context){
            REGISTER_TYPE new_register = REGISTER_TYPE.NEW_REGISTER;
            // Uses the account value saved earlier by logCompleteRegistration as the registration
            // method.
            new_register.registrationMethod = ModelHelper.getString(GlobalModel.ProfileKeys.account);
            logRegistrationEvent(context, new_register.eventName, new_register.registrationMethod, new_register.contentType);
    }
    /* 登入註冊 */
    public static void logRegister(Context context) {
            REGISTER_TYPE register = REGISTER_TYPE.REGISTER;
            // Like logNewRegister, but sent under the standard completion event name.
            register.registrationMethod = ModelHelper.getString(GlobalModel.ProfileKeys.account);
            logRegistrationEvent(context, register.eventName, register.registrationMethod, register.contentType);
    }
    /* 登入註冊 */
    private static void logRegistrationEvent(Context context, String eventName, String registrationMethod, String contentType) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", registrationMethod);
            eventValue.put("af_content_type", contentType);
            logEvent2(context, eventName, eventValue);
    }

    /* 付款 */
    public static void logPurchase(Context context, int nt, String transactionID) {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            eventValue.put("af_receipt_id", transactionID);
            // The paid amount goes out as an integer revenue in TWD, with the transaction id as
            // the receipt.
            eventValue.put("af_revenue", nt);
            eventValue.put("af_content_type", "category_a");
            eventValue.put("af_currency", "TWD");

            logEvent2(context, AFInAppEventType.PURCHASE, eventValue);
    }

    /* 教學新手課程結束 */
    public static void logTutorialCompletion(Context context) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Logs the standard tutorial completion event with a single success flag.
            eventValue.put("af_success", true);
            logEvent2(context, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
    }

    public static void logEventWithParam(Context context, String key, String param, String value) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Builds a one-entry map from param to value and logs it with key as the event name.
        eventValue.put(param, value);
        logEvent2(context, key, eventValue);
    }


    /**
     * Pairs each registration kind with an event name and a content type; registrationMethod
     * starts empty and is set by the helper just before sending.
     */
    enum REGISTER_TYPE{
        REGISTER("af_complete_registration", "", "register"),
        FB_REGISTER("af_complete_registration", "", "fb_register"),
        GOOGLE_REGISTER("af_complete_registration", "", "Google_register"),
        LINE_REGISTER("af_complete_registration", "", "line_register"),
        FREE_PLAY_REGISTER("af_complete_registration", "", "free_play_register"),

        /**
         * The NEW_ variants reuse the same content types under a custom event name.
         */
        NEW_REGISTER("customized_complete_registration", "", "register"),
        NEW_FB_REGISTER("customized_complete_registration","", "fb_register"),
        NEW_GOOGLE_REGISTER("customized_complete_registration", "", "Google_register"),
        NEW_LINE_REGISTER("customized_complete_registration", "", "line_register"),
        NEW_FREE_PLAY_REGISTER("customized_complete_registration", "", "free_play_register");

        String eventName;
        String registrationMethod;
        String contentType;

        REGISTER_TYPE(String eventName, String registrationMethod, String contentType){
            this.eventName = eventName;
            this.registrationMethod = registrationMethod;
            this.contentType = contentType;
        }
    }

    /**
     * True when the text parses as a 32-bit int, which includes a leading sign such as "-5"; empty
     * text, null and values beyond the int range such as "99999999999" give false.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}

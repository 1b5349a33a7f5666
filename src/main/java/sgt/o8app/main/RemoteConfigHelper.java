/*
 * Reads settings from Firebase Remote Config. fetchRemoteConfig starts an asynchronous fetch with
 * a 15-minute cache limit, activates the result and records when activation succeeded;
 * isCacheExpired compares that time with the limit. Getters read whatever values are active at
 * call time. getString2, getBoolean2 and getInt2 read single keys with a fallback. The other
 * getters parse the JSON object stored under "rd_parameter" and fall back to a fixed default when
 * the text or the field is missing or malformed.
 */
package sgt.o8app.main;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class RemoteConfigHelper {
    static com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig =
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    /**
     * Zero until the first fetch, so isCacheExpired returns true before then.
     */
    private static long cacheExpirySec = 0;
    /**
     * Set to true after a successful activation; no method shown resets it.
     */
    public static boolean activated = false;
    private static long lastActivateTime = 0;
    public static void fetchRemoteConfig() {
        // 15*60 = 900 seconds, the minimum age before fetch asks the server again instead of
        // reusing cached values.
        cacheExpirySec = 15*60;
        remoteConfig.fetch(cacheExpirySec)
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values take effect only after activate; without it the
                            // getters keep returning the previous values.
                            remoteConfig.activate().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull com.google.android.gms.tasks.Task<Boolean> task) {
                                    if (task.isSuccessful()) {
                                        // Written only when both fetch and activate succeed. A
                                        // failure at either step logs the member id and leaves
                                        // both fields unchanged.
                                        activated = true;
                                        lastActivateTime = System.currentTimeMillis();
                                    } else {
                                        AppLogger.warnAndSend("RemoteConfig","(activate fail.) Member id:"+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                                    }
                                }
                            });
                        } else {
                            AppLogger.warnAndSend("RemoteConfig","(fetch fail:"+task.getException()+".) Member id:"+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                        }
                    }
                });
    }

    public static String getString2(String key, String defaultString){
        // Remote Config returns an empty string for a missing key, which is treated as absent and
        // yields the default.
        String result=remoteConfig.getString(key);
        return (result != null && result.isEmpty() == false) ? result : defaultString;
    }

    public static boolean getBoolean2(String key, boolean defaultBoolean){
        String result=remoteConfig.getString(key);
        // Only the exact lowercase "true" or "false" count; "TRUE" or "1" yield the default.
        if(result.matches("true|false")){
            return Boolean.parseBoolean(result);
        }else{
            return defaultBoolean;
        }
    }

    public static int getInt2(String key, int defaultInt){
        String result=remoteConfig.getString(key);
        // Only unsigned digit strings parse, so "-5" or " 7" yield the default. A digit string
        // beyond the int range makes parseInt throw NumberFormatException.
        if(result.matches("^\\d+$")){
            return Integer.parseInt(result);
        }else{
            return defaultInt;
        }
    }

    private static JSONArray getJsonArray(String key, JSONArray defalutArray){
        // The fetch runs asynchronously, so the read below still sees the values that were active
        // before this call.
        RemoteConfigHelper.fetchRemoteConfig();
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // An empty or malformed "rd_parameter", or a missing key, lands in the catch and
            // returns the given default.
            return jsonObject.getJSONArray(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defalutArray;
    }

    public static int getDialogTimer(int index){
        int timer = 5000;
        try {
            // For example, dialog_timer [3000, 8000] gives 8000 for index 1. Index 2, or a missing
            // array, makes getInt throw and leaves 5000.
            timer = getJsonArray("dialog_timer", new JSONArray()).getInt(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timer;
    }

    public static int getReviewVersionCode(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // A missing or non-numeric field gives 0.
            int reviewVersionCode = jsonObject.getInt("review_version_code");
            return  reviewVersionCode;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getFreezeAccountDialogContent(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        String freezeAccountDialogContent = "● 於轉輪、魚機全館再押注";
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // An empty value keeps the built-in text; a missing field also keeps it, through the
            // catch.
            String temp = jsonObject.getString("freezeAccountDialogContent");
            if(!TextUtils.isEmpty(temp)){
                freezeAccountDialogContent = temp;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  freezeAccountDialogContent;
    }

    public static boolean shouldCheckAlwaysFinishActivities(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // Returns true when the field is absent or unreadable.
            boolean isCheckIsAlwaysFinishActivities = jsonObject.getBoolean("isCheckIsAlwaysFinishActivities");
            return  isCheckIsAlwaysFinishActivities;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static int getThirdPartGameLogLimitSec(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // Falls back to 15 when the field is absent or not numeric.
            int thirdPartGameLogLimitSec = jsonObject.getInt("thirdPartGameLogLimitSec");
            return  thirdPartGameLogLimitSec;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 15;
    }
    public static List<Integer> getReserveSeatLogMemberIds(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        List<Integer> memberIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            JSONArray logMemberID = jsonObject.getJSONObject("reserveSeatNotify").getJSONArray("logMemberID");
            // If an element is not an int, the loop stops and the ids read so far are kept: [7,
            // "x", 9] returns [7].
            for (int i = 0; i < logMemberID.length(); i++) {
                memberIds.add(logMemberID.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  memberIds ;
    }

    public static List<Integer> getReserveSeatApplyMemberIds(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        List<Integer> memberIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // Same parsing as the log list, but reading applyMemberID; partial results are kept in
            // the same way.
            JSONArray applyMemberID = jsonObject.getJSONObject("reserveSeatNotify").getJSONArray("applyMemberID");
            for (int i = 0; i < applyMemberID.length(); i++) {
                memberIds.add(applyMemberID.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  memberIds ;
    }

    public static int getReserveSeatApplyUserType(){
        String rdParameter= RemoteConfigHelper.getString2("rd_parameter", "");
        int userType = 0;
        try {
            JSONObject jsonObject = new JSONObject(rdParameter);
            // Stays 0 when reserveSeatNotify or applyUserType is absent.
            userType = jsonObject.getJSONObject("reserveSeatNotify").getInt("applyUserType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  userType;
    }


    public static boolean isCacheExpired(){
        // For example, an activation 600 seconds ago gives 600 >= 900, which is false. Before any
        // activation the elapsed time is the whole clock value, so the result is true.
        long cacheExpiredTime = System.currentTimeMillis() - lastActivateTime;
        long cacheExpiredSec = cacheExpiredTime / 1000;
        return cacheExpiredSec >= cacheExpirySec;
    }
}

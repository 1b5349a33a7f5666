/*
 * Turns numeric result codes into user-facing Chinese message text through one shared instance
 * whose map is filled when it is built. It also sends kick-out and clear-code events carrying the
 * current member id to the app logger. Lookups go through getErrorMessage, which builds the
 * instance on first use.
 */
package app.reporting;

import app.util.AppLogger;

import java.util.HashMap;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ErrorMessages {
    private static ErrorMessages instance;
    /**
     * Filled once by initMessages; the keys are not contiguous, e.g. 4, 5, 20 and 24 have no
     * entry.
     */
    private HashMap<Integer, String> messages = null;

    /**
     * Public, so callers can build their own instance, but getErrorMessage uses only the shared
     * one.
     */
    public ErrorMessages() {
        initMessages();
    }

    /**
     * Created on the first lookup and reused after that.
     */
    private static ErrorMessages getInstance() {
        if (instance == null) {
            instance = new ErrorMessages();
        }
        return instance;
    }

    /**
     * The null check keeps the map from being rebuilt if this runs again on the same instance.
     */
    private void initMessages() {
        if (messages == null) {
            messages = new HashMap<>();

            /* 其他 */
            messages.put(0, "失敗");   //0. 失敗
            messages.put(1, "成功");  //1. 成功

            /* 登入錯誤 */
            messages.put(2, "帳號不存在");  //2. 帳號不存在
            messages.put(3, "密碼輸入錯誤已超過六次！若有任何疑問，請洽客服");  //3. (第六次) 密碼輸入錯誤已超過六次！若有任何疑問，請洽客服

            /* 註冊錯誤 */
            messages.put(6, "暱稱格式錯誤");  //6. 暱稱格式錯誤

            /* 共同錯誤 */
            messages.put(7, "不在遊戲中的後踢前");  //7. 不在遊戲中的後踢前
            messages.put(8, "帳號鎖定中");  //8. 帳號鎖定中

            /* 登入錯誤 */
            messages.put(9, "密碼錯誤 n 次!");  //9. 密碼錯誤 n 次!
            messages.put(10, "手機驗證未通過"); //10. 手機驗證未通過

            /* 共同錯誤 */
            messages.put(11, "帳號停用中");  //11. 帳號停用中
            messages.put(12, "伺服器維護中"); //12. 伺服器維護中

            /* 登入錯誤 */
            messages.put(13, "帳號停用 n 天!");  //13. 帳號停用 n 天!
            messages.put(14, "通訊鎖未解鎖");  //14. 通訊鎖未解鎖
            messages.put(15, "請重新認證! (贈點)"); //15. 請重新認證! (贈點)
            messages.put(16, "請重新認證! (不贈點)");

            /* 共同錯誤 */
            messages.put(17, "伺服器滿載中，請稍後再登入或註冊。"); //17. 伺服器滿載中，請稍後再登入或註冊。
            messages.put(18, "特殊升級VIP流程中"); //18. 特殊升級VIP流程中

            /* 共同錯誤 */
            messages.put(19, "遊戲中的後踢前"); //19. 遊戲中的後踢前

            /*OTHER error*/
            messages.put(25, "沒有填寫分享碼"); //25. 沒有填寫分享碼
            messages.put(34, "分享碼不存在"); //34. 分享碼不存在

            messages.put(21, "請至 www.game-portal.example 的\"立即玩\" 開通您的帳號！");
            messages.put(22, "此會員卡已開通，請使用新帳號密碼登入。"); //22. 此會員卡已開通，請使用新帳號密碼登入。

            messages.put(23, "因您太久未登入遊戲，帳號已暫時鎖定，欲開啟帳號請洽客服為您開通"); //23. 因您太久未登入遊戲，帳號已暫時鎖定，欲開啟帳號請洽客服為您開通

        }
    }

    /**
     * A code without an entry gives a fallback text with the code appended, e.g. 5 gives the
     * unknown-code prefix followed by 5, so the result is never null.
     */
    private String getMessage(int code) {
        return messages.get(code) != null ? messages.get(code) : "未知錯誤代碼 : " + code;
    }

    public static String getErrorMessage(int code) {
        return getInstance().getMessage(code);
    }

    /**
     * Reads the member id from the global profile model at call time and passes one line tagged
     * KickOut to AppLogger.debugAndSend; errorCode is text here, not the int used for lookups.
     */
    public static void logKickOut(String errorCode, String error) {
        int memberId = ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
        AppLogger.debugAndSend("KickOut", "ErrorCode: " + errorCode + ", MemberID: " + memberId + ", Error: " + error);
    }

    /**
     * Same as logKickOut, but tagged ClearCode.
     */
    public static void logClearCode(String errorCode, String error) {
        int memberId = ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
        AppLogger.debugAndSend("ClearCode", "ErrorCode: " + errorCode + ", MemberID: " + memberId + ", Error: " + error);
    }
}

/*
 * Reads one member object into MemberInfo and derives an image URL from FileUrl and PicUrl.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoParser {

    public static final class MemberInfo {
        public int memberId;
        public String memberAccount;
        public String nickName;
        public int level;
        public int vipLevel;
        public int memberKind;
        public int voiceRevoke;
        public int showEditNickNameBtn;
        public long webLoginEventFlag;
        public int appraisal;
        public String imageUrl;
        public String fileUrl;
        public String picName;
    }

    /**
     * 從 JSONObject 解析會員資料
     */
    public static final void parseMemberInfo(JSONObject obj, MemberInfo outInfo) throws JSONException {
        outInfo.memberId = obj.getInt("MemberID");
        outInfo.memberAccount = obj.optString("MemberAccount");
        outInfo.nickName = obj.getString("NickName");
        outInfo.level = obj.getInt("Level");
        outInfo.vipLevel = obj.getInt("VIP_Level");
        outInfo.memberKind = obj.getInt("MemberKind");
        outInfo.voiceRevoke = obj.getInt("VoiceRevoke");
        // A missing flag counts as 1; Appraisal and MemberAccount default to 0 and an empty
        // string, while the other keys are required.
        outInfo.showEditNickNameBtn = obj.optInt("IsShowEditMemberNickNameBtn", 1);
        outInfo.webLoginEventFlag = obj.getLong("WebLoginEventFlag");
        outInfo.appraisal = obj.optInt("Appraisal");

        // Backslashes are stripped from the base URL before it is used or stored.
        String fileUrl = obj.getString("FileUrl").replace("\\", "");
        String picUrl = obj.getString("PicUrl");

        // A PicUrl containing .gif, .png or .jpg anywhere is used directly; otherwise it is a
        // name, e.g. FileUrl "files/" and PicUrl "star" give "files/Label/star-A.gif".
        if (!picUrl.contains(".gif") && !picUrl.contains(".png") && !picUrl.contains(".jpg")) {
            outInfo.imageUrl = fileUrl + "Label/" + picUrl + "-A" + ".gif";
        } else {
            outInfo.imageUrl = picUrl;
        }

        outInfo.fileUrl = fileUrl;
        // picName keeps the raw PicUrl in both cases.
        outInfo.picName = picUrl;
    }
}

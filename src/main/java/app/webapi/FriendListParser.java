package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表解析器
 * 解析好友列表响应数据
 */
public class FriendListParser {

    /**
     * 好友信息
     */
    public static final class Friend {
        public String jid;           // 好友的 Jid
        public int memberId;         // 好友的会员 ID
        public String nickName;      // 好友的昵称
        public int friendStatus;     // 好友状态
    }

    /**
     * 好友列表结果
     */
    public static final class FriendListResult {
        public int resultCode;             // 结果码
        public String resultMsg;           // 结果消息
        public List<Friend> friends;       // 好友列表
    }

    /**
     * 解析好友列表响应 JSON
     * 从 JSON 对象中提取好友列表和状态信息填充到 FriendListResult 对象
     *
     * 重要：
     * 1. 当 resultCode 不为 1 时，friends 为空列表
     * 2. 只有当 resultCode = 1 时，才会解析 Data 数组并填充好友信息
     */
    public static final void parseFriendList(JSONObject json, FriendListResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // 初始化好友列表
        List<Friend> friendList = new ArrayList<Friend>();

        // 只有当请求成功时才解析 Data 数组
        // 请求失败时（resultCode != 1），friends 保持为空列表
        if (result.resultCode == 1) {
            // With code 1, Data is required and a missing one throws JSONException. Other codes
            // never touch Data.
            JSONArray dataArray = json.getJSONArray("Data");
            int length = dataArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject friendObj = dataArray.getJSONObject(i);
                Friend friend = new Friend();
                // Every key in an entry is required, so one incomplete friend entry fails the
                // whole parse.
                friend.jid = friendObj.getString("Jid");
                friend.memberId = friendObj.getInt("MemberID");
                friend.nickName = friendObj.getString("NickName");
                friend.friendStatus = friendObj.getInt("FriendStatus");
                friendList.add(friend);
            }
        }
        // This is assigned only after every entry has parsed. If one entry throws, friends keeps
        // the value it had before the call.
        result.friends = friendList;
    }
}

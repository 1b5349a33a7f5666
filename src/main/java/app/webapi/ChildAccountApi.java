/*
 * Turns a child account reply into a ChildAccountResult. The top-level ResultCode and ResultMsg
 * are copied first. Then each element of the Data array becomes a ChildAccount whose fields are
 * read by key, and the element's own JSON text is kept beside them.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildAccountApi {
    public static final void parseChildAccounts(
            JSONObject json,
            ChildAccountResult out
    ) throws JSONException {
        // Code and message are set before Data is read. If Data or any element key is missing, the
        // exception leaves out with these two set and accounts unchanged.
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");

        List<ChildAccount> list = new ArrayList<>();

        // Data 是阵列: [{...},{...}, ...]
        JSONArray dataObj = json.getJSONArray("Data");
        // Rebuilding the array from its text gives a new JSONArray, so the reads below work on
        // that one rather than on the array held by json.
        JSONArray dataArray = new JSONArray(dataObj.toString());
        int count = dataArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = new JSONObject(dataArray.get(i).toString());
            ChildAccount acc = new ChildAccount();
            acc.jid = item.getString("jid");
            acc.serial = item.getString("serial");
            acc.nickname = item.getString("nickname");
            acc.status = item.getString("status");
            acc.statusContent = item.getString("status_content");
            acc.step = item.getInt("step");
            // rawJson comes from the array element itself, not from item, so it holds the element
            // text exactly as the array prints it.
            acc.rawJson = dataArray.get(i).toString();
            list.add(acc);
        }

        // accounts is assigned only after every element has parsed, so a caller never sees a
        // partly built list.
        out.accounts = list;
    }

    public static final class ChildAccount {
        public String jid;
        public String serial;
        public String nickname;
        public String status;
        public String statusContent;
        public int step;
        public String rawJson; // 原始 JSON 字串
    }


    public static class ChildAccountResult {
        public int resultCode;
        public String resultMsg;
        public List<ChildAccount> accounts;
    }


}

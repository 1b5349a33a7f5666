/*
 * Copies the five status fields of a response into a StatusResult; all of them are required, and
 * Flag is read as a long.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser {
    static public final class StatusResult {
        public int resultCode;
        public String resultMsg;
        public int isShow;
        public int cardType;
        public long flag;
    }

    /**
     * A missing field throws JSONException after the earlier fields have already been written to
     * dao.
     */
    static public final void parseStatus(JSONObject json, StatusResult dao) throws JSONException {
        dao.resultCode = json.getInt("ResultCode");
        dao.resultMsg = json.getString("ResultMsg");
        dao.isShow = json.getInt("IsShow");
        dao.cardType = json.getInt("CardType");
        dao.flag = json.getLong("Flag");
    }
}

/*
 * Adds a GameID integer to a request body and hands back a Data array as received.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GameIdApi {

    /**
     * 放入 { GameID } 參數
     **/
    public static void putGameId(
            Map<String, Object> body,
            int gameId
    ) {
        body.put("GameID", gameId);
    }

    /**
     * Data 是阵列。此處沒有對元素做更進一步轉型，原樣返回。
     **/
    public static final JSONArray passArray(
            JSONArray dataArray
    ) throws JSONException {
        // The same array instance comes back, so any change the caller makes shows in the argument
        // too.
        return dataArray;
    }


}

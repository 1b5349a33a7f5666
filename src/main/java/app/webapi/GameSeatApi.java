/*
 * Converts a seat array into SeatInfo entries, one per element in order. Each element must be an
 * object holding all four integer keys, or the call throws and no list is returned.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSeatApi {
    public static final List<SeatInfo> parseSeatList(
        JSONArray array
    ) throws JSONException {
        List<SeatInfo> results = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject json = array.getJSONObject(i);
            SeatInfo info = new SeatInfo();
            info.gameId = json.getInt("GameID");
            info.groupId = json.getInt("GroupID");
            info.seatNumber = json.getInt("SeatNumber");
            // RemainTime is stored as the plain int from the reply, with no unit conversion.
            info.remainTime = json.getInt("RemainTime");
            results.add(info);
        }
        return results;
    }

    public static final class SeatInfo {
        public int gameId;
        public int groupId;
        public int seatNumber;
        public int remainTime;
    }
}

/*
 * Decodes the raw bytes of a reply as text, reads its Data array, and copies three ints from each
 * element into a list of per-group status rows.
 */
package sgt.utils.website.fdsapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader for the fds command 107 reply, the open state of each game group:
 * {"Data":[{"GameID":n,"GroupID":n,"StatusID":n}, ...]}. A parse error is printed, and the entries
 * read before it are returned, so callers always get a list.
 */
public final class GameEnable {

    /**
     * Each field takes its value from the JSON key of the same name.
     */
    public static class Data {
        public int GameID;
        public int GroupID;
        public int StatusID;
    }

    public static List<Data> parse(byte[] response) {
        List<Data> list = new ArrayList<Data>();
        try {
            // The bytes are decoded with the platform default charset. The response must not be
            // null, because only JSONException is caught.
            JSONArray array = new JSONObject(new String(response)).getJSONArray("Data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Data d = new Data();
                d.GameID = object.getInt("GameID");
                d.GroupID = object.getInt("GroupID");
                d.StatusID = object.getInt("StatusID");
                list.add(d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}

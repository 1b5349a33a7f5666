/*
 * Puts the requested list type into a request body and turns the reply's array of game lists into
 * GameEntry objects.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicGameListV2Api {
    public static void putListType(
            Map<String, Object> body,
            int listType
    ) {
        // ListType is sent as a JSON number, not as a string.
        body.put("ListType", listType);
    }

    /**
     * Same rules as ListTypeApi.parseListTypes: a new list in array order, empty for an empty
     * array. One element missing any of the four keys aborts the call.
     */
    public static final List<GameEntry> parseListTypes(
            JSONArray array
    ) throws JSONException {
        List<GameEntry> results = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            // getJSONObject throws when an element is not an object, which aborts the parse just
            // as a missing key does.
            JSONObject json = array.getJSONObject(i);
            GameEntry entry = new GameEntry();
            entry.listId = json.getInt("ListId");
            entry.listName = json.getString("ListName");
            entry.listEName = json.getString("ListEName");
            entry.listGroupId = json.getInt("ListGroupId");
            results.add(entry);
        }
        return results;
    }

    /**
     * listEName is read from ListEName, alongside listName. Both keys must be present, even when
     * their values are empty.
     */
    public static final class GameEntry {
        public int listId;
        public String listName;
        public String listEName;
        public int listGroupId;
    }
}

/*
 * Puts an integer ListType into a request body and converts a returned array into ListTypeEntry
 * objects. Each entry holds an id, two names and a group id.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTypeApi {
    public static void putListType(
            Map<String, Object> body,
            int listType
    ) {
        body.put("ListType", listType);
    }

    public static final List<ListTypeEntry> parseListTypes(
            JSONArray array
    ) throws JSONException {
        List<ListTypeEntry> results = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            // Every element must be an object with all four keys. The first key that is missing
            // throws, and the list built so far is discarded.
            JSONObject json = array.getJSONObject(i);
            ListTypeEntry entry = new ListTypeEntry();
            entry.listId = json.getInt("ListId");
            entry.listName = json.getString("ListName");
            entry.listEName = json.getString("ListEName");
            entry.listGroupId = json.getInt("ListGroupId");
            results.add(entry);
        }
        return results;
    }

    public static final class ListTypeEntry {
        public int listId;
        public String listName;
        public String listEName;
        public int listGroupId;
    }
}

/*
 * Lists the string values of a JSON object in ascending key order, giving callers a stable
 * sequence whatever order the object iterates its keys in.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSorter {
    // Returns the values of the object ordered by their keys
    public static final List<String> sortedValues(JSONObject obj) throws JSONException {
        List<String> list = new ArrayList<>();
        Iterator<String> iterator = obj.keys();
        // All keys are collected first because the full set must be known before it can be sorted.
        List<String> keys = new ArrayList<>();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // String.compareTo orders by UTF-16 code units, so for example "B" comes before
                // "a" and "10" before "9".
                return lhs.compareTo(rhs);
            }
        });
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            list.add(obj.getString(key));
        }
        return list;
    }
}

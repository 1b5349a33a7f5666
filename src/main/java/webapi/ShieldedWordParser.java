/*
 * Copies each JSON array element, read as a string by index, into a new list in array order; an
 * empty array gives an empty list.
 */
package webapi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads ShieldedWord.json, a JSON array of the words to mask, into a list in file order.
 */
public final class ShieldedWordParser {
    public static ArrayList<String> parse(JSONArray array) throws JSONException {
        ArrayList<String> words = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            words.add(array.getString(i));
        }
        return words;
    }
}

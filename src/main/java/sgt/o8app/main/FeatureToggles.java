/*
 * Keeps named on/off switches loaded from key-value items; a name that was never loaded counts as
 * enabled.
 */
package sgt.o8app.main;

import app.webapi.KeyValueApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureToggles {
    private static Map<String, Boolean> toggles = new HashMap<String, Boolean>();

    public static boolean isEnabled(String name) {
        if(toggles.containsKey(name)){
            return toggles.get(name).booleanValue();
        }
        else{
            return true;
        }
    }

    /**
     * Adds or overwrites entries without clearing old ones. A keyValue of 1 means on, and any
     * other number means off.
     */
    public static void load(List<KeyValueApi.KeyValueItem> p){
        for(KeyValueApi.KeyValueItem item : p){
            toggles.put(item.keyName, item.keyValue == 1);
        }
    }
}

/*
 * Parses a JSON string with an ADType field into a shared AdTypeInfo held in a static field, which
 * getAdInfo later returns; a JSON error is only printed, never rethrown.
 */
package sgt.o8app.main;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    public static AdTypeInfo adInfo;

    public static final class AdTypeInfo {
        public int type;
    }

    public static void parseAdType(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            adInfo = new AdTypeInfo();

            String adType = json.getString("ADType");
            // Only "activity_night_battle" maps to type 0; every other ADType value gives -1.
            switch (adType) {
                case "activity_night_battle":
                    adInfo.type = 0;
                    return;
                default:
                    adInfo.type = -1;
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static AdTypeInfo getAdInfo() {
        return adInfo;
    }
}

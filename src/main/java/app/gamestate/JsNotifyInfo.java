/*
 * Pairs an event name with its data as the key and value strings a web post needs. Callers set
 * both on the one shared instance and then read them, so a post must read them before the next
 * event overwrites them.
 */
package app.gamestate;

import org.json.JSONObject;

/**
 * The event a web lobby's JS layer receives through window.sendNotifyTo...(key, value): key is the
 * event name and value the data's JSON text ("null" without data). One shared instance, filled in
 * before each post.
 */
public final class JsNotifyInfo {
    public static final JsNotifyInfo INSTANCE = new JsNotifyInfo();

    /**
     * Empty rather than null, so getKey returns no null before the first setEventName.
     */
    private String eventName = "";
    private JSONObject data = null;

    private JsNotifyInfo() {
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getKey() {
        return eventName;
    }

    public String getValue() {
        return String.valueOf(data);
    }
}

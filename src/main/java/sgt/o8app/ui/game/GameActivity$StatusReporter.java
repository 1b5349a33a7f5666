/*
 * Each run of this timer task writes the activity's battery level and the current time into one
 * shared event JSON object, then hands delivery to the GL thread. The time is formatted as
 * year/month/day and 24-hour time. Sender wraps the object with event code 1000 and passes it to
 * systemToGame. The same JSONObject is reused on every run, so its two keys are overwritten each
 * time rather than added again.
 */
package sgt.o8app.ui.game;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class GameActivity$StatusReporter extends TimerTask {
    final GameActivity activity;
    final JSONObject eventJson;

    @Override
    public void run() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        // The zone is fixed at GMT+8, so SystemTime does not follow the device's own time zone;
        // only the locale comes from the device.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date date = new Date();
        String formatTime2String = dateFormat.format(date);
        try {
            eventJson.put("BatteryAmount", activity.batteryLevel);
            eventJson.put("SystemTime", formatTime2String);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the game side must be called on the GL thread
        activity.runOnGLThread(new Sender(this));
    }

    GameActivity$StatusReporter(GameActivity activity, JSONObject eventJson) {
        this.activity = activity;
        this.eventJson = eventJson;
    }

    static class Sender implements Runnable {
        final GameActivity$StatusReporter reporter;

        @Override
        public void run() {
            GameActivity$StatusReporter owner = reporter;
            owner.activity.systemToGame(sgt.o8app.main.GameJsonUtil.buildEventJson(1000, owner.eventJson));
        }

        Sender(GameActivity$StatusReporter reporter) {
            this.reporter = reporter;
        }
    }
}

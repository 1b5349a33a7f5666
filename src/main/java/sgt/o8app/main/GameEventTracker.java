/*
 * Sends analytics events through the Google Tag Manager data layer. Each method gets the data
 * layer from the TagManager for the application context and pushes one or two maps carrying a
 * ga_event value. When no data layer is available, nothing is pushed. The login methods and the
 * registered game-start methods push a second Total_ event next to the specific one, so totals can
 * be counted across login types.
 */
package sgt.o8app.main;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class GameEventTracker {

    // app open
    public static void logLaunch(Context context) {
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            dataLayer.push("Launch",
                    DataLayer.mapOf("ga_event", "Launch"));
        }
    }

    // member login with facebook
    public static void logFbLogin(Context context) {
        // A Facebook login pushes FB_Login, while a normal login pushes Login; both are followed
        // by the shared Total_Login event.
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            dataLayer.push("Login",
                    DataLayer.mapOf("ga_event", "FB_Login"));
            dataLayer.push("Login",
                    DataLayer.mapOf("ga_event", "Total_Login"));
        }
    }

    // member login with normal account/pass
    public static void logLogin(Context context) {
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            dataLayer.push("Login",
                    DataLayer.mapOf("ga_event", "Login"));
            dataLayer.push("Login",
                    DataLayer.mapOf("ga_event", "Total_Login"));
        }
    }

    // start game with facebook login
    public static void logFbGameStart(Context context, int gameId) {
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            // The game id is appended to the event name; for example, gameId 12 pushes FB_Game_12
            // and then Total_Game_12.
            dataLayer.push("Game",
                    DataLayer.mapOf("ga_event", "FB_Game_" + gameId));
            dataLayer.push("Game",
                    DataLayer.mapOf("ga_event", "Total_Game_" + gameId));
        }
    }

    // normal game start
    public static void logGamePlayed(Context context, int gameId) {
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            // A normal start uses Game_ plus the id; for example, gameId 7 gives Game_7 and then
            // Total_Game_7.
            dataLayer.push("Game",
                    DataLayer.mapOf("ga_event", "Game_" + gameId));
            dataLayer.push("Game",
                    DataLayer.mapOf("ga_event", "Total_Game_" + gameId));
        }
    }

    // guest user start game
    public static void logGuestGame(Context context, int gameId) {
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            // Guest starts push only the guest event, so they are not added to the Total_Game_
            // count.
            dataLayer.push("Game",
                    DataLayer.mapOf("ga_event", "Guest_Game_" + gameId));
        }
    }

    // payment event
    public static void logPayment(Context context, String eventName) {
        TagManager manager = TagManager.getInstance(context.getApplicationContext());
        DataLayer dataLayer = manager.getDataLayer();
        if (dataLayer != null) {
            // eventName is passed through unchanged as the ga_event value under the Payment key.
            dataLayer.push("Payment",
                    DataLayer.mapOf("ga_event", eventName));
        }
    }
}

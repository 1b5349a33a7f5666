/*
 * Process-wide store, backed by the private "reserve_seat_log" preferences file, for a reservation
 * id and a log of push entries keyed by time. init must run before getInstance returns a non-null
 * object. Setters write asynchronously with apply and return the instance so calls can be chained.
 */
package app.reserve;

import android.content.Context;
import android.content.SharedPreferences;

import app.webapi.GameSeatApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSeatLog {
    private static ReserveSeatLog instance;
    private final SharedPreferences prefs;

    /**
     * Holds the application context rather than the caller's. Later calls do nothing once the
     * instance exists.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ReserveSeatLog(context.getApplicationContext());
        }
    }


    /**
     * Returns -1 when no id has been stored, including after clearAll.
     */
    public int getId() {
        return prefs.getInt("id", -1);
    }

    public List<String> getPushes() {

        List<String> result = new ArrayList<>();

        // Scans every key and keeps the values of those with the push_ prefix. The values are not
        // sorted.
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith("push_")) {
                result.add(prefs.getString(k, ""));
            }
        }

        return result;
    }

    public ReserveSeatLog setId(int id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("id", id);
        editor.apply();
        return this;
    }


    public ReserveSeatLog savePush(long time, String buyer_id){
        SharedPreferences.Editor editor = prefs.edit();
        // Two pushes saved with the same time share one key, so the later buyer_id replaces the
        // earlier one.
        editor.putString("push_"+time, buyer_id);
        editor.apply();
        return this;
    }


    /**
     * An empty list yields "[]".
     */
    public String seatsToJson(List<GameSeatApi.SeatInfo> slist) {
        String res = "";
        try {
            
            JSONArray jArray = new JSONArray();
            
            for (GameSeatApi.SeatInfo seat : slist) {
                JSONObject seat_json = new JSONObject();

                seat_json.put("game_id", seat.gameId);
                seat_json.put("group_id", seat.groupId);
                seat_json.put("seat_umber", seat.seatNumber);
                seat_json.put("remain_time", seat.remainTime);

                jArray.put(seat_json);
            }

            res = jArray.toString();
        } catch (JSONException jsonex) {
            // On failure the method returns the empty string, not partial JSON.
            jsonex.printStackTrace();
        }

        return res;
    }



    public static ReserveSeatLog getInstance() {
        return instance;
    }

    private ReserveSeatLog(Context context) {
        prefs = context.getSharedPreferences("reserve_seat_log", Context.MODE_PRIVATE);
    }

    public ReserveSeatLog clearAll() {
        // Removes the id as well as every push entry.
        prefs.edit().clear().apply();
        return this;
    }
}

/*
 * Persists reminder groups, the time they were saved and a notification id counter in the private
 * "reserve_seat" shared preferences. Groups are stored as one JSON array string under "group" and
 * rebuilt into SeatGroup objects on load. init must be called before getInstance returns a usable
 * store; ReserveScheduler does this in its constructor.
 */
package sgt.o8app.main.ReserveSeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SeatStore
{
    private static SeatStore instance;

    private final SharedPreferences prefs;


    private SeatStore(Context context)
    {
        prefs = context.getSharedPreferences("reserve_seat", Context.MODE_PRIVATE);
    }

    public static void init(Context context)
    {
        // Only the application context is kept, and later calls are ignored once an instance
        // exists.
        if(instance == null) instance = new SeatStore(context.getApplicationContext());
    }

    public static SeatStore getInstance()
    { return instance; }

    private List<SeatGroup> parseGroups(String json)
    {
        List<SeatGroup> groups = new ArrayList<>();

        try
        {
            JSONArray seatGroups = new JSONArray(json);

            for (int i = 0; i < seatGroups.length(); i++)
            {
                JSONObject seatGroup = seatGroups.getJSONObject(i);
                SeatGroup group = new SeatGroup();

                JSONArray seats = seatGroup.getJSONArray("seats");
                List<SeatGroup.SeatInfo> seatInfos = new ArrayList<>();
                for (int j = 0; j < seats.length(); j++)
                {
                    JSONObject seat = seats.getJSONObject(j);
                    SeatGroup.SeatInfo seatInfo = new SeatGroup.SeatInfo();
                    seatInfo.setGameId(seat.getInt("game_id"));
                    seatInfo.setSeatNumber(seat.getInt("seat_umber"));
                    seatInfo.setGroupId(seat.getInt("group_id"));
                    seatInfo.setRemainTime(seat.getInt("remain_time"));
                    seatInfo.setGameName(seat.getString("game_name"));
                    seatInfos.add(seatInfo);
                }
                group.setSeats(seatInfos);
                group.setHowSoon(seatGroup.getLong("how_soon"));
                groups.add(group);
            }
        }
        catch (JSONException e)
        {
            // On a parse error the groups read before the failure are returned, so a damaged value
            // yields a partial or empty list rather than an exception.
            e.printStackTrace();
        }
        return groups;
    }

    public int nextId() {

        // Starts at -1 so the first id handed out is 0.
        int currentId = prefs.getInt("id", -1);

        // 當到達 Int 最大值後，重新計數
        if (currentId == Integer.MAX_VALUE) {
            // After Integer.MAX_VALUE the next id returned is 0 again.
            currentId = -1;
        }

        int newId = currentId + 1;

        // 保存新的 notificationId
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("id", newId);
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // next call sees the new id.
        editor.apply();

        return newId;
    }

    public List<SeatGroup> loadGroups()
    {
        String json = prefs.getString("group", "");
        // An absent key reads as the empty string and gives an empty list without parsing.
        return Objects.equals(json, "") ? new ArrayList<>() : parseGroups(json);
    }

    public SeatStore saveUpdateTime(long time)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("update_time", time);
        editor.apply();
        return this;
    }

    /**
     * Returns this so a save of groups and update time can be chained, as ReserveScheduler does.
     */
    public SeatStore saveGroups(List<SeatGroup> seatGroups)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("group", serializeGroups(seatGroups));
        editor.apply();
        return this;
    }

    public String serializeGroups(List<SeatGroup> seatGroups) {
        String json = "";
        try
        {
            JSONArray groupsArray = new JSONArray();

            for (SeatGroup group : seatGroups)
            {
                JSONObject groupObject = new JSONObject();
                groupObject.put("how_soon", group.getHowSoon());

                JSONArray seatsArray = new JSONArray();
                for (SeatGroup.SeatInfo seat : group.getSeats())
                {
                    JSONObject seatObject = new JSONObject();
                    seatObject.put("game_id", seat.getGameId());
                    seatObject.put("group_id", seat.getGroupId());
                    seatObject.put("seat_umber", seat.getSeatNumber());
                    seatObject.put("remain_time", seat.getRemainTime());
                    seatObject.put("game_name", seat.getGameName());
                    seatsArray.put(seatObject);
                }
                groupObject.put("seats", seatsArray);
                groupsArray.put(groupObject);
            }

            json = groupsArray.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Stays empty if building the JSON fails, which loadGroups later reads as having no
        // groups.
        return json;
    }

    public long getUpdateTime()
    {
        // Defaults to 0 when nothing was saved, making offsets count from elapsed-realtime zero.
        return prefs.getLong( "update_time", 0);
    }

}

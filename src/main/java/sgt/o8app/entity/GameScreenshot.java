/*
 * Holds one snapshot of a player's game result (member, game, group, seat, bet, win/loss, win
 * rate) with its creation time, and can render it either as a map from field name to value built
 * by reflection or as a readable string.
 */
package sgt.o8app.entity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 遊戲截圖資料
 */
public class GameScreenshot {

    public long createDate;
    public int memberID;
    public int gameID;
    public int groupID;
    public int seatID;
    public int bet;
    public int winLose;
    public int winRate;

    public GameScreenshot(int memberID, int gameID, int groupID, int seatID, int bet, int winLose, int winRate) {
        // Taken from the wall clock in milliseconds at construction, so two snapshots built from
        // equal arguments still differ in this field.
        this.createDate = System.currentTimeMillis();
        this.memberID = memberID;
        this.gameID = gameID;
        this.groupID = groupID;
        this.seatID = seatID;
        this.bet = bet;
        this.winLose = winLose;
        this.winRate = winRate;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields covers only fields declared in this class, not inherited ones; each
        // becomes a key under its Java name with its primitive value boxed, and HashMap gives no
        // key order.
        for (Field field : getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                map.put(field.getName(), field.get(this));
            } catch (IllegalAccessException e) {
                // A field that cannot be read is left out of the map after its trace is printed.
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    public String toString() {
        return "GameScreenshot{" +
                "createDate=" + createDate +
                ", memberID=" + memberID +
                ", gameID=" + gameID +
                ", groupID=" + groupID +
                ", seatID=" + seatID +
                ", bet=" + bet +
                ", winLose=" + winLose +
                ", winRate=" + winRate +
                '}';
    }
}

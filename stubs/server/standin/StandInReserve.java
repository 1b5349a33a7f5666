// Stand-in endpoints of the reserved seats: GetMemberReserveSeat lists the seats that a
// member keeps at game tables, each with the milliseconds left until it is given up (RemainTime).
// A seat is kept by the game server when its player steps away from a table (reserve()); it is
// gone once its time is up or when taken (release()).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.StandIn.obj;

public final class StandInReserve implements StandIn.Area {
    /** Kept seats by member id: {gameId, groupId, seatNumber, endsAt (ms since the epoch)}. */
    private static final Map<Integer, List<long[]>> kept = new ConcurrentHashMap<>();

    /** The game server keeps the seat for the member for the given milliseconds. */
    public static void reserve(int memberId, int gameId, int groupId, int seatNumber, long millis) {
        kept.computeIfAbsent(memberId, k -> new CopyOnWriteArrayList<>())
                .add(new long[]{gameId, groupId, seatNumber, System.currentTimeMillis() + millis});
    }

    /** The seat is no longer kept for the member (taken, or given up). */
    public static void release(int memberId, int gameId, int groupId, int seatNumber) {
        List<long[]> seats = kept.get(memberId);
        if (seats != null) seats.removeIf(s -> s[0] == gameId && s[1] == groupId && s[2] == seatNumber);
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) {
        if (!c.name.equals("getmemberreserveseat")) return null;
        List<Object> out = new ArrayList<>();
        StandIn.Member me = c.member();
        if (me == null) return out;
        long now = System.currentTimeMillis();
        for (long[] seat : kept.getOrDefault(me.id, new ArrayList<>())) {
            if (seat[3] > now) {
                out.add(obj("GameID", (int) seat[0], "GroupID", (int) seat[1], "SeatNumber", (int) seat[2],
                        "RemainTime", (int) (seat[3] - now)));
            }
        }
        return out;
    }
}

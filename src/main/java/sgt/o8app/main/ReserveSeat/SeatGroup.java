/*
 * Plain data holder for one reminder group: an offset and the seats it covers, each seat carrying
 * game, group, seat number, remaining time and display name. SeatStore maps these fields to JSON.
 */
package sgt.o8app.main.ReserveSeat;

import java.util.List;

public class SeatGroup
{
    /**
     * Milliseconds after the saved update time at which the group's reminder is due.
     */
    private long howSoon;
    /**
     * Null until setSeats is called; serialization and notification text iterate it, so it must be
     * set.
     */
    private List<SeatInfo> seats = null;

    public long getHowSoon() { return howSoon; }

    public List<SeatInfo> getSeats() { return seats; }

    public void setHowSoon(long howSoon) { this.howSoon = howSoon; }
    public void setSeats(List<SeatInfo> seatInfos) { this.seats = seatInfos; }

    public static class SeatInfo
    {
        private Integer gameId;
        private Integer groupId;
        private Integer seatNumber;
        private long remainTime;
        private String gameName;

        public Integer getGameId() { return gameId; }

        public String getGameName() { return gameName; }

        public Integer getGroupId() { return groupId; }

        public long getRemainTime() { return remainTime; }

        public long getSeatNumber() { return seatNumber; }

        public void setGameId(Integer gameId) { this.gameId = gameId;}

        public void setGameName(String gameName) { this.gameName = gameName; }

        public void setGroupId(Integer groupId) { this.groupId = groupId; }

        public void setRemainTime(long remainTime) { this.remainTime = remainTime; }

        public void setSeatNumber(Integer seatNumber) { this.seatNumber = seatNumber; }
    }
}

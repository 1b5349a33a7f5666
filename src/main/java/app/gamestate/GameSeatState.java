/*
 * Keeps a member's game seat as plain fields on one shared object: a lobby writes them with the
 * setters and a game screen later reads them back through the same INSTANCE. The class has no
 * reset, so each value stays until a setter overwrites it.
 */
package app.gamestate;

/**
 * The game the member is joining or playing: game and group, seat, join type, and for a game
 * started from a web lobby its url, orientation and hall category. One shared object, reached as
 * INSTANCE or instance; the lobbies set it before a game starts and the game screens read it back
 * (a game id of 0 or below means none).
 */
public final class GameSeatState {
    public static final GameSeatState INSTANCE = new GameSeatState();
    /**
     * This is the same object as INSTANCE, not a second copy, so a write through either name is
     * seen through the other.
     */
    public static final GameSeatState instance = INSTANCE;

    /**
     * Starts at 0, the no-game value, until a lobby sets it.
     */
    private int gameId;
    private int groupId;
    private int seatId;
    private int joinType;
    private int joinHoldSeat;
    /**
     * Null until setUrl is called.
     */
    private String url;
    private boolean fullScreen;
    private int category;

    /**
     * The private constructor keeps INSTANCE the only object, so every caller shares one set of
     * fields.
     */
    private GameSeatState() {
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setJoinHoldSeat(int joinHoldSeat) {
        this.joinHoldSeat = joinHoldSeat;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}

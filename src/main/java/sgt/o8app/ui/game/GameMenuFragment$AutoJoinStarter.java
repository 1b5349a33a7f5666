package sgt.o8app.ui.game;

class GameMenuFragment$AutoJoinStarter implements Runnable {
    final GameMenuFragment fragment;
    final int gameId;
    final int seatNumber;

    @Override
    public void run() {
        // Cancel any running countdown so only one exists; the new one ticks every 1 s for 10 s.
        if (fragment.closeTimer != null) {
            fragment.closeTimer.cancel();
        }
        fragment.closeTimer = new GameMenuFragment$AutoJoinStarter$Countdown(this, 10000L, 1000L);
        fragment.closeTimer.start();
    }

    GameMenuFragment$AutoJoinStarter(GameMenuFragment fragment, int gameId, int seatNumber) {
        this.fragment = fragment;
        this.gameId = gameId;
        this.seatNumber = seatNumber;
    }
}

package sgt.o8app.ui.game;

class GameActivity$StatusReporter$Sender implements Runnable {
    final GameActivity$StatusReporter reporter;

    @Override
    public void run() {
        GameActivity$StatusReporter owner = reporter;
        // Runs on the GL thread and sends the reporter's current eventJson wrapped as event 1000.
        owner.activity.systemToGame(sgt.o8app.main.GameJsonUtil.buildEventJson(1000, owner.eventJson));
    }

    GameActivity$StatusReporter$Sender(GameActivity$StatusReporter reporter) {
        this.reporter = reporter;
    }
}

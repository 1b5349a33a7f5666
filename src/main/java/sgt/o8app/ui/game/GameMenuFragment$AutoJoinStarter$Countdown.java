package sgt.o8app.ui.game;

import android.os.CountDownTimer;

import sgt.o8app.ui.game.gameMenu.GameMenuManager;

class GameMenuFragment$AutoJoinStarter$Countdown extends CountDownTimer {
    final GameMenuFragment$AutoJoinStarter starter;

    @Override
    public void onFinish() {
        GameMenuFragment$AutoJoinStarter owner = starter;
        GameMenuFragment fragment = owner.fragment;
        // On finish, clear the flag if a join already started; otherwise join now as a last
        // attempt.
        if (fragment.pageLoaded) {
            fragment.pageLoaded = false;
            fragment.dismissLoading();
            return;
        }
        fragment.autoJoinGame(owner.gameId, owner.seatNumber);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // pageLoaded means a join already started, so later ticks only dismiss loading. Otherwise
        // the first tick with no game screen open starts the join.
        if (starter.fragment.pageLoaded) {
            starter.fragment.dismissLoading();
        } else if (!GameMenuManager.getInstance().isGameActivityOpen()) {
            GameMenuFragment$AutoJoinStarter owner = starter;
            owner.fragment.pageLoaded = true;
            owner.fragment.autoJoinGame(owner.gameId, owner.seatNumber);
        }
    }

    GameMenuFragment$AutoJoinStarter$Countdown(GameMenuFragment$AutoJoinStarter starter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.starter = starter;
    }
}

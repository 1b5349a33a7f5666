/*
 * This runnable starts a 10-second countdown on the fragment that ticks once a second. It either
 * dismisses the loading indicator or calls autoJoinGame with the stored game and seat. Any earlier
 * closeTimer is cancelled first, so each fragment runs one countdown at a time. The fragment's
 * pageLoaded flag ties the ticks together: a join sets it, later ticks then only dismiss loading,
 * and onFinish clears it.
 */
package sgt.o8app.ui.game;

import android.os.CountDownTimer;

import sgt.o8app.ui.game.gameMenu.GameMenuManager;

class GameMenuFragment$AutoJoinStarter implements Runnable {
    final GameMenuFragment fragment;
    final int gameId;
    final int seatNumber;

    @Override
    public void run() {
        if (fragment.closeTimer != null) {
            fragment.closeTimer.cancel();
        }
        fragment.closeTimer = new Countdown(this, 10000L, 1000L);
        fragment.closeTimer.start();
    }

    GameMenuFragment$AutoJoinStarter(GameMenuFragment fragment, int gameId, int seatNumber) {
        this.fragment = fragment;
        this.gameId = gameId;
        this.seatNumber = seatNumber;
    }

    static class Countdown extends CountDownTimer {
        final GameMenuFragment$AutoJoinStarter starter;

        @Override
        public void onFinish() {
            GameMenuFragment$AutoJoinStarter owner = starter;
            GameMenuFragment fragment = owner.fragment;
            // When a tick has already joined or the page has loaded, the flag is reset and loading
            // is dismissed. Otherwise the game is joined once more when the 10 seconds run out.
            if (fragment.pageLoaded) {
                fragment.pageLoaded = false;
                fragment.dismissLoading();
                return;
            }
            fragment.autoJoinGame(owner.gameId, owner.seatNumber);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (starter.fragment.pageLoaded) {
                starter.fragment.dismissLoading();
            } else if (!GameMenuManager.getInstance().isGameActivityOpen()) {
                GameMenuFragment$AutoJoinStarter owner = starter;
                owner.fragment.pageLoaded = true;
                owner.fragment.autoJoinGame(owner.gameId, owner.seatNumber);
            }
        }

        Countdown(GameMenuFragment$AutoJoinStarter starter, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.starter = starter;
        }
    }
}

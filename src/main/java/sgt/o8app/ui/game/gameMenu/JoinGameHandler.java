/*
 * Decides whether a chosen game may start and how it starts, reporting each outcome to a single
 * JoinListener as an event or a launch request. checkBeforeJoin runs its checks in a fixed order:
 * download state, diamond limit, missing module files, then an optional asynchronous tiro check
 * whose CheckResultCallback answers later. handleJoin chains those checks into launchGame, which
 * picks a LaunchGameType from the game's icon type. pear and fit keep one pending item so a later
 * result can be matched against its game and group.
 */
package sgt.o8app.ui.game.gameMenu;

import app.util.AppLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.reporting.ErrorReporter;

import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.main.NewHandFirstOrderChooser;
import sgt.o8app.ui.game.GameActivity.JoinType;
import sgt.o8app.ui.game.GameMenuFragment;

public class JoinGameHandler {

    /**
     * Set by pear, and cleared by reset or by any fit call that does not match.
     */
    private GameMenuItem pendingItem = null;

    public enum JoinGameEvent {
        NeedDownload, NeedDownloadLostFile, NeedReDownload, DiamondLimitGame,
        CheckTiroStart, CheckTiroFinish, BindMobile, OneToOneLimit
    }

    public enum LaunchGameType {
        LaunchScratch, LaunchWebGame, LaunchEntranceGame, LaunchBattleHallGame, LaunchSeriesHallGame, JoinGame
    }

    public interface JoinListener {
        void onEvent(JoinGameEvent event, GameMenuItem item);
        void onLaunch(LaunchParams params, LaunchGameType type);
    }

    public static class LaunchParams {
        public GameMenuItem item;
        public JoinType joinType;

        public LaunchParams(GameMenuItem item, JoinType joinType) {
            this.item = item;
            this.joinType = joinType;
        }
    }

    public static abstract class CheckResultCallback implements NewHandFirstOrderChooser.OrderTypeCallback {
        /**
         * Held weakly so a pending tiro check does not keep the handler alive; if the handler is
         * gone, the result is dropped.
         */
        private final WeakReference<JoinGameHandler> handler;
        private final GameMenuItem item;

        public CheckResultCallback(JoinGameHandler handler, GameMenuItem item) {
            this.handler = new WeakReference<>(handler);
            this.item = item;
        }

        @Override
        public void selectOrderType(int firstOrderType) {
            JoinGameHandler joinGameHandler = handler.get();
            if (joinGameHandler == null) return;
            // CheckTiroFinish is always dispatched first, even for values other than 0, 1 and 2,
            // which then dispatch nothing further.
            joinGameHandler.dispatchEvent(JoinGameEvent.CheckTiroFinish, item);
            // 0: mobile binding required, 1: one-to-one limit, 2: check passed
            switch (firstOrderType) {
                case 0:
                    joinGameHandler.dispatchEvent(JoinGameEvent.BindMobile, item);
                    break;
                case 1:
                    joinGameHandler.dispatchEvent(JoinGameEvent.OneToOneLimit, item);
                    break;
                case 2:
                    onCheckPassed();
                    break;
            }
        }

        protected abstract void onCheckPassed();
    }

    private JoinListener listener;
    /**
     * Count per gameId of module checks that threw; see recordReDownload.
     */
    private final Map<Integer, Integer> reDownloadCounts = new HashMap<>();

    /**
     * Returns true only when every check passes and no callback is given. With a callback it
     * returns false and the join resumes in onCheckPassed. Each failed check dispatches one event
     * and stops the checks after it.
     */
    public boolean checkBeforeJoin(GameMenuItem item, CheckResultCallback callback) {
        if (needsDownload(item)) {
            dispatchEvent(JoinGameEvent.NeedDownload, item);
            return false;
        }
        if (GameMenuManager.getInstance().isDiamondLimited(item)) {
            dispatchEvent(JoinGameEvent.DiamondLimitGame, item);
            return false;
        }
        // A NullPointerException from the module check is caught here and turned into a
        // NeedReDownload event instead of propagating.
        try {
            if (hasLostFiles(item)) {
                dispatchEvent(JoinGameEvent.NeedDownloadLostFile, item);
                return false;
            }
        } catch (NullPointerException e) {
            recordReDownload(item.gameId, e);
            dispatchEvent(JoinGameEvent.NeedReDownload, item);
            return false;
        }
        if (callback != null) {
            checkTiro(item, callback);
            return false;
        }
        return true;
    }

    public void handleJoin(GameMenuItem item, boolean useTiro) {
        if (useTiro) {
            // The return value is ignored because the launch happens only in onCheckPassed, when
            // the check reports 2.
            checkBeforeJoin(item, new CheckResultCallback(this, item) {
                @Override
                protected void onCheckPassed() {
                    launchGame(item);
                }
            });
        } else {
            if (!checkBeforeJoin(item, null)) {
                return;
            }
            launchGame(item);
        }
    }

    public void pear(GameMenuItem item, boolean useTiro) {
        // Stored before joining so that fit can later compare a result with this item.
        pendingItem = item;
        handleJoin(item, useTiro);
    }

    /**
     * Returns true when the pending item has the given game and group. A miss also clears the
     * pending item, so one mismatch ends matching. Example: with 12/3 pending, fit(12,4) returns
     * false, and a later fit(12,3) also returns false.
     */
    public boolean fit(int gameId, int groupId) {
        GameMenuItem item = pendingItem;
        boolean matches = item != null && item.gameId == gameId && item.groupId == groupId;
        if (!matches) {
            pendingItem = null;
        }
        return matches;
    }

    public void joinNormally(GameMenuItem item) {
        // Skips every join check and always launches with JoinType.NORMAL.
        if (GameIconMapping.isExcludedType(item.gameId)) {
            dispatchLaunch(new LaunchParams(item, JoinType.NORMAL), LaunchGameType.LaunchWebGame);
        } else {
            dispatchLaunch(new LaunchParams(item, JoinType.NORMAL), LaunchGameType.JoinGame);
        }
    }

    public void reset() {
        pendingItem = null;
    }

    private void launchGame(GameMenuItem item) {
        // Stops with no event or launch when any game screen is already open.
        if (GameMenuManager.getInstance().isGameActivityOpen()) return;

        LaunchParams params = new LaunchParams(item, getJoinType(item));

        // The order of checks decides the type. A type 4 game launches as scratch even if it is
        // also an excluded type, and the featured check applies only to games of none of the
        // earlier types. Example: a type 15 game that is not excluded gives LaunchEntranceGame.
        LaunchGameType launchType;
        if (GameIconMapping.getType(params.item.gameId) == 4) {
            launchType = LaunchGameType.LaunchScratch;
        } else if (GameIconMapping.isExcludedType(params.item.gameId)) {
            launchType = LaunchGameType.LaunchWebGame;
        } else if (GameIconMapping.getType(params.item.gameId) == 15) {
            launchType = LaunchGameType.LaunchEntranceGame;
        } else if (GameIconMapping.getType(params.item.gameId) == 18) {
            launchType = LaunchGameType.LaunchSeriesHallGame;
        } else if (GameIconMapping.isFeatured(params.item.gameId)) {
            launchType = LaunchGameType.LaunchBattleHallGame;
        } else {
            launchType = LaunchGameType.JoinGame;
        }

        AppLogger.debug("JoinGameHandler", "launchGame = " + params.item.gameId + " launchGameType = " + launchType + " joinType = " + params.joinType);

        dispatchLaunch(params, launchType);
    }

    private void checkTiro(GameMenuItem item, CheckResultCallback callback) {
        // CheckTiroStart is sent before the chooser is created; the callback later sends
        // CheckTiroFinish.
        dispatchEvent(JoinGameEvent.CheckTiroStart, item);
        new NewHandFirstOrderChooser(callback);
    }

    private boolean hasLostFiles(GameMenuItem item) throws NullPointerException {
        // Only selectable games are checked, and the module name passed is the normalized game id
        // as a decimal string.
        if (GameIconMapping.isSelectable(item.gameId)) {
            return !ModuleManager.checkModule(Integer.toString(GameIconMapping.normalizeGameId(item.gameId)));
        }
        return false;
    }

    private void recordReDownload(int gameId, Exception e) {
        // The first failure for a game only records a count of 1, and each later failure reports a
        // crash carrying the new count. Example: on the third failure the stored count 2 is read,
        // reDownloadLoop 3 is reported and 3 is stored.
        Integer mapped = reDownloadCounts.get(gameId);
        int count = (mapped == null) ? 0 : mapped;
        if (count == 0) {
            reDownloadCounts.put(gameId, 1);
        } else {
            int next = count + 1;
            Map<String, String> details = new HashMap<>();
            details.put("reDownloadLoop", "" + next);
            ErrorReporter.reportCrash(e, details);
            reDownloadCounts.put(gameId, next);
        }
    }

    private JoinType getJoinType(GameMenuItem item) {
        // QUICK_PLAY and every other layout type give RANDOM_SEAT; only RESERVE_SEAT with seat
        // data returns to the reserved seat.
        GameMenuFragment.MenuType type = item.layoutType;
        if (type == GameMenuFragment.MenuType.QUICK_PLAY) {
            return JoinType.RANDOM_SEAT;
        }
        if (type == GameMenuFragment.MenuType.RESERVE_SEAT && item.reserveSeatData != null) {
            return JoinType.BAKC_TO_RESERVED;
        }
        return JoinType.RANDOM_SEAT;
    }

    private void dispatchEvent(JoinGameEvent event, GameMenuItem item) {
        // With no listener set, events are dropped without error.
        if (listener != null) {
            listener.onEvent(event, item);
        }
    }

    private void dispatchLaunch(LaunchParams params, LaunchGameType launchType) {
        if (listener != null) {
            listener.onLaunch(params, launchType);
        }
    }

    private boolean needsDownload(GameMenuItem item) {
        // True only for selectable games whose layout shows a download or an update button.
        return GameIconMapping.isSelectable(item.gameId)
                && (item.layoutType == GameMenuFragment.MenuType.DOWNLOAD_BUTTON || item.layoutType == GameMenuFragment.MenuType.UPDATE_BUTTON);
    }

    public void setListener(JoinListener joinListener) {
        this.listener = joinListener;
    }
}

/*
 * Filters recommended game data down to the games found in the game lists. The data is handed in
 * with setRecommGameData and held by a lazily created shared instance. filterRecommData runs every
 * listed game through isGameAvailable, which maps the id through GameIconMapping and then looks it
 * up in GameListManager and GameMenuManager. Filtering rewrites the held object in place and
 * returns it.
 */
package sgt.o8app.main;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.entity.RecommGameData;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;

public class RecommGameFilter {

    private static volatile RecommGameFilter instance;
    /**
     * Stays null until setRecommGameData is called; filterRecommData then returns null.
     */
    private RecommGameData recommGameData = null;

    public static RecommGameFilter getInstance() {
        if (instance == null) {
            synchronized (RecommGameFilter.class) {
                // Creates the instance on first access.
                instance = new RecommGameFilter();
            }
        }
        return instance;
    }


    /**
     * Decides availability by substituting ids in steps and then doing a menu lookup. For example,
     * a fish-lobby-supported id whose game and group are both found is looked up in the menus as
     * 1272.
     */
    private boolean isGameAvailable(int gameID, int groupID) {
        int converID = GameIconMapping.normalizeGameId(gameID);
        //1194 記錄gameID與groupID
        if (converID == 1194) {
            // This recording happens before any check, so it occurs even when the method returns
            // false.
            app.gamestate.GameSeatState.INSTANCE.setGameId(gameID);
            app.gamestate.GameSeatState.INSTANCE.setGroupId(groupID);
        }
        //檢查捕魚大廳是否有此遊戲，有則改找1272
        if (GameListManager.getInstance().isGameSupported(converID)) {
            // A game the fish lobby supports but lacks for this group is unavailable, and the
            // menus are not checked.
            if (GameListManager.getInstance().findGame(converID, groupID) == null) {
                return false;
            }
            converID = 1272;
        }
        //isSpecialType18的遊戲改找1348
        if (GameIconMapping.isSpecialType18(converID)) {
            converID = 1348;
        }
        //找房間遊戲
        int index;
        // Group 22 checks only the menu game list; other groups try the primary list and fall back
        // to the secondary.
        if (groupID == 22) {
            index = GameMenuManager.getInstance().indexOfMenuGame(converID);
        } else {
            index = GameMenuManager.getInstance().indexOfPrimaryGame(converID);
            if (index == -1) {
                index = GameMenuManager.getInstance().indexOfSecondaryGame(converID);
            }
        }
        return index != -1;
    }

    public RecommGameData filterRecommData() {
        if (recommGameData != null) {
            //推廌遊戲
            List<RecommGameData.GList> recommGList = new ArrayList<>();
            // A group keeps only its available games; a group in which every game fails is
            // dropped. For example, games [A, B] with only B available leave the group holding
            // [B].
            for (RecommGameData.GList gList_ : recommGameData.getData().getG1To1()) {
                List<RecommGameData.Game> recommGameList = new ArrayList<>();
                for (int i = 0; i < gList_.getGameList().size(); i++) {
                    int gameID = gList_.getGameList().get(i).getGameID();
                    int groupID = gList_.getGameList().get(i).getGroupID();
                    if (isGameAvailable(gameID, groupID)) {
                        recommGameList.add(gList_.getGameList().get(i));
                    }
                }
                if (recommGameList.size() > 0) {
                    gList_.getGameList().clear();
                    gList_.getGameList().addAll(recommGameList);
                    recommGList.add(gList_);
                }
            }
            // Only the contents of the original list are replaced, not the list reference, so the
            // held object is the result. Running the filter again re-checks the already trimmed
            // lists.
            recommGameData.getData().getG1To1().clear();
            recommGameData.getData().getG1To1().addAll(recommGList);

            //媽祖遊戲
            List<RecommGameData.GList> mazuGList = new ArrayList<>();
            for (RecommGameData.GList gList_ : recommGameData.getData().getG1To100()) {
                List<RecommGameData.Game> mazuGameList = new ArrayList<>();
                for (int i = 0; i < gList_.getGameList().size(); i++) {
                    int gameID = gList_.getGameList().get(i).getGameID();
                    int groupID = gList_.getGameList().get(i).getGroupID();
                    if (isGameAvailable(gameID, groupID)) {
                        mazuGameList.add(gList_.getGameList().get(i));
                    }
                }
                // Here the game list is emptied before an empty group is dropped; kept groups end
                // up the same as in the first pass.
                gList_.getGameList().clear();
                gList_.getGameList().addAll(mazuGameList);
                if (mazuGameList.size() > 0) {
                    mazuGList.add(gList_);
                }
            }
            recommGameData.getData().getG1To100().clear();
            recommGameData.getData().getG1To100().addAll(mazuGList);
        }
        return recommGameData;
    }

    public void setRecommGameData(RecommGameData recommGameData) {
        this.recommGameData = recommGameData;
    }
}

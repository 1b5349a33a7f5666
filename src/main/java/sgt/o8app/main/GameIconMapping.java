package sgt.o8app.main;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLogger;
import app.webapi.GameCatalogParser;
import sgt.o8app.R;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.WebsiteFacade;

/**
 * Static lookups over the catalog set by setIcons. Each query scans gameIcons in order and uses
 * the first entry whose gameId matches. Any lookup before setIcons throws NullPointerException,
 * and an unknown ID gets each method's own default.
 */
public class GameIconMapping {

    public static List<GameCatalogParser.GameCatalogItem> gameIcons;

    private static GameIconMapping instance;

    //region [isXXX()]
    /**
     * check if the game need to be restricted
     * @param gameId
     * @return
     */
    public static boolean isRestricted(int gameId){
        // Restricted unless the type is 4, 11, 13, 21, 22 or 23, so an unknown game (type 0) is
        // restricted. Each getType call rescans the whole list.
        return getType(gameId) != 4 && getType(gameId) != 11 && getType(gameId) != 13 && getType(gameId) != 21 && getType(gameId) != 22 && getType(gameId) != 23;
    }

    /**
     * check if the game is select.
     *
     * @param gameId
     * @return The game ID is select.
     */
    public static boolean isSelectable(int gameId) {
        // Types 15 and those in isExcludedType are not selectable; an unknown game (type 0) is
        // selectable.
        return !isExcludedType(gameId)
                && getType(gameId) != 15;
    }

    /**
     * check if the game is featured.
     *
     * @param gameId
     * @return The game ID is featured.
     */
    public static boolean isFeatured(int gameId) {
        // Same test as isType8Or15.
        return getType(gameId) == 8
                || getType(gameId) == 15;
    }

    /**
     * Checks whether the first entry of the game has direction two.
     * @param gameId The game ID.
     * @return Whether the game direction equals two.
     */
    public static boolean isEnabledGroupTwo(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                return item.gameDirection == 2;
            }
        }

        return false;
    }

    /**
     * Check if the game need Lottie animation.
     *
     * @param gameId The game ID.
     * @return The game icon is Lottie(Json) or not.
     */
    public static boolean isVisible(int gameId) {
        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {
            if (item.gameId == gameId ) {
                return item.isLottie;
            }
        }
        return false;
    }

    /**
     * Checks whether the game is specail type 18. ( display in menu game )
     * @param gameId The game ID.
     * @return Whether the game type is special.
     */
    public static boolean isSpecialType18(int gameId) {
        return getType(gameId) == 18;
    }

    /**
     * Checks whether the game type is 8 or 15.
     *
     * @param gameId The game ID.
     * @return Whether the game type is 8 or 15.
     */
    public static boolean isType8Or15(int gameId) {

        int gameType = getType(gameId);

        return (gameType == 8)
                || (gameType == 15);
    }

    /**
     * Checks whether the game is excluded by type.
     *
     * @param gameId The game ID.
     * @return Whether the game is excluded by type.
     */
    public static boolean isExcludedType(int gameId) {

        int gameType = getType(gameId);

        // This set is the isTypeGroupR set plus type 5.
        return (gameType == 5)
                || (gameType == 9)
                || (gameType == 10)
                || (gameType == 11)
                || (gameType == 13)
                || (gameType == 16)
                || (gameType == 17)
                || (gameType == 18)
                || (gameType == 19)
                || (gameType == 20)
                || (gameType == 21)
                || (gameType == 22)
                || (gameType == 23);
    }

    /**
     * Checks whether the game type is 6, 1, 2 or 14.
     *
     * @param gameId The game ID.
     * @return Whether the game type is 6, 1, 2 or 14.
     */
    public static boolean isExcludedByPriority(int gameId) {

        int gameType = getType(gameId);

        return (gameType == 6)
                || (gameType == 1 || gameType == 2)
                || (gameType == 14);
    }

    /**
     * Checks if the game type is type 7.
     *
     * @param gameId The game ID.
     * @return Whether the game type equals 7.
     */
    public static boolean isType7(int gameId) {
        return getType(gameId) == 7;
    }

    /**
     * Checks if the game type is type 17.
     *
     * @param gameId The game ID.
     * @return Whether the game type equals 17.
     */
    public static boolean isType17(int gameId) {
        return getType(gameId) == 17;
    }

    /**
     * Checks whether the game type is type 9 , 10 , 11 , 13 , 16 , 17 , 18 , 19 , 20 , 21 , 22 , 23.
     *
     * @param gameId The game ID.
     * @return Whether the game type is type 9 , 10 , 11 , 13 , 16 , 17 , 18 , 19 , 20 , 21 , 22 , 23.
     */
    public static boolean isTypeGroupR(int gameId) {

        int gameType = getType(gameId);

        // The isTypeGroupV types 9, 10 and 18 are a subset of this set.
        return (gameType == 9)
                || (gameType == 10)
                || (gameType == 11)
                || (gameType == 13)
                || (gameType == 16)
                || (gameType == 17)
                || (gameType == 18)
                || (gameType == 19)
                || (gameType == 20)
                || (gameType == 21)
                || (gameType == 22)
                || (gameType == 23);
    }

    /**
     * Checks whether the game type is 9,10,18.
     *
     * @param gameId The game ID.
     * @return Whether the game type is 9,10,18.
     */
    public static boolean isTypeGroupV(int gameId) {

        int gameType = getType(gameId);

        return (gameType == 9)
                || (gameType == 10)
                || (gameType == 18);
    }

    /**
     * Checks if the game type is type 20.
     *
     * @param gameId The game ID.
     * @return Whether the game type is type 20.
     */
    public static boolean isType20(int gameId) {
        return getType(gameId) == 20;
    }

    /**
     * Checks if the game type is type 19.
     *
     * @param gameId The game ID.
     * @return Whether the game type is type 19.
     */
    public static boolean isType19(int gameId) {
        return getType(gameId) == 19;
    }
    //endregion

    /**
     * Gets the icon position of the game.
     *
     * @param gameId The game ID.
     * @return The icon position of the game.
     */
    public static String getIconSize(int gameId) {

        // Only this lookup normalizes the ID: 1096 becomes 1177, and 1194, 1195, 1196, 1246 and
        // 1247 all use the 1194 entry. Without a match the result is "250,890".
        gameId = normalizeGameId(gameId);

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                return item.androidLimitIconPosition;
            }
        }

        return "250,890";
    }

    /**
     * Gets the sorting order of the game icon.
     *
     * @param gameId The game id.
     * @return The sorting order of the game.
     */
    public static int getSortOrder(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                // Returns gameDirection, the same field isEnabledGroupTwo compares with 2.
                return item.gameDirection;
            }
        }

        return 0;
    }

    /**
     * Normalize the game id.
     *
     * @param gameId The game id.
     * @return The normalized game id.
     */
    public static int normalizeGameId(int gameId) {

        switch (gameId) {

            case 1096:
                return 1177;

            case 1194:
            case 1195:
            case 1196:
            case 1246:
            case 1247:
                return 1194;

        }

        return gameId;
    }

    /**
     * Gets the index of the game icon.
     *
     * @param gameId The game id.
     * @return The index of the game icon.
     */
    public static int getIconIndex(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                return item.gameFilter;
            }
        }

        return 0;
    }

    /**
     * Gets the game.
     *
     * @param gameId The game ID.
     * @return The game.
     */
    public static GameCatalogParser.GameCatalogItem findIconEntry(int gameId) {

        for (GameCatalogParser.GameCatalogItem entity : GameIconMapping.gameIcons) {

            if (entity.gameId == gameId) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Gets the category of the game icon.
     *
     * @param gameId The game ID.
     * @return The category of the game.
     */
    public static int getCategory(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                return item.iconType;
            }
        }

        return 0;
    }

    /**
     * Gets the type of the game icon.
     *
     * @param gameId The game ID.
     * @return The type of the game.
     */
    public static int getType(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                return item.gameOpenType;
            }
        }

        return 0;
    }

    /**
     * Gets the priority of the game icon.
     *
     * @param gameId The game ID.
     * @return The priority of the game.
     */
    public static int getPriority(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                return item.limitMissionIcon;
            }
        }

        // An unknown game gets priority 1, not 0.
        return 1;
    }

    /**
     * Gets the icon image url of the game.
     *
     * @param gameId The game ID.
     * @return The icon image url of the game.
     */
    public static String getDownloadUrl(int gameId) {

        for (GameCatalogParser.GameCatalogItem item : GameIconMapping.gameIcons) {

            if (item.gameId == gameId) {
                // Base text from getValue(2), then iconImgUrl, then "?Version=" and the entry
                // version, so a new catalog version gives a new URL. An unknown game gets "".
                return WebsiteFacade.getInstance().getValue(2) + item.iconImgUrl + "?Version=" + item.version;
            }
        }

        return "";
    }

    /**
     * Gets the games whose type is 18.
     *
     * @param parantId The parent ID.
     * @return The IDs of the matching games.
     */
    public static List<Integer> listMenuGames(int parantId) {

        List<Integer> items = new ArrayList<>();

        for (GameMenuItem item : GameMenuManager.getInstance().getAllGameItems()) {

            // A non-null getItem means the game sits under that parent; order follows
            // getAllGameItems.
            if (getType(item.gameId) == 18
                    && (GameMenuManager.getInstance().getItem(item.gameId, parantId) != null)) {
                items.add(item.gameId);
            }
        }

        return items;
    }

    /**
     * Adds the icon mapping entity.
     *
     * @param items The icon mapping entities.
     */
    public static void setIcons(List<GameCatalogParser.GameCatalogItem> items) {

        // Copies into a new list that replaces any earlier catalog, so later changes to the
        // caller's list don't reach the lookups.
        gameIcons = new ArrayList<>();
        gameIcons.addAll(items);

    }

    /**
     * Creates the singleton instance.
     */
    public static void create() {

        // Only sets the instance returned by getInstance; the static lookups don't need it.
        if (instance == null) {
            instance = new GameIconMapping();
        } else {
            AppLogger.warn("GameIconMapping has already been created.");
        }
    }

    //region [getIconResId]

    /**
     * Gets the resource Id of the general game icon in first selector.
     *
     * @param gameId The game Id.
     * @return The resource Id of the general game icon in first selector.
     */
    public static int getIconResId1(int gameId) {

        int category = getCategory(gameId);

        // Categories outside 0 to 2, including unknown games, return 0, which is not a valid
        // resource ID.
        switch (category) {

            case 0:
                return R.drawable.icon_games_selector_1;

            case 1:
                return R.drawable.icon_games_selector_2;

            case 2:
                return R.drawable.icon_games_selector_3;
        }

        return 0;
    }

    /**
     * Gets the resource Id of the general game icon in second selector.
     *
     * @param gameId The game Id.
     * @return The resource Id of the game icon second selector.
     */
    public static int getIconResId2(int gameId) {

        int category = getCategory(gameId);

        // Same category mapping as getIconResId1, using the "_local" drawables.
        switch (category) {

            case 0:
                return R.drawable.icon_games_selector_1_local;

            case 1:
                return R.drawable.icon_games_selector_2_local;

            case 2:
                return R.drawable.icon_games_selector_3_local;
        }

        return 0;
    }

    /**
     * Resets the singleton instance.
     */
    public static void reset() {
        // Only clears the instance; gameIcons keeps the last catalog.
        instance = null;
    }
    //endregion

    /**
     * Gets the singleton instance.
     *
     * @return The singleton instance.
     */
    public static GameIconMapping getInstance() {
        return instance;
    }
}

/*
 * Callbacks from one game menu row. The first three pass the row's GameMenuItem; onJpInfoClick
 * passes nothing.
 */
package gamemenu;

import sgt.o8app.ui.game.gameMenu.GameMenuItem;

/**
 * What a game menu row reports: a tap, a long press, the seat button, and the jackpot title.
 */
public interface GameMenuItemListener {

    void onItemClick(GameMenuItem item);

    void onItemLongPress(GameMenuItem item);

    void onItemSelected(GameMenuItem item);

    void onJpInfoClick();
}

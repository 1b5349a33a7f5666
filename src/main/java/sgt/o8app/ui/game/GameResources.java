/*
 * Maps a battle-hall group id to the drawables of its room row, with a default set and an
 * alternate set; the room arrays list the candidate groups in display order.
 */
package sgt.o8app.ui.game;

import sgt.o8app.R;

/**
 * The battle hall's rooms: the groups each kind of hall offers, and the row background and room
 * icon drawn for a group. A room is only shown when the game's group list holds its group, so a
 * list may name groups a game does not open.
 */
final class GameResources {

    /** Experience (22), novice (4) and the open tables. */
    static final int[] roomsDefault = {22, 4, 5, 6, 7, 8};

    /** Halls without a novice room. */
    static final int[] roomsAlt = {22, 5, 6, 7, 8};

    private GameResources() {
    }

    /**
     * Group 22 gets the experience artwork in both sets; every other id, including ids in neither
     * array, falls back to the shared image, e.g. 5 gives battle_room_bg here and
     * battle_room_bg_alt from getAltBackgroundRes.
     */
    static int getBackgroundRes(int groupId) {
        return groupId == 22 ? R.drawable.battle_room_bg_experience : R.drawable.battle_room_bg;
    }

    static int getIconRes(int groupId) {
        return groupId == 22 ? R.drawable.battle_room_icon_experience : R.drawable.battle_room_icon;
    }

    static int getAltBackgroundRes(int groupId) {
        return groupId == 22 ? R.drawable.battle_room_bg_experience : R.drawable.battle_room_bg_alt;
    }

    static int getAltIconRes(int groupId) {
        return groupId == 22 ? R.drawable.battle_room_icon_experience : R.drawable.battle_room_icon_alt;
    }
}

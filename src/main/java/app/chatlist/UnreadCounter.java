package app.chatlist;

import app.chat.RoomStore;

/**
 * Unread messages over every conversation of the chat list.
 */
public class UnreadCounter {
    public static int getTotalUnread() {
        int total = 0;
        for (RoomStore.StoredRoom room : RoomStore.getRooms()) {
            total += room.unreadMessageCount;
        }
        return total;
    }
}

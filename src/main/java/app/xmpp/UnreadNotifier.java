/*
 * Refreshes one chat-list entry in RoomStore and broadcasts updateHint so that the list and its
 * badge can update.
 */
package app.xmpp;

import android.content.Context;
import android.content.Intent;

import app.chat.RoomStore;
import sgt.o8app.main.AppConfig;

/**
 * Updates a conversation's entry of the chat list.
 */
public class UnreadNotifier {
    /**
     * Sets the conversation's last message and its time, marks it read and lets the unread badge
     * recount.
     */
    public static void notifyMessage(Context context, String jid, String lastMessage, long date) {
        RoomStore.setLastMessage(jid, lastMessage, date);
        // The unread count is set to 0 rather than reduced, so the conversation counts as fully
        // read.
        RoomStore.setUnreadMessageCount(jid, 0);
        context.sendBroadcast(new Intent(AppConfig.BroadcastActions.updateHint));
    }
}

/*
 * Callbacks a screen implements to follow one room: media sends, avatar and subject changes,
 * occupants and their count, whether input is allowed, the connection state and the room closing.
 * Each method has an empty default, so a screen overrides only the events it shows. Calls arrive
 * on XMPP threads, so an override must move its view changes to the main thread itself.
 */
package app.group;

/**
 * Room state events for the screen showing a room. Every method has an empty default, so a screen
 * overrides only what it shows. Calls come from the XMPP threads.
 */
public interface UiCallback {
    /**
     * A picture or voice note finished uploading and was sent; duration is in seconds (-1 for
     * pictures).
     */
    default void onSent(String style, String target, String content, long duration) {
    }

    default void onAvatarChanged(String jid, String avatarUrl) {
    }

    default void onSubjectChanged(String subject) {
    }

    /**
     * An occupant joined or left; jid is the occupant's real bare jid when the room shows it, else
     * null.
     */
    default void onMemberChanged(String jid, String nickname) {
    }

    /**
     * Number of occupants now in the room.
     */
    default void onCountChanged(int count) {
    }

    /**
     * Whether this user may speak in the room (joined and not a visitor).
     */
    default void onInputEnabledChanged(boolean enabled) {
    }

    /**
     * 1 when the XMPP connection is up, 0 when it is lost.
     */
    default void onConnectionStateChanged(int state) {
    }

    /**
     * The room was destroyed, or this user was removed from it.
     */
    default void onRoomClosed(String subject) {
    }

    default void onMemberEntered(String roomJid, String nickname, String resource, long joinTime) {
    }

    default void onMemberStatusChanged(String resource, String status) {
    }

    default void onOnlineChanged(boolean isOnline) {
    }
}

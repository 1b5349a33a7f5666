/*
 * Keeps one row per room in room_list for the owner set by setOwnerJid, and reads, inserts and
 * updates those rows through the handles opened by ChatDatabase, so init must run first. A room
 * row holds the subject, avatar path, password, last message and its time, unread and player
 * counts, a dismissed flag and a sort priority. getRooms orders rooms by that priority, lowest
 * first, then by newest message. decrementSortPriority moves a room ahead of the others by giving
 * it a value one below the current minimum.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RoomStore extends ChatDatabase {
	
	/**
	 * One room_list row; the defaults match the table defaults, and getRoom leaves isDismissed and
	 * sortPriority at these values because it does not read those columns.
	 */
	public static final class StoredRoom {
		public String jid = null;
		public String subject = null;
		public String avatarUri = null;
		public String password = null;
		public String lastMessage = null;
		public long lastMessageDate = 0L;
		public int unreadMessageCount = 0;
		public boolean isDismissed = false;
		public int playerCount = 0;
		public int sortPriority = 10000;
	}

	/**
	 * Constructor
	 */
	private RoomStore(Context context) {
		super(context);
	}

	public static void init(Context context) {
		// Only the first call constructs the store, and so only the first may open the shared
		// database.
		if (instance == null) {
			instance = new RoomStore(context);
		}
	}

	/**
	 * 儲存新房間
	 */
	public static boolean saveRoom(String roomJid, String subject,
			String avatarUri, String password) {
		// An existing room is updated in place; otherwise a new row is inserted for the current
		// owner.
		if (roomExists(roomJid)) {
			// The password is masked in the log line.
			AppLogger.info("update new room info (" + roomJid + ", " + subject + ", " + avatarUri + ", " + "****" + ")");
			// update
			ContentValues values = new ContentValues();
			values.put("subject", subject);
			values.put("avatar_uri", avatarUri);
			values.put("password", password);
			int update = writableDb.update("room_list", values,
					"owner_jid=? and jid=?", new String[] {
							String.valueOf(owner_jid), String.valueOf(roomJid) });
			// True only when exactly one row was changed.
			return (update == 1);
		} else {
			AppLogger.info("add new room info (" + roomJid + ", " + subject + ", " + avatarUri + ", " + "****" + ")");
			// insert
			ContentValues values = new ContentValues();
			values.put("owner_jid", owner_jid);
			values.put("jid", roomJid);
			values.put("subject", subject);
			values.put("avatar_uri", avatarUri);
			values.put("password", password);
			long ins = writableDb.insert("room_list", null, values);
			return (ins != -1L);
		}
	}

	/**
	 * 查詢房間是否存在
	 */
	public static boolean roomExists(String roomJid) {
		Cursor results = readableDb.query("room_list", new String[] { "jid" },
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) },
				null, null, null);
		// Exactly one match counts as existing; with two duplicate rows this returns false, and
		// saveRoom would then insert a third.
		boolean exists = results.getCount() == 1;
		results.close();
		return exists;
	}

	/**
	 * 刪除房間
	 */
	public static boolean deleteRoom(String roomJid) {
		// Returns true whatever delete matched; the room's messages in chat_history stay until
		// ChatHistoryStore.deleteConversation removes them.
		writableDb.delete("room_list", "owner_jid=? and jid=?", new String[] {
				String.valueOf(owner_jid), String.valueOf(roomJid) });
		return true;

	}

	public static List<StoredRoom> getRooms() {
		// Sorted by priority ascending, so rooms given a decremented value come first, and ties
		// fall back to the newest last message.
		Cursor result = ChatDatabase.readableDb.query("room_list",
				new String[] { "jid", "subject", "avatar_uri", "password",
						"last_message", "last_message_date",
						"unread_message_count", "is_dismissed",
						"player_count", "sort_priority" },
				"owner_jid=?", new String[] { String.valueOf(owner_jid) },
				null, null, "sort_priority ASC, last_message_date DESC");
		// An empty result gives a count of zero and an empty list.
		result.moveToFirst();
		int count = result.getCount();
		List<StoredRoom> rooms = new ArrayList<StoredRoom>();

		for (int i = 0; i < count; i++) {
			StoredRoom room = new StoredRoom();
			room.jid = result.getString(0);
			room.subject = result.getString(1);
			room.avatarUri = result.getString(2);
			room.password = result.getString(3);
			room.lastMessage = result.getString(4);
			room.lastMessageDate = result.getLong(5);
			room.unreadMessageCount = result.getInt(6);
			// is_dismissed is stored as 0 or 1 by setDismissed.
			room.isDismissed = (result.getInt(7) != 0);
			room.playerCount = result.getInt(8);
			room.sortPriority = result.getInt(9);
			rooms.add(room);
			result.moveToNext();
		}
		result.close();

		return rooms;
	}

	/**
	 * 回傳指定房間的資訊
	 */
	public static StoredRoom getRoom(String roomJid) {
		Cursor result = readableDb
				.query("room_list", new String[] { "jid", "subject",
						"avatar_uri", "password", "last_message",
						"last_message_date", "unread_message_count",
						"player_count" }, "owner_jid=? and jid=?",
						new String[] { String.valueOf(owner_jid),
								String.valueOf(roomJid) }, null, null, null);
		StoredRoom room = new StoredRoom();
		// Returns null when the room is not stored for this owner.
		if (result.getCount() > 0) {
			result.moveToFirst();
			room.jid = result.getString(0);
			room.subject = result.getString(1);
			room.avatarUri = result.getString(2);
			room.password = result.getString(3);
			room.lastMessage = result.getString(4);
			room.lastMessageDate = result.getLong(5);
			room.unreadMessageCount = result.getInt(6);
			room.playerCount = result.getInt(7);
			result.close();
			return room;
		} else {
			return null;
		}
	}

	/**
	 * 遞減指定房間的排序優先權
	 */
	public static int decrementSortPriority(String roomJid) {
		// Picks the lowest sort_priority among this owner's rooms with a value above -1, which may
		// be the target room itself.
		Cursor result = readableDb.query("room_list",
				new String[] { "sort_priority" },
				"owner_jid=? and sort_priority>'-1'",
				new String[] { String.valueOf(owner_jid) }, null, null,
				"sort_priority ASC");
		if (result.getCount() > 0) {
			result.moveToFirst();
			// For example, with rooms at 10000 and 9999 the minimum is 9999, so the target room
			// gets 9998 and comes first in getRooms.
			int sortPriority = result.getInt(0) - 1;
			ContentValues values = new ContentValues();
			values.put("sort_priority", sortPriority);
			int update = writableDb.update("room_list", values,
					"owner_jid=? and jid=?", new String[] {
							String.valueOf(owner_jid), String.valueOf(roomJid) });

			// 10000, the table default, is returned when the room was not updated or the owner has
			// no rooms.
			if (update == 1)
				return sortPriority;
			else
				return 10000;
		} else {
			return 10000;
		}
	}

	/**
	 * 重設指定房間的排序優先權
	 */
	public static boolean resetSortPriority(String roomJid) {
		ContentValues values = new ContentValues();
		// Puts the room back to the default priority, behind any room with a lower value.
		values.put("sort_priority", 10000);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	/**
	 * 設定指定房間的排序優先權
	 */
	public static boolean setSortPriority(String roomJid, int value) {
		// Any value is accepted; values at or below -1 are ignored by the minimum search in
		// decrementSortPriority.
		ContentValues values = new ContentValues();
		values.put("sort_priority", value);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	/**
	 * 設定指定房間的隱藏狀態
	 */
	public static boolean setDismissed(String roomJid, boolean value) {
		ContentValues values = new ContentValues();
		// Booleans are stored as 1 or 0 to fit the INTEGER column.
		values.put("is_dismissed", value ? 1 : 0);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	/**
	 * 更新指定房間的圖片路徑
	 */
	public static boolean setAvatarUri(String roomJid, String avatarUri) {
		ContentValues values = new ContentValues();
		values.put("avatar_uri", avatarUri);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	/**
	 * 更新指定房間的最後一則訊息及訊息時間
	 */
	public static boolean setLastMessage(String roomJid, String lastMessage,
			long lastMessageDate) {
		ContentValues values = new ContentValues();
		values.put("last_message", lastMessage);
		values.put("last_message_date", lastMessageDate);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		// Unlike the other setters, any positive count of updated rows counts as success.
		return (update > 0);
	}

	/**
	 * 更新指定房間的玩家人數
	 */
	public static boolean setPlayerCount(String roomJid, int value) {
		ContentValues values = new ContentValues();
		values.put("player_count", value);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	/**
	 * 更新指定房間的主題
	 */
	public static boolean setSubject(String roomJid, String value) {
		ContentValues values = new ContentValues();
		values.put("subject", value);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	/**
	 * 更新指定房間未讀取訊息的數量
	 */
	public static boolean setUnreadMessageCount(String roomJid, int value) {
		ContentValues values = new ContentValues();
		values.put("unread_message_count", value);
		int update = writableDb.update("room_list", values,
				"owner_jid=? and jid=?", new String[] {
						String.valueOf(owner_jid), String.valueOf(roomJid) });
		return (update == 1);
	}

	public static void setOwnerJid(String ownerJid) {
		// All reads and writes filter on this owner; it is separate from the owner kept by
		// ChatHistoryStore, so both need setting.
		owner_jid = ownerJid;
	}

	private static RoomStore instance = null;
	private static String owner_jid = null;

}

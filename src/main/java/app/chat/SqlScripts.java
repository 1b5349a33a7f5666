/*
 * Builds the SQL texts once, in a static initializer, for creating the room_list and chat_history
 * tables and for the two column additions used by schema upgrades. ChatDatabaseHelper runs them
 * through toString: both creates on a new database, and one ALTER statement per version step.
 */
package app.chat;

class SqlScripts {

	/**
	 * 創建房間表格的 SQL 命令
	 */
	public static final StringBuffer createRoomTable = new StringBuffer(192);

	/**
	 * 創建聊天記錄表格的 SQL 命令
	 */
	public static final StringBuffer createChatTable = new StringBuffer(128);

	/**
	 * Applied by onUpgrade when stepping to version 2; it adds message_id with a default, so
	 * existing rows get the column default.
	 */
	public static final StringBuffer addMessageIdColumn = new StringBuffer(128);

	/**
	 * Applied when stepping to version 3, adding is_read the same way.
	 */
	public static final StringBuffer addIsReadColumn = new StringBuffer(128);

	static {
		/*
		 * 創建房間表格的 SQL 命令。
		 * createRoomTable.toString() >>> CREATE TABLE room_list (_id INTEGER
		 * PRIMARY KEY AUTOINCREMENT,jid TEXT,owner_jid TEXT,avatar_uri
		 * TEXT,subject TEXT,last_message TEXT DEFAULT '',last_message_date
		 * NUMERIC DEFAULT 0,password TEXT,unread_message_count INTEGER DEFAULT
		 * 0,is_dismissed INTEGER DEFAULT 0,player_count INTEGER DEFAULT
		 * 0,sort_priority INTEGER DEFAULT 10000);
		 */
		createRoomTable.append("CREATE TABLE ");
		// Each room row carries owner_jid so several owners can share the table; RoomStore filters
		// on it.
		createRoomTable.append("room_list");
		createRoomTable.append(" (");
		createRoomTable.append("_id");
		createRoomTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		createRoomTable.append("jid");
		createRoomTable.append(" TEXT,");
		createRoomTable.append("owner_jid");
		createRoomTable.append(" TEXT,");
		createRoomTable.append("avatar_uri");
		createRoomTable.append(" TEXT,");
		createRoomTable.append("subject");
		createRoomTable.append(" TEXT,");
		createRoomTable.append("last_message");
		createRoomTable.append(" TEXT DEFAULT '',");
		createRoomTable.append("last_message_date");
		// last_message_date is NUMERIC and is read back with getLong as a number.
		createRoomTable.append(" NUMERIC DEFAULT 0,");
		createRoomTable.append("password");
		createRoomTable.append(" TEXT,");
		createRoomTable.append("unread_message_count");
		createRoomTable.append(" INTEGER DEFAULT 0,");
		createRoomTable.append("is_dismissed");
		createRoomTable.append(" INTEGER DEFAULT 0,");
		createRoomTable.append("player_count");
		createRoomTable.append(" INTEGER DEFAULT 0,");
		// The 10000 default matches StoredRoom.sortPriority. RoomStore also uses this value on
		// reset and when there is nothing to decrement.
		createRoomTable.append("sort_priority");
		createRoomTable.append(" INTEGER DEFAULT ");
		createRoomTable.append(10000);
		createRoomTable.append(");");

		// The create script already holds message_id and is_read, so a new version 3 database
		// needs neither ALTER; these column lists must stay in step with the upgrade scripts.
		createChatTable.append("CREATE TABLE ");
		createChatTable.append("chat_history");
		createChatTable.append(" (");
		createChatTable.append("_id");
		// This _id key is what deleteLastMessage uses to remove a single row.
		createChatTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		createChatTable.append("owner_jid");
		createChatTable.append(" TEXT,");
		createChatTable.append("jid");
		createChatTable.append(" TEXT,");
		createChatTable.append("from_jid");
		createChatTable.append(" TEXT,");
		createChatTable.append("to_jid");
		createChatTable.append(" TEXT,");
		createChatTable.append("type");
		createChatTable.append(" TEXT,");
		createChatTable.append("style");
		createChatTable.append(" TEXT,");
		createChatTable.append("message");
		createChatTable.append(" TEXT,");
		createChatTable.append("message_date");
		// message_date has no default, so rows rely on insertMessage to supply it; loadMessages
		// sorts on it.
		createChatTable.append(" NUMERIC,");
		createChatTable.append("message_id");
		createChatTable.append(" TEXT DEFAULT '',");
		createChatTable.append("is_read");
		createChatTable.append(" TEXT DEFAULT ''");
		createChatTable.append(");");

		addMessageIdColumn.append("ALTER TABLE ");
		addMessageIdColumn.append("chat_history");
		addMessageIdColumn.append(" ADD COLUMN ");
		addMessageIdColumn.append("message_id");
		addMessageIdColumn.append(" TEXT DEFAULT ''");

		addIsReadColumn.append("ALTER TABLE ");
		addIsReadColumn.append("chat_history");
		addIsReadColumn.append(" ADD COLUMN ");
		addIsReadColumn.append("is_read");
		addIsReadColumn.append(" TEXT DEFAULT ''");
	}
}

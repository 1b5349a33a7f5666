/*
 * Stores and reads chat messages in the chat_history table, scoping every query, update and delete
 * to the owner set by setOwnerJid and to a room jid. init must run before the static methods,
 * since it opens the shared handles through ChatDatabase. Message text is HTML-encoded on every
 * write and decoded on read, so lookups by old text encode it first to match the stored form.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryStore extends ChatDatabase {

	/**
	 * 儲存訊息
	 */
	public static boolean insertMessage(String roomJid, String from, String to,
			String type, String style, String msg, long date, String messageId) {
		// This encoding is undone by Html.fromHtml in loadMessages.
		msg = TextUtils.htmlEncode(msg);

		ContentValues values = new ContentValues();
		values.put("owner_jid", owner_jid);
		values.put("jid", roomJid);
		values.put("from_jid", from);
		values.put("to_jid", to);
		values.put("type", type);
		values.put("style", style);
		values.put("message", msg);
		values.put("message_date", date);
		values.put("message_id", messageId);
		long ins = writableDb.insert("chat_history", null, values);

		// insert returns -1 when the row could not be written.
		return (ins != -1L);
	}

	/**
	 * Constructor
	 */
	private ChatHistoryStore(Context context) {
		super(context);
	}

	public static void init(Context context) {
		// The instance guard limits construction, and so the database open, to the first call.
		if (instance == null) {
			instance = new ChatHistoryStore(context);
		}
	}

	public static void deleteConversation(String jid) {
		// String.valueOf turns a null owner or room into the text null, so such a call matches
		// rows holding that text rather than SQL NULL.
		writableDb.delete("chat_history", "owner_jid=? and jid=?",
				new String[] { String.valueOf(owner_jid), String.valueOf(jid) });
	}

	/**
	 * Plain holder for one chat_history row as loadMessages reads it; message holds the decoded
	 * text.
	 */
	public static final class StoredMessage {
		public String jid = null;
		public String fromJid = null;
		public String toJid = null;
		public String type = null;
		public String style = null;
		public String message = null;
		public long messageDate = 0L;
		public String messageId = "";
		public String isRead = null;
	}

	public static List<StoredMessage> loadMessages(String roomJid) {
		StringBuilder condition = new StringBuilder(128);
		condition.append("owner_jid");
		condition.append("=?");
		condition.append(" and ");
		condition.append("jid");
		condition.append("=?");
		String order = "message_date" + " ASC";

		Cursor result = ChatDatabase.readableDb.query("chat_history",
				new String[] { "jid", "from_jid", "to_jid", "type", "style",
						"message", "message_date", "message_id", "is_read" },
				condition.toString(),
				new String[] { String.valueOf(owner_jid),
						String.valueOf(roomJid) }, null, null, order);
		// With no rows the count is zero, so the loop is skipped and an empty list is returned.
		result.moveToFirst();
		int count = result.getCount();
		List<StoredMessage> messages = new ArrayList<StoredMessage>();

		for (int i = 0; i < count; i++) {
			StoredMessage message = new StoredMessage();
			message.jid = result.getString(0);
			message.fromJid = result.getString(1);
			message.toJid = result.getString(2);
			message.type = result.getString(3);
			message.style = result.getString(4);
			// Decodes the entities added by htmlEncode, so a stored &lt;b&gt; comes back as <b>.
			message.message = Html.fromHtml(result.getString(5)).toString();
			message.messageDate = result.getLong(6);
			message.messageId = result.getString(7);
			message.isRead = result.getString(8);

			messages.add(message);
			result.moveToNext();
		}
		result.close();
		return messages;
	}

	public static void deleteLastMessage(String roomJid) {
		/*
		 * the result set is sorted by message date ASC, so the first record in
		 * the result set is the oldest message of the room; that one is deleted.
		 */

		StringBuilder condition = new StringBuilder(64);
		condition.append("owner_jid");
		condition.append("=?");
		condition.append(" and ");
		condition.append("jid");
		condition.append("=?");
		String order = "message_date" + " ASC";
		Cursor results = readableDb.query("chat_history",
				new String[] { "_id" }, condition.toString(),
				new String[] { String.valueOf(owner_jid),
						String.valueOf(roomJid) }, null, null, order);
		if (results.getCount() > 0) {
			results.moveToFirst();
			condition = new StringBuilder(64);
			condition.append("_id");
			condition.append("='");
			// The oldest row's _id is spliced into the condition as a quoted literal rather than
			// passed as a bound argument.
			condition.append(results.getString(0));
			condition.append("'");
			writableDb.delete("chat_history", condition.toString(), null);
		}
	}

	public static boolean updateMessage(String roomJid, String from,
			String oldMsg, String newMsg, String type, String style) {
		// oldMsg is encoded the same way as on insert, so it equals the stored column value.
		oldMsg = TextUtils.htmlEncode(oldMsg);
		newMsg = TextUtils.htmlEncode(newMsg);

		ContentValues values = new ContentValues();
		values.put("message", newMsg);
		values.put("type", type);
		values.put("style", style);
		String condition = "owner_jid=? and jid=? and from_jid=? and message=?";
		int update = writableDb.update("chat_history", values, condition,
				new String[] { String.valueOf(owner_jid),
						String.valueOf(roomJid), String.valueOf(from),
						String.valueOf(oldMsg) });
		// If two rows share the same sender and text, both are rewritten and false is returned.
		return (update == 1);
	}

	/**
	 * Rewrites the text of the message with this id for this owner and room.
	 */
	public static boolean updateMessage(String roomJid, String messageId, String newMsg) {
		ContentValues values = new ContentValues();
		values.put("message", TextUtils.htmlEncode(newMsg));
		// Only the text changes; type and style keep their stored values, and the row is found by
		// message_id instead of by text.
		int update = writableDb.update("chat_history", values, "owner_jid=? and jid=? and message_id=?",
				new String[] { String.valueOf(owner_jid), String.valueOf(roomJid), messageId });
		return (update == 1);
	}

	public static void setOwnerJid(String ownerJid) {
		// Must be set before queries; inserts store this owner and every lookup filters on it.
		owner_jid = ownerJid;
	}

	private static ChatHistoryStore instance = null;
	private static String owner_jid = null;
}

/*
 * Opens the chat SQLite database once and keeps its writable and readable handles in static fields
 * shared by every subclass, so the first store constructed opens the file and later ones reuse it.
 * External app storage is tried first; on any exception the app's internal files directory is used
 * instead.
 */
package app.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppLogger;

abstract class ChatDatabase {

	protected static SQLiteDatabase writableDb = null;
	protected static SQLiteDatabase readableDb = null;

	/**
	 * Constructor
	 */
	ChatDatabase(Context context) {
		if (writableDb == null) {
			try {
				/*
				 * 第一次優先儲存在 External Storage 上。
				 */
				String storageDir = context.getExternalFilesDir(null)
						.getAbsolutePath();
				SQLiteOpenHelper helper = new ChatDatabaseHelper(context,
						storageDir);
				writableDb = helper.getWritableDatabase();
				readableDb = helper.getReadableDatabase();
			} catch (Exception e) {
				/*
				 * 如果 External Storage 建立失敗，改存於 Context.getFilesDir() 之下。
				 */
				String storageDir = context.getFilesDir().getAbsolutePath();
				SQLiteOpenHelper helper = new ChatDatabaseHelper(context,
						storageDir);
				writableDb = helper.getWritableDatabase();
				readableDb = helper.getReadableDatabase();

				AppLogger.debugAndSend("DatabaseException", "聊天記錄、房間DB建立完成");
			}
		}
	}
}

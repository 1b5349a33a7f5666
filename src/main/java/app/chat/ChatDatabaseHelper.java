/*
 * Creates the room and chat tables in one transaction and migrates older schemas step by step to
 * version 3, placing the database file under the directory passed in.
 */
package app.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ChatDatabaseHelper extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			/*
			 * 創建房間表格。
			 */
			db.execSQL(SqlScripts.createRoomTable.toString());
			db.execSQL(SqlScripts.createChatTable.toString());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs each version step after oldVersion in turn, each in its own transaction; upgrading
		// from 1 to 3 applies case 2 and then case 3.
		for (int v = ++oldVersion; v <= newVersion; v++) {
			db.beginTransaction();
			switch (v) {
			case 2:
				try {
					db.execSQL(SqlScripts.addMessageIdColumn.toString());
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			case 3:
				try {
					db.execSQL(SqlScripts.addIsReadColumn.toString());
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			default:
				throw new IllegalStateException(
						"onUpgrade() with unknown newVersion" + newVersion);
			}
		}
	}

	/**
	 * 建立聊天記錄、房間的DB
	 *
	 * @param context
	 * @param dbPath
	 *            Context.getFilesDir() 或是 Context.getExternalFilesDir()
	 *            所回傳的路徑。
	 */
	public ChatDatabaseHelper(Context context, String dbPath) {
		// Schema version 3 is what drives onUpgrade; the file sits in a storage subdirectory of
		// dbPath.
		super(context, dbPath + "/storage/sgt.project.o8app.db", null, 3);
	}
}

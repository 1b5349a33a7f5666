/*
 * Both methods log at info level. writeEvent puts the id, type and conversation ahead of the
 * content on a single line.
 */
package logging;

import android.util.Log;

/**
 * Writes LogFacade's lines to the platform log under the tag "LogWriter".
 */
public class LogWriter {
	private static final String TAG = "LogWriter";

	public static void write(String str) {
		Log.i(TAG, str);
	}

	public static void writeEvent(String logId, int type, String content, int conversationId) {
		Log.i(TAG, "event " + logId + " type:" + type + " conversation:" + conversationId + " " + content);
	}
}

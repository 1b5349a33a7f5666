/*
 * LogFacade passes plain messages and structured events straight through to LogWriter.
 */
package sgt.o8app.main;

import logging.LogWriter;

public class LogFacade {
	public static void log(String str) {
		LogWriter.write(str);
	}
	
	public static void logEvent(String logId, int type, String content, int conversationId) {
		LogWriter.writeEvent(logId, type, content, conversationId);
	}
}

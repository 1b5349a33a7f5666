/*
 * Keeps a text log at GameLog/GameLog.txt under the app's external files directory. Lines are
 * appended one at a time, and the log is later sent through AppLogger and then deleted. Every
 * method locks on the class, so an append cannot interleave with a read, send and delete cycle.
 */
package sgt.o8app.main;

import app.util.AppLogger;

import com.pelvitix.laozi.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class GameLogFile {
    
    private static String logDir;
    
    private synchronized static void ensureLogDir() {
        // The path is rebuilt and the folder created on every call, so each entry point can call
        // this first without relying on earlier setup.
        logDir = MyApp.getAppContext().getExternalFilesDir(null) + "/GameLog";
        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            logDirFile.mkdirs();
        }
    }
    
    /**
     * Returns the first entry the folder listing yields, or null when the folder is empty or
     * cannot be listed. listFiles guarantees no order, so with several files present, which one is
     * returned is not fixed.
     */
    public static File getLogFile() {
        synchronized(GameLogFile.class) {
            ensureLogDir();
            File logDirFile = new File(logDir);
            if (logDirFile.exists()) {
                File[] files = logDirFile.listFiles();
                if (files != null) {
                    if (files.length > 0) {
                        return files[0];
                    }
                }
            }
        }
        return null;
    }
    
    public synchronized static String readLog() {
        ensureLogDir();
        StringBuilder builder = new StringBuilder();
        // A missing file throws here and is caught, leaving the result empty.
        try (FileReader reader = new FileReader(logDir + "/GameLog.txt");
             BufferedReader buffer = new BufferedReader(reader)) {
            String line;
            while ((line = buffer.readLine()) != null) {
                // Line breaks are dropped, so the lines "a" and "b" come back as "ab".
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
    
    public static synchronized void deleteLog() {
        if (getLogFile() != null) {
            getLogFile().delete();
        }
    }
    
    public static synchronized void sendAndClearLog() {
        // The log is read twice, but the class lock is held throughout, so both reads see the same
        // content. An empty or missing log sends nothing and deletes nothing.
        if (!readLog().isEmpty()) {
            AppLogger.debugAndSend("Battle_GameLog", readLog());
            deleteLog();
        }
    }
    
    public static synchronized void appendLog(String str) {
        ensureLogDir();
        try {
            // Opened in append mode so earlier lines are kept; each entry ends with CRLF.
            Writer writer = new FileWriter(logDir + "/GameLog.txt", true);
            writer.write(str + "\r\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

// Stand-in for com.xsg.log.XSGLog (a persistent log buffer) which no registry serves. Entries are
// lines appended to the buffer file; past the capacity the buffer is moved into the log folder as
// a numbered file. attachTo hands every stored entry, oldest first, to a consumer and deletes them
// once the consumer acknowledges them.
package com.xsg.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XSGLog {
    public interface ErrorCallback {
        void onError(int code, int errnum, String str);
    }

    public static final int ERROR_WRITE = 1;
    public static final int ERROR_READ = 2;
    public static final int ERROR_ROLL = 3;

    private static LogConfig config;

    public static synchronized void initialize(LogConfig logConfig) {
        config = logConfig;
        new File(config.directory).mkdirs();
        File buffer = new File(config.prefix);
        if (buffer.getParentFile() != null) buffer.getParentFile().mkdirs();
    }

    /** Entries written before initialize() are dropped. */
    public static synchronized void writeLog(String entry) {
        if (config == null) return;
        File buffer = new File(config.prefix);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(buffer, true), StandardCharsets.UTF_8)) {
            writer.write(entry.replace('\n', ' '));
            writer.write('\n');
        } catch (IOException e) {
            error(ERROR_WRITE, e);
            return;
        }
        if (buffer.length() >= config.capacity) {
            File rolled = new File(config.directory, System.currentTimeMillis() + "_" + System.nanoTime() + ".log");
            if (!buffer.renameTo(rolled)) error(ERROR_ROLL, new IOException("rename " + buffer + " failed"));
        }
    }

    /**
     * The buffer is first rolled into the folder, so entries written while the consumer works are
     * kept for the next call.
     */
    public static void attachTo(LogConsumer consumer) {
        List<File> files = new ArrayList<>();
        synchronized (XSGLog.class) {
            if (config == null) return;
            File buffer = new File(config.prefix);
            if (buffer.exists() && buffer.length() > 0) {
                File rolled = new File(config.directory, System.currentTimeMillis() + "_" + System.nanoTime() + ".log");
                if (!buffer.renameTo(rolled)) error(ERROR_ROLL, new IOException("rename " + buffer + " failed"));
            }
            File[] stored = new File(config.directory).listFiles();
            if (stored != null) {
                Arrays.sort(stored);
                files.addAll(Arrays.asList(stored));
            }
        }

        List<String> logs = new ArrayList<>();
        for (File file : files) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) logs.add(line);
                }
            } catch (IOException e) {
                error(ERROR_READ, e);
                return;
            }
        }
        consumer.acknowledged = false;
        consumer.onLogsReceived(logs);
        if (consumer.acknowledged) {
            for (File file : files) file.delete();
        }
    }

    private static void error(int code, IOException e) {
        if (config != null && config.errorCallback != null) {
            config.errorCallback.onError(code, 0, e.getMessage());
        }
    }
}

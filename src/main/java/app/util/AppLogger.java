/*
 * Collects structured log entries and uploads them in batches to a configured server. The
 * level-and-send methods turn a message into a JSON object through sendLog, filter it by minLevel
 * and by repeats of one layout, and hand the text to XSGLog.writeLog. The first getInstance call
 * schedules uploadTask. Each run attaches a consumer to XSGLog that trims the delivered entries
 * with buildBatch and posts them as one JSON array. Nothing is sent until configure supplies a
 * non-empty URL and a minimum level no higher than the message's level. Upload failures reach only
 * the optional LogCallback.
 */
package app.util;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.xsg.log.LogConsumer;
import com.xsg.log.XSGLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogger {
    private AppLogger() {
    }

    /**
     * Single thread that runs uploadTask, started by the first getInstance call.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Runs from the scheduler and once per flushLogs call, and does nothing while serverUrl is
     * empty. Otherwise it registers a LogConsumer with XSGLog. The consumer's onLogsReceived
     * builds the batch, posts it, and then either acknowledges the logs or reports the failure.
     */
    private final Runnable uploadTask = new Runnable() {
        public void run() {
            if (serverUrl == null || serverUrl.isEmpty()) return;

            XSGLog.attachTo(new LogConsumer() {
                @Override
                public void onLogsReceived(List<String> _logs) {
                    if (_logs.isEmpty()) {
                        return;
                    }
                    JSONArray logs = buildBatch(_logs);
                    // buildBatch can return nothing even for a non-empty list: when the newest
                    // entry alone exceeds the size cap, or when the first kept entry fails to
                    // parse.
                    if (logs.length() == 0) {
                        return;
                    }

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // Posts the whole batch as a single JSON array body, encoded as UTF-8.
                    HttpPost httpPost = new HttpPost(serverUrl + "/LogAPI/setlog");
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    String string = logs.toString();

                    try {
                        httpPost.setEntity(new StringEntity(string, "UTF-8"));

                        // BasicResponseHandler returns the body for 2xx replies and throws
                        // HttpResponseException, an IOException, for other statuses, so
                        // server-side errors land in the catch block.
                        String response = FirebasePerfHttpClient.execute(httpClient, httpPost, new BasicResponseHandler());

                        // Success means the body contains successResponse anywhere, not that it
                        // equals it. A 2xx reply without it is reported as LogPostError with the
                        // body size in bytes, and the logs are not acknowledged.
                        if (response.contains(successResponse)) {
                            acknowledgeLogs();
                        } else {
                            reportError(new Exception("LogPostError, size:" + string.getBytes().length));
                        }
                    } catch (IOException e) {
                        // Network and HTTP status failures are reported with the body's byte size
                        // and the exception message; the logs are not acknowledged.
                        reportError(new Exception("LogServerError, size:" + string.getBytes().length + ", msg:" + e.getMessage()));
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private static AppLogger instance;
    /**
     * Base URL of the log server; an empty value stops both sendLog and the upload task.
     */
    private static String serverUrl = "";
    /**
     * Lowest level that sendLog forwards. The default 6 is above every level any send method uses,
     * so nothing is forwarded until configure lowers it.
     */
    private static int minLevel = 6;
    private static String successResponse = "ok";
    /**
     * Layout of the last entry that passed the level and URL checks, used to drop back-to-back
     * FDS_CONNECTION_CLOSED_ERROR entries.
     */
    private static String lastLayout = "";

    private final boolean enabled = false;

    public int retryLimit = 2;

    /**
     * Creates the instance lazily and, only when creating it, schedules uploadTask with no initial
     * delay and 10,000 ms between the end of one run and the start of the next. Once instance is
     * set, later calls add no schedule.
     */
    public static AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
            instance.scheduler.scheduleWithFixedDelay(instance.uploadTask, 0, 10000, TimeUnit.MILLISECONDS);
        }
        return instance;
    }

    /**
     * A null uri clears the URL, which turns sending and uploading off. A level outside 0..6 falls
     * back to 6. For example, configure(url, 3) forwards warnAndSend (3) and errorAndSend (4) but
     * drops infoAndSend (2) and debugAndSend (1).
     */
    public static void configure(String uri, int level) {
        if (uri != null) serverUrl = uri;
        else serverUrl = "";

        if (level >= 0 && level <= 6) minLevel = level;
        else minLevel = 6;
    }

    private LogCallback callback = null;

    public void setCallback(LogCallback callback) {
        this.callback = callback;
    }

    /**
     * Forwards upload and batch errors to the registered callback; with no callback set they are
     * dropped.
     */
    private void reportError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    public interface LogCallback {
        void onError(Exception e);
    }

    /**
     * Walks backwards from the end of the list, summing UTF-8 byte lengths, and stops at the first
     * entry that would push the total past 3,670,016 bytes. The kept tail is then parsed in its
     * original order. For sizes 2 MB, 1 MB, 1 MB, the two 1 MB entries fit and the 2 MB one would
     * make 4 MB, so only the last two are sent. On an invalid entry, the error is reported and the
     * entries parsed before it are returned.
     */
    private JSONArray buildBatch(List<String> logs) {
        JSONArray list = new JSONArray();
        try {
            int count = logs.size();
            int i = count - 1;
            long size = 0;
            // Keep the newest entries that fit within 3.5 MB
            while (i >= 0) {
                String current = logs.get(i);
                int length = current.getBytes(StandardCharsets.UTF_8).length;
                if (size + length <= 3.5 * 1024 * 1024) {
                    size += length;
                    --i;
                } else {
                    break;
                }
            }
            for (int j = i + 1; j < count; j++) {
                JSONObject log = new JSONObject(logs.get(j));
                list.put(log);
            }
        } catch (Exception e) {
            reportError(new Exception("LogJsonError, msg:" + e.getMessage()));
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Checks run in this order: level below minLevel, empty URL, then a
     * FDS_CONNECTION_CLOSED_ERROR layout equal to the previous one. The timestamp is read as epoch
     * milliseconds, which every caller passes, and is formatted in the device's default locale.
     */
    private static void sendLog(int level, String layout, String msg, long second) {
        if (level < minLevel) return;
        if (serverUrl.isEmpty()) return;
        if (layout.equals("FDS_CONNECTION_CLOSED_ERROR") && layout.equals(lastLayout))
            return;
        // Updated only after the level and URL checks, so filtered entries do not affect the
        // duplicate check.
        lastLayout = layout;

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(second);

        try {
            JSONObject log = new JSONObject();
            log.put("Level", levelName(level));
            log.put("Layout", layout);
            log.put("Msg", msg);
            log.put("LogDate", df.format(date));

            String data = log.toString();
            XSGLog.writeLog(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void exception(Exception exception) {
        exception("SGT.Debug", exception);
    }

    public static void exception(String tag, Exception exception) {
        // Local output is off; this only makes sure the uploader is running
        getInstance();
    }

    /**
     * Calls debug, which only ensures the uploader exists, then queues the entry at level 1 and
     * passes the pair to LogStubs.logPair, whose body is empty. msg must not be null, since
     * toString is called on it.
     */
    public static void debugAndSend(String tag, Object msg) {
        debug(tag, msg);
        sendLog(1, tag, msg.toString(), System.currentTimeMillis());
        LogStubs.logPair(tag, msg.toString());
    }

    public static void debug(Object msg) {
        debug("SGT.Debug", msg);
    }

    /**
     * Produces no output: the tag and message are ignored and the call only ensures the instance
     * and its schedule exist.
     */
    public static void debug(String tag, Object msg) {
        getInstance();
    }

    public static void errorAndSend(String layout, Object msg) {
        error(layout, msg);
        sendLog(4, layout, msg.toString(), System.currentTimeMillis());
    }

    public static void error(Object msg) {
        error("SGT.Debug", msg);
    }

    public static void error(String tag, Object msg) {
        getInstance();
    }

    public static void infoAndSend(String tag, Object msg) {
        info(tag, msg);
        sendLog(2, tag, msg.toString(), System.currentTimeMillis());
    }

    public static void info(Object msg) {
        info("SGT.Debug", msg);
    }

    public static void info(String tag, Object msg) {
        getInstance();
    }

    public static void trace(Object msg) {
        trace("SGT.Debug", msg);
    }

    public static void trace(String tag, Object msg) {
        getInstance();
    }

    public static void warnAndSend(String tag, Object msg) {
        warn(tag, msg);
        sendLog(3, tag, msg.toString(), System.currentTimeMillis());
    }

    public static void warn(Object msg) {
        warn("SGT.Debug", msg);
    }

    public static void warn(String tag, Object msg) {
        getInstance();
    }

    /**
     * Runs one extra upload on a new thread alongside the scheduled runs; does nothing if
     * getInstance was never called.
     */
    public static void flushLogs() {
        if (instance != null) {
            new Thread(instance.uploadTask).start();
        }
    }

    /**
     * Maps 0..5 to names; any other value, including 6, gives an empty string.
     */
    private static String levelName(int level) {
        switch (level) {
            case 0:
                return "TRACE";
            case 1:
                return "DEBUG";
            case 2:
                return "INFO";
            case 3:
                return "WARN";
            case 4:
                return "ERROR";
            case 5:
                return "FATAL";
        }
        return "";
    }
}

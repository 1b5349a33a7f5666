/*
 * Scans chat messages for configured warning words and uploads a report for each hit to the server
 * in batches. A singleton created by init loads the word rules and any unsent reports from the
 * model cache, subscribes to rule updates, and schedules flushTask every 10 seconds. checkMessage
 * queues a report in pendingMessages and persists the queue; flushTask moves the queue into
 * sendingMessages and sends it with PrivateMessageRequest, and responseListener either drops the
 * batch on success or puts it back in the queue. The pendingMessages monitor guards both lists and
 * requestInFlight, so at most one upload is in progress at a time.
 */
package sgt.o8app.main;

import android.os.RemoteException;

import app.util.AppLogger;
import app.webapi.JsonDataApi;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.message.ChatMessage;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.JsonArrayObserver;
import sgt.utils.website.request.PrivateMessageRequest;

public class ChatWarningManager {
    private static ChatWarningManager instance;
    /**
     * Single thread, so flushes never run concurrently with each other.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> uploadTask = null;
    private ArrayList<WarningRule> warningRules = new ArrayList<>();
    /**
     * Reports waiting for the next flush; this list's monitor also guards sendingMessages and
     * requestInFlight.
     */
    private ArrayList<JSONObject> pendingMessages = new ArrayList<>();
    /**
     * Batch of the current request; both response callbacks clear it, and at startup it is seeded
     * with the reports restored from cache.
     */
    private ArrayList<JSONObject> sendingMessages = new ArrayList<>();
    private JsonArrayObserver warningObserver = null;
    /**
     * Set when a batch is sent and cleared in either callback; while it is set, flushTask returns
     * without sending.
     */
    private boolean requestInFlight = false;

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<JSONObject> batch = null;

            // New reports are appended to whatever batch is still unsent, so a batch restored from
            // cache goes out together with fresh reports.
            synchronized (pendingMessages) {
                if (requestInFlight) {
                    return;
                }

                if (pendingMessages.size() > 0) {
                    sendingMessages.addAll(pendingMessages);
                    pendingMessages.clear();
                }

                if (sendingMessages.size() > 0) {
                    // A copy is sent so the request's data stays fixed while the lists change.
                    batch = new ArrayList<>(sendingMessages);
                    requestInFlight = true;
                }
            }

            if (batch != null) {
                PrivateMessageRequest request = new PrivateMessageRequest(responseListener);
                request.setParameter(batch);
                request.send();
            }
        }
    };

    private PrivateMessageRequest.PrivateMessageListener responseListener =
            new PrivateMessageRequest.PrivateMessageListener() {
        @Override
        public void onError(String message) {
            AppLogger.warn("receive private message response error:\n" + message);

            // On error the whole batch goes back to the queue, is persisted, and is retried on the
            // next flush.
            synchronized (pendingMessages) {
                pendingMessages.addAll(sendingMessages);
            }

            savePendingMessages();

            synchronized (pendingMessages) {
                sendingMessages.clear();
                requestInFlight = false;
            }
        }

        @Override
        public void onSuccess(JsonDataApi.ResultInfo resultInfo) {
            // A result code other than 1 counts as failure and requeues the batch like onError;
            // with 1 the batch is discarded.
            if (resultInfo.resultCode != 1) {
                synchronized (pendingMessages) {
                    pendingMessages.addAll(sendingMessages);
                }
            }

            // Persists only the queue, so a successful send also rewrites the cache without the
            // sent reports.
            savePendingMessages();

            synchronized (pendingMessages) {
                sendingMessages.clear();
                requestInFlight = false;
            }
        }
    };

    private ChatWarningManager() {
        loadConfig();
    }

    /**
     * Replaces all rules; if an entry is malformed, the rules parsed before it are kept and the
     * rest are skipped.
     */
    private void parseWarningRules(JSONArray array) {
        synchronized (warningRules) {
            warningRules.clear();

            try {
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    WarningRule rule = new WarningRule();
                    rule.conditionId = object.getInt("WarningID");
                    rule.createDate = object.getString("CreateDate");
                    rule.warningWord = object.getString("WarningWord");
                    warningRules.add(rule);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test on the body, and only the first matching rule
     * produces a report, so a message hitting several words is reported once.
     */
    private void matchWarningWord(ChatMessage message, int type) {
        synchronized (warningRules) {
            for (WarningRule rule : warningRules) {
                if (message.getBody().toUpperCase().contains(rule.warningWord.toUpperCase())) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("Type", type);
                        object.put("MemberId", ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                        object.put("Appraisal", ModelHelper.getInt(GlobalModel.ProfileKeys.appraisal));
                        object.put("Msg", message.getBody());
                        object.put("MsgID", message.getMsgId());
                        object.put("ConditionId", rule.conditionId);
                        object.put("FromJid", message.getFromBareAddress());
                        object.put("ToJid", message.getToBareAddress());

                        // Taken while the warningRules lock is held.
                        synchronized (pendingMessages) {
                            pendingMessages.add(object);

                            AppLogger.debugAndSend("聊天室告警字元", "MemberID: "
                                    + ModelHelper.currentId +" / message body: "
                                    + message.getBody().toUpperCase() +" / rule warnningWord: "
                                    + rule.warningWord.toUpperCase());
                        }

                        // Persisted right away so the report survives a restart before the next
                        // flush.
                        savePendingMessages();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Cached rules are applied first so matching works before the server pushes a list; the
     * observer then replaces them and caches each non-empty update.
     */
    private void loadConfig() {
        String warningConfig = ModelHelper.getString(GlobalModel.CacheKeys.imWarnningList);

        if (warningConfig != null && !warningConfig.isEmpty()) {
            try {
                JSONArray array = new JSONArray(warningConfig);
                parseWarningRules(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String warningInfoList = ModelHelper.getString(GlobalModel.CacheKeys.warnningInfoList);

        if (warningInfoList != null && !warningInfoList.isEmpty()) {
            try {
                JSONArray saved = new JSONArray(warningInfoList);
                // Restored reports go straight into sendingMessages, so the first flush sends
                // them.
                restorePendingMessages(saved);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        warningObserver = new JsonArrayObserver(new JsonArrayObserver.JsonArrayCallback() {
            @Override
            public void onJsonArray(JSONArray array) {
                // An empty array leaves the current rules and cache unchanged.
                if (array.length() > 0) {
                    parseWarningRules(array);
                    ModelHelper.setString(GlobalModel.CacheKeys.imWarnningList, array.toString());
                }
            }
        });

        try {
            WebsiteFacade websiteFacade = WebsiteFacade.getInstance();

            if (websiteFacade != null) {
                websiteFacade.addObserver(warningObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void restorePendingMessages(JSONArray array) {
        if (array.length() > 0) {
            try {
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    sendingMessages.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the queue in the list's text form, bracketed comma-separated JSON objects that
     * JSONArray parses back in loadConfig; an empty queue stores an empty string, which loadConfig
     * skips.
     */
    private void savePendingMessages() {
        ArrayList<JSONObject> saved = new ArrayList<>();

        synchronized (pendingMessages) {
            if (pendingMessages.size() > 0) {
                saved.addAll(pendingMessages);
            }
        }

        if (saved.size() > 0) {
            ModelHelper.setString(GlobalModel.CacheKeys.warnningInfoList, saved.toString());
        } else {
            ModelHelper.setString(GlobalModel.CacheKeys.warnningInfoList, "");
        }
    }

    /**
     * cancel(false) lets a running flush finish; queued reports are dropped from memory, but the
     * cached copy is not touched.
     */
    private void cancelTasks() {
        if (uploadTask != null) {
            uploadTask.cancel(false);
            uploadTask = null;
        }

        warningRules.clear();

        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
    }

    private void scheduleFlush() {
        // The first run is immediate, then each later run starts 10 seconds after the previous one
        // ends.
        uploadTask = scheduler.scheduleWithFixedDelay(flushTask, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Only the first call creates the manager and starts flushing; destroy allows a new init.
     */
    public static void init() {
        if (instance == null) {
            instance = new ChatWarningManager();
            instance.scheduleFlush();
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.cancelTasks();
            instance = null;
        }
    }

    /**
     * Ignored until init has run.
     */
    public static void checkMessage(ChatMessage message, int type) {
        if (instance != null) {
            instance.matchWarningWord(message, type);
        }
    }

    static class WarningRule {
        public int conditionId;
        public String warningWord;
        public String createDate;
    }
}

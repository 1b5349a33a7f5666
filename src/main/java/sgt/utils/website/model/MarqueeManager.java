/*
 * Chooses which marquee or bulletin text to show next and keeps the five static queues it draws
 * from up to date. start() registers a bulletin observer at once, and registers a record observer
 * once the format JSON from MarqueeFormatRequest is held. Their callbacks post rebuild runnables
 * to one daemon handler thread, and those runnables change the queues under the
 * MarqueeManager.class monitor that the synchronized static methods also hold. getCurrentMarquee()
 * serves a sustained system bulletin first, then lets fresh higher-priority items preempt, then
 * rotates through the play states. stop() unregisters, clears every queue and resets the rotation.
 */
package sgt.utils.website.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import app.util.AppLogger;
import app.webapi.MessageListParser;
import app.webapi.SleepTaskListApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.observer.ItemListObserver;
import sgt.utils.website.observer.RecordListObserver;
import sgt.utils.website.request.MarqueeFormatRequest;

public final class MarqueeManager {
    /**
     * Threshold for NormalMarquee.isTwinkling: an endTime of 100000 or more makes the item
     * twinkle.
     */
    static final long INFINITE_END_TIME = 100000;

    static {
        // One looper thread runs the posted refresh runnables one at a time, in post order, along
        // with the delayed sustained reset, so that work stays off the callers' threads; being
        // daemon, it does not keep the JVM from exiting.
        HandlerThread mMarqueeThread = new HandlerThread("MarqueeManager");
        mMarqueeThread.setDaemon(true);
        mMarqueeThread.start();
        handler = new Handler(mMarqueeThread.getLooper());
    }

    /**
     * Set by start() and cleared by stop(); observer callbacks post nothing while it is false.
     */
    private static boolean started;
    /**
     * Format strings keyed by message key; null until onSuccess stores a response, and while null
     * refreshAllMarquees returns without touching the queues.
     */
    private static JSONObject mMarqueeJson;
    /**
     * Pending format request; while it is non-null, start() sends no second one. Cleared on
     * success and by stop(), but left set after onError.
     */
    private static MarqueeFormatRequest request;
    private static Handler handler;

    /**
     * Holds at most one system bulletin after each refresh, because SystemBulletinQueue.refresh
     * keeps only the last one.
     */
    private static SystemBulletinQueue<SystemBulletin> systemBulletins = new SystemBulletinQueue<>();
    /**
     * Formatted type 8 records go here and formatted type 1 records to jpMarquees; every other
     * record, plus any record without a format, goes to normalMarquees.
     */
    private static TimedMarqueeQueue<NormalMarquee> scratchMarquees = new TimedMarqueeQueue<>();
    private static TimedMarqueeQueue<NormalMarquee> jpMarquees = new TimedMarqueeQueue<>();
    private static SyncedMarqueeQueue<NormalBulletin> normalBulletins = new SyncedMarqueeQueue<>();
    private static TimedMarqueeQueue<NormalMarquee> normalMarquees = new TimedMarqueeQueue<>();

    /**
     * Declaration order is the play priority: getCurrentMarquee uses ordinal() both to pick which
     * states may preempt and to step to the next state modulo the count, so reordering changes
     * playback.
     */
    private enum PlayLoopState {
        Bulletin_System,
        Marquee_Scratch,
        Marquee_JP,
        Marquee_Normal_And_Bulletin_Normal
    }

    /**
     * Turn order inside the mixed state: up to four normal marquees, then one normal bulletin,
     * then an end turn that lets the state be left once normal marquees are exhausted.
     */
    private enum MarqueePlayTurns {
        NormalMarquee_1,
        NormalMarquee_2,
        NormalMarquee_3,
        NormalMarquee_4,
        Bulletin,
        Bulletin_End;
        static MarqueePlayTurns initialTurn = NormalMarquee_1;
    }

    /**
     * Rotation position kept between calls to getCurrentMarquee; stop() puts both back to their
     * starting values.
     */
    private static PlayLoopState playState = PlayLoopState.Bulletin_System;
    private static MarqueePlayTurns playTurn = MarqueePlayTurns.initialTurn;
    /**
     * Milliseconds a shown system bulletin waits before being marked sustained again, taken from
     * the last type 4 task as sustainSeconds * 1000, so 30 seconds gives 30000. At 0 the bulletin
     * keeps its sustained flag and is returned on every call.
     */
    private static int sustainedDelay = 0;

    /**
     * Snapshot of one item for the display side; the constructor defaults are empty text, no
     * twinkle, type 0, no instance and white.
     */
    public static class MarqueePlayData {
        // 播放内容
        public String contentString;
        public boolean isTwinkling;
        public int type;
        public IMarquee marqueeInstance;
        public boolean isBattleGamePlayedOver;
        public String color;

        public MarqueePlayData() {
            contentString = "";
            isTwinkling = false;
            type = 0;
            marqueeInstance = null;
            isBattleGamePlayedOver = false;
            color = "#FFFFFF";
        }

        /**
         * Serializes only the text, twinkle flag, type and color; marqueeInstance and the
         * played-over flag are left out. A JSONException is printed and the object built so far is
         * returned.
         */
        public String toJSONString() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("contentString", contentString);
                jo.put("isTwinkling", isTwinkling);
                jo.put("type", type);
                jo.put("color", color);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo.toString();
        }
    }

    /**
     * A MarqueePlayData in its toJSONString form, as the composite marquee observer hands it on.
     */
    public static class MarqueePlayJsonData {
        public final String json;

        public MarqueePlayJsonData(String json) {
            this.json = json;
        }
    }

    // marks the current system bulletin as sustained again after the delay
    private static Runnable resetSustainedTask = new Runnable() {
        @Override
        public void run() {
            // peek() looks at available before played and removes nothing, so this re-flags
            // whichever system bulletin is current when the delay ends, or does nothing if none is
            // held.
            SystemBulletin bmb = systemBulletins.peek();
            if (bmb != null) {
                bmb.mSustained = true;
            }
        }
    };

    /**
     * Runs three phases under the class lock and returns null when none of them finds anything.
     * First, a sustained system bulletin is served without being consumed. Next, each state ranked
     * above the current playState gets one chance to preempt with a never-played item. Last, up to
     * five rotation steps run: each state takes from its own queue, and a state whose queue is
     * exhausted hands over to the next one, recycling that next state's queue so its played items
     * can repeat.
     */
    public synchronized static MarqueePlayData getCurrentMarquee() {
        // Arrays indexed by ordinal, used for the preemption order and for stepping playState and
        // playTurn.
        PlayLoopState[] PlayLoopStates = PlayLoopState.values();
        MarqueePlayTurns[] playTurns = MarqueePlayTurns.values();
        MarqueePlayData marqueePlayData = playSustainedBulletin();

        if (marqueePlayData == null) {
            // Only states with a lower ordinal are checked: in Marquee_JP (ordinal 2)
            // systemBulletins and scratchMarquees are tried, and in Bulletin_System none are. The
            // mixed state has the highest ordinal, so its empty case here is never reached.
            int playLoopPriority = playState.ordinal();
            for (int i = 0; i < playLoopPriority; i++) {
                if (marqueePlayData != null) {
                    break;
                }
                PlayLoopState state = PlayLoopStates[i];
                switch (state) {
                    case Bulletin_System:
                        marqueePlayData = playFromQueue(systemBulletins);
                        break;

                    case Marquee_Scratch:
                        marqueePlayData = playFromQueue(scratchMarquees);
                        break;

                    case Marquee_JP:
                        marqueePlayData = playFromQueue(jpMarquees);
                        break;

                    case Marquee_Normal_And_Bulletin_Normal:
                        break;
                }
            }
        }

        if (marqueePlayData == null) {
            List<MarqueeQueue> waitingQueueList = new ArrayList<>();
            boolean isProceed = true;

            // maximum 5 times in loop
            // must have 1 queue in any state
            // loop: each state; result: no queue in any state
            for (int i = 0; i < PlayLoopStates.length + 1; i++) {
                // if got the available data
                if (marqueePlayData != null) {
                    break;
                }
                // Each step rebuilds the list with the queue of the following state, which is
                // recycled only if this step leaves the current state; five steps cover the four
                // states plus a return to the first.
                waitingQueueList.clear();
                isProceed = true;
                IMarquee m = null;
                switch (playState) {
                    case Bulletin_System:
                        waitingQueueList.add(scratchMarquees);
                        if (!systemBulletins.isExhausted()) {
                            m = systemBulletins.takeNext();
                            // A system bulletin is shown here only if sustained. An unsustained
                            // one is still taken and dropped, and because isProceed stays false,
                            // the next step takes again from this queue until it is exhausted.
                            if (!((SystemBulletin) m).mSustained) {
                                m = null;
                            }
                            isProceed = false;
                        }
                        break;

                    case Marquee_Scratch:
                        waitingQueueList.add(jpMarquees);
                        // The state holds as long as available or waiting items remain, so replays
                        // from waiting are played before moving on to JP marquees.
                        if (!scratchMarquees.isExhausted()) {
                            m = scratchMarquees.takeNext();
                            isProceed = false;
                        }
                        break;

                    case Marquee_JP:
                        waitingQueueList.add(normalMarquees);
                        if (!jpMarquees.isExhausted()) {
                            m = jpMarquees.takeNext();
                            isProceed = false;
                        }
                        break;

                    case Marquee_Normal_And_Bulletin_Normal:
                        waitingQueueList.add(systemBulletins);
                        // The mixed state starts with isProceed false, and the do-while turns
                        // until an item is found or the end turn sees normalMarquees exhausted.
                        // With both queues empty and playTurn at NormalMarquee_1, the four marquee
                        // turns and the bulletin turn yield null, Bulletin_End sets isProceed, and
                        // the loop exits after six turns.
                        isProceed = false;
                        // queues in this case: normalBulletins, normalMarquees
                        do {
                            switch (playTurn) {
                                case Bulletin:
                                    // try again
                                    if (normalBulletins.isExhausted()){
                                        // Normal bulletins are recycled whenever they run out;
                                        // NormalBulletin.canPlay is always true, so they keep
                                        // repeating while the state lasts.
                                        normalBulletins.recycle();
                                    }
                                    // get normal bulletin data
                                    if (!normalBulletins.isExhausted()) {
                                        m = normalBulletins.takeNext();
                                    }
                                    break;

                                case Bulletin_End:
                                    // only drop the queue after normalMarquees is exhausted
                                    if (normalMarquees.isExhausted()) {
                                        isProceed = true;
                                    }
                                    break;

                                default:
                                    // get normal marquee data
                                    if (!normalMarquees.isExhausted()) {
                                        m = normalMarquees.takeNext();
                                    }
                                    break;
                            }
                            // The turn advances after every attempt, including one that returned
                            // an item, so the next call resumes at the following turn;
                            // Bulletin_End wraps to NormalMarquee_1.
                            playTurn = playTurns[(playTurn.ordinal() + 1) % playTurns.length];
                        } while (m == null && !isProceed);
                        break;
                }
                if (m != null) {
                    // Copies every display field and keeps the instance so the caller can pass it
                    // to finishMarquee.
                    marqueePlayData = new MarqueePlayData();
                    marqueePlayData.contentString = m.getContent();
                    marqueePlayData.color = m.getColor();
                    marqueePlayData.isTwinkling = m.isTwinkling();
                    marqueePlayData.type = m.getType();
                    marqueePlayData.isBattleGamePlayedOver = m.isBattleGamePlayedOver();
                    marqueePlayData.marqueeInstance = m;
                }

                // Leaving the state recycles the next state's queue, so items already played there
                // move to waiting and can repeat; from the mixed state that queue is
                // systemBulletins, as the order wraps to Bulletin_System.
                if (isProceed) {
                    // next state
                    playState = PlayLoopStates[(playState.ordinal() + 1) % PlayLoopStates.length];

                    // recycle those queues
                    for (MarqueeQueue queue : waitingQueueList) {
                        queue.recycle();
                    }
                }
            }
        }

        if (marqueePlayData != null) {
            AppLogger.trace("Marquee",String.format("getCurrMarquee [%b] [%s]", marqueePlayData.isTwinkling, marqueePlayData.contentString));
        }
        return marqueePlayData;
    }

    /**
     * Takes only never-played items, via hasReady, so preemption never replays from waiting;
     * takeNext also spends one play from the item's count.
     */
    private static <T extends IMarquee> MarqueePlayData playFromQueue(MarqueeQueue<T> queue) {
        MarqueePlayData marqueePlayData = null;
        if (queue.hasReady()) {
            T m = queue.takeNext();
            marqueePlayData = new MarqueePlayData();
            marqueePlayData.contentString = m.getContent();
            marqueePlayData.isTwinkling = m.isTwinkling();
            marqueePlayData.marqueeInstance = m;
            marqueePlayData.isBattleGamePlayedOver = m.isBattleGamePlayedOver();
            marqueePlayData.type = m.getType();
            marqueePlayData.color = m.getColor();
        }
        return marqueePlayData;
    }

    /**
     * Peeks rather than takes, so the same bulletin is returned on every call while its flag stays
     * set. With a nonzero sustainedDelay the flag is cleared and resetSustainedTask is posted, so
     * the bulletin comes back once per delay. Only text, twinkle and type are copied: color stays
     * white and marqueeInstance stays null.
     */
    private static MarqueePlayData playSustainedBulletin() {
        MarqueePlayData marqueePlayData = null;
        SystemBulletin bmb = systemBulletins.peek();
        if (bmb != null && bmb.mSustained) {
            if (sustainedDelay != 0) {
                bmb.mSustained = false;
                handler.postDelayed(resetSustainedTask, sustainedDelay);
            }
            marqueePlayData = new MarqueePlayData();
            marqueePlayData.contentString = bmb.getContent();
            marqueePlayData.isTwinkling = bmb.isTwinkling();
            marqueePlayData.type = bmb.getType();
        }
        return marqueePlayData;
    }

    /**
     * 播放结束调用此方法标记为已播放
     */
    public static void finishMarquee(IMarquee m) {
        // Held under the class lock like the queue operations; NormalMarquee records the
        // played-over flag, while NormalBulletin ignores the call.
        synchronized (MarqueeManager.class) {
            m.markPlayedOver();
        }
    }

    /**
     * Receives task lists and rebuilds both bulletin queues on the handler thread. Tasks with a
     * negative startTime are skipped, type 4 becomes a SystemBulletin, and every other type
     * becomes a NormalBulletin.
     */
    private static final ItemListObserver bulletinObserver = new ItemListObserver(new ItemListObserver.ItemListCallback() {
        @Override
        public void onItemList(final List<SleepTaskListApi.SleepTask> tasks) {
            final Runnable refreshBulletinList = new Runnable() {
                @Override
                public void run() {
                    // getClass() here is the anonymous Runnable's class; the static queues
                    // themselves are changed under MarqueeManager.class below. The local lists
                    // shadow the static queue fields, hence the qualified names.
                    synchronized (getClass()) {
                        List<SystemBulletin> systemBulletins = new ArrayList<>();
                        List<NormalBulletin> normalBulletins = new ArrayList<>();
                        for (SleepTaskListApi.SleepTask data : tasks) {
                            if (data.startTime < 0) {
                                continue;
                            }
                            if (data.type == 4) {
                                SystemBulletin bmb = new SystemBulletin(data);
                                // A sustainSeconds of -1 leaves the bulletin unsustained; each
                                // type 4 task overwrites sustainedDelay, so the last one in the
                                // list sets it.
                                bmb.mSustained = data.sustainSeconds != -1;
                                sustainedDelay = data.sustainSeconds * 1000;
                                systemBulletins.add(bmb);
                            } else {
                                normalBulletins.add(new NormalBulletin(data));
                            }
                        }

                        synchronized (MarqueeManager.class) {
                            // refresh keeps already played items that match by start time, so a
                            // repeated list does not make them fresh again; each queue is then cut
                            // to 50.
                            MarqueeManager.systemBulletins.refresh(systemBulletins);
                            MarqueeManager.systemBulletins.trim(50);
                            MarqueeManager.normalBulletins.refresh(normalBulletins);
                            MarqueeManager.normalBulletins.trim(50);
                        }
                    }
                }
            };

            // The started check runs under the class lock, so a callback arriving after stop() has
            // returned posts nothing.
            synchronized (MarqueeManager.class) {
                if (!started) {
                    return;
                }
                handler.post(refreshBulletinList);
            }
        }
    });

    /**
     * Receives message records, formats them with the JSON table and appends them to the scratch,
     * JP or normal queue on the handler thread.
     */
    private static RecordListObserver marqueeObserver = new RecordListObserver(new RecordListObserver.RecordListCallback() {
        @Override
        public void onRecordList(final List<MessageListParser.Message> records) {
            final Runnable refreshAllMarquees = new Runnable() {
                @Override
                public void run() {
                    // Read once into a local so the whole pass uses one table even if stop() nulls
                    // the field; with no table yet, the records are dropped.
                    final JSONObject marqueeJson = mMarqueeJson;
                    if (marqueeJson == null) {
                        return;     // marquee format not ready
                    }
                    synchronized (getClass()) {
                        List<MessageListParser.Message> liveMessages = new ArrayList<>();
                        synchronized (MarqueeManager.class) {
                            // Only records whose startTime is later than the last one appended to
                            // their target queue pass, so a record delivered again is not queued
                            // twice. After a record at 500 has been appended, records at 500 or
                            // earlier are skipped and one at 501 passes.
                            for (MessageListParser.Message data : records) {
                                if (data.type == 8) {
                                    if (!scratchMarquees.isAtOrBefore(data.startTime)) {
                                        liveMessages.add(data);
                                    }
                                } else if (data.type == 1) {
                                    if (!jpMarquees.isAtOrBefore(data.startTime)) {
                                        liveMessages.add(data);
                                    }
                                } else if (!normalMarquees.isAtOrBefore(data.startTime)) {
                                    liveMessages.add(data);
                                }
                            }
                        }

                        List<NormalMarquee> scratchMarquees = new ArrayList<>();
                        List<NormalMarquee> jpMarquees = new ArrayList<>();
                        List<NormalMarquee> normalMarquees = new ArrayList<>();
                        for (MessageListParser.Message data : liveMessages) {
                            DisplayConfig marqueeData = new DisplayConfig();

                            /* 播放的json中的标识 */
                            StringBuilder jsonMessageKey = new StringBuilder(8);
                            /* 4位 id */
                            jsonMessageKey.append(data.type).append((String.format("%04d", data.id)));
                            // The key is the type, then the id padded to four digits, then a
                            // two-digit suffix: type 3, id 25 and transactionId "7" give
                            // "3002507". The suffix is "00" for type 8 and for type 2 with id
                            // 1146, and only these two cases skip parsing transactionId.
                            int transactionId;
                            if (data.type == 2 && data.id == 1146) {
                                jsonMessageKey.append(String.format("%02d", 0));
                            } else if (data.type == 8) {
                                jsonMessageKey.append(String.format("%02d", 0));
                            }else {
                                /* 2位 transactionId */
                                transactionId = Integer.parseInt(data.transactionId);
                                // A transactionId that is not numeric throws NumberFormatException
                                // in the parse, ending this run before any queue is changed.
                                jsonMessageKey.append(String.format("%02d", transactionId));
                            }
                            // optString yields an empty string for a missing key, which leads to
                            // the unformatted branch.
                            String format = marqueeJson.optString(jsonMessageKey.toString());
                            if (format == null || format.length() <= 0) {
                                // Without a format, the raw params become the content and the item
                                // always goes to normalMarquees, whatever its type. The level
                                // string is the current list size followed by size - 1 + level:
                                // with size 0 and level 3 this gives "0" + "2" = "02", and with
                                // size 1 it gives "13".
                                int marqueeIndex = normalMarquees.size();
                                marqueeData.level = marqueeIndex + Integer.toString(marqueeIndex - 1 + data.level);
                                marqueeData.type = Integer.toString(data.type);
                                marqueeData.id = Integer.toString(data.id);
                                marqueeData.code = Integer.toString(data.code);
                                marqueeData.endTime = data.endTime;
                                marqueeData.startTime = data.startTime;
                                marqueeData.color = data.color;  // color
                                marqueeData.content = data.params;
                                /* 当value为空时替换成默认字符 */
                                normalMarquees.add(new NormalMarquee(marqueeData));
                            } else {
                                marqueeData.level = Integer.toString(data.level);
                                marqueeData.type = Integer.toString(data.type);
                                marqueeData.id = Integer.toString(data.id);
                                marqueeData.code = Integer.toString(data.code);
                                marqueeData.endTime = data.endTime;
                                marqueeData.startTime = data.startTime;
                                marqueeData.color = data.color;
                                if (data.type == 2 && data.id == 1146){
                                    // In this case the transactionId is inserted as the second
                                    // argument: params "a,b" with transactionId "7" become {"a",
                                    // "7", "b"}.
                                    int length = data.params.split(",").length;
                                    String[] args = new String[length+1];
                                    String[] temp = data.params.split(",");
                                    args[0] = temp[0];
                                    args[1] = data.transactionId;
                                    for (int n = 2; n <= length; n++) {
                                        args[n] = temp[n-1];
                                    }
                                    marqueeData.content = String.format(format, args);
                                } else {
                                    // Params split on commas fill the format's placeholders;
                                    // String.format throws if the format asks for more arguments
                                    // than there are parts, and ignores any extra ones.
                                    marqueeData.content = String.format(format, data.params.split(","));
                                }
                                NormalMarquee marquee = new NormalMarquee(marqueeData);
                                // Formatted items are routed by type, matching the queue used by
                                // the startTime filter above.
                                if (data.type == 8) {
                                    scratchMarquees.add(marquee);
                                } else if (data.type == 1) {
                                    jpMarquees.add(marquee);
                                } else {
                                    AppLogger.trace("Marquee",String.format("MarqueeObserver.onResponse normalMarqueeList.add %s %s", marquee.mMarqueeInfo.level, marquee.mMarqueeInfo.content));
                                    normalMarquees.add(marquee);
                                }
                            }
                        }

                        synchronized (MarqueeManager.class) {
                            // appendAll moves lastStartTime to the last appended item, then
                            // trim(50) bounds each queue; this is the only place these three
                            // queues grow.
                            MarqueeManager.normalMarquees.appendAll(normalMarquees);
                            MarqueeManager.normalMarquees.trim(50);
                            MarqueeManager.scratchMarquees.appendAll(scratchMarquees);
                            MarqueeManager.scratchMarquees.trim(50);
                            MarqueeManager.jpMarquees.appendAll(jpMarquees);
                            MarqueeManager.jpMarquees.trim(50);
                        }
                    }
                }
            };

            synchronized (MarqueeManager.class) {
                if (!started) {
                    return;
                }
                handler.post(refreshAllMarquees);
            }
        }
    });

    private static MarqueeFormatRequest.MarqueeFormatListener responseCallback = new MarqueeFormatRequest.MarqueeFormatListener() {
        @Override
        public void onSuccess(JSONObject response) {
            // On success the table is kept and the record observer registered only if still
            // started, so a response after stop() is discarded. request is cleared in both cases,
            // so a later start() can send again.
            AppLogger.trace("Marquee",response);
            synchronized (MarqueeManager.class) {
                if (started) {
                    mMarqueeJson = response;
                    addMarqueeObserver();
                }
                request = null; // clear any way
            }
        }

        @Override
        public void onError(String error) {
            // Errors are only logged and request stays set, so no new format request is sent until
            // stop() clears it; the record observer stays unregistered meanwhile.
            AppLogger.error("receive marquee format error:\n" + error);
        }
    };

    //=========================================================================
    // service
    //=========================================================================

    public static int getDefaultDuration() {
        // A fixed 6000 ms.
        return 6 * 1000;
    }

    /**
     * Repeated calls do nothing until stop(). The record observer is registered at once when the
     * format table is already held, otherwise after the single request succeeds; the bulletin
     * observer is registered immediately.
     */
    public static synchronized void start() {
        if(started) {
            return;
        }
        started = true;
        if(mMarqueeJson == null) {
            if (request == null) {
                request = new MarqueeFormatRequest(responseCallback);
                request.send();
            }
        } else {
            addMarqueeObserver();
        }

        addBulletinObserver();
    }

    /**
     * If the facade is null, the observer is silently not registered and started stays true; a
     * RemoteException is only printed.
     */
    private static void addBulletinObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.addObserver(bulletinObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as addBulletinObserver, applied to the record observer.
     */
    private static void addMarqueeObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.addObserver(marqueeObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unregisters first so no new refresh is posted, drops pending sustained resets and the
     * pending format request, then empties every queue and rewinds the rotation.
     */
    public static synchronized void stop() {
        removeBulletinObserver();
        removeMarqueeObserver();
        handler.removeCallbacks(resetSustainedTask);

        if (request != null) {
            request.terminate();
            request = null;
        }

        // Forces the next start() to fetch the format again, and makes any refreshAllMarquees
        // already queued return early.
        mMarqueeJson = null;

        started = false;

        systemBulletins.clear();
        scratchMarquees.clear();
        jpMarquees.clear();
        normalBulletins.clear();
        normalMarquees.clear();
        playState = PlayLoopState.Bulletin_System;
        playTurn = MarqueePlayTurns.initialTurn;
    }

    /**
     * A null facade skips removal; a RemoteException is only printed.
     */
    private static void removeBulletinObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(bulletinObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static void removeMarqueeObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(marqueeObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    //=========================================================================
    // model
    //=========================================================================

    public interface IMarquee extends Serializable {
        /**
         * Used by SyncedMarqueeQueue.refresh to match items across refreshes and by
         * TimedMarqueeQueue to track the last appended time.
         */
        long getStartTime();

        /**
         * 是否播放过
         */
        boolean isBattleGamePlayedOver();

        String getColor();

        /**
         * 跑马灯显示字符串
         */
        String getContent();

        int getType();

        /**
         * 是否还有剩余播放次数
         */
        boolean canPlay();

        /**
         * 闪烁
         */
        boolean isTwinkling();

        /**
         * 播放结束调用;
         */
        void markPlayedOver();

        /**
         * 播放一次消耗掉次数 -1;
         */
        void consumePlay();
    }

    /**
     * Carries the same task data as NormalBulletin; the bulletin observer sets the flag from
     * sustainSeconds, and playSustainedBulletin and resetSustainedTask toggle it.
     */
    private static class SystemBulletin extends NormalBulletin {
        // while sustained, the bulletin is played ahead of all queues
        boolean mSustained = false;

        SystemBulletin(SleepTaskListApi.SleepTask data) {
            super(data);
        }
    }

    /**
     * Wraps a task with fixed display values: white, not twinkling, already played over. canPlay
     * is always true and consumePlay does nothing, so a bulletin never runs out of plays.
     */
    private static class NormalBulletin implements IMarquee {
        SleepTaskListApi.SleepTask mData;

        NormalBulletin(SleepTaskListApi.SleepTask data) {
            this.mData = data;
        }

        @Override
        public long getStartTime() {
            return mData.startTime;
        }

        @Override
        public boolean isBattleGamePlayedOver() {
            return true;
        }

        @Override
        public String getColor() {
            return "#FFFFFF";
        }

        @Override
        public String getContent() {
            return mData.content;
        }

        @Override
        public int getType() {
            return mData.type;
        }

        @Override
        public boolean canPlay() {
            return true;
        }

        @Override
        public boolean isTwinkling() {
            return false;
        }

        @Override
        public void markPlayedOver() {
        }

        @Override
        public void consumePlay() {
        }
    }

    /**
     * takeNext spends a play before checking canPlay, so the 50th take returns the item but no
     * longer keeps it in played: with 1 play remaining, consumePlay gives 0 and canPlay is false.
     */
    private static class NormalMarquee implements IMarquee {
        DisplayConfig mMarqueeInfo;
        long mAllowPlayTimes = 50;  // default play to 50 times

        NormalMarquee(DisplayConfig displayConfig) {
            this.mMarqueeInfo = displayConfig;
        }

        @Override
        public long getStartTime() {
            return mMarqueeInfo.startTime;
        }

        @Override
        public boolean isBattleGamePlayedOver() {
            return mMarqueeInfo.playedOver;
        }

        @Override
        public String getColor() {
            return mMarqueeInfo.color;
        }

        @Override
        public String getContent() {
            return mMarqueeInfo.content;
        }

        @Override
        public int getType() {
            // type was stored with Integer.toString, so this parses back to the record's type.
            return Integer.parseInt(mMarqueeInfo.type);
        }

        @Override
        public boolean canPlay() {
            return mAllowPlayTimes > 0;
        }

        @Override
        public boolean isTwinkling() {
            return mMarqueeInfo.endTime >= INFINITE_END_TIME;
        }

        @Override
        public void markPlayedOver() {
            mMarqueeInfo.playedOver = true;
        }

        @Override
        public void consumePlay() {
            mAllowPlayTimes--;
        }
    }

    /**
     * Three lists hold each item's state: available has never-played items, played has items with
     * plays left, and waiting has played items recycled for another round. An item taken from
     * waiting stays in played while plays remain, so it can sit in both lists.
     */
    private static class MarqueeQueue<T extends IMarquee> {
        protected List<T> available = new ArrayList<>();
        protected List<T> played = new ArrayList<>();
        protected List<T> waiting = new ArrayList<>();

        void clear() {
            available.clear();
            played.clear();
            waiting.clear();
        }

        /**
         * 最大删除量不能超过上限
         */
        void trim(int max) {
            // When available alone reaches max, history is dropped first. Then the oldest played
            // items, each with one matching waiting entry, go before the oldest available ones
            // until available plus played fits. With max 50, 45 available and 10 played lose 5
            // played; 52 available and 3 played lose all played and waiting, then the first 2
            // available.
            if (available.size() >= max) {
                played.clear();
                waiting.clear();
            }
            int trimNum = available.size() + played.size();
            if (trimNum > max) {
                trimNum -= max;
                while (trimNum > 0) {
                    trimNum--;
                    if (!played.isEmpty()) {
                        T m = played.remove(0);
                        waiting.remove(m);
                    } else {
                        available.remove(0);
                    }
                }
            }
        }

        /**
         * 取可用队列的数据进行播放
         */
        T takeNext() {
            // Fresh items are served before recycled ones. A fresh item stays in played only if
            // plays remain, and a recycled item with none left is also removed from played so
            // later recycling cannot bring it back. With both lists empty it logs a warning and
            // returns null, which is why the rotation checks isExhausted first.
            if (!available.isEmpty()) {
                T m = available.remove(0);
                m.consumePlay();
                if (m.canPlay()) {
                    played.add(m);
                }
                return m;
            } else if (!waiting.isEmpty()) {
                T m = waiting.remove(0);
                m.consumePlay();
                if (!m.canPlay()) {
                    played.remove(m);
                }
                return m;
            }
            AppLogger.warn("Marquee", "getAvailableMarquee...isEmpty...call when state error");
            return null;
        }

        /**
         * 可用队列与等待队列都已播放完
         */
        boolean isExhausted() {
            // Items only in played do not count; they become playable again only after recycle.
            return available.isEmpty() && waiting.isEmpty();
        }

        /**
         * True only when never-played items exist; used for preemption.
         */
        boolean hasReady() {
            return !available.isEmpty();
        }

        /**
         * played is not cleared, so recycled items are listed in both lists.
         */
        void recycle() {
            waiting.addAll(played);
        }
    }

    private static class SyncedMarqueeQueue<T extends IMarquee> extends MarqueeQueue<T> {
        /**
         * Replaces the contents with the new list while keeping played status. A new item whose
         * start time equals a played item's keeps the old played instance, one per match, and the
         * rest become available. Old played items left unmatched are also removed from waiting,
         * and old available items are dropped. Played {100} and new {100, 200} give played {old
         * 100} and available {200}.
         */
        void refresh(List<T> newAvailable) {
            List<T> expired = new ArrayList<>(played);
            available.clear();
            played.clear();

            boolean refreshed;
            for (T n : newAvailable) {
                refreshed = false;
                for (T p : expired) {
                    if (n.getStartTime() == p.getStartTime()) {
                        refreshed = true;
                        played.add(p);
                        expired.remove(p);
                        break;
                    }
                }
                if (!refreshed) {
                    available.add(n);
                }
            }

            waiting.removeAll(expired);
        }
    }

    /**
     * Append-only queue that remembers the start time of its last appended item, so re-delivered
     * records can be filtered.
     */
    private static class TimedMarqueeQueue<T extends IMarquee> extends MarqueeQueue<T> {
        /**
         * -1 means nothing has been appended yet, so isAtOrBefore is false for any start time of 0
         * or more.
         */
        private long lastStartTime = -1;

        void clear() {
            super.clear();
            lastStartTime = -1;
        }

        /**
         * An empty list leaves lastStartTime unchanged; otherwise the last element's start time is
         * taken as the highest, which holds only if items arrive in ascending start order.
         */
        void appendAll(List<T> marquees) {
            if (marquees.isEmpty()) {
                return;
            }

            // keep the increased order of start_time
            available.addAll(marquees);

            // update the last start_time
            lastStartTime = available.get(available.size() - 1).getStartTime();
        }

        boolean isAtOrBefore(long n) {
            return n <= lastStartTime;
        }
    }

    /**
     * Keeps a single system bulletin and lets callers look at it without consuming it.
     */
    private static class SystemBulletinQueue<T extends IMarquee> extends SyncedMarqueeQueue<T> {
        @Override
        void refresh(List<T> bulletins) {
            // only allow one bulletin now, keep the last one
            while (bulletins.size() > 1) {
                bulletins.remove(0);
            }

            // The caller's list is cut in place; an empty list clears available and played, and
            // waiting entries of the old played bulletin are dropped too.
            super.refresh(bulletins);
        }

        /**
         * Prefers a never-played bulletin, then a played one, and ignores waiting; nothing is
         * removed.
         */
        T peek() {
            if (!available.isEmpty()) {
                return available.get(0);
            }
            if (!played.isEmpty()) {
                return played.get(0);
            }
            return null;    // sustained bulletin not happened now
        }
    }
}

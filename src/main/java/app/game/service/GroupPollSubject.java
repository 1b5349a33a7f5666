/*
 * Polls table lists over the shared connection, with one 10-second schedule for each game and
 * group pair that has observers. The constructor registers a single listener for message id 109.
 * Each task periodically sends a 109 request built from its ids, and all replies arrive through
 * that one listener. The listener parses a reply, rebuilds the subject key from its first table
 * entry and forwards the raw bytes to that key's observers, so routing depends on the reply's
 * contents, not on which task sent the request.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.TableListMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GroupPollSubject extends Subject
{
    private ScheduledExecutorService executor = null;
    /**
     * Maps "gameId,groupId" keys to running tasks; an entry exists only while that key has
     * observers.
     */
    private Map<String, GroupPollTask> sessions = new HashMap<String, GroupPollTask>();
    private MessageListener responseListener = new MessageListener()
    {

        @Override
        public void onMessage(int messageId, byte[] message) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("response", message);
            // Parsed only for routing; observers receive the unparsed bytes stored under
            // "response".
            List<TableListMessage.TableInfo> tableList = TableListMessage.parseTableList(message);
            // An empty list cannot be routed to any key, so such a reply is dropped without
            // notifying anyone.
            if(!tableList.isEmpty()) {
                // The first entry identifies which game/group subject the response belongs to
                TableListMessage.TableInfo firstItem = tableList.get(0);
                Bundle params = new Bundle();
                GroupKeys.putIds(firstItem.gameId, firstItem.groupId, params);
                // Example: a first entry with game 5 and group 2 yields key "5,2", matching the
                // key built from that subscription's params.
                String subjectKey = getSubjectKey(params);
                notifyObservers(subjectKey, bundle);
            }
        }
    };

    public static class GroupKeys
    {
        private static String gameIdKey = "GameId";
        private static String groupIdKey = "GroupId";

        public static void putIds(int gameId, int groupId, Bundle bundle)
        {
            bundle.putInt(gameIdKey, gameId);
            bundle.putInt(groupIdKey, groupId);
        }

        public static int getGameId(Bundle subjectParams)
        {
            return subjectParams.getInt(gameIdKey);
        }

        public static int getGroupId(Bundle subjectParams)
        {
            return subjectParams.getInt(groupIdKey);
        }
    }

    public static byte[] getResponseBytes(Bundle notifyParams)
    {
        return notifyParams.getByteArray("response");
    }

    private class GroupPollTask
    {
        private ScheduledFuture<?> future = null;
        private String payload;
        private Runnable pollTask = new Runnable()
        {

            @Override
            public void run()
            {
                // String.getBytes uses the platform default charset; no request object is kept, so
                // stop has nothing to cancel.
                ServiceRegistry.getConnection().send(109, payload.getBytes());
            }
        };

        GroupPollTask(String subjectKey, int gameId, int groupId)
        {
            // The payload is built once per task and resent unchanged on every tick.
            this.payload = TableListMessage.buildTableRequest(gameId, groupId);
        }

        private void start()
        {
            this.stop();

            if (this.future == null)
            {
                // The first send happens after 1 ms, then every 10000 ms; scheduling happens only
                // if stop left future null.
                this.future = executor.scheduleAtFixedRate(pollTask, 1L, 10000L, TimeUnit.MILLISECONDS);
            }
        }

        private void stop()
        {
            if (this.future != null)
            {
                if (this.future.cancel(false))
                {
                    this.future = null;
                }
            }
        }
    }
    public GroupPollSubject(ScheduledExecutorService executor)
    {
        this.executor = executor;

        int[] subjectIds = { 109 };
        ServiceRegistry.getConnection().addMessageListener(subjectIds, this.responseListener);
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        // Game 5 and group 2 give "5,2"; a missing id reads as 0 through Bundle.getInt.
        return GroupKeys.getGameId(args) + "," + GroupKeys.getGroupId(args);
    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        String subjectKey = getSubjectKey(subjectParams);
        // A rise from 0 creates a task and a fall to 0 stops and removes it. Any other rise
        // restarts the task for a send within about 1 ms, and a fall that stays above 0 changes
        // nothing.
        if (oldObservers == 0 && newObservers > 0)
        {
            // start
            GroupPollTask task = new GroupPollTask(subjectKey, GroupKeys.getGameId(subjectParams), GroupKeys.getGroupId(subjectParams));
            sessions.put(subjectKey, task);

            task.start();
        }
        else if (oldObservers > 0 && newObservers == 0)
        {
            // stop
            GroupPollTask task = sessions.get(subjectKey);

            if (task != null)
            {
                task.stop();
                sessions.remove(subjectKey);
            }
        }
        else if (newObservers > oldObservers)
        {
            // restart
            GroupPollTask task = sessions.get(subjectKey);

            if (task != null)
            {
                task.stop();
                task.start();
            }
        }
    }

    @Override
    protected void onObserversChanged(String subjectKey, int observers)
    {
        if (observers == 0)
        {
            GroupPollTask task = sessions.get(subjectKey);

            if (task != null)
            {
                task.stop();
                sessions.remove(subjectKey);
            }
        }
    }
}

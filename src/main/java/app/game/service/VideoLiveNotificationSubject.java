/*
 * Registers for command 139 at construction and forwards only the payloads that
 * VideoLiveMessage.matchesCmd(msg, 1001) accepts, as a Bundle under "response". It sends an empty
 * 139 when observers grow. RankRewardSubject also listens on 139 with its own parser, so each of
 * the two subjects forwards only what its own check accepts.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.VideoLiveMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Relays command 139 messages that pass matchesCmd(msg, 1001). The listener is registered in the
 * constructor and stays registered regardless of the observer count.
 */
public final class VideoLiveNotificationSubject extends Subject
{
    public VideoLiveNotificationSubject()
    {
        int[] commands = {139};
        // listener is a field initializer, so it is already assigned here even though it is
        // declared below.
        ServiceRegistry.getConnection().addMessageListener(commands, listener);
    }

    private MessageListener listener = new MessageListener()
    {
        @Override
        public void onMessage(int cmd, byte[] msg)
        {
            // Other messages are dropped without notifying anyone.
            if (VideoLiveMessage.matchesCmd(msg, 1001)) {
                Bundle args = new Bundle();
                args.putByteArray("response", msg);
                notifyObservers(getSubjectKey(null), args);
            }
        }
    };

    public static byte[] getResponse(Bundle args)
    {
        // Null when the bundle holds no "response" entry.
        return args.getByteArray("response");
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        // The reply goes to all observers, so existing ones receive it again.
        if (curr > prev) {
            // 觀察者增加時手動送出此命令
            ServiceRegistry.getConnection().send(139, null);
        }
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }

    @Override
    protected void onObserversChanged(String key, int size)
    {
    }
}

/*
 * Listens for message id 139 from construction on. It drops null or empty payloads, and any other
 * payload the parser accepts is passed to every observer of key "" in a Bundle that
 * getResponseBytes reads back. A rise in observers triggers an empty 139 request whose reply
 * returns through this listener. Unlike the other subjects here, the class is not final.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.RankRewardMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Single subject keyed by "", fed by message 139 replies that RankRewardMessage's parser accepts.
 * ActivitySubject listens on the same id with its own parser.
 */
public class RankRewardSubject extends Subject
{
    public static byte[] getResponseBytes(Bundle bundle)
    {
        // Returns null if nothing was stored under "response".
        return bundle.getByteArray("response");
    }

    private MessageListener responseListener = new MessageListener()
    {

        @Override
        public void onMessage(int messageId, byte[] message)
        {
            // Null or empty payloads are dropped before they reach the parser.
            if (message != null && message.length != 0) {
                Bundle bundle = new Bundle();
                // A payload the parser rejects is dropped silently, and the bundle built just
                // above is discarded.
                if (RankRewardMessage.RankRewardParser.matches(message)) {
                    bundle.putByteArray("response", message);

                    notifyObservers(getSubjectKey(null), bundle);
                }
            }
        }
    };
    public RankRewardSubject()
    {
        int[] subjectIds = {139};
        ServiceRegistry.getConnection().addMessageListener(subjectIds, responseListener);
    }

    @Override
    protected String getSubjectKey(Bundle args) {
        return "";
    }

    @Override
    protected void onObserversChanged(String subjectKey, int obervers) {
    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams,
                                          int oldObservers, int newObservers) {
        if(newObservers > oldObservers)
        {
            // Every added observer sends a fresh 139 request, and the reply reaches all current
            // observers.
            ServiceRegistry.getConnection().send(139, null);
        }
    }
}

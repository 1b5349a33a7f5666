/*
 * Registers for message id 103 at construction and passes each payload, unfiltered, in a Bundle
 * under "response" to every observer of key "", where getResponse reads it back. When the observer
 * count rises it sends an empty 103 request, and the reply comes back through the same listener.
 */
package app.game.service;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Player points in binary on message 103 (an int, then five doubles x100, read by
 * PlayerPointBinaryParser). Each rise in observers asks for them with an empty 103; pushed 103
 * messages reach every observer as well.
 */
public final class PlayerPointsSharedRequest extends Subject
{
    private MessageListener responseListener = new MessageListener()
    {
        @Override
        public void onMessage(int messageId, byte[] message)
        {
            Bundle bundle = new Bundle();
            // Nothing is parsed here; the raw bytes are passed on, so a malformed payload reaches
            // observers too.
            bundle.putByteArray("response", message);

            notifyObservers(getSubjectKey(null), bundle);
        }
    };

    public PlayerPointsSharedRequest()
    {
        int[] subjectIds = {103};
        ServiceRegistry.getConnection().addMessageListener(subjectIds, responseListener);
    }

    public static byte[] getResponse(Bundle bundle)
    {
        // Null when no "response" entry is present.
        return bundle.getByteArray("response");
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }

    @Override
    protected void onObserversChanged(String subjectKey, int observers)
    {
    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        if (newObservers > oldObservers)
        {
            ServiceRegistry.getConnection().send(103, null);
        }
    }
}

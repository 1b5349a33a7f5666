/*
 * Registers a listener for message id 102 when constructed and wraps every payload, unfiltered,
 * into a Bundle under "response" for all observers of key "", where getResponse reads it back.
 * onObserverCountChanged sends the request, and the reply returns through the same listener.
 */
package app.game.service;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Player points as JSON on message 102 ({Point, UPoint, MGameLM, EGameLM, RGameLM}, read by
 * PlayerPointMessage). Each rise in observers asks for them with an empty 102, so re-adding an
 * observer refreshes the points; pushed 102 messages reach every observer as well.
 */
public final class PlayerPointsRequest extends Subject
{
    /**
     * Null or empty payloads are forwarded as they are, so readers of getResponse must handle
     * them.
     */
    private MessageListener responseListener = new MessageListener()
    {
        @Override
        public void onMessage(int messageId, byte[] message)
        {
            Bundle bundle = new Bundle();
            bundle.putByteArray("response", message);

            notifyObservers(getSubjectKey(null), bundle);
        }
    };

    public PlayerPointsRequest()
    {
        int[] subjectIds = {102};
        ServiceRegistry.getConnection().addMessageListener(subjectIds, responseListener);
    }

    public static byte[] getResponse(Bundle bundle)
    {
        // Returns null when the bundle carries no "response" entry.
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
        // A drop in observers sends nothing and needs no cleanup.
        if (newObservers > oldObservers)
        {
            ServiceRegistry.getConnection().send(102, null);
        }
    }
}

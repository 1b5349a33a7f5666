/*
 * Registers for message id 153 when constructed and sends an empty 153 request when the observer
 * count rises. Each 153 that arrives is wrapped in a new Bundle under "response" and read back
 * with getResponseBytes.
 */
package app.game.service;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Forwards every message 153 payload, unfiltered and including empty ones, to all observers of the
 * single key "".
 */
public final class VipLevelSubject extends Subject
{
    public static byte[] getResponseBytes(Bundle bundle)
    {
        return bundle.getByteArray("response");
    }

    /**
     * Every payload reaches all observers, whether it was pushed or is a reply, because nothing
     * here tells them apart.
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

    public VipLevelSubject()
    {
        int[] subjectIds = {153};
        ServiceRegistry.getConnection().addMessageListener(subjectIds, responseListener);
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        // The args bundle is ignored, so every caller gets the same key.
        return "";
    }

    @Override
    protected void onObserversChanged(String subjectKey, int obervers)
    {

    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        // Each rise in observers sends a 153 request. Removing observers needs no cleanup.
        if (newObservers > oldObservers)
        {
            ServiceRegistry.getConnection().send(153, null);
        }
    }


}

/*
 * Registers for message id 140 at construction and forwards only the replies that
 * CommanderId1006Check.matches accepts, in a Bundle under "response" that getResponseBytes reads
 * back. Each accepted reply goes to every observer of the single key "". Removing observers sends
 * nothing and needs no cleanup.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.CommanderId1006Check;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Third subject on message 140. It forwards only the replies CommanderId1006Check matches, under
 * the single key "".
 */
public final class TransferMessageSubject extends Subject
{
    public static byte[] getResponseBytes(Bundle bundle)
    {
        return bundle.getByteArray("response");
    }

    private MessageListener responseListener = new MessageListener()
    {

        @Override
        public void onMessage(int messageId, byte[] message) {
            // The check receives the payload as delivered, including null or empty ones, so it
            // alone decides what passes. RankRewardSubject, by contrast, drops empty payloads
            // before its check runs.
            if (CommanderId1006Check.matches(message)) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("response", message);

                notifyObservers(getSubjectKey(null), bundle);
            }
        }
    };

    public TransferMessageSubject()
    {
        int[] subjectIds = {140};
        ServiceRegistry.getConnection().addMessageListener(subjectIds, responseListener);
    }

    @Override
    protected String getSubjectKey(Bundle args)
    {
        return "";
    }

    @Override
    protected void onObserversChanged(String subjectKey, int obervers)
    {

    }

    @Override
    protected void onObserverCountChanged(Bundle subjectParams, int oldObservers, int newObservers)
    {
        if (newObservers > oldObservers)
        {
            // Each rise in observers sends a fresh 140 request. The other 140 subjects send the
            // same id, and their checks decide which replies each one forwards.
            ServiceRegistry.getConnection().send(140, null);
        }
    }

}

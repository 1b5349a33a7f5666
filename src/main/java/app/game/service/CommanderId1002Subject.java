/*
 * Registers one listener for message id 140 when constructed and passes on only the payloads that
 * CommanderId1002Check.matches accepts, wrapped in a Bundle under "response", to the observers of
 * the single key "". Whenever the observer count rises it sends an empty 140 request, and the
 * reply comes back through the same listener.
 */
package app.game.service;

import android.os.Bundle;

import app.protocol.CommanderId1002Check;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Forwards only the message 140 replies that CommanderId1002Check matches. The other 140 subjects
 * filter with their own checks, so each reply reaches only the subjects whose check accepts it.
 */
public final class CommanderId1002Subject extends Subject
{
    /**
     * Assigned as a field initializer, so it is already non-null when the constructor body
     * registers it.
     */
    private MessageListener responseListener = new MessageListener()
    {
        @Override
        public void onMessage(int messageId, byte[] message)
        {
            if (CommanderId1002Check.matches(message)) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("response", message);

                notifyObservers(getSubjectKey(null), bundle);
            }
        }
    };

    public CommanderId1002Subject()
    {
        int[] subjectIds = {140};
        ServiceRegistry.getConnection().addMessageListener(subjectIds, responseListener);
    }

    @Override
    protected String getSubjectKey(Bundle args) {
        // Every observer shares this one key, so each notification reaches all of them.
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
            // Sends a new request whenever observers grow.
            ServiceRegistry.getConnection().send(140, null);
        }
    }

}

package app.game.service;

import android.os.Bundle;

import app.protocol.CommanderId1000Check;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * One of three subjects on message 140. Each forwards only the replies its own check accepts, so
 * this one sees what CommanderId1000Check matches.
 */
public final class AppraisalSubject extends Subject
{
    private MessageListener responseListener = new MessageListener()
    {

        @Override
        public void onMessage(int messageId, byte[] message)
        {
            if (CommanderId1000Check.matches(message))
            {
                Bundle bundle = new Bundle();
                bundle.putByteArray("response", message);

                notifyObservers(getSubjectKey(null), bundle);
            }
        }
    };
    
    public AppraisalSubject()
    {
        int[] subjectIds = {140};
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
            // Each rise in observers sends a new 140 request. Removals send nothing, and there is
            // nothing to stop.
            ServiceRegistry.getConnection().send(140, null);
        }
    }

}

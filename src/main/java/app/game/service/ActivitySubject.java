package app.game.service;

import android.os.Bundle;

import app.protocol.ActivityMessage;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Shares message 139 with RankRewardSubject. Only payloads that ActivityMessage's parser accepts
 * are forwarded, under the single key "".
 */
public class ActivitySubject extends Subject
{
    public static byte[] getResponseBytes(Bundle bundle)
    {
        return bundle.getByteArray("response");
    }

    private MessageListener responseListener = new MessageListener()
    {

        @Override
        public void onMessage(int messageId, byte[] message)
        {
            // Null or empty payloads are ignored without reaching the parser.
            if (message != null && message.length != 0) {
                Bundle bundle = new Bundle();
                if (ActivityMessage.ActivityParser.matches(message)) {
                    bundle.putByteArray("response", message);

                    notifyObservers(getSubjectKey(null), bundle);
                }
            }
        }
    };
    public ActivitySubject()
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
            // Every added observer triggers another 139 request. The listener stays registered for
            // the object's lifetime, so replies fan out to all observers.
            ServiceRegistry.getConnection().send(139, null);
        }
    }
}

/*
 * Passes command 137 payloads from the connection to observers under "response", where getResponse
 * reads them back. It also asks for a fresh 137 whenever the observer count rises, so a newly
 * added observer receives current data.
 */
package app.game.service;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;

/**
 * Relays every command 137 message to all observers under one key. The listener is registered in
 * the constructor and never removed here.
 */
public final class MaintainNotificationSubject extends Subject
{
    public MaintainNotificationSubject()
    {
        int[] commands = {137};
        // listener is declared below, but as a field initializer it is assigned before this
        // constructor body runs, so a non-null listener is registered.
        ServiceRegistry.getConnection().addMessageListener(commands, listener);
    }

    private MessageListener listener = new MessageListener()
    {
        @Override
        public void onMessage(int cmd, byte[] msg)
        {
            Bundle args = new Bundle();
            args.putByteArray("response", msg);
            notifyObservers(getSubjectKey(null), args);
        }
    };

    public static byte[] getResponse(Bundle args)
    {
        // Returns null when the bundle holds no byte array under "response".
        return args.getByteArray("response");
    }

    @Override
    protected void onObserverCountChanged(Bundle args, int prev, int curr)
    {
        // The reply reaches every observer, not only the one just added.
        if (curr > prev) {
            // 觀察者增加時手動送出此命令
            ServiceRegistry.getConnection().send(137, null);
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

/*
 * A consumer that HandlerRegistry.register can install. It logs each error at warning level under
 * the tag RxJava and never rethrows, so nothing reaches the thread's uncaught-exception handler.
 */
package handlers;

import app.util.AppLogger;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

/**
 * Logs RxJava errors that reached no subscriber instead of letting them end the process.
 */
public class DefaultHandler implements Consumer<Throwable>
{
    @Override
    public void accept(Throwable throwable)
    {
        // The wrapper only says the error came too late. The cause is what went wrong.
        if (throwable instanceof UndeliverableException && throwable.getCause() != null)
        {
            throwable = throwable.getCause();
        }
        AppLogger.warn("RxJava", throwable);
    }
}

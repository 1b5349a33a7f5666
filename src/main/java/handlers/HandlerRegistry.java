/*
 * Sets the given consumer as the RxJavaPlugins error handler. The plugin holds only one handler,
 * so a later register replaces an earlier one.
 */
package handlers;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Installs the process-wide RxJava error handler. Without one, an error that no subscriber can
 * receive any more (an UndeliverableException) ends the process.
 */
public class HandlerRegistry
{
    public static void register(Consumer<? super Throwable> handler)
    {
        RxJavaPlugins.setErrorHandler(handler);
    }
}

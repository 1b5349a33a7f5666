/*
 * Acts as an uncaught-exception handler that lets listed rules swallow matching exceptions and
 * passes all others to the handler that was the default when it was constructed. Rules are checked
 * in list order. The first match ends handling, so the default handler never sees that exception.
 */
package sgt.o8app.main;

import android.text.TextUtils;

import java.util.ArrayList;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static class ExceptionRule {
        Class exceptionClass;
        String messageFilter;
        ExceptionCallback callback;
        public ExceptionRule(Class exceptionClass, String messageFilter, ExceptionCallback callback) {
            this.exceptionClass = exceptionClass;
            this.messageFilter = messageFilter;
            this.callback = callback;
        }
    }

    private Thread.UncaughtExceptionHandler defaultHandler;
    private ArrayList<ExceptionRule> rules;

    public CustomExceptionHandler(ArrayList<ExceptionRule> rules) {
        // Captured at construction time; whatever handler is the default at that moment receives
        // every exception no rule matches.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.rules = rules;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        for (ExceptionRule rule : rules) {
            // Matches on the exact class by canonical name, so subclasses of the rule's class do
            // not match; a rule with a null class is skipped.
            if (rule.exceptionClass != null
                    && TextUtils.equals(e.getClass().getCanonicalName(), rule.exceptionClass.getCanonicalName())) {
                // An empty filter matches any message. Otherwise the message must contain the
                // filter, and a null message never matches a filtered rule, so the loop moves on
                // to later rules.
                if (TextUtils.isEmpty(rule.messageFilter)) {
                    if (rule.callback != null) {
                        rule.callback.handle(e);
                    }
                    // Returning even when the callback is null means a matching rule with no
                    // callback silently consumes the exception.
                    return;
                } else{
                    if (e.getMessage() != null && e.getMessage().contains(rule.messageFilter)) {
                        if (rule.callback != null) {
                            rule.callback.handle(e);
                        }
                        return;
                    }
                }
            }
        }

        defaultHandler.uncaughtException(t, e);
    }

    interface ExceptionCallback {
        void handle(Throwable exception);
    }
}

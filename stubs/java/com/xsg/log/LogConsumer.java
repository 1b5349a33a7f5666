// Stand-in for com.xsg.log.LogConsumer which no registry serves: receives the stored entries from
// XSGLog.attachTo. Calling acknowledgeLogs() while handling them deletes exactly those entries;
// without it they are handed over again next time.
package com.xsg.log;

import java.util.List;

public abstract class LogConsumer {
    boolean acknowledged = false;

    public abstract void onLogsReceived(List<String> logs);

    protected void acknowledgeLogs() {
        acknowledged = true;
    }
}

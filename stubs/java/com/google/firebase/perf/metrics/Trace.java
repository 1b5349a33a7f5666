// Stand-in for com.google.firebase.perf.metrics.Trace (firebase-perf) which no registry serves:
// records its start and stop times locally; nothing is sent anywhere.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        stopMillis = System.currentTimeMillis();
    }

    /** -1 until both start and stop have run. */
    public long getDurationMillis() {
        return (startMillis < 0 || stopMillis < 0) ? -1 : stopMillis - startMillis;
    }
}

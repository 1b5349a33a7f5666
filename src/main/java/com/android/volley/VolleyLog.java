/*
 * Holds the Volley debug switch and a log of markers for each request. A request adds named
 * markers with its own timestamp, and each marker is also stamped with elapsedRealtime. finish()
 * then closes the log, and finalize() closes a log that is garbage-collected while still open.
 * add() and finish() both synchronize on the log, so markers from different threads are appended
 * in order.
 */
package com.android.volley;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging helper class.
 */
public class VolleyLog {
    /**
     * This is read once when the class loads, so changing the log level later has no effect.
     */
    public static boolean DEBUG = Log.isLoggable("Volley", Log.VERBOSE);

    /**
     * Tracks the markers of a particular request.
     */
    static class MarkerLog {

        /** Enable verbose logging? */
        public static final boolean ENABLED = VolleyLog.DEBUG;

        /** A list of (name, time, elapsed realtime) markers. */
        private final List<Marker> a = new ArrayList<Marker>();

        /** Whether or not this request has finished. */
        private boolean b = false;

        /**
         * One recorded marker: a is the name, b is the caller's timestamp and c is the
         * elapsedRealtime reading. Durations use only c.
         */
        private static class Marker {
            public final String a;
            public final long b;

            public final long c;
            public Marker(String name, long time, long elapsedTime) {
                this.a = name;
                this.b = time;
                this.c = elapsedTime;
            }
        }

        /** Adds a marker to this request's log. */
        public synchronized void add(String name, long timestamp) {
            // Adding a marker after finish() has been called always throws.
            if (b) {
                // Once b is true it is never reset, so a finished log rejects every later marker.
                throw new IllegalStateException("Marker added to finished log");
            }

            // elapsedRealtime is monotonic, so durations are not affected by wall-clock changes.
            // The caller's timestamp is stored separately.
            a.add(new Marker(name, timestamp, SystemClock.elapsedRealtime()));
        }

        /**
         * Called when this request has completed. No more markers can be added after
         * this call.
         */
        public synchronized void finish(String header) {
            // The flag is set before the early return, so the log counts as finished even when no
            // duration was measured.
            b = true;

            // Example: markers at elapsed times 1000, 1040 and 1100 give 100. A log with a single
            // marker gives 0 and returns here.
            long elapsedDuration = getTotalDuration();
            // A zero duration covers an empty log, which also keeps a.get(0) below from being
            // reached on an empty list.
            if (elapsedDuration <= 0) {
                return;
            }
            long tTime = a.get(0).c;

            for (Marker marker : a) {
                long thisTime = marker.c;
            }
        }

        /**
         * finalize() takes the same lock as finish(), so it cannot run at the same moment as a
         * call to add() or finish().
         */
        @Override
        protected void finalize() throws Throwable {
            // Finish the log if the request never did.
            if (!b) {
                // This runs at garbage collection for a log that was never finished. It closes the
                // log through the same synchronized finish().
                finish("Request on the loose");
            }
        }

        /** Returns the time difference between the first and last events in this log. */
        private long getTotalDuration() {
            // This check keeps get(0) from throwing on an empty list.
            if (a.size() == 0) {
                return 0;
            }

            long first = a.get(0).c;
            // add() reads elapsedRealtime under its lock and appends in that order, so the last
            // entry's c is never smaller than the first's.
            long last = a.get(a.size() - 1).c;
            // A single marker yields 0, because first and last are the same entry.
            return last - first;
        }
    }
}

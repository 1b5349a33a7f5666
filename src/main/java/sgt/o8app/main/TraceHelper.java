/*
 * Starts and stops Firebase Performance traces by key, keeping running ones in a static map.
 */
package sgt.o8app.main;

import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class TraceHelper {
    public static Map<String, Trace> traces = new HashMap<>();

    /**
     * Unknown keys are ignored; a stopped trace is removed so the key can be started again.
     */
    public static void stopTrace(String traceKey) {
        Trace trace = traces.get(traceKey);

        if (trace != null) {
            trace.stop();
            traces.remove(traceKey);
        }
    }

    /**
     * Starting an existing key replaces its map entry with a new trace.
     */
    public static void startTrace(String traceKey) {
        Trace trace = com.google.firebase.perf.FirebasePerformance.getInstance().newTrace(traceKey);
        traces.put(traceKey, trace);
        trace.start();
    }

    public static String getTraceName(int amount) {
        // An amount of 2 gives the _First name; any other value gives _Normal.
        return (amount == 2) ? "ShowRechargeWebView_First" : "ShowRechargeWebView_Normal";
    }
}

// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (firebase-perf) which no
// registry serves: hands back the connection itself, unmeasured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}

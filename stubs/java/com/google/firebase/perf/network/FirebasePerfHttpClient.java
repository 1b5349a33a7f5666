// Stand-in for com.google.firebase.perf.network.FirebasePerfHttpClient (firebase-perf) which no
// registry serves: runs the request on the given client without measuring it.
package com.google.firebase.perf.network;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

public class FirebasePerfHttpClient {
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
        return client.execute(request, handler);
    }
}

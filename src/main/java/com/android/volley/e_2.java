package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue with a thread pool of dispatchers.
 *
 * Calling {@link #a(Request)} will enqueue the given Request for dispatch.
 */
public class e_2 {

    /** Number of network request dispatcher threads to start. */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    /** The cache triage queue. */
    private final PriorityBlockingQueue<Request> d =
        new PriorityBlockingQueue<Request>();

    /**
     * The queue of requests that are actually going out to the network.
     */
    private final PriorityBlockingQueue<Request> e =
        new PriorityBlockingQueue<Request>();

    /** Source of request sequence numbers. */
    private AtomicInteger a = new AtomicInteger();

    /** Cache used by the dispatchers. */
    private final a_2 f;

    /** Network interface for performing requests. */
    private final net.Network g;

    /** Response delivery mechanism. */
    private final net.ResponseDelivery h;

    /** The cache dispatcher. */
    private b_2 j;

    /** The network dispatchers. */
    private d_2[] i;

    /**
     * Creates the worker pool. Processing will not begin until {@link #d()} is called.
     *
     * @param cache A Cache to use for responses
     * @param network A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     * @param delivery A ResponseDelivery interface for posting completed responses and errors.
     */
    public e_2(a_2 cache, net.Network network, int threadPoolSize,
            net.ResponseDelivery delivery) {
        this.f = cache;
        this.g = network;
        // Only slots are allocated here; dispatchers are created in d(). A size of 0 starts no
        // network dispatchers, and a negative size throws NegativeArraySizeException.
        this.i = new d_2[threadPoolSize];
        this.h = delivery;
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #d()} is called.
     *
     * @param cache A Cache to use for responses
     * @param network A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     */
    public e_2(a_2 cache, net.Network network, int threadPoolSize) {
        this(cache, network, threadPoolSize,
            new c_2(new Handler(Looper.getMainLooper())));
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #d()} is called.
     *
     * @param cache A Cache to use for responses
     * @param network A Network interface for performing HTTP requests
     */
    public e_2(a_2 cache, net.Network network) {
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    /**
     * Gets a sequence number.
     */
    public int c() {
        // The first number handed out is 1. After Integer.MAX_VALUE the counter wraps to negative
        // values.
        return a.incrementAndGet();
    }

    /** The set of all requests currently being processed by this queue. A Request
     * will be in this set if it is waiting in any queue or currently being processed by
     * any dispatcher. */
    private final Set<Request> c = new HashSet<Request>();

    /** Map of the Requests currently being processed, based on their cache key, if they're cacheable. */
    private final Map<String, Queue<Request>> b =
        new HashMap<String, Queue<Request>>();

    /**
     * Adds a Request to the dispatch queue.
     * @param request The request to service
     * @return The passed-in request
     */
    public Request a(Request request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.P(this);
        // Every access to c synchronizes on c, because adding and finishing can run on different
        // threads.
        synchronized (c) {
            c.add(request);
        }

        // Process requests in the order they are added.
        request.R(c());
        request.j("add-to-queue");

        // If the request is uncacheable, skip the cache queue and go straight to the network.
        if (!request.T()) {
            e.add(request);
            return request;
        }

        // Insert request into stage if there's already a request with the same cache key in flight.
        synchronized (b) {
            String cacheKey = request.w();
            // containsKey is required here, not a null check on get. A key mapped to null means a
            // request is in flight with no waiters yet.
            if (b.containsKey(cacheKey)) {
                // There is already a request in flight. Queue up.
                Queue<Request> e = b.get(cacheKey);
                // The first waiter for a key replaces the null marker with a new list.
                if (e == null) {
                    e = new LinkedList<Request>();
                }
                e.add(request);
                b.put(cacheKey, e);
            } else {
                // Insert 'null' queue for this cacheKey, indicating there is now a request in
                // flight.
                b.put(cacheKey, null);
                // Only the first request per cache key enters the cache queue. Later requests with
                // that key wait in b until b() releases them.
                d.add(request);
            }
            return request;
        }
    }

     /**
     * Called when a request has finished processing.
     */
    void b(Request request) {
        synchronized (c) {
            c.remove(request);
        }
        // Cacheability must read the same as it did in a(). Otherwise the key stays in b, and
        // every later request with that key waits forever.
        if (request.T()) {
            synchronized (b) {
                String cacheKey = request.w();
                // Removing the key clears the in-flight marker. All waiters go to the cache queue
                // together, and the next new request with this key starts a fresh in-flight entry.
                Queue<Request> waitingRequests = b.remove(cacheKey);
                if (waitingRequests != null) {
                    // Process all queued up requests.
                    d.addAll(waitingRequests);
                }
            }
        }
    }

    /**
     * Starts the dispatchers in this queue.
     */
    public void d() {
        // Create the cache dispatcher and start it.
        e();  // Make sure any currently running dispatchers are stopped.
        // The cache dispatcher gets both the cache queue and the network queue.
        j = new b_2(d, e, f, h);
        j.start();

        // Create network dispatchers (and corresponding threads) up to the pool size.
        for (int i = 0; i < this.i.length; i++) {
            // All network dispatchers take from the same network queue.
            d_2 networkDispatcher = new d_2(e, g, f, h);
            this.i[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Stops the cache and network dispatchers.
     */
    public void e() {
        // j is null until d() has run once.
        if (j != null) {
            j.b();
        }
        for (int i = 0; i < this.i.length; i++) {
            // Slots stay null until d() fills them, and e() runs inside d() before that happens.
            if (this.i[i] != null) {
                this.i[i].b();
            }
        }
    }
}

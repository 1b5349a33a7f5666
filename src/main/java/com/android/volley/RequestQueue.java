/*
 * Routes each request from add() into one of two priority queues. Uncacheable requests go straight
 * to the network queue e. Cacheable ones go to the cache queue d, but only one request per cache
 * key does so, and the others wait in b. The cache dispatcher j reads d and is also given e, while
 * every network dispatcher in i reads e. finish() removes a request from c and moves the waiters
 * for its key into d. add() can be called before start(), because requests simply wait in the
 * blocking queues until dispatchers exist.
 */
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
 * Calling {@link #add(Request)} will enqueue the given Request for dispatch.
 */
public class RequestQueue {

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
    private final Cache f;

    /** Network interface for performing requests. */
    private final Network g;

    /** Response delivery mechanism. */
    private final ResponseDelivery h;

    /** The cache dispatcher. */
    private CacheDispatcher j;

    /** The network dispatchers. */
    private NetworkDispatcher[] i;

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param cache A Cache to use for responses
     * @param network A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     * @param delivery A ResponseDelivery interface for posting completed responses and errors.
     */
    public RequestQueue(Cache cache, Network network, int threadPoolSize,
            ResponseDelivery delivery) {
        this.f = cache;
        this.g = network;
        // Only slots are allocated here; dispatchers are created in start(). A size of 0 starts no
        // network dispatchers, and a negative size throws NegativeArraySizeException.
        this.i = new NetworkDispatcher[threadPoolSize];
        this.h = delivery;
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param cache A Cache to use for responses
     * @param network A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     */
    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        // The default delivery is built around a Handler bound to the main thread's Looper.
        this(cache, network, threadPoolSize,
            new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param cache A Cache to use for responses
     * @param network A Network interface for performing HTTP requests
     */
    public RequestQueue(Cache cache, Network network) {
        // With the default size, start() runs four network dispatcher threads plus the cache
        // dispatcher thread.
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    /**
     * Gets a sequence number.
     */
    public int getSequenceNumber() {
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
    public Request add(Request request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setRequestQueue(this);
        // Every access to c synchronizes on c, because adding and finishing can run on different
        // threads.
        synchronized (c) {
            c.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(getSequenceNumber());
        // The sequence is set before the request enters a priority queue, so two requests that tie
        // on priority can be ordered by it.
        request.addMarker("add-to-queue");

        // If the request is uncacheable, skip the cache queue and go straight to the network.
        if (!request.shouldCache()) {
            e.add(request);
            // No entry in b is made for this request, so finish() only has to remove it from c.
            return request;
        }

        // Insert request into stage if there's already a request with the same cache key in flight.
        synchronized (b) {
            // HashMap allows a null key, so a null cache key is grouped like any other key.
            String cacheKey = request.getCacheKey();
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
                // Example with three requests r1, r2 and r3 that share key K. r1 maps K to null
                // and enters d. r2 maps K to [r2], and r3 makes it [r2, r3]. When r1 finishes, K
                // is removed and r2 and r3 go to d. A later r4 with key K then starts a new
                // in-flight entry.
                b.put(cacheKey, e);
            } else {
                // Insert 'null' queue for this cacheKey, indicating there is now a request in
                // flight.
                b.put(cacheKey, null);
                // Only the first request per cache key enters the cache queue. Later requests with
                // that key wait in b until finish() releases them.
                d.add(request);
            }
            // The return sits inside the lock, so the b update and the d insert are finished
            // before the lock is released.
            return request;
        }
    }

     /**
     * Called when a request has finished processing.
     */
    void finish(Request request) {
        synchronized (c) {
            c.remove(request);
        }
        // Cacheability must read the same as it did in add(). Otherwise the key stays in b, and
        // every later request with that key waits forever.
        if (request.shouldCache()) {
            synchronized (b) {
                String cacheKey = request.getCacheKey();
                // Removing the key clears the in-flight marker. All waiters go to the cache queue
                // together, and the next new request with this key starts a fresh in-flight entry.
                Queue<Request> waitingRequests = b.remove(cacheKey);
                // remove returns null both when the key was never present and when it marked a
                // request with no waiters, and in either case nothing is released.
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
    public void start() {
        // Create the cache dispatcher and start it.
        stop();  // Make sure any currently running dispatchers are stopped.
        // The cache dispatcher gets both the cache queue and the network queue.
        j = new CacheDispatcher(d, e, f, h);
        // The cache dispatcher starts before the network dispatchers, but both only read queues
        // that add() may already have filled.
        j.start();

        // Create network dispatchers (and corresponding threads) up to the pool size.
        for (int i = 0; i < this.i.length; i++) {
            // All network dispatchers take from the same network queue.
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(e, g, f, h);
            // Each dispatcher is kept in its slot so that stop() can reach it.
            this.i[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Stops the cache and network dispatchers.
     */
    public void stop() {
        // j is null until start() has run once.
        if (j != null) {
            // stop() only calls quit(). It leaves d, e, c and b as they are, so requests that were
            // added stay queued for the next start().
            j.quit();
        }
        for (int i = 0; i < this.i.length; i++) {
            // Slots stay null until start() fills them, and stop() runs inside start() before that
            // happens.
            if (this.i[i] != null) {
                this.i[i].quit();
            }
        }
    }
}

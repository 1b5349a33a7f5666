/*
 * Carries the outcome of one request to its listeners. It holds either a parsed result with
 * optional cache metadata or an error, and the two factory methods decide which. It also defines
 * the two callback interfaces that receive successes and errors.
 */
package com.android.volley;

/**
 * Encapsulates a parsed response for delivery.
 *
 * @param <T> Parsed type of this response
 */
public class Response<T> {

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {
        /**
         * Called when an error has occurred.
         */
        public void onErrorResponse(VolleyError error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // cacheEntry may be null; success depends only on there being no error.
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(VolleyError error) {
        // The result and cacheEntry are null, so isSuccess() returns false only because error is
        // set, and error must not be null here.
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final VolleyError error;

    /**
     * Unlike the other fields it is not final, so callers can set it after the response is built,
     * and isSuccess() does not read it.
     */
    public boolean intermediate = false;

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        // A success may still carry a null result, for example from success(null, null).
        return (error == null);
    }


    /**
     * Exactly one of result and error is set. Instances are created only through success() and
     * error().
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        // Setting error to null here is what makes isSuccess() return true.
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        // cacheEntry is null for errors, so callers cannot cache a failed response from this
        // object.
        this.cacheEntry = null;
        this.error = error;
    }
}

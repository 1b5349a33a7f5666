package com.android.volley;

/**
 * Encapsulates a parsed response for delivery.
 *
 * @param <T> Parsed type of this response
 */
public class f_2<T> {

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface b_2<T> {
        /** Called when a response is received. */
        public void a(T response);
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface a_2 {
        /**
         * Called when an error has occurred.
         */
        public void b(VolleyError error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> f_2<T> c(T result, com.android.volley.a_2.a_3 cacheEntry) {
        // cacheEntry may be null; success depends only on there being no error.
        return new f_2<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> f_2<T> a(VolleyError error) {
        return new f_2<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T a;

    /** Cache metadata for this response, or null in the case of error. */
    public final com.android.volley.a_2.a_3 b;

    /** Detailed error information, or null on success. */
    public final VolleyError c;

    public boolean d = false;

    /** Returns whether this response is considered successful. */
    public boolean b() {
        // A success may still carry a null result, for example from c(null, null).
        return (c == null);
    }


    /**
     * Exactly one of result and error is set. Instances are created only through c() and a().
     */
    private f_2(T result, com.android.volley.a_2.a_3 cacheEntry) {
        this.a = result;
        this.b = cacheEntry;
        this.c = null;
    }

    private f_2(VolleyError error) {
        this.a = null;
        this.b = null;
        this.c = error;
    }
}

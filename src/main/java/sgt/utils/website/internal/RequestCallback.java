package sgt.utils.website.internal;

/**
 * Callback of a request sent by FdsApi.sendRequest().
 */
public interface RequestCallback {
    void onError(String message);

    /**
     * Returning false keeps the request queued, awaiting another response.
     */
    boolean handleResponse(int msgId, byte[] data);

    boolean canHandle(int msgId, byte[] data);
}

/*
 * Receives a single success or failure result, with no details attached.
 */
package sgt.utils.website.updator;

public interface UpdateCallback {
    void onSuccess();

    void onFailure();
}

/*
 * Callback given an exception together with a map of string parameters.
 */
package sgt.utils.website.model;

import java.util.Map;

public interface ErrorCallback {
	public void onError(Exception e, Map<String, String> params);
}

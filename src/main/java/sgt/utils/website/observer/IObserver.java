/*
 * Contract: name the subject, supply request parameters, accept delivered results.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

public interface IObserver {

	public String getTargetName();
	public void deliver(Bundle params);
	public Bundle getParams();
}

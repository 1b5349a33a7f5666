/*
 * Fetches the task list for a channel's stored-gift event and gives the parsed TaskEventApi result
 * to a weakly held listener. setParameter sets the channel code that send puts into the POST
 * parameters as the event id, and the URL is built on facade value 8. The Volley callbacks store
 * the JSON result or an error, each clearing the other, and call deliver(). parserAndTellListener
 * then reports the error first and otherwise parses the result.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.TaskEventApi;

import crypto.AesCipher;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class TaskListRequest extends NativeRequest {

	public interface TaskListListener {
		void onSuccess(TaskEventApi.TaskListResult result);
		void onError(String errorMsg);
	}

	private WeakReference<TaskListListener> listenerRef = null;
	private AesCipher cipher = null;

	private	JsonObjectRequest	request = null;
	private	JSONObject			result = null;
	private String error = null;
	/**
	 * Starts as an empty string, which is what send uses if setParameter was never called.
	 */
	private String channel = "";

	public TaskListRequest(TaskListListener listener) {
		super(false);
		listenerRef = new WeakReference<TaskListListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		TaskListListener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("GetTaskListRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			try {
				TaskEventApi.TaskListResult taskListResult = new TaskEventApi.TaskListResult();
				TaskEventApi.parseTaskList(result, taskListResult);

				listener.onSuccess(taskListResult);
			}
			catch (JSONException exception) {
				// Only the exception's message is passed on, without the response text, and result
				// is kept.
				listener.onError(exception.getMessage());
			}
		}
	}

	com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetTaskListRequest response : \n" + response);
			result = response;
			// Clearing error keeps a previous failure from masking this response.
			error = null;
			deliver();
		}
	};

	com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			error = err.getMessage();
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			// Last fallback: a failure with no message and no network response reports the error's
			// toString.
			if (error == null || error.isEmpty())
				error = err.toString();
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			// Reported through the normal error path, so onError is called if the listener is
			// still alive.
			error = "website is not ready yet at GetTaskListRequest.send().";
			deliver();
		}
		else {
			HashMap<String, Object> params = new HashMap<>();
			TaskEventApi.putEventId(params, channel);

			String url = WebsiteFacade.getInstance().getValue(8) + "/Event/GetData/ChannelStoredGift/GetTaskList.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener, params, null);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}

	public void setParameter(String channelCode) {
		channel = channelCode;
	}
}

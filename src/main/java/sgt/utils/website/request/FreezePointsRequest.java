/*
 * Requests the member's transfer freeze points and passes the parsed TransactionListApi result to
 * a weakly held listener. The Volley callbacks set either result or error, clearing the other,
 * then call deliver(). parserAndTellListener reports the error first and rejects a missing or
 * empty JSON object; otherwise it parses the object into a TransactionListResult. A missing
 * WebsiteFacade is reported through the same error path, and terminate cancels the queued POST.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.TransactionListApi;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class FreezePointsRequest extends NativeRequest {

	public interface FreezePointsListener {
		void onSuccess(TransactionListApi.TransactionListResult result);
		void onError(String errorMsg);
	}

	private WeakReference<FreezePointsListener> listenerRef = null;

	private	JsonObjectRequest	request = null;
	private	JSONObject			result = null;
	private String error = null;

	public FreezePointsRequest(FreezePointsListener listener) {
		super(false);
		listenerRef = new WeakReference<FreezePointsListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		FreezePointsListener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("GetMemberTransferFreezePointsRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			// length() counts JSON keys, so a reply of {} is reported as an error rather than
			// parsed.
			if (result == null || result.length() == 0) {
				listener.onError("GetMemberTransferFreezePointsRequest reqeust has received an empty response.");
				return;
			}
			try {
				TransactionListApi.TransactionListResult transactionListResult = new TransactionListApi.TransactionListResult();
				TransactionListApi.parseTransactionList(result, transactionListResult);

				listener.onSuccess(transactionListResult);
			}
			catch (JSONException exception) {
				listener.onError("got an exception during parsing json object in response:\n"+ result.toString());
				result = null;
			}
		}
	}

	com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetMemberTransferFreezePointsRequest response : \n" + response);
			result = response;
			// Clearing error here keeps an earlier failure from overriding this response in
			// parserAndTellListener.
			error = null;
			deliver();
		}
	};

	com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			error = err.getMessage();
			// There is no further fallback. With no message and no network response, error stays
			// null and result is cleared, so the listener gets the empty-response error instead.
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			// Nothing is queued on this path, so terminate has no request to cancel.
			error = "website is not ready yet at GetMemberTransferFreezePointsRequest.send().";
			deliver();
		}
		else {
			String url = WebsiteFacade.getInstance().getValue(1) +"/MobileApp/GetMemberTransferFreezePoints.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}
}

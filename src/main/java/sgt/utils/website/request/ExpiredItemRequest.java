/*
 * Fetches the list of expired shop items with a GET to the website and hands the parsed items to a
 * caller-supplied listener. The Volley callbacks store either the JSON result or an error text and
 * call deliver(). parserAndTellListener then reports the error first; otherwise it parses the
 * result with ShopItemParser and passes the code, message and items to onSuccess. send needs the
 * WebsiteFacade to exist, and terminate cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ShopItemParser;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ExpiredItemRequest extends NativeRequest {

	public interface ExpiredItemListener {
		void onSuccess(int code, String message, List<ShopItemParser.ShopItem> list);
		void onError(String message);
	}

	/**
	 * Weak so a pending request does not keep the listener alive; it may already be gone by the
	 * time the result is parsed.
	 */
	private WeakReference<ExpiredItemListener> listenerRef = null;
	private JsonObjectRequest		request = null;
	private	JSONObject				result = null;
	private String					error = null;

	public ExpiredItemRequest(ExpiredItemListener listener) {
		super(false);
		listenerRef = new WeakReference<ExpiredItemListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		ExpiredItemListener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("GetExpiredItemRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else if (result != null) {
			try {
				ShopItemParser.ShopItemResult shopItemResult = new ShopItemParser.ShopItemResult();
				ShopItemParser.parseShopItems(result, shopItemResult);
				listener.onSuccess(shopItemResult.resultCode, shopItemResult.resultMsg, shopItemResult.items);
			} catch(JSONException e) {
				listener.onError("got an exception during parsing json object in response:\n"+ result.toString());
				// Cleared so the unparsable response is not reused.
				result = null;
			}
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetExpiredItemRequest response :\n"+ response.toString());
			result = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ExpiredItemRequest.this.error = error.getMessage();
			// When Volley gives no message, the HTTP status from the network response is used if
			// there is one. Otherwise the error's own text is used.
			if ((ExpiredItemRequest.this.error == null || ExpiredItemRequest.this.error.isEmpty()) && error.networkResponse != null) {
				ExpiredItemRequest.this.error = "Http error code: "+ error.networkResponse.statusCode;
			}
			if (ExpiredItemRequest.this.error == null || ExpiredItemRequest.this.error.isEmpty()) {
				ExpiredItemRequest.this.error = error.toString();
			}
			// Drops any earlier response so only this failure is reported.
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			// Only logged: no request is queued and neither listener method is ever called.
			AppLogger.warn("website is not ready yet at GetExpiredItemRequest.send().");
		}
		else {
			String url = WebsiteFacade.getInstance().getValue(1) +"/Mobileapp/GetExpireList.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.GET, url, responseListener, errorListener);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}
}

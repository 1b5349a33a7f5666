/*
 * Asks the website to delete a chat for a given chat and member. It sends a POST built from the
 * room-owner parameters and the facade's AesCipher through the data service queue. Both Volley
 * listeners record the outcome in the error field and call deliver(). parserAndTellListener only
 * logs a non-empty error, since the response body is never read. setParameter must come before
 * send, and terminate cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.RoomParams;

import crypto.AesCipher;

import java.util.HashMap;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class DeleteChatRequest extends NativeRequest {

	private AesCipher	cipher = null;
	private StringRequest request = null;
	private String		error = null;

	private String			chatId = null;
	private String			memberId = null;

	/**
	 * The response is not needed, so no listener is supplied to tell the result;
	 * only errors are logged.
	 */
	public DeleteChatRequest() {
		super(false);
	}

	@Override
	protected void parserAndTellListener() {
		if (error != null && error.length() > 0) {
			AppLogger.warn(error);
		}
	}

	private com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			// When Volley gives no message but a network response exists, the status is used, so
			// 500 becomes "Http error code: 500"; with neither, error stays empty and nothing is
			// logged.
			error = err.getMessage();
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			deliver();
		}
	};

	public void send() {
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if (facade == null) {
			// No request is queued on this path, so a later terminate has nothing to cancel.
			error = "website is not ready yet at DeleteChatRequest.send().";
			deliver();
		}
		else {
			cipher = facade.getConfig();

			HashMap<String, Object> params = new HashMap<String, Object>();
			RoomParams.putRoomOwner(params, chatId, memberId);

			String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/DeleteChat.ashx";
			request = new WebsiteRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener, params, cipher);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void setParameter(String chatId, String memberId) {
		this.chatId = chatId;
		this.memberId = memberId;
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}
}

/*
 * Sends an add-friend POST to the website and reports the outcome to a weakly held Listener. The
 * caller sets the target with setParameter() and then calls send(), which takes the AesCipher from
 * WebsiteFacade, builds the form parameters and queues a WebsiteRequest on the data service.
 * Volley's success or error callback stores the raw text or an error message in fields and calls
 * deliver(), which leads to parserAndTellListener(). That method base64-decodes and decrypts the
 * reply, parses it as JSON, and hands the parsed result code and a filled GameDetail to the
 * listener.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.FriendStatusApi;
import crypto.AesCipher;
import codec.Base64Codec;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameDetail;

public final class AddFriendRequest extends NativeRequest {
	
	
	public interface Listener {
		public void onSuccess(int result, GameDetail gameDetail);
		public void onError(String message);
	}
	
	
	/**
	 * Weak, so a pending request does not keep the listener alive; if it has been collected by
	 * delivery time, the result is dropped with only a warning logged.
	 */
	private WeakReference<Listener> listenerRef = null;
	
	/**
	 * Set in send() and reused by parserAndTellListener() to decrypt the reply, so decryption
	 * depends on send() having run first.
	 */
	private AesCipher cipher = null;
	private WebsiteRequest request = null;
	
	/**
	 * The error callback clears response, and parserAndTellListener() looks at errorMessage before
	 * response.
	 */
	private String response = null;
	private String errorMessage = null;
	
	private int friendId = 0;
	private int friendType = 0;
	private String message = null;
	
	
	private Response.Listener<String>		responseListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(final String response) {
			AppLogger.debug("AddFriend response : \n" + response);
			AddFriendRequest.this.response = response;
			deliver();
		}
	};
	
	private Response.ErrorListener			errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(final VolleyError error) {
			AddFriendRequest.this.errorMessage = error.getMessage();
			// When Volley gives no message, the HTTP status is used, e.g. "Http error code: 500";
			// with no network response either, errorMessage stays empty and the listener later
			// gets the empty-response error instead.
			if ((AddFriendRequest.this.errorMessage == null) || (AddFriendRequest.this.errorMessage.isEmpty())) {
				if (error.networkResponse != null) {
					AddFriendRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
				}
			}
			AddFriendRequest.this.response = null;
			deliver();
		}
		
	};
	
	
	public AddFriendRequest(final Listener listener) {
		super(false);
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	@Override
	protected void parserAndTellListener() {
		final Listener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("AddFriendRequest::parserAndTellListener listener no longer existed.");
			return;
		}

        if ((errorMessage != null) && (errorMessage.length() > 0)) {
        	listener.onError(errorMessage);
        	return;
        }
        
		// Covers both a blank server reply and the error path where no message could be built.
		if ((response == null) || (response.length() == 0)) {
			listener.onError("AddFriend reqeust has received an empty response.");
		} else {
			// The reply is base64 text of an encrypted payload, so it is decoded first and then
			// decrypted; a null from decrypt is reported with the raw text.
			final byte[] decryptedResponse = cipher.decrypt(Base64Codec.decode(this.response));
			if (decryptedResponse == null) {
				listener.onError("got an exception during doing decryption from AddFriendRequest response string -\n" + this.response);
				return;
			}
			final String decryptedString = new String(decryptedResponse);
			AppLogger.debug("AddFriendRequest response decryption:\n" + decryptedString);
			try {
				final JSONObject jsonObject = new JSONObject(decryptedString);
				final GameDetail gameDetail = new GameDetail();
				// parseAddFriend fills gameDetail and returns the result code passed to onSuccess.
				listener.onSuccess(FriendStatusApi.parseAddFriend(jsonObject, gameDetail), gameDetail);
			} catch (final JSONException ex) {
				listener.onError("got an exception during parsing add friend result from a json string -\n" + this.response);
			}
		}
	}
	
	public void send() {
		final WebsiteFacade website = WebsiteFacade.getInstance();
		// Without a facade nothing is queued, and the listener is never called.
		if (website == null) {
			AppLogger.warn("website is not ready yet at AddFriendRequest.send().");
			return;
		}
		
		// Captured here so that parserAndTellListener() can decrypt the reply with the same
		// cipher.
		this.cipher = website.getConfig();
		final HashMap params = new HashMap<>();
		// Uses the values from setParameter(); without a prior call they are 0, 0 and null.
		FriendStatusApi.putFriendStatus(params, this.friendId, this.friendType, this.message);
		
		request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AddFriend.ashx",
			responseListener, errorListener, params, cipher);
		
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	public void setParameter(final int friendId, final int friendType, final String message) {
		this.friendId = friendId;
		this.friendType = friendType;
		this.message = message;
	}
	
	/**
	 * Does nothing before send() has created a request.
	 */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
}

/*
 * Uploads a list of friends to the ImportFriendList endpoint and reports the server's result code
 * and message to a listener. Callers set the friend list with setParameter before calling send().
 * send() writes the list into POST parameters with ImportFriendListApi.fillFriends and queues the
 * request. Volley's callbacks store the JSON reply or the error text and call deliver().
 * parserAndTellListener, the base-class hook overridden here, reads them and picks onSuccess or
 * onError, and the listener is held weakly.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ImportFriendListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 匯入好友列表請求.
 */
public class ImportFriendListRequest extends NativeRequest {
	
	/**
	 * 匯入好友列表 - 監聽介面.
	 */
	public static interface ImportFriendListListener {
		/**
		 * 錯誤回覆.
		 * @param msg error message.
		 */
		public void onError (String msg);
		/**
		 * 正確回覆.
		 * @param resultCode 結果代碼.
		 * @param msg result message
		 */
		public void onSuccess(int resultCode , String msg);
	}
	
	private WeakReference<ImportFriendListListener> listenerRef = null;
	
	/**
	 * 初始化參數
	 * @param listener > ImportFriendListListener
	 */
	public ImportFriendListRequest(ImportFriendListListener listener) {
		super(false);		
		// Held weakly so the request does not keep the listener reachable. A collected listener
		// gets no callback.
		listenerRef = new WeakReference<ImportFriendListListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		ImportFriendListListener listener = listenerRef.get();			
		if(listener==null){
			AppLogger.warn("ImportFriendListRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// A non-empty error message is reported, and any stored reply is left unparsed.
		if(errorMessage!=null && errorMessage.length()>0){
			listener.onError(errorMessage);			
		}else if(response!=null){
			try {
				ImportFriendListApi.FriendResult result = new ImportFriendListApi.FriendResult();
				// parseResponse fills the result holder in place. Only its code and message reach
				// onSuccess.
				ImportFriendListApi.parseResponse(response,result);
				listener.onSuccess(result.resultCode, result.resultMessage);
			} catch (JSONException e) {
				listener.onError("got an exception during parsing json object in "
						+ "response:\n" + response.toString());
				// After a parse failure the reply is dropped, so a later call here does nothing.
				response = null;				
			}			
		}
	}

	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	
	/**
	 * use this method to send request.
	 */
	public void send()
	{		
		if(WebsiteFacade.getInstance()==null){
			// Logs and returns without queuing anything. The listener is not told on this path.
			AppLogger.warn("website is not ready yet at ImportFriendListRequest.send().");
			return;
		}
		
		Map<String,Object> params = new HashMap<String,Object>();
		// Reads the list set by setParameter at send time. It is null if setParameter was never
		// called.
		ImportFriendListApi.fillFriends(params, parameters);
		
		request = new WebsiteJsonObjectRequest(
				Request.Method.POST, 
				WebsiteFacade.getInstance().getValue(1)
				+ "/MobileApp/ImportFriendList.ashx",						
				responseListener,
				errorListener,
				params,
                null
				);
		
		ServiceRegistry.getDataService().add(request);
	}
	
	/**
	 * use request's method (k) directly 
	 */
	public void terminate()
	{
		// Skipped when no request was created, such as before send().
		if(request!=null){
			request.cancel();
		}
	}
	
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("ImportFriendListRequest response :\n" + response);
			// The parameter shadows the field, so the outer-class qualifier is what stores the
			// reply in the field before deliver().
			ImportFriendListRequest.this.response = response;
			deliver();
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			// Falls back to networkResponse.statusCode when the error has no message. If that is missing
			// too, the error's own text is used.
			if(errorMessage==null || errorMessage.isEmpty()){
				if(error.networkResponse!=null)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
				else
					errorMessage = error.toString();
			}
			// Cleared so that an earlier reply is not parsed as the result of this failure.
			response = null;
			deliver();
		}
	};
	
	private List<ImportFriendListApi.Friend> parameters = null;
	/**
	 * 設定同步好友用參數.
	 * @param parameters 好友資料.
	 */
	public void setParameter(List<ImportFriendListApi.Friend> parameters){
		// Stored by reference. The list is read only when send() runs.
		this.parameters = parameters;
	}
}

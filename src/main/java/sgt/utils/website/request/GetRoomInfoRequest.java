/*
 * Looks up one game room by JID. setParameter() stores the JID, and send() puts it into the
 * request parameters through RoomApi and queues a request to the GetRoomInfo endpoint. The
 * callbacks store the JSON reply or an error before calling deliver(). parserAndTellListener()
 * turns the reply into a DataRequest through RoomApi.parseRoom for a weakly held listener.
 * setParameter() must run before send(), because the JID is read only when send() builds the
 * parameters.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataRequest;
import app.util.AppLogger;
import app.webapi.RoomApi;

public final class GetRoomInfoRequest extends NativeRequest
{
	public interface GetRoomInfoListener
	{
		void onError(String errorMessage);
		void onSuccess(DataRequest obj);
	}
	
	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<GetRoomInfoListener> listenerRef  = null;
	
	/**
	 * 如果需要取消, 用這個.
	 */
	private JsonObjectRequest request = null;
	
	/**
	 * 收到的 HTTP 资讯.
	 */
	private JSONObject response = null;
	

	
	/**
	 * HTTP 錯誤訊息.
	 */
	private String error = null;
	
	/**
	 * 此次 要查詢的
	 * 遊戲房 JID.
	 */
	private String parameter = null;
	
	public GetRoomInfoRequest(GetRoomInfoListener listener)
	{
		super(false);
		
		listenerRef = new WeakReference<GetRoomInfoListener>(listener); 
	}
	
	/**
	 * Request 拿到 response 後, 呼叫這里.
	 */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject resp)
		{
			AppLogger.debug("GetRoomInfoRequest response :\n" + resp.toString() );
			response = resp;
			deliver();
		}
	};
	
	/**
	 * Request 呼叫若有 error, 用来捕捉并记录.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError err)
		{
			error = err.getMessage();
			if ( (error == null || error.isEmpty()) && (err.networkResponse != null) )
				error = "Http error code: " + err.networkResponse.statusCode; 
			// Last fallback so the error is not empty, e.g. a timeout with no message and no
			// network response is reported through its toString().
			if ( error == null || error.isEmpty() )
				error = err.toString();
			response = null;
			deliver();
		}
	};
	
	@Override
	protected void parserAndTellListener()
	{
		GetRoomInfoListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("GetRoomInfoRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// The error is checked first; when neither an error nor a reply is set, no callback is
		// made.
		if( error != null && error.length() > 0 )
			listener.onError(error);
		else if( response != null )
		{
			try{
				DataRequest r = RoomApi.parseRoom(response); 
				listener.onSuccess(r);
			}catch( JSONException e )
			{
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	/**
	 * 對伺服器 發出資訊請求
	 */
	public void send()
	{
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if( facade == null )
		{
			// Only logs; the listener is not told that the request was never sent.
			AppLogger.warn("website is not ready yet at GetRoomInfoRequest.send().");
		}
		else
		{
			HashMap<String, Object> params = new HashMap<>();
			// parameter stays null until setParameter() is called, and it is passed to RoomApi as
			// it stands.
			RoomApi.putRoomJid(params, parameter);
			request = new WebsiteJsonObjectRequest( 1,
											 WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetRoomInfo.ashx",
											 responseListener,
											 errorListener,
											 params,
											 null );
			ServiceRegistry.getDataService().addRequest(request);
		}
	}
	
	/**
	 * 停止這個 Request 的執行.
	 */
	public void terminate()
	{
		if( request != null )
			request.cancel();
	}
	
	/**
	 * 記錄遊戲房 JID, 方便發包.
	 * @param jid 遊戲房 JID.
	 */
	public void setParameter(String jid)
	{
		// Affects only a later send(); a request already queued keeps the parameters it was built
		// with.
		parameter = jid;
	}
}

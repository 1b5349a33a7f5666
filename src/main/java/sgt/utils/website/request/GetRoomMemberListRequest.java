/*
 * Fetches the member list of one game room as a JSON array. setParameter() stores the room JID,
 * and send() puts it into the parameters through RoomJidParams and queues a request to the
 * GetRoomMemberList endpoint. The callbacks store the array or an error and call deliver().
 * parserAndTellListener() then turns the array into GameBase objects for a weakly held listener.
 * The JID is read only inside send(), so it must be set first.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameBase;
import app.util.AppLogger;
import app.webapi.RoomJidParams;

public final class GetRoomMemberListRequest extends NativeRequest
{
	public interface GetRoomMemberListListener
	{
		void onError(String errorMessage);
		void onSuccess(List<GameBase> members);
	}

	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<GetRoomMemberListListener> listenerRef  = null;

	/**
	 * 如果需要取消, 用這個.
	 */
	private JsonArrayRequest request = null;

	/**
	 * 收到的 HTTP 資訊.
	 */
	private JSONArray response = null;

	/**
	 * HTTP 錯誤訊息.
	 */
	private String error = null;

	/** 由外部注入參數 */
	private String filter = null;

	public GetRoomMemberListRequest(GetRoomMemberListListener listener)
	{
		super(false);

		// Held weakly, so a caller that has gone away gets no callback, and the reply is dropped
		// with a warning.
		listenerRef = new WeakReference<GetRoomMemberListListener>(listener);
	}

	/**
	 * Request 拿到 response 後, 呼叫這里.
	 */
	private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
	{
		@Override
		public void onResponse(JSONArray resp)
		{
			AppLogger.debug("GetRoomMemberListRequest response :\n" + resp.toString() );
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
			// Last fallback so the error is not empty when Volley gives neither a message nor a
			// status code.
			if ( error == null || error.isEmpty() )
				error = err.toString();
			response = null;
			deliver();
		}
	};

	@Override
	protected void parserAndTellListener()
	{
		GetRoomMemberListListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("GetRoomMemberListRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// The error is checked before the reply, so an error set by errorListener always reaches
		// onError.
		if( error != null && error.length() > 0 )
			listener.onError(error);
		else if( response != null )
		{
			try{
				List<GameBase> list = RoomJidParams.parseMembers(response);
				listener.onSuccess(list);
			}catch( JSONException e )
			{
				// The stack trace goes to the log first, because onError receives only the raw
				// reply and not the parse failure itself.
				e.printStackTrace();
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}

	public void send()
	{
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if( facade == null )
		{
			AppLogger.warn("website is not ready yet at GetRoomMemberListRequest.send().");
		}
		else
		{
			HashMap<String, Object> params = new HashMap<>();
			// The field is named filter, but it holds the JID given to setParameter(), and it is
			// passed here unchanged, possibly null.
			RoomJidParams.putRoomJid(params, filter);
			request = new WebsiteJsonArrayRequest( 1,
											WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetRoomMemberList.ashx",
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
		// Stored only; nothing is sent until send() is called.
		filter = jid;
	}
}

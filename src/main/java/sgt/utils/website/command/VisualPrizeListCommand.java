/*
 * Fetches two prize-list JSON files from the website one after the other, caches them in the
 * global model and passes each one to a listener. execute loads VisualPrizeList.json, choosing a
 * language subfolder when resourceLanguage is set. itemTypeResponseListener stores that array as
 * typeInfos and then requests VisualPrizeGameList.json with the member id.
 * titleInfoResponseListener merges that reply, and if anything merged it stores titleInfos,
 * notifies the listener and sends TreasureService a stop message. Both steps and any failure end
 * in complete(), and parserAndTellListener reports onEmpty or onError depending on errorMessage.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonArrayRequest;
import app.request.JsonObjectRequest;
import app.game.service.TreasureService;
import app.util.AppLogger;
import app.webapi.ItemInfoCache;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.WebsiteJsonArrayRequest;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public final class VisualPrizeListCommand extends NativeCommand {
	
	public interface VisualPrizeListListener {
		void onEmpty();
		void onItemTypeInfo(String json);
		void onTitleInfo(String json);
		void onError(String msg);
	}
	
	private JsonArrayRequest request;
	private JsonObjectRequest pendingRequest;
	/**
	 * May be null; every callback checks it before use.
	 */
	VisualPrizeListListener listener;
	
	/**
	 * Stays null unless errorListener sets it; it decides between onEmpty and onError.
	 */
	String errorMessage;

	public VisualPrizeListCommand(VisualPrizeListListener listener) {
		super(false);
		this.listener = listener;
	}

	@Override
	public void execute() {
		// With resourceLanguage set to "en", for example, the path becomes
		// /Html/UploadFiles/MiscData/en/VisualPrizeList.json; a null or empty value uses the path
		// without a folder.
		final DataEntry lang = GlobalModel.CacheKeys.resourceLanguage;
		final String language = ModelHelper.<String>getString(lang);
		final String path;
		if(language != null && !language.isEmpty())
			path = String.format("/Html/UploadFiles/MiscData/%s/VisualPrizeList.json", ModelHelper.<String>getString(lang));
		else
			path = "/Html/UploadFiles/MiscData/VisualPrizeList.json";

		// Both files are read from the base address stored under value 2 of the facade.
		request = new WebsiteJsonArrayRequest(Request.Method.GET, 
				WebsiteFacade.getInstance().getValue(2) + path, 
				itemTypeResponseListener, errorListener, null, null);
		
		ServiceRegistry.getDataService().add(request);

	}

	@Override
	protected void parserAndTellListener() {
		// onEmpty is called whenever errorMessage is null, which also covers a run where the title
		// list merged.
		if(listener != null) {
			if(this.errorMessage == null)
				listener.onEmpty();
			else
				listener.onError(errorMessage);
		}
	}

	/**
	 * Throws, so this command's requests cannot be cancelled through terminate.
	 */
	public void terminate() {
		throw new UnsupportedOperationException();
	}

	//取特獎類型
	private Response.Listener<JSONArray> itemTypeResponseListener = new Response.Listener<JSONArray>(){

		// Caches the item types and notifies the listener before the second request is sent, so
		// onItemTypeInfo can arrive even if the title request later fails.
		@Override
		public void onResponse(JSONArray response) {
			String typeInfos = response.toString();
			AppLogger.debug("Command", "GetItemTypeInfo.onResponse : " + typeInfos);
			ModelHelper.setString(GlobalModel.VirtualTreasureKeys.typeInfos, typeInfos);

			if(listener != null)
				listener.onItemTypeInfo(typeInfos);

			// The same language rule as in execute, applied to VisualPrizeGameList.json.
			final DataEntry lang = GlobalModel.CacheKeys.resourceLanguage;
			final String language = ModelHelper.<String>getString(lang);
			final String path;
			if(language != null && !language.isEmpty())
				path = String.format("/Html/UploadFiles/MiscData/%s/VisualPrizeGameList.json", ModelHelper.<String>getString(lang));
			else
				path = "/Html/UploadFiles/MiscData/VisualPrizeGameList.json";

			//取得此會員的特獎資訊列表
			final int memberId = ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
			// The member id from the profile is sent as a request parameter.
			HashMap<String, Object> params = new HashMap<String, Object>();
			ItemInfoCache.putMemberId(params, memberId);

			pendingRequest = new WebsiteJsonObjectRequest(Request.Method.GET, 
					WebsiteFacade.getInstance().getValue(2) + path, 
					titleInfoResponseListener, errorListener, params, null);

			ServiceRegistry.getDataService().add(pendingRequest);

		}

	};

	//特獎列表
	private Response.Listener<JSONObject> titleInfoResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("Command", "GetTitleInfo.onResponse : " + response.toString());

			// Merges into a new empty object each time, so titleInfos holds only this response's
			// data.
			JSONObject cache = new JSONObject();
			boolean merged = ItemInfoCache.mergeItemInfo(cache, response);

			String titleInfos = ItemInfoCache.getCurrentString(cache);
			// When nothing merges, titleInfos and the listener are left alone and the command
			// completes, which reports onEmpty.
			if(merged) {
				ModelHelper.setString(GlobalModel.VirtualTreasureKeys.titleInfos, titleInfos);

				if (listener != null)
					listener.onTitleInfo(titleInfos);

				try {
					TreasureService.TreasureMessenger.sendStopMessage();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Cleared before completing, so parserAndTellListener reports onEmpty rather than
				// an error.
				errorMessage = null;
				complete();
			} else {
				complete();
			}

		}

	};

	/**
	 * Shared by both requests; a failure in the first step means the title list is never
	 * requested.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();

			// This falls back to the status code, for example "Http error code: 500". With neither
			// a message nor a network response, the error's own description is used.
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = error.toString();

			complete();
		}

    };

}

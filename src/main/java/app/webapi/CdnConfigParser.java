/*
 * Fills a CdnConfig from JSON, forcing every URL to https, and stores the WWWUrl value into
 * WebsiteFacade index 0 instead of the config. CdnDomain, DateCode, DataInfoUrl, UploadUrl and
 * WWWUrl are required; the other four fall back to empty strings. DateCode is the only value left
 * as read.
 */
package app.webapi;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class CdnConfigParser
{

	public static final class CdnConfig
	{
		public String cdnDomain;
		public String dateCode;
		public String dataInfoUrl;
		public String uploadUrl;
		public String videoUrl;
		public String mpAdlog;
		public String imWarning;
		public String opUrl;
	}

	/**
	 * Fields are assigned as they are read, so a missing WWWUrl throws after the config already
	 * holds the raw, unnormalised values.
	 */
	public static void parseCdnConfig(JSONObject jo, CdnConfig config) throws JSONException
	{
		config.cdnDomain = jo.getString("CdnDomain");
		config.dateCode = jo.getString("DateCode");
		config.dataInfoUrl = jo.getString("DataInfoUrl");
		config.uploadUrl = jo.getString("UploadUrl");
		config.videoUrl = jo.optString("VideoUrl");
		config.mpAdlog = jo.optString("MPAdlog");
		config.imWarning = jo.optString("IMWarning");
		config.opUrl = jo.optString("OPUrl");
		String wwwUrl = jo.getString("WWWUrl");

		//http -> https
		if(!(config.cdnDomain.contains("https://") || config.cdnDomain.contains("http:")))
			config.cdnDomain = "https://" + config.cdnDomain;
		else if(config.cdnDomain.contains("http:"))
			config.cdnDomain = "https:"+ config.cdnDomain.substring(5);

		if(!(config.dataInfoUrl.contains("https://") || config.dataInfoUrl.contains("http:")))
			config.dataInfoUrl = "https://" + config.dataInfoUrl;
		else if(config.dataInfoUrl.contains("http:"))
			config.dataInfoUrl = "https:"+ config.dataInfoUrl.substring(5);

		if(!(config.uploadUrl.contains("https://") || config.uploadUrl.contains("http:")))
			config.uploadUrl = "https://" + config.uploadUrl;
		else if(config.uploadUrl.contains("http:"))
			config.uploadUrl = "https:"+ config.uploadUrl.substring(5);

		if(!(config.videoUrl.contains("https://") || config.videoUrl.contains("http:")))
			config.videoUrl = "https://" + config.videoUrl;
		else if(config.videoUrl.contains("http:"))
			config.videoUrl = "https:"+ config.videoUrl.substring(5);

		if(!(config.mpAdlog.contains("https://") || config.mpAdlog.contains("http:")))
			config.mpAdlog = "https://" + config.mpAdlog;
		else if(config.mpAdlog.contains("http:"))
			config.mpAdlog = "https:"+ config.mpAdlog.substring(5);

		if(!(wwwUrl.contains("https://") || wwwUrl.contains("http:")))
			wwwUrl = "https://" + wwwUrl;
		else if(wwwUrl.contains("http:"))
			wwwUrl = "https:"+ wwwUrl.substring(5);

		if(!(config.imWarning.contains("https://") || config.imWarning.contains("http:")))
			config.imWarning = "https://" + config.imWarning;
		else if(config.imWarning.contains("http:"))
			config.imWarning = "https:"+ config.imWarning.substring(5);

		if(!(config.opUrl.contains("https://") || config.opUrl.contains("http:")))
			config.opUrl = "https://" + config.opUrl;
		else if(config.opUrl.contains("http:"))
			config.opUrl = "https:"+ config.opUrl.substring(5);

		try
		{
			// A RemoteException here is only printed; the config stays filled and the method
			// returns normally.
			WebsiteFacade.getInstance().setValue(0, wwwUrl);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

}

/*
 * Copies IM connection settings from a flat JSON reply into an ImConfig, one string field per key.
 * Most keys are required, but CsJid and the three GALLERY frequency settings are optional.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class ImConfigApi {
	/**
	 * All fields are stored as strings, frequency settings included, so a consumer needing numbers
	 * must convert them.
	 */
	public static final class ImConfig
	{
		public String ndImUrl;
		public String imUrl;
		public String imPublicService;
		public String imUserService;
		public String publicJid;
		public String imSystemJid;
		public String csNameTag;
		public String csJid;
		public String publicChatFrequencyAndroid;	// IM_PublicChat_FrequencySetting_ANDROID
		public String groupChatFrequencyAndroid;	// IM_GroupChat_FrequencySetting_ANDROID
		public String privateChatFrequencyAndroid;	// IM_PrivateChat_FrequencySetting_ANDROID
		public String publicChatFrequencyGallery;	// IM_PublicChat_FrequencySetting_GALLERY
		public String groupChatFrequencyGallery;	// IM_GroupChat_FrequencySetting_GALLERY
		public String privateChatFrequencyGallery;	// IM_PrivateChat_FrequencySetting_GALLERY
	}
	
	public static void parseResponse(final JSONObject json, ImConfig config) throws JSONException
	{
		config.ndImUrl = json.getString("ND_ImURL");
		config.imUrl = json.getString("ImUrl");
		config.imPublicService = json.getString("ImPublicService");
		config.imUserService = json.getString("ImUserService");
		config.publicJid = json.getString("PublicJid");
		config.imSystemJid = json.getString("ImSystemJid");
		config.csNameTag = json.getString("CsNameTag");
		// optString yields an empty string when a key is absent, so a missing key leaves these
		// four fields empty rather than null.
		config.csJid = json.optString("CsJid");
		config.publicChatFrequencyGallery = json.optString("IM_PublicChat_FrequencySetting_GALLERY");
		config.groupChatFrequencyGallery = json.optString("IM_GroupChat_FrequencySetting_GALLERY");
		config.privateChatFrequencyGallery = json.optString("IM_PrivateChat_FrequencySetting_GALLERY");
		// The required Android settings are read after the optional gallery ones, so if one is
		// missing the exception arrives with the gallery fields already set.
		config.publicChatFrequencyAndroid = json.getString("IM_PublicChat_FrequencySetting_ANDROID");
		config.groupChatFrequencyAndroid = json.getString("IM_GroupChat_FrequencySetting_ANDROID");
		config.privateChatFrequencyAndroid = json.getString("IM_PrivateChat_FrequencySetting_ANDROID");
	}
}

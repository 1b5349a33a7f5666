/*
 * Builds a room-creation request and reads the created room's jid, passwords and name from the
 * reply, together with its code and message.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreateApi {
	public static final class RoomCreateResult
	{
		public int resultCode;
		public String resultMessage;
		
		public String roomJid;
		public String sysPassword;
		public String roomPassword;
		public String roomName;
	}
	
	public static void fillParams(Map<String, Object> params, String roomJid, String ownerJid,
									 int isPublic, String roomPassword, String roomName)
	{
		params.put("RoomJid", roomJid);
		params.put("OwnerJid", ownerJid);
		// IsPublic is sent as a string, e.g. 1 becomes "1", while the other values are already
		// strings.
		params.put("IsPublic", String.valueOf(isPublic));
		params.put("RoomPassword", roomPassword);
		params.put("RoomName", roomName);
	}
	
	public static final void parseResponse(final JSONObject json, RoomCreateResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMessage = json.getString("ResultMessage");
		
		// The room fields are read whatever ResultCode is, so a reply lacking them throws
		// JSONException after code and message are set.
		result.roomJid = json.getString("RoomJid");
		result.sysPassword = json.getString("SysPassword");
		result.roomPassword = json.getString("RoomPassword");
		result.roomName = json.getString("RoomName");
	}
}

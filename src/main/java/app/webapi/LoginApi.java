/*
 * Sends game and group ids and reads back the session data a login reply carries: key, member id,
 * two TriDES values and the server address and port.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginApi {
	public static final class LoginResult
	{
		public String loginKey;
		public int memberId;
		public String triDesUniId;
		public String triDesKey;
		public String serverIp;
		public int serverPort;
	}
	
	/**
	 * Unlike the other builders here, the map comes last and the ids are sent as strings, e.g. 12
	 * becomes "12".
	 */
	public static void fillParams(int gameId, int groupId, Map<String, Object> params)
	{
		params.put("GameId", String.valueOf(gameId));
		params.put("GroupId", String.valueOf(groupId));
	}
	
	public static final void parseResponse(final JSONObject json, LoginResult result) throws JSONException
	{
		result.loginKey = json.getString("LoginKey");
		result.memberId = json.getInt("MemberID");
		result.triDesUniId = json.getString("TriDESUniID");
		result.triDesKey = json.getString("TriDESKey");
		result.serverIp = json.getString("ServerIP");
		result.serverPort = json.getInt("ServerPort");
	}
}

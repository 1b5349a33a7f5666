/*
 * Builds and reads the JSON envelopes exchanged as chat message bodies, where a top-level numeric
 * "CmdId" picks the command and a "Data" object carries its fields. The builders fill "Data" from
 * the stored profile through ModelHelper, and toSendJson wraps a ChatMessage's own JSON. On the
 * receiving side, parseEnvelope splits CmdId from the rest of the object for ChatMessage, and the
 * other readers pull single fields out of it. Every method catches JSONException, prints the trace
 * and returns null, or -1 for the state code.
 */
package sgt.o8app.message;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ChatJson {

	/**
	 * cmdId is 0 when the body had no usable CmdId, and data is the same parsed object with the
	 * CmdId key removed.
	 */
	static class ParsedEnvelope {
		public int cmdId;
		public JSONObject data;
	}

	public static class SpeakerMessage {
		public String speakersJid;
		public String nickName;
		public String msg;
	}

	/**
	 * Reparses the chat's own header/body/msg_id JSON and adds CmdId 1002 at the same top level,
	 * so the result is the chat object plus one key; null if that reparse fails.
	 */
	public static String toSendJson(ChatMessage chat) {
		JSONObject envelope;
		try {
			envelope = new JSONObject(chat.toJson());
			envelope.put("CmdId", 1002);
			return envelope.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String buildMemberInfoJson() {
		try {
			JSONObject envelope = new JSONObject();
			envelope.put("CmdId", 1001);

			JSONObject profile = new JSONObject();
			profile.put("MemberId",
					ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
			profile.put("NickName",
					ModelHelper.getString(GlobalModel.ProfileKeys.nickname));
			profile.put("CardType",
					ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel));

			envelope.put("Data", profile);

			return envelope.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same envelope shape as the 1001 builder, but Data carries only MemberId.
	 */
	public static String buildMemberQueryJson() {
		try {

			JSONObject envelope = new JSONObject();
			envelope.put("CmdId", 1004);

			JSONObject profile = new JSONObject();
			profile.put("MemberId",
					ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
			envelope.put("Data", profile);
			return envelope.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An envelope with no Data at all, only the command number.
	 */
	public static String buildStatusJson() {
		try {
			JSONObject envelope = new JSONObject();
			envelope.put("CmdId", 1003);
			return envelope.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getBody(JSONObject json) {

		try {
			return json.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Any missing Data, SpeakersJid, NickName or Msg key makes the whole result null rather than a
	 * partly filled object.
	 */
	public static SpeakerMessage parseSpeakerMessage(JSONObject json) {

		try {
			JSONObject data = json.getJSONObject("Data");
			SpeakerMessage sm = new SpeakerMessage();
			sm.speakersJid = data.getString("SpeakersJid");
			sm.nickName = data.getString("NickName");
			sm.msg = data.getString("Msg");
			return sm;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	static ParsedEnvelope parseEnvelope(String body) {

		try {
			ParsedEnvelope envelope = new ParsedEnvelope();
			JSONObject json = new JSONObject(body);
			// optInt yields 0 when the key is absent or not numeric, so a cmdId of 0 marks a plain
			// chat body; ChatMessage.parseBody branches on exactly that.
			envelope.cmdId = json.optInt("CmdId");
			json.remove("CmdId");
			envelope.data = json;
			return envelope;
		} catch (JSONException e) {
			// not a valid data
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * -1 stands for a missing Data object or a missing or non-integer State.
	 */
	public static int getStateCode(JSONObject json) {

		try {
			return json.getJSONObject("Data").getInt("State");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

}

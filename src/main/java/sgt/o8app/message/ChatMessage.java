/*
 * Holds one chat line, built either locally from its parts or from an incoming Smack Message whose
 * JSON body is decoded into header fields. Type and style are kept as enum names and turned back
 * into enums on each read, with unknown names falling back to NONE or TEXT. An incoming body first
 * goes through ChatJson.parseEnvelope: a non-zero CmdId marks a command, and only a zero CmdId
 * fills body, id, type, style and font color. toJson writes the header/body/msg_id form back out,
 * and Parcelable support carries the basic fields across Android components.
 */
package sgt.o8app.message;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.R;
import sgt.utils.website.model.ModelHelper;

public class ChatMessage implements Parcelable{

	public enum ChatType {
		NONE, SYSTEM, COMPOSITE, OTHER_SPEAK, MY_SPEAK, CS_SPEAK
	}

	public enum ChatStyle {
		TEXT, GIF, PICTURE, VOICE, 
		UPLOAD_PROGRESS, CS_ADVERTISE,TRANSFER_CONFIRM,
		DELETED, TRANSFER_HINT, TIMESTAMP, FIRST_RESERVE_ADVERTISE,GDS_MESSAGE, FRAUD_QUESTIONS_ANSWERS;

		private ChatStyle style;
	}

	/**
	 * Compares against enum names, so a null or unknown name, and "TEXT" itself, all return TEXT.
	 */
	public static ChatStyle parseStyle(String styleName) {
		if (ChatStyle.GIF.toString().equals(styleName))
			return ChatStyle.GIF;
		if (ChatStyle.PICTURE.toString().equals(styleName))
			return ChatStyle.PICTURE;
		if (ChatStyle.VOICE.toString().equals(styleName))
			return ChatStyle.VOICE;
		if (ChatStyle.UPLOAD_PROGRESS.toString().equals(styleName))
			return ChatStyle.UPLOAD_PROGRESS;
		if (ChatStyle.CS_ADVERTISE.toString().equals(styleName))
			return ChatStyle.CS_ADVERTISE;
		if (ChatStyle.TRANSFER_CONFIRM.toString().equals(styleName))
			return ChatStyle.TRANSFER_CONFIRM;
		if (ChatStyle.DELETED.toString().equals(styleName))
			return ChatStyle.DELETED;
		if (ChatStyle.TRANSFER_HINT.toString().equals(styleName))
			return ChatStyle.TRANSFER_HINT;
		if (ChatStyle.TIMESTAMP.toString().equals(styleName))
			return ChatStyle.TIMESTAMP;
		if (ChatStyle.FIRST_RESERVE_ADVERTISE.toString().equals(styleName))
			return ChatStyle.FIRST_RESERVE_ADVERTISE;
		if (ChatStyle.GDS_MESSAGE.toString().equals(styleName))
			return ChatStyle.GDS_MESSAGE;
		if (ChatStyle.FRAUD_QUESTIONS_ANSWERS.toString().equals(styleName))
			return ChatStyle.FRAUD_QUESTIONS_ANSWERS;
		return ChatStyle.TEXT;
	}

	/**
	 * A null or unrecognised name yields NONE.
	 */
	public static ChatType parseType(String typeName) {
		if (ChatType.SYSTEM.toString().equals(typeName))
			return ChatType.SYSTEM;
		if (ChatType.COMPOSITE.toString().equals(typeName))
			return ChatType.COMPOSITE;
		if (ChatType.OTHER_SPEAK.toString().equals(typeName))
			return ChatType.OTHER_SPEAK;
		if (ChatType.MY_SPEAK.toString().equals(typeName))
			return ChatType.MY_SPEAK;
		if (ChatType.CS_SPEAK.toString().equals(typeName))
			return ChatType.CS_SPEAK;

		return ChatType.NONE;
	}

	private final long timestamp;
	private String from = null;
	private final String to;
	String body = null;
	private String typeName = ChatType.NONE.toString();
	private String styleName = ChatStyle.TEXT.toString();
	private String msgId = "";
	private String fontColor = "";
	/**
	 * Starts as an empty envelope with cmdId 0, so a message built locally or from a Parcel is
	 * never a command.
	 */
	private ChatJson.ParsedEnvelope envelope = new ChatJson.ParsedEnvelope();

	public enum ChatStyleWord {

		GIF(ChatStyle.GIF, R.string.style_gif), PICTURE(ChatStyle.PICTURE,
				R.string.style_picture), VOICE(ChatStyle.VOICE,
				R.string.style_voice), UPLOAD_PROGRESS(
				ChatStyle.UPLOAD_PROGRESS, R.string.style_upload_progress), CS_ADVERTISE(
				ChatStyle.CS_ADVERTISE, R.string.style_cs_advertise),TRANSFER_CONFIRM(
				ChatStyle.TRANSFER_CONFIRM, R.string.style_transfer_confirm), DELETED(
				ChatStyle.DELETED, R.string.style_deleted), TRANSFER_HINT(
				ChatStyle.TRANSFER_HINT, R.string.style_transfer_hint), FIRST_RESERVE_ADVERTISE(
				ChatStyle.FIRST_RESERVE_ADVERTISE, R.string.style_cs_advertise), FRAUD_QUESTIONS_ANSWERS (
				ChatStyle.FRAUD_QUESTIONS_ANSWERS, R.string.style_fraud_question_answer)
		
		
		;

		private final ChatStyle style;
		private final int resId;

		ChatStyleWord(ChatStyle style, int resId) {
			this.style = style;
			this.resId = resId;
		}

		/**
		 * Linear scan of the table; TEXT, TIMESTAMP and GDS_MESSAGE have no entry and get
		 * style_text, while FIRST_RESERVE_ADVERTISE shares the CS_ADVERTISE string.
		 */
		public static int resIdFor(ChatStyle style) {
			for (ChatStyleWord sw : values()) {
				if (0 == sw.getStyle().compareTo(style)) {
					return sw.getResId();
				}
			}
			return R.string.style_text;
		}

		public int getResId() {
			return resId;
		}

		public ChatStyle getStyle() {
			return style;
		}

	}

	public ChatMessage(String from, String to, String body, ChatType type,
			ChatStyle style, long timestamp, String msgId) {

		this.timestamp = timestamp;
		this.from = from;
		this.to = to;
		this.body = body;
		this.typeName = type.toString();
		this.styleName = style.toString();
		// msgId must be non-null; an empty one is replaced by a generated id, which needs from and
		// timestamp assigned above first.
		if (msgId.isEmpty()) {
			this.msgId = buildMsgId();
		} else {
			this.msgId = msgId;
		}
	}

	public ChatMessage(Message msg) throws JSONException {

		// A delayed (offline) message keeps its original send time from the jabber:x:delay
		// extension; otherwise the arrival time is used.
		PacketExtension pe = msg.getExtension("x", "jabber:x:delay");
		if (pe instanceof DelayInformation) {
			this.timestamp = ((DelayInformation) pe).getStamp().getTime();
		} else {
			this.timestamp = System.currentTimeMillis();
		}
		from = msg.getFrom();
		to = msg.getTo();
		// Throws JSONException when the body is not a JSON object, or when it is a plain chat body
		// without a header.
		parseBody(msg.getBody());
	}

	public ChatMessage(String from, String to, String body, ChatType type,
			ChatStyle style) {
		this(from, to, body, type, style, System.currentTimeMillis(), "");
	}

	public void setType(ChatType type) {
		this.typeName = type.toString();
	}

	public String getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCmdId() {
		if (envelope == null) return 0;
		return envelope.cmdId;
	}

	public JSONObject getPayload() {
		if (envelope == null) return null;
		return envelope.data;
	}
	
	public String getFromBareAddress() {
		return StringUtils.parseBareAddress(from);
	}

	public String getFromResource() {
		return StringUtils.parseResource(from);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
	
	public String getMsgId() { return msgId; }
	public ChatStyle getStyle() {

		return parseStyle(styleName);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getToBareAddress() {
		return StringUtils.parseBareAddress(to);
	}

	public ChatType getType() {
		return parseType(typeName);
	}

	/**
	 * Only a positive CmdId counts, so a missing or zero CmdId is an ordinary chat line.
	 */
	public boolean isCommand() {
		return envelope == null ? false : envelope.cmdId > 0;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setStyle(ChatStyle style) {
		this.styleName = style.toString();
	}

	/**
	 * Node part of the sender JID joined to the timestamp, e.g. from "user@host/res" at 1000 gives
	 * "user_1000".
	 */
	private String buildMsgId() {
		return String.format("%s_%d", StringUtils.parseName(this.from),
				this.timestamp);
	}
	public int getFontColorValue() {
		if (fontColor == null || fontColor.isEmpty()) {
			return 0;
		}
		else
		{
			// The stored value is six hex digits without alpha, so "FF0000" parses to opaque red,
			// 0xFFFF0000.
			return Color.parseColor("#" + fontColor);
		}
	}
	/**
	 * The body is parsed twice: json keeps CmdId for reading header fields, while the envelope
	 * gets its own copy with CmdId removed.
	 */
	private void parseBody(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		envelope = ChatJson.parseEnvelope(body);
		if (envelope.cmdId == 0) {
			// The header value is read as text and parsed again, so it may arrive either nested or
			// as an embedded JSON string.
			JSONObject header = new JSONObject(json.getString("header"));
			this.body = json.optString("body");
			this.msgId = json.optString("msg_id");
			this.typeName = header.optString("type");
			this.styleName = header.optString("style");
			this.fontColor = header.optString("font_color");

			ChatType messageType = parseType(typeName);
			// Only speaker types are rewritten; SYSTEM, COMPOSITE and unknown types keep what the
			// header said.
			if (messageType != ChatType.SYSTEM
					&& messageType != ChatType.COMPOSITE
					&& messageType != ChatType.NONE) {
				// fix wrong type, if type is not CS_SPEAK

				String myJID = ModelHelper.getContactEmail();
				if (!this.typeName.equals(ChatType.CS_SPEAK.toString())) {
					// The full from address is compared with the contact email, e.g. a header of
					// OTHER_SPEAK sent from that address becomes MY_SPEAK, and from must be
					// non-null here.
					if (this.from.equals(myJID)) {
						this.typeName = ChatType.MY_SPEAK.toString();
					} else {
						this.typeName = ChatType.OTHER_SPEAK.toString();
					}
				}
			}
		}
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		JSONObject header = new JSONObject();
		try {
			header.put("type", typeName);
			header.put("style", styleName);
			if (!(fontColor == null || fontColor.isEmpty()))
				header.put("font_color", fontColor);
			json.put("header", header);
			json.put("body", body);
			// The id written out is rebuilt from sender and timestamp each time, not taken from
			// the stored msgId field.
			json.put("msg_id", buildMsgId()); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Copies only type and style from the given object; body, id and font color stay as they are.
	 */
	public void updateHeader(JSONObject body) {
		try {
			JSONObject header = new JSONObject(body.getString("header"));
			this.typeName = header.optString("type");
			this.styleName = header.optString("style");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setFontColor(int color) {
		// Zero is ignored, so it cannot clear an existing color; other values lose alpha, e.g.
		// 0xFFFF0000 becomes "FF0000".
		if (color != 0)
		this.fontColor = String.format("%06X", (0xFFFFFF & color));
	}
	

	public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {

		@Override
		public ChatMessage createFromParcel(Parcel source) {
			return new ChatMessage(source);
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};

	/**
	 * Field order here must match the Parcel constructor exactly; font color and the envelope are
	 * not written, so a copy has an empty color and cmdId 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(timestamp);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(body);
		dest.writeString(typeName);
		dest.writeString(styleName);
		dest.writeString(msgId);
	}

	private ChatMessage(Parcel hash) {
		timestamp = hash.readLong();
		from = hash.readString();
		to = hash.readString();
		body = hash.readString();
		typeName = hash.readString();
		styleName = hash.readString();
		msgId = hash.readString();
	}
}

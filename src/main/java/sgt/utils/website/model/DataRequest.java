package sgt.utils.website.model;

public class DataRequest {
	public String roomJid;
	public String roomName;
	/**
	 * password starts as an empty string rather than null, and playerCount starts at zero.
	 */
	public String password = "";
	public String[] memberIds;
	public int playerCount = 0;
	public String[] avatarUrls;
}

package sgt.utils.website.model;

/**
 * Adds fields to GameBase, but GameBase.clone() copies only the base fields.
 */
public class GameDetail extends GameBase {
	public int flag;
	public String link;
	public String description;
	public int maintain;
	public int testing;
	public long hotHours;
	public String imageName;
	/** The nickname these lists are sorted by. */
	public String sortKey;
	public String pinyinKey;
	/** CreateDate in epoch milliseconds. */
	public long createTime;
	public int friendSourceId;
	public String friendSid;
	public String friendSourceNickname;
	public String friendSourceName;
	public int statusId;
	public int inviteStatus;
	/** Friend status: bit 1 = in the friend list, 3 = blacklisted. */
	public int relation;
	public int requestState;
}

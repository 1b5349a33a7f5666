package sgt.utils.website.model;

/**
 * 公開頻道 (a public chat channel) as listed by XmppFacade.getRooms.
 */
public final class GameState
{
	/**
	 * Bare jid of the room.
	 */
	public String roomJid;
	/**
	 * 頻道名稱
	 */
	public String roomName;
	/**
	 * 目前人數
	 */
	public int userCount;
	/**
	 * 人數上限; 0 when the room does not tell.
	 */
	public int maxUsers;
}

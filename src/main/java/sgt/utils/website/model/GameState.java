package sgt.utils.website.model;

/**
 * 游戏状态
 */
public final class GameState
{
	/**
	 * gameId is a String here, unlike the int gameId in GameInfo.
	 */
	public String report;
	/**
	 * 游戏id
	 */
	public String gameId;
	/**
	 * 游戏分组id
	 */
	public int groupId;
	public int status;
}

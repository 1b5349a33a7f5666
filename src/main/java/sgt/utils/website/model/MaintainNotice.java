/*
 * Plain record of one game's maintenance notice: game, group, countdown and start time.
 */
package sgt.utils.website.model;

public class MaintainNotice {
	public int gameId;
	public int groupId;
	public int gameCountDown;
	public long gameStartTime;
}

/*
 * Game list entry, either filled from a GetGameList response or left at field defaults by the
 * empty constructor.
 */
package sgt.utils.website.model;

import sgt.utils.website.api.GetGameList;

public class GameInfo {
	public int gameId;
	public int groupId;
	public int gameFlag;
	public int isSlotGame;
	public String gameName;
	public String url;
	public int addTable;
	public int tableState;
	
	/**
	 * Both constructors start these at -1 and 0.
	 */
	public int expandIndex = -1;
	public int expandState = 0;
	public int gameRankFlag;
	/** Status as the game-enable list reports it, and as the menu last shows it. */
	public int gameEnableStatus;
	public int gameEnableOriginStatus;
	public int gameStatus;
	public int playerSeatCount;
	public int flags;
	
	/**
	 * Copies the six response fields, then sets addTable to 1 and tableState to 0 whatever the
	 * response holds; the empty constructor leaves addTable at 0.
	 */
	public GameInfo(GetGameList.ResponseData data)
	{		
		gameId = data.gameID;
		groupId =  data.groupID;
		gameFlag =  data.gameFlag;
		isSlotGame = data.isSlotGame;
		gameName =  data.gameName;
		url =  data.url;	
		addTable = 1;
		tableState = 0;
	}
	public GameInfo() {
		
	}
}

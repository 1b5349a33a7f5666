package sgt.utils.website.model;

public class GameBase {
	public String gameId;
	public int groupId;
	public String name;
	public String notStartTime;
	public int userCount;
	public int type;
	public String url;
	public int slotGame;
	public String groupIcon;
	
	/**
	 * Shallow field copy that always returns a plain GameBase. Subclass fields, such as those of
	 * GameDetail, are not carried over.
	 */
	public GameBase clone() {
		GameBase gb = new GameBase();
		gb.gameId = this.gameId;
		gb.groupId = this.groupId;
		gb.name = this.name;
		gb.notStartTime = this.notStartTime;
		gb.userCount = this.userCount;
		gb.type = this.type;
		gb.url = this.url;
		gb.slotGame = this.slotGame;
		gb.groupIcon = this.groupIcon;
		
		return gb;
	}
	
	/**
	 * Equality depends only on gameId. Two null ids count as equal.
	 */
	@Override
	public boolean equals(Object o) {		
		GameBase gb = (GameBase)o;
		return gb.gameId == null ? this.gameId == null : gb.gameId.equals(this.gameId);
	}
}

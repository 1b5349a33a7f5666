/*
 * Public-field record with a jid, ids, names, levels and contact data, plus a copy method and
 * equality keyed on jid.
 */
package sgt.utils.website.model;

public class GameBase {
	public String jid;
	public int userId;
	public String nickname;
	public String avatarUrl;
	public int status;
	public int rank;
	public String url;
	public int appraisal;
	public String groupIcon;
	public int memberId;
	public int level;
	public int vipLevel;
	public String title;
	public String aliasName;
	public String email;
	public String displayName;
	
	/**
	 * Builds a new GameBase and copies every field one by one. The result is always a plain
	 * GameBase, so a subclass such as GameDetail does not keep its own fields when copied this
	 * way.
	 */
	public GameBase clone() {
		GameBase gb = new GameBase();
		gb.jid = this.jid;
		gb.userId = this.userId;
		gb.nickname = this.nickname;
		gb.avatarUrl = this.avatarUrl;
		gb.status = this.status;
		gb.rank = this.rank;
		gb.url = this.url;
		gb.appraisal = this.appraisal;
		gb.groupIcon = this.groupIcon;
		gb.memberId = this.memberId;
		gb.level = this.level;
		gb.vipLevel = this.vipLevel;
		gb.title = this.title;
		gb.aliasName = this.aliasName;
		gb.email = this.email;
		gb.displayName = this.displayName;
		
		return gb;
	}
	
	/**
	 * Equality depends only on jid. Two null jids count as equal.
	 */
	@Override
	public boolean equals(Object o) {		
		GameBase gb = (GameBase)o;
		return gb.jid == null ? this.jid == null : gb.jid.equals(this.jid);
	}
}

/*
 * UserInfoManager keeps one static map from jid to user record, and every access synchronizes on
 * that map. Nickname and avatar changes made through updateUserInfo, updateNickname and
 * updateAvatarUrl are passed on to FriendManager and BlacklistManager, keyed by the user's numeric
 * id as a string. Those calls happen while the map lock is held, so the lock on the users map is
 * taken before BlacklistManager's list lock on this path.
 */
package sgt.o8app.main;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.AppLogger;
import sgt.utils.website.model.GameBase;

public class UserInfoManager {
	private static Map<String,GameBase> users = new HashMap<String,GameBase>();
	
	/**
	 * On update, jid and userId keep their stored values and only the display fields are
	 * overwritten; this path does not notify FriendManager or BlacklistManager.
	 */
	public static void upsertUserInfo(String g, int id, String n, String u, int s, int r, int p) {
		synchronized (users) {
			if(users.containsKey(g)) {
				GameBase o = users.get(g);
				
				o.nickname = n;
				o.avatarUrl = u;
				o.status = s;
				o.rank = r;
				o.appraisal = p;
				
				AppLogger.trace("update userinfo, jid: " + g + ", nickname: " + n + ", avatar url: " + u + ", appraisal: " + p);
			} else {
				GameBase o = new GameBase();
				
				o.jid = g;
				o.userId = id;
				o.nickname = n;
				o.avatarUrl = u;
				o.status = s;
				o.rank = r;
				o.appraisal = p;

				users.put(g, o);
			}
		}
	}
	
	/**
	 * For an unknown jid, the passed object itself is stored rather than a copy, and no
	 * propagation happens; for a known jid, the fields are copied onto the stored record.
	 */
	public static void updateUserInfo(GameBase o) {
		synchronized (users) {
			if(users.containsKey(o.jid)) {
				GameBase oo = users.get(o.jid);
				
				oo.nickname = o.nickname;
				oo.avatarUrl = o.avatarUrl;
				oo.status = o.status;
				oo.rank = o.rank;
				oo.appraisal = o.appraisal;
				
				FriendManager.updateNickname(Integer.toString(o.userId), o.nickname);
				BlacklistManager.updateNickname(Integer.toString(o.userId), o.nickname);
				FriendManager.updateAvatarUrl(Integer.toString(o.userId), o.avatarUrl);
				BlacklistManager.updateAvatar(Integer.toString(o.userId), o.avatarUrl);
				
				AppLogger.trace("update userinfo, jid: " + o.jid + ", nickname: " + o.nickname + ", avatar url: " + o.avatarUrl);
			} else {
				users.put(o.jid, o);
			}
		}
	}
	
	/**
	 * Returns 0 for a jid that is not cached, the same as a stored appraisal of 0.
	 */
	public static int getAppraisalByJid(String j) {
		synchronized (users) {
			if(users.containsKey(j)) {
				return users.get(j).appraisal;
			} else {
				return 0;
			}
		}
	}
	
	public static GameBase getUserInfo(String gameId) {
		synchronized (users) {
			if(users.containsKey(gameId)) {
				// Returns a clone so callers cannot change the cached record; null means the jid
				// is not cached.
				return users.get(gameId).clone();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Compares lowercased text in the default locale and returns the stored record itself, not a
	 * clone, so changes to it alter the cache; when several users share a nickname, whichever the
	 * HashMap yields first is returned.
	 */
	public static GameBase findUserByNickname(String nick) {
		nick = nick.toLowerCase(Locale.getDefault());
		
		synchronized (users) {
			for (Map.Entry<String, GameBase> item : users.entrySet())
			{
				GameBase o = item.getValue();
				
				if(o.nickname.toLowerCase(Locale.getDefault()).equals(nick)) {
					return o;
				}
			}
			
			return null;	
		}
		
	}
	
	public static String getNicknameByJid(String gameId) {
		synchronized (users) {
			if(users.containsKey(gameId)) {
				return users.get(gameId).nickname;
			} else {
				return null;
			}
		}
	}
	
	public static void clear() {
		synchronized (users) {
			users.clear();
		}
	}
	
	/**
	 * An unknown jid is ignored; nothing is added and nothing is propagated.
	 */
	public static void updateAvatarUrl(String jid, String newAvatarUrl) {
		synchronized (users) {
			if(users.containsKey(jid)) {
				GameBase o = users.get(jid);
				
				o.avatarUrl = newAvatarUrl;
				
				AppLogger.trace("update user " + jid + " avatar url: " + newAvatarUrl);
				
				FriendManager.updateAvatarUrl(Integer.toString(o.userId), o.avatarUrl);
				BlacklistManager.updateAvatar(Integer.toString(o.userId), o.avatarUrl);
			}
		}
	}
	
	/**
	 * Unlike BlacklistManager.updateNickname, an empty nickname is stored here unchanged.
	 */
	public static void updateNickname(String jid, String newNickname) {
		synchronized (users) {
			if(users.containsKey(jid)) {
				GameBase o = users.get(jid);
				
				o.nickname = newNickname;
				
				AppLogger.trace("update user " + jid + " nickname:" + newNickname);
				
				FriendManager.updateNickname(Integer.toString(o.userId), o.nickname);
				BlacklistManager.updateNickname(Integer.toString(o.userId), o.nickname);
			}
		}
	}
}

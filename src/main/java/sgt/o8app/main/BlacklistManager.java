/*
 * BlacklistManager keeps the blocked users as one static, sorted list shared through static
 * methods, and persists their jids to the cache after each add or remove. init() must run first,
 * because add() and remove() save through the instance it creates, and clear() nulls that instance
 * so init() can run again. Each entry gets a sort key before sorting: its nickname as written when
 * the first character is at most 128, otherwise a pinyin spelling. Entries loaded at init also
 * preload avatar images and are registered in UserInfoManager. UserInfoManager later calls back
 * into updateNickname and updateAvatar.
 */
package sgt.o8app.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;

import app.util.AppLogger;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class BlacklistManager {
	private static BlacklistManager instance = null;

	/**
	 * Guarded by synchronizing on the list itself in add, remove and the update methods, while
	 * contains, findBySid and getBlacklist read it without that lock.
	 */
	private static List<GameDetail> blacklist = new ArrayList<GameDetail>();

	private BlacklistManager(List<GameDetail> blacklist) {
		// Adopts the caller's list object as the shared list rather than copying it, so later
		// changes here are visible to whoever passed it in.
		BlacklistManager.blacklist = blacklist;

		// Saving happens before sort keys are computed and the list is sorted, so the stored jids
		// keep the input order.
		this.saveToSettings();

		for(GameDetail gameDetail : BlacklistManager.blacklist) {	
			// Reads the first character, so every nickname here must be non-empty.
			if(gameDetail.nickname.toCharArray()[0] <= 128) {
				gameDetail.sortKey = gameDetail.nickname;
			} else {
				gameDetail.sortKey = toPinyin(gameDetail.nickname);
			}
		}
		
		BlacklistManager.sortList();

		for (GameBase gameDetail : BlacklistManager.blacklist) {
			// Only URLs containing "http" are preloaded, but every entry is still registered with
			// UserInfoManager below.
			if(gameDetail.avatarUrl.contains("http")) {
				ImageLoader.preloadImage(gameDetail.avatarUrl);
			}

			UserInfoManager.upsertUserInfo(gameDetail.jid, gameDetail.userId, gameDetail.nickname, gameDetail.avatarUrl, gameDetail.status, gameDetail.rank, gameDetail.appraisal);
		}
	}

	public static void add(GameDetail g) {
		synchronized (blacklist) {
			// Skips a g the list already contains, so it is not stored twice and nothing is saved.
			if(!blacklist.contains(g)) {
				blacklist.add(g);

				if(g.nickname.toCharArray()[0] <= 128) {
					g.sortKey = g.nickname;
				} else {
					g.sortKey = toPinyin(g.nickname);
				}
				
				// Re-sorts the whole list after each insertion to keep the ordering rule, rather
				// than inserting at a computed position.
				BlacklistManager.sortList();

				AppLogger.info("add blacklist (sid: " + g.friendSid + ") to list.");

				// Throws if init() has not run, because instance is still null.
				instance.saveToSettings();	
			}	
		}	
	}

	public static void init(List<GameDetail> blacklist) {
		if(instance == null) {
			instance = new BlacklistManager(blacklist);
		} else {
			AppLogger.warn("BlacklistManager has already been created.");
		}
	}

	/**
	 * Matches on friendSid; when no entry matches, nothing is removed or saved.
	 */
	public static void remove(String sid) {
		synchronized (blacklist) {
			GameDetail gameInfo = findBySid(sid);

			if(gameInfo != null) {
				// Removal leaves the remaining order intact, so no re-sort is needed here.
				blacklist.remove(gameInfo);

				AppLogger.info("remove blacklist (sid: " + gameInfo.friendSid + ") from list.");

				instance.saveToSettings();
			}
		}
	}

	private static GameDetail findBySid(String sid) {
		for(GameDetail gameInfo : blacklist) {
			if(gameInfo.friendSid.equals(sid)) {
				return gameInfo;
			}
		}

		return null;
	}

	// converts Chinese characters to toneless lowercase pinyin and drops non-word characters
	private static String toPinyin(String s) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuffer t2 = new StringBuffer();
		char[] t0 = s.toCharArray();
		for (int i=0; i < t0.length; i++) { 
			if ( t0[i] > 128 ) { 
				try { 
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(t0[i], format); 
					if (pinyins != null) { 
						// For a character with several readings, the last one in the returned
						// array is used; characters with no reading are skipped.
						t2.append(pinyins[pinyins.length-1]); 
					} 
				} catch (BadHanyuPinyinOutputFormatCombination e) { 
					e.printStackTrace(); 
				} 
			} else { 
				t2.append(t0[i]); 
			} 
		}
		
		return t2.toString().replaceAll("\\W", "").trim(); 
	}

	/**
	 * Compares the argument against each entry's jid, not its friendSid, and returns false for an
	 * empty list.
	 */
	public static boolean contains(String sid) {
		for(GameBase gameInfo : blacklist) {
			if(gameInfo.jid.equals(sid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Does not rewrite the cached jid list, so the previously saved entries stay stored.
	 */
	public static void clear() {
		blacklist.clear();
		instance = null;
	}

	/**
	 * Stores the jids as a JSON array string under the blacklist cache key, in current list order.
	 */
	private void saveToSettings() {
		JSONArray j = new JSONArray();

		for(GameBase g : blacklist) {
			j.put(g.jid);
		}

		ModelHelper.setString(GlobalModel.CacheKeys.blackList, j.toString());
	}

	static void updateAvatar(String sid, String newAvatarUrl) {
		synchronized (blacklist) {
			GameDetail g = findBySid(sid);

			if(g != null) {
				g.avatarUrl = newAvatarUrl;

				AppLogger.info("update avatar url (sid: " + g.friendSid + ") to " + g.avatarUrl);
			}
		}
	}

	static void updateNickname(String sid, String newNickname) {
		synchronized (blacklist) {
			GameDetail g = findBySid(sid);

			if(g != null) {
				g.nickname = newNickname;
				// An empty nickname becomes a single space so the first-character check below
				// still has a character to read.
				if(g.nickname.equals("")) g.nickname = " ";

				if(g.nickname.toCharArray()[0] <= 128) {
					g.sortKey = g.nickname;
				} else {
					g.sortKey = toPinyin(g.nickname);
				}

				BlacklistManager.sortList();
				
				AppLogger.info("update nickname (sid: " + g.friendSid + ") to " + g.nickname);
			}
		}
	}

	/**
	 * The returned view is read-only but live, so it reflects later adds, removes and re-sorts.
	 */
	public static List<GameDetail> getBlacklist() {
		return Collections.unmodifiableList(blacklist);
	}

	// ASCII nicknames come before Chinese ones; within each group by sort key
	private static void sortList() {
		Collections.sort(blacklist, new Comparator<GameDetail>() {

			@Override
			public int compare(GameDetail o1, GameDetail o2) {
				char[] c1 = o1.nickname.toCharArray();
				char[] c2 = o2.nickname.toCharArray();
				
				// Example: "abc" vs a Chinese nickname returns -1, so ASCII comes first; two
				// Chinese nicknames compare by their pinyin keys, ignoring case.
				if(c1[0] > 128 || c2[0] > 128) {
					if(c1[0] <= 128 && c2[0] > 128) {
						return -1;
					} else if(c1[0] > 128 && c2[0] <= 128) {
						return 1;
					} else {
						return o1.sortKey.compareToIgnoreCase(o2.sortKey);
					}
				} else {
					return o1.sortKey.compareToIgnoreCase(o2.sortKey);
				}
			}

		});
	}

}

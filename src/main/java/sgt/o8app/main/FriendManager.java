/*
 * Holds the friend list as static state shared by every method: each entry gets a sort key, the
 * list is kept in order, and entries are looked up by account. initialize builds the single
 * instance once; it adopts the given list, fills the sort keys, sorts, and pushes each entry to
 * UserInfoManager. clear resets things so initialize can run again. The add, update and remove
 * methods lock on the list, find an entry by friendSid, and re-sort when an entry is added or its
 * nickname changes. getFriends exposes a read-only live view.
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

import app.util.AppLogger;
import sgt.utils.website.model.GameDetail;

/**
 * Keeps one static friend list. After every sort it is ordered by rank, then statusId, then name.
 */
public class FriendManager {
    private static FriendManager instance = null;
    /**
     * The constructor replaces this list object, so the monitor used by the synchronized blocks is
     * whichever list is current when the call starts.
     */
    private static List<GameDetail> friends = new ArrayList<>();

    private FriendManager(List<GameDetail> friends) {
        // Stores the caller's list itself, so later adds, removals and sorts change that same list
        // object.
        FriendManager.friends = friends;
        for (GameDetail g : friends) {
            // An empty nickname becomes a single space, so the first-character check below always
            // has a character to read.
            if (g.nickname.equals("")) g.nickname = " ";
            // If the first char has a code of at most 128, the nickname itself is the key;
            // otherwise a pinyin key is built. For example, "Amy" keeps "Amy" as its key.
            if (g.nickname.toCharArray()[0] <= 128) {
                g.pinyinKey = g.nickname;
            } else g.pinyinKey = toPinyinKey(g.nickname);
        }
        // Sorting runs before the upserts, so UserInfoManager receives the entries in display
        // order.
        sortFriends();

        for (GameDetail gameDetail : friends) {
            UserInfoManager.upsertUserInfo(gameDetail.jid, gameDetail.memberId, gameDetail.nickname, gameDetail.avatarUrl, gameDetail.level, gameDetail.vipLevel, gameDetail.appraisal);
        }
    }

    public static void addFriend(GameDetail g) {
        synchronized (friends) {
            // contains relies on GameDetail.equals; an entry that is already present is left
            // untouched and nothing is logged.
            if (!friends.contains(g)) {
                friends.add(g);
                if (g.nickname.toCharArray()[0] <= 128) {
                    g.pinyinKey = g.nickname;
                } else g.pinyinKey = toPinyinKey(g.nickname);
                // Re-sorts after each add so the new entry lands in its rank, statusId and name
                // position.
                sortFriends();
                AppLogger.info("add friend (sid: " + g.friendSid + ", createDate: " + g.createTime + ") to list.");
            }
        }
    }

    static void updateNickname(String account, String nickname) {
        synchronized (friends) {
            GameDetail f = findFriend(account);
            if (f != null) {
                f.nickname = nickname;
                // The blank-name rule and the key are applied again, so the re-sort follows the
                // new name.
                if (f.nickname.equals("")) f.nickname = " ";
                if (f.nickname.toCharArray()[0] <= 128) {
                    f.pinyinKey = f.nickname;
                } else f.pinyinKey = toPinyinKey(f.nickname);
                sortFriends();
                AppLogger.info("update nickname (sid: " + f.friendSid + ") to " + f.nickname);
            }
        }
    }

    static void updateAvatarUrl(String account, String avatarUrl) {
        synchronized (friends) {
            GameDetail f = findFriend(account);
            if (f != null) {
                // The avatar is not a sort field, so the list is not re-sorted.
                f.avatarUrl = avatarUrl;
                AppLogger.info("update avatar url (sid: " + f.friendSid + ") to " + f.avatarUrl);
            }
        }
    }

    public static void updateFriendStatus(String account, int status) {
        synchronized (friends) {
            GameDetail u = findFriend(account);
            if (u != null) {
                // relation is not a sort field either, so the order stays as it is.
                u.relation = status;
                AppLogger.info("update friend status (sid: " + u.friendSid + ") to " + u.relation);
            }
        }
    }

    public static void removeFriend(String account) {
        synchronized (friends) {
            GameDetail f = findFriend(account);
            if (f != null) {
                // Removing an entry keeps the remaining order intact, so no sort is needed.
                friends.remove(f);
                AppLogger.info("remove friend (sid: " + f.friendSid + ") from list.");
            }
        }
    }

    public static void initialize(List<GameDetail> f) {
        // Only the first call takes effect until clear() runs; later calls keep the existing list
        // and log a warning.
        if (instance == null) {
            instance = new FriendManager(f);
        } else {
            AppLogger.warn("FriendManager has already been created.");
        }
    }

    public static void clear() {
        // Empties the current list object, which is the same list given to initialize, and lets
        // initialize create a new instance.
        friends.clear();
        instance = null;
    }

    /**
     * Linear search on friendSid that returns the first match or null; every caller shown holds
     * the list lock.
     */
    private static GameDetail findFriend(String account) {
        for (GameDetail f : friends) {
            if (f.friendSid.equals(account))
                return f;
        }
        return null;
    }

    /**
     * Matches on jid, not on friendSid as findFriend does, and iterates without taking the lock.
     */
    public static boolean hasFriend(String account) {
        for (GameDetail f : friends) {
            if (f.jid.equals(account))
                return true;
        }
        return false;
    }

    public static List<GameDetail> getFriends() {
        // The view is backed by the live list, so later adds and sorts show through it; writes
        // through the view throw UnsupportedOperationException.
        return Collections.unmodifiableList(friends);
    }

    public static int getFriendStatus(String account) {
        synchronized (friends) {
            GameDetail u = findFriend(account);
            // An unknown account yields 0.
            return u == null ? 0 : u.relation;
        }
    }

    private static void sortFriends() {
        // Order matters. Collections.sort is stable, so the rank sort keeps the name order among
        // equal rank and statusId. For example, rank/statusId (1,0) for "b" and "a" ends as a, b.
        sortByName();
        sortByRank();
    }

    /**
     * 依名稱按a-z排序
     */
    private static void sortByName() {
        Collections.sort(friends, new Comparator<GameDetail>() {
            @Override
            public int compare(GameDetail o1, GameDetail o2) {
                // Names whose first char has a code of at most 128 sort before all others. Within
                // each group, keys compare ignoring case, so "amy" precedes "Bob", and "zed"
                // precedes a name that starts with a Chinese character.
                char[] c1 = o1.nickname.toCharArray();
                char[] c2 = o2.nickname.toCharArray();
                boolean e1 = c1[0] <= 128;
                boolean e2 = c2[0] <= 128;
                if (e1 && e2) {
                    return o1.pinyinKey.compareToIgnoreCase(o2.pinyinKey);
                } else if (!e1 && !e2) {
                    return o1.pinyinKey.compareToIgnoreCase(o2.pinyinKey);
                } else if (e1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * 依rank和statusId由小到大排序
     */
    private static void sortByRank() {
        Collections.sort(friends, new Comparator<GameDetail>() {
            @Override
            public int compare(GameDetail o1, GameDetail o2) {
                int c1 = o1.rank;
                int c2 = o2.rank;
                // Ascending rank, with ties broken by ascending statusId.
                return c1 != c2 ? c1 - c2 : o1.statusId - o2.statusId;
            }
        });
    }

    /**
     * 中文轉拼音
     */
    private static String toPinyinKey(String chinese) {
        // Output is lowercase with no tone marks, so keys compare on letters alone.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuffer sb = new StringBuffer();
        char[] chars = chinese.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Chars above 128 are converted, and chars up to 128 are copied as they are. If a char
            // has no pinyin, the helper returns null and the char is dropped.
            if (chars[i] > 128) {
                try {
                    String[] allSpell = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    if (allSpell != null) {
                        sb.append(allSpell[allSpell.length - 1]); //使用每個漢字的最後一個讀音
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error that char contributes nothing and the loop goes on.
                    e.printStackTrace();
                }
            } else {
                sb.append(chars[i]);
            }
        }
        // \W removes every char that is not a letter, digit or underscore, so spaces and
        // punctuation vanish. A Chinese-led name followed by " 7!" keeps only the pinyin and then
        // "7".
        return sb.toString().replaceAll("\\W", "").trim();
    }
}

/*
 * Keeps a static list of JIDs that isForbidden checks against. init adopts the caller's list as
 * that list, the add and remove methods edit it under its monitor, and reset clears it and allows
 * init to run again.
 */
package sgt.o8app.main;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLogger;

public class FriendForbiddenManager {
    private static FriendForbiddenManager instance;
    private static List<String> forbiddenJids = new ArrayList<>();

    /**
     * The caller's list object becomes the shared list, so changes made through either reference
     * are seen by both.
     */
    private FriendForbiddenManager(List<String> list) {
        forbiddenJids = list;
    }

    public static void addJid(String jid) {
        synchronized (forbiddenJids) {
            if (!forbiddenJids.contains(jid)) {
                forbiddenJids.add(jid);
                AppLogger.info("add jid: " + jid + " in list.");
            }
        }
    }

    /**
     * Unlike addJid, duplicates are not filtered out.
     */
    public static void addAllJids(List<String> list) {
        synchronized (forbiddenJids) {
            forbiddenJids.addAll(list);
        }
    }

    public static void clearJids() {
        synchronized (forbiddenJids) {
            forbiddenJids.clear();
        }
    }

    public static void init(List<String> list) {
        if (instance == null) {
            instance = new FriendForbiddenManager(list);
        } else {
            AppLogger.warn("FriendForbiddenManager has already been created.");
        }
    }

    public static boolean isForbidden(String jid) {
        return forbiddenJids.contains(jid);
    }

    public static void removeJid(String jid) {
       synchronized (forbiddenJids) {
            forbiddenJids.remove(jid);
            // Logged whether or not the JID was present.
            AppLogger.info("remove jid: " + jid + " from list.");
       }
    }

    /**
     * Clears the current list in place before letting a later init install another one.
     */
    public static void reset() {
        synchronized (forbiddenJids) {
            FriendForbiddenManager.forbiddenJids.clear();
            FriendForbiddenManager.instance = null;
        }
    }
}

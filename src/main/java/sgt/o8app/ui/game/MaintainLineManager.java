/*
 * Tracks a status value for each (game kind, group id) line and answers whether any line in a
 * kind's group carries flag 16384. The constructor fixes which kind codes have a group, each with
 * its own key list. registerKey must run for a pair before setKeyValue or applyUpdates can store
 * anything for it, and hasActiveKey reads the stored values back.
 */
package sgt.o8app.ui.game;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.util.AppLogger;
import app.webapi.GameGroupParser;

import java.util.ArrayList;
import java.util.HashMap;

public class MaintainLineManager {
    private final Context appContext;
	/**
	 * Maps a kind code to its group number; a result of 0 from groupOf means the kind is not
	 * tracked.
	 */
	private SparseIntArray keyToGroup = new SparseIntArray();
	private SparseArray<ArrayList<Integer>> groupKeys = new SparseArray<ArrayList<Integer>>();
	private SparseArray<LineStats> keyStats = new SparseArray<LineStats>();
	/**
	 * Maps a packed (kind, group id) pair to the sequential key used in groupKeys and keyStats;
	 * entries are never removed.
	 */
	private final HashMap<Long, Integer> keyIds = new HashMap<Long, Integer>();
	
    public MaintainLineManager(Context context) {
        appContext = context.getApplicationContext();
        keyToGroup.put(1040, 1);
        groupKeys.put(1, new ArrayList<Integer>());

        keyToGroup.put(1177, 2);
        groupKeys.put(2, new ArrayList<Integer>());

        keyToGroup.put(1179, 3);
        groupKeys.put(3, new ArrayList<Integer>());

        keyToGroup.put(1036, 4);
        groupKeys.put(4, new ArrayList<Integer>());

        keyToGroup.put(1082, 5);
        groupKeys.put(5, new ArrayList<Integer>());

        keyToGroup.put(1199, 6);
        groupKeys.put(6, new ArrayList<Integer>());

        keyToGroup.put(1240, 7);
        groupKeys.put(7, new ArrayList<Integer>());
    }
    
    /**
     * Returns true at the first key in the kind's group whose stored value passes
     * FlagChecks.hasFlag16384. Untracked kinds and groups with no registered keys give false.
     */
    public boolean hasActiveKey(int gameKindCode) {
        int group = groupOf(gameKindCode);
        if (group != 0) {
            ArrayList<Integer> keys = groupKeys.get(group);
            if (keys != null && !keys.isEmpty()) {
                for (Integer key : keys) {
                    LineStats stats = keyStats.get(key.intValue());
                    if (stats != null && FlagChecks.hasFlag16384(stats.value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public void registerKey(int gameKindCode, int gameGroupId) {
        int group = groupOf(gameKindCode);
        if (group != 0) {
            ArrayList<Integer> keys = groupKeys.get(group);
            if (keys != null) {
                int key = keyOf(gameKindCode, gameGroupId);
                // Registering the same pair twice keeps the first LineStats and its value.
                if(!keys.contains(key))
                {
                    keys.add(key);
                    keyStats.put(key, new LineStats());
                }
            } else {
                AppLogger.error("QaMaintainLineManager", "registerKey error, key array has not been created.");
            }
        }
    }
    
    public void setKeyValue(int gameKindCode, int gameGroupId, int value) {
        int key = keyOf(gameKindCode, gameGroupId);
        LineStats stats = keyStats.get(key);
        // A pair that was never registered has no LineStats, so the value is dropped, though the
        // keyOf call still assigns that pair a key id.
        if (stats != null) {
            stats.value = value;
        }
    }

    public void applyUpdates(GameGroupParser.GameGroupResult groupResult) {
        for (final GameGroupParser.GameGroupItem item : groupResult.groups) {
            // Items for untracked kinds are skipped. Items for tracked kinds whose pair was never
            // registered reach setKeyValue and are dropped there.
            if (!isRegisteredGroup(item.gameId)) {
                continue;
            }
            setKeyValue(item.gameId, item.groupId, item.gameStatus);
        }
    }
    
    private int keyOf(int gameKindCode, int gameGroupId) {
		// Each distinct (kind, group id) pair is given its own sequential key.
		long pair = ((long) gameKindCode << 32) | (gameGroupId & 0xFFFFFFFFL);
		Integer key = keyIds.get(pair);
		if (key == null) {
			key = keyIds.size();
			keyIds.put(pair, key);
		}
		return key;
	}
    
    private int groupOf(int gameKindCode) {
		return keyToGroup.get(gameKindCode, 0);
	}

    public boolean isRegisteredGroup(int gameKindCode) {
        return keyToGroup.get(gameKindCode, 0) != 0;
    }
    
    private class LineStats
    {
        /**
         * Raw status copied from GameGroupItem.gameStatus; it stays 0 until setKeyValue runs.
         */
        public int value = 0;
    }
}

/*
 * Keeps an integer for each (game kind, group id) pair and reports a combined figure for all pairs
 * in the same group. Several kind codes can share one group, so a pair registered under one kind
 * counts for every kind mapped to that group. registerKey creates the per-key record, setKeyValue
 * fills it, and getDisplayValue sums the records of the whole group.
 */
package sgt.o8app.ui.game;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.util.AppLogger;

import java.util.ArrayList;

public class PlayerStatsManager {
    private final Context appContext;
	/**
	 * Maps a kind code to its group number. 1040 and 1095 share group 1, and 1055, 1094, 1096 and
	 * 1177 share group 2.
	 */
	private SparseIntArray keyToGroup = new SparseIntArray();
	private SparseArray<ArrayList<Integer>> groupKeys = new SparseArray<ArrayList<Integer>>();
	private SparseArray<KeyStats> keyStats = new SparseArray<KeyStats>();
	
    public PlayerStatsManager(Context context) {
        appContext = context.getApplicationContext();
        keyToGroup.put(1040, 1);
        keyToGroup.put(1095, 1);
        groupKeys.put(1, new ArrayList<Integer>());

        keyToGroup.put(1055, 2);
        keyToGroup.put(1094, 2);
        keyToGroup.put(1096, 2);
        keyToGroup.put(1177, 2);
        groupKeys.put(2, new ArrayList<Integer>());

        keyToGroup.put(1009, 3);
        groupKeys.put(3, new ArrayList<Integer>());

        keyToGroup.put(1013, 4);
        groupKeys.put(4, new ArrayList<Integer>());

        keyToGroup.put(1193, 5);
        groupKeys.put(5, new ArrayList<Integer>());

        keyToGroup.put(1202, 6);
        groupKeys.put(6, new ArrayList<Integer>());

        keyToGroup.put(1210, 7);
        groupKeys.put(7, new ArrayList<Integer>());

        keyToGroup.put(1199, 8);
        groupKeys.put(8, new ArrayList<Integer>());

        keyToGroup.put(1234, 9);
        groupKeys.put(9, new ArrayList<Integer>());

        keyToGroup.put(1232, 10);
        groupKeys.put(10, new ArrayList<Integer>());

        keyToGroup.put(1240, 11);
        groupKeys.put(11, new ArrayList<Integer>());

        keyToGroup.put(1249, 12);
        groupKeys.put(12, new ArrayList<Integer>());
    }
    /**
     * Sums primary, secondary and tertiary over every key in the kind's group, not only the pair
     * passed in. Example: if group 2 holds (1055, 1) with 3 and (1177, 2) with 4, the result is
     * "7" for any of its four kinds. A positive secondary sum is returned ahead of primary. An
     * untracked kind or a group with no keys returns closeMain as text.
     */
    public String getDisplayValue(int gameKindCode, int gameGroupId, int closeMain, int closeEvent) {
        int group = groupOf(gameKindCode);
        if (group != 0) {
            ArrayList<Integer> keys = groupKeys.get(group);
            if (keys != null && !keys.isEmpty()) {
                KeyStats stats = new KeyStats();
                for (Integer key : keys) {
                    KeyStats item = keyStats.get(key.intValue());
                    if (item != null) {
                        stats.primary = stats.primary + item.primary;
                        stats.secondary = stats.secondary + item.secondary;
                        stats.tertiary = stats.tertiary + item.tertiary;
                    }
                }
                if (stats.secondary > 0) {
                    return String.valueOf(stats.secondary);
                }
                return String.valueOf(stats.primary);
            }
        }
        return String.valueOf(closeMain);
    }
    
    public void registerKey(int gameKindCode, int gameGroupId) {
        int group = groupOf(gameKindCode);
        if (group != 0) {
            ArrayList<Integer> keys = groupKeys.get(group);
            if (keys != null) {
                // Keys are kind*100 + group id, so (1040, 7) becomes 104007.
                int key = keyOf(gameKindCode, gameGroupId);
                // Duplicates are ignored, so each pair is counted once in the group sum.
                if(!keys.contains(key))
                {
                    keys.add(key);
                    keyStats.put(key, new KeyStats());
                }
            } else {
                AppLogger.error("ExcepPlayerManager", "registerKey error, key array has not been created.");
            }
        }
    }
    
    public void setKeyValue(int gameKindCode, int gameGroupId, int value) {
        int key = keyOf(gameKindCode, gameGroupId);
        KeyStats stats = keyStats.get(key);
        // A pair that was never registered has no record and the value is dropped; only primary is
        // written here.
        if (stats != null) {
            stats.primary = value;
        }
    }
    
    private int keyOf(int gameKindCode, int gameGroupId) {
		return gameKindCode*100+gameGroupId;
	}
    
    private int groupOf(int gameKindCode) {
		return keyToGroup.get(gameKindCode, 0);
	}
    
    /**
     * Per-key counters, each starting at 0.
     */
    private class KeyStats
    {
        public int primary = 0;
        public int secondary = 0;
        public int tertiary = 0;
    }
}

/*
 * Keeps a static registry of PageEntry objects keyed by friendSid, which is the member id as a
 * string. PageEntry copies a GameBase's profile fields into a GameDetail, sets fixed invite,
 * status and source values, and leaves checked false. register replaces any entry with the same
 * key and updates lastUpdateTime; clear and removePage leave that timestamp unchanged.
 */
package sgt.o8app.main;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;

public class PageRegistry {

    public static final class PageEntry extends GameDetail
    {
        public boolean checked = false;

        public PageEntry(GameBase _game)
        {
            super();
            jid = _game.jid;
            memberId = _game.memberId;
            nickname = _game.nickname;
            level = _game.level;
            vipLevel = _game.vipLevel;
            appraisal = _game.appraisal;
            avatarUrl = _game.avatarUrl;
            inviteStatus = 1;
            displayName = _game.nickname;
            // This string is the registry key, so entries for the same member replace each other.
            friendSid = Integer.toString(_game.memberId);
            statusId = 0;
            friendSourceId = 2;
            checked = false;
        }
    }

    private static Map<String, PageEntry> pages = new HashMap<>();
    private static long lastUpdateTime = 0;

    public static void register(PageEntry _entry) {
        if (pages.containsKey(_entry.friendSid))
            removePage(_entry.friendSid);
        pages.put(_entry.friendSid, _entry);
        lastUpdateTime = System.currentTimeMillis();
    }

    public static PageEntry getPage(String _pageName) {
        // Returns null when no entry has that key.
        if (pages.containsKey(_pageName))
            return pages.get(_pageName);
        return null;
    }

    public static Collection<PageEntry> getAllPages() {
        // Returns the map's live values view, so later changes show through and removing from it
        // removes registry entries.
        return pages.values();
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static void clear() {
        pages.clear();
    }

    public static void removePage(String _pageName)
    {
        if (pages.containsKey(_pageName))
            pages.remove(_pageName);
    }
}

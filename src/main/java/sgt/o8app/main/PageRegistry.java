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
            kind = _game.kind;
            gameId = _game.gameId;
            title = _game.title;
            subtitle = _game.subtitle;
            imageUrl = _game.imageUrl;
            state = 1;
            displayTitle = _game.title;
            key = Integer.toString(_game.gameId);
            order = 0;
            source = 2;
            checked = false;
        }
    }

    private static Map<String, PageEntry> pages = new HashMap<>();
    private static long lastUpdateTime = 0;

    public static void register(PageEntry _entry) {
        if (pages.containsKey(_entry.key))
            removePage(_entry.key);
        pages.put(_entry.key, _entry);
        lastUpdateTime = System.currentTimeMillis();
    }

    public static PageEntry getPage(String _pageName) {
        if (pages.containsKey(_pageName))
            return pages.get(_pageName);
        return null;
    }

    public static Collection<PageEntry> getAllPages() {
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

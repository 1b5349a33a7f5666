/*
 * Keeps a static string map of config values and reads them back as booleans. load fills the map
 * from a list of item links, keyed by item name with the gp field as the value. init creates one
 * instance holding the context, but load and getBoolean are static and do not use it.
 */
package sgt.o8app.main;

import android.content.Context;

import app.webapi.ItemLinkApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigStore
{
    private static ConfigStore instance;

    private static long lastUpdateTime = 0;
    private static final Map<String, String> values = new HashMap<>();

    private Context appContext;

    private ConfigStore(Context _appContext)
    {
        appContext = _appContext;
    }

    public static void init(Context _appContext)
    {
        if (instance == null)
        {
            instance = new ConfigStore(_appContext);
        }
    }

    public static boolean getBoolean(String _key, boolean _default)
    {
        String raw = values.get(_key);
        // Only "true" or "false" in any letter case count. For example, "TRUE" gives true, while
        // "yes" or a missing key gives _default.
        if (raw != null && raw.toLowerCase().matches("true|false"))
        {
            return Boolean.parseBoolean(raw);
        }
        else
        {
            return _default;
        }
    }

    public static void load(List<ItemLinkApi.ItemLink> _links)
    {
        // Each load replaces the whole map; for a duplicate itemName the later link wins.
        values.clear();
        lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < _links.size(); i++)
        {
            values.put(_links.get(i).itemName, _links.get(i).gp);
        }
    }
}

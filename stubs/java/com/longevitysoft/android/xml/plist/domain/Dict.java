// Stand-in for com.longevitysoft.android.xml.plist (android-xml-plist) which no registry serves:
// a <dict>, its values by key.
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap = new HashMap<>();

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    @SuppressWarnings("unchecked")
    public <E extends PListObject> E getConfigurationObject(java.lang.String key) {
        return (E) configMap.get(key);
    }

    public String getConfiguration(java.lang.String key) {
        return (String) configMap.get(key);
    }

    public Integer getConfigurationInteger(java.lang.String key) {
        return (Integer) configMap.get(key);
    }
}

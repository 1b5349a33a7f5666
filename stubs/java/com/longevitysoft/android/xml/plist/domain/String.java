// Stand-in for com.longevitysoft.android.xml.plist (android-xml-plist) which no registry serves:
// a <string> value. Other scalar elements (real, date, data, true, false) are kept as their text.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
    private final java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}

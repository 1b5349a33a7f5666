// Stand-in for com.longevitysoft.android.xml.plist (android-xml-plist) which no registry serves:
// an <integer> value.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
    private final java.lang.Integer value;

    public Integer(java.lang.Integer value) {
        this.value = value;
    }

    public java.lang.Integer getValue() {
        return value;
    }
}

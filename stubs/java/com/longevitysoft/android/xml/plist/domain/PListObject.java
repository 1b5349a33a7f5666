// Stand-in for com.longevitysoft.android.xml.plist (android-xml-plist) which no registry serves:
// the common base of the parsed plist values.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}

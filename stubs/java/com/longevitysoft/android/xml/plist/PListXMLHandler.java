// Stand-in for com.longevitysoft.android.xml.plist.PListXMLHandler (android-xml-plist) which no
// registry serves: SAX handler that builds a PList from the document's elements.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PListXMLHandler extends DefaultHandler {
    private PList plist;
    private final Deque<PListObject> containers = new ArrayDeque<>();
    private final Deque<String> pendingKeys = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() {
        plist = null;
        containers.clear();
        pendingKeys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        String tag = qName.isEmpty() ? localName : qName;
        if (tag.equals("plist")) {
            plist = new PList();
        } else if (tag.equals("dict") || tag.equals("array")) {
            containers.push(tag.equals("dict") ? new Dict() : new Array());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = qName.isEmpty() ? localName : qName;
        switch (tag) {
            case "plist":
                return;
            case "key":
                pendingKeys.push(text.toString());
                return;
            case "dict":
            case "array":
                attach(containers.pop());
                return;
            case "integer":
                try {
                    attach(new com.longevitysoft.android.xml.plist.domain.Integer(Integer.valueOf(text.toString().trim())));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad integer: " + text, e);
                }
                return;
            case "true":
            case "false":
                // Keeps the tag name as a String, where the library has its own true and false
                // element types.
                attach(new com.longevitysoft.android.xml.plist.domain.String(tag));
                return;
            default:
                // Any other leaf, such as real, date or data, becomes a String of its raw text
                // here, while the library parses those into their own types.
                attach(new com.longevitysoft.android.xml.plist.domain.String(text.toString()));
        }
    }

    private void attach(PListObject value) {
        PListObject parent = containers.peek();
        if (parent == null) {
            if (plist == null) plist = new PList();
            plist.setRootElement(value);
        } else if (parent instanceof Dict) {
            ((Dict) parent).putConfig(pendingKeys.pop(), value);
        } else {
            ((Array) parent).add(value);
        }
    }
}

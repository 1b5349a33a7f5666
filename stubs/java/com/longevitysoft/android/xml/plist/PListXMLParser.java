// Stand-in for com.longevitysoft.android.xml.plist.PListXMLParser (android-xml-plist) which no
// registry serves: runs a SAX parse of a plist stream into the handler set before.
package com.longevitysoft.android.xml.plist;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /**
     * @throws IllegalStateException when no handler is set or the document is not a valid plist
     */
    public void parse(InputStream inputStream) throws IllegalStateException, IOException {
        if (handler == null) {
            throw new IllegalStateException("handler is null");
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.newSAXParser().parse(inputStream, handler);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

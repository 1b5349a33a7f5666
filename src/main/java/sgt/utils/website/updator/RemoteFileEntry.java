/*
 * Holds one entry of a module's detail list, namely a relative file name, a byte size and a
 * digest, and parses such lists from XML. parseDetailFile walks the pull-parser events while
 * keeping a stack of open tags. A fileobject element starts an entry, the text of its filename,
 * filesize and hashdigest children fills it in, and the closing tag keeps it if it is complete. An
 * entry's identity is its name alone, which the update diff relies on when it removes entries from
 * lists.
 */
package sgt.utils.website.updator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class RemoteFileEntry {

    private String name;
    /**
     * Stays 0 when no filesize text is seen, which marks the entry as incomplete.
     */
    private long size = 0;
    private String digest;

    /**
     * Appends to dest rather than replacing it, and returns true only when the document ended with
     * its root element closed. Parse and I/O errors print a stack trace and return false, but
     * entries read before the error remain in dest.
     */
    public static boolean parseDetailFile(File detailFile, List<RemoteFileEntry> dest) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new FileInputStream(detailFile), "UTF-8");

            int eventType = xpp.getEventType();
            // The innermost open tag is on top, so text is credited to the element that directly
            // contains it. Whitespace between child elements falls under fileobject and is
            // ignored.
            Stack<String> node = new Stack<String>();
            RemoteFileEntry fileObject = null;
            boolean closed = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tag = xpp.getName();
                    node.push(tag);
                    // A second fileobject start replaces any half-filled entry, which is then
                    // lost.
                    if (tag.equals("fileobject")) {
                        fileObject = new RemoteFileEntry();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String tag2 = node.peek();
                    if (tag2.equals("fileobject")) {
                        // The size must also be non-zero, so an entry whose filesize is 0 is
                        // dropped just like an incomplete one.
                        if (fileObject != null) {
                            // keep only complete entries
                            if (fileObject.getName() != null && fileObject.getSize() != 0
                                    && fileObject.getDigest() != null) {
                                dest.add(fileObject);
                            }
                            fileObject = null;
                        }
                    }
                    node.pop();
                    // Recomputed at every closing tag, so only the last one decides the result.
                    closed = node.isEmpty();
                    break;
                case XmlPullParser.TEXT:
                    String tag3 = node.peek();
                    String text = xpp.getText();
                    // Text outside a fileobject is ignored, because fileObject is null there.
                    if (fileObject != null) {
                        if (tag3.equals("filename")) {
                            fileObject.setName(text);
                        } else if (tag3.equals("filesize")) {
                            fileObject.setSize(Long.parseLong(text));
                        } else if (tag3.equals("hashdigest")) {
                            fileObject.setDigest(text);
                        }
                    }
                    break;
                }
                eventType = xpp.next();
            }
            // a file cut short ends with its root element still open, or with none
            return closed;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares names only. Two entries with the same path but a different size or digest are
     * equal, so List.removeAll in ModuleUpdateTask matches by path.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof RemoteFileEntry))
            return false;
        RemoteFileEntry other = (RemoteFileEntry) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    private void setDigest(String digest) {
        this.digest = digest;
    }

    private void setSize(long size) {
        this.size = size;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getDigest() {
        return digest;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    /**
     * Hashes the name alone, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}

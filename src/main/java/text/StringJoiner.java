/*
 * Small static text utilities: two join overloads, one for arrays and one for any Iterable, that
 * put the separator only between items, and a counter of non-overlapping substrings.
 */
package text;

/**
 * String helpers for comma-joined lists and for counting a substring.
 */
public final class StringJoiner {

    private StringJoiner() {
    }

    /**
     * Joins the items with the separator, e.g. ["a","b"] and "," give "a,b". A null array gives "".
     */
    public static String join(Object[] items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                // StringBuilder.append(Object) writes a null item as "null", and writes a null
                // separator the same way.
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Joins the items with the separator, in iteration order. A null list gives "".
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            boolean first = true;
            // The first flag puts the separator only between items, so a single item gives no
            // separator and an empty list gives "".
            for (Object item : items) {
                if (!first) {
                    builder.append(separator);
                }
                builder.append(item);
                first = false;
            }
        }
        return builder.toString();
    }

    /**
     * How many times part occurs in text without overlapping, e.g. "," in "1,234,567" gives 2.
     */
    public static int countOccurrences(String text, String part) {
        // An empty part returns 0 here. Otherwise indexOf would find it at every index and the
        // loop would never end.
        if (text == null || part == null || part.isEmpty()) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(part);
        while (index >= 0) {
            count++;
            // The search resumes after the match, so "aa" in "aaaa" counts 2, not 3.
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }
}

/*
 * Turns bracketed expression tags in text into drawable images shown through ImageSpans.
 * EXPRESSION_TAGS and EXPRESSION_IDS are parallel arrays, where index i of one matches index i of
 * the other. Every lookup here depends on that pairing, and array order also decides what
 * getResIdAt returns for a position. init must run before getPageInfo returns anything but null;
 * it derives paging figures from the tag count.
 */
package sgt.o8app.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import sgt.o8app.R;

public class ExpressionHelper {

    /**
     * Not in numeric order: the entries for 20, 23, 24 and 30 come last, after the other 27, and
     * init counts all but four tags for paging.
     */
    private static final String[] EXPRESSION_TAGS = {
            "[expre_01]",
            "[expre_02]",
            "[expre_03]",
            "[expre_04]",
            "[expre_05]",
            "[expre_06]",
            "[expre_07]",
            "[expre_08]",
            "[expre_09]",
            "[expre_10]",
            "[expre_11]",
            "[expre_12]",
            "[expre_13]",
            "[expre_14]",
            "[expre_15]",
            "[expre_16]",
            "[expre_17]",
            "[expre_18]",
            "[expre_19]",
            "[expre_21]",
            "[expre_22]",
            "[expre_25]",
            "[expre_26]",
            "[expre_27]",
            "[expre_28]",
            "[expre_29]",
            "[expre_31]",
            "[expre_20]",
            "[expre_23]",
            "[expre_24]",
            "[expre_30]"
    };

    // One drawable per tag, in the same order as EXPRESSION_TAGS.
    private static final int[] EXPRESSION_IDS = {
            R.drawable.sedna_expre_01,
            R.drawable.sedna_expre_02,
            R.drawable.sedna_expre_03,
            R.drawable.sedna_expre_04,
            R.drawable.sedna_expre_05,
            R.drawable.sedna_expre_06,
            R.drawable.sedna_expre_07,
            R.drawable.sedna_expre_08,
            R.drawable.sedna_expre_09,
            R.drawable.sedna_expre_10,
            R.drawable.sedna_expre_11,
            R.drawable.sedna_expre_12,
            R.drawable.sedna_expre_13,
            R.drawable.sedna_expre_14,
            R.drawable.sedna_expre_15,
            R.drawable.sedna_expre_16,
            R.drawable.sedna_expre_17,
            R.drawable.sedna_expre_18,
            R.drawable.sedna_expre_19,
            R.drawable.sedna_expre_21,
            R.drawable.sedna_expre_22,
            R.drawable.sedna_expre_25,
            R.drawable.sedna_expre_26,
            R.drawable.sedna_expre_27,
            R.drawable.sedna_expre_28,
            R.drawable.sedna_expre_29,
            R.drawable.sedna_expre_31,
            R.drawable.sedna_expre_20,
            R.drawable.sedna_expre_23,
            R.drawable.sedna_expre_24,
            R.drawable.sedna_expre_30
    };

    private static ExpressionPageInfo pageInfo;

    public static int getDefaultResId()
    {
        // The drawable paired with "[expre_20]", which sits at index 27 of both arrays.
        return R.drawable.sedna_expre_20;
    }

    public static int getResIdAt(int _position) {
        // Out-of-range positions fall back to the first drawable instead of throwing.
        if (_position < 0 || _position >= EXPRESSION_IDS.length) {
            return EXPRESSION_IDS[0];
        } else {
            return EXPRESSION_IDS[_position];
        }
    }

    public static String getTagForResId(int _resId) {
        // Linear scan returning the first matching tag, or null when the resource id is not in the
        // table.
        String tag = null;
        for (int i = 0; i < EXPRESSION_IDS.length; i++) {
            if (EXPRESSION_IDS[i] == _resId) {
                tag = EXPRESSION_TAGS[i];
                break;
            }
        }
        return tag;
    }

    public static SpannableString spanExpressions(Context _context, String _string, double _scaleRatio) {
        if (_string == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(_string);
        int iconWidth = 0;
        int iconHeight = 0;
        Drawable bmpDrawable = null;
        int index = 0;
        String tmpstr = _string;
        // i advances only when the current tag is no longer found, so every occurrence of one tag
        // gets its own span before the next tag is searched.
        for (int i = 0; i < EXPRESSION_TAGS.length; ) {
            index = tmpstr.indexOf(EXPRESSION_TAGS[i]);
            if (index != -1) {
                bmpDrawable = _context.getResources().getDrawable(EXPRESSION_IDS[i]);
                // The scale is applied to the intrinsic size and truncated; for example, 0.5 × 64
                // gives 32.
                iconWidth = (int) (_scaleRatio * bmpDrawable.getIntrinsicWidth());
                iconHeight = (int) (_scaleRatio * bmpDrawable.getIntrinsicHeight());
                bmpDrawable.setBounds(0, 0, iconWidth, iconHeight);
                ImageSpan imageSpan = new ImageSpan(bmpDrawable);
                spannableString.setSpan(imageSpan, index, index + EXPRESSION_TAGS[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The matched tag in the search copy is overwritten with the same number of '0'
                // characters. This keeps offsets aligned with spannableString, so the next indexOf
                // finds the following occurrence at its true position; a 10-character tag becomes
                // 10 zeros, and the 26-character filler is longer than any tag.
                tmpstr = tmpstr.substring(0, index)
                        + "00000000000000000000000000".substring(0, EXPRESSION_TAGS[i].length())
                        + tmpstr.substring(index + EXPRESSION_TAGS[i].length());
                // search the same tag again so every occurrence gets a span
            } else {
                i++;
            }
        }
        return spannableString;
    }

    public static void init() {
        pageInfo = new ExpressionPageInfo();
        // 31 tags minus 4 gives 27; with pageSize 20, ceil(27 / 20.0) gives 2 pages.
        double total = EXPRESSION_TAGS.length - 4;
        pageInfo.total = (int) total;
        // Dividing a double lets ceil round a partial page up; pageSize is still the field default
        // of 20 here.
        pageInfo.pageCount = (int) Math.ceil(total / pageInfo.pageSize);
    }

    public static ExpressionPageInfo getPageInfo() {
        return pageInfo;
    }

    public static class ExpressionPageInfo {
        public int total;
        public int pageCount;
        public int pageSize = 20;
    }
}

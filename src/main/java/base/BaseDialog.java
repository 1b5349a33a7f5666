/*
 * Gives dialog subclasses one shared window setup in onCreate and a tag test they can use to
 * choose between HTML and plain text.
 */
package base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

/**
 * Base of the app's modal dialogs: no title bar, a transparent window behind the content, and no
 * closing by the back key or a touch outside.
 */
public abstract class BaseDialog extends Dialog {

    /** An opening or closing tag such as &lt;br&gt;, &lt;font color="red"&gt; or &lt;/b&gt;. */
    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][^>]*>");

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so a subclass has to call this onCreate before it sets
        // its own content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * True when the text holds at least one HTML tag, so it has to go through Html.fromHtml.
     */
    protected boolean isHtml(CharSequence text) {
        // Null or empty text returns false before the pattern runs, and a single tag anywhere in
        // the text is enough to return true.
        return !TextUtils.isEmpty(text) && HTML_TAG.matcher(text).find();
    }
}

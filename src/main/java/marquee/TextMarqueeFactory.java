/*
 * Builds one TextView per message for the marquee library. Each view is a single line, cut with an
 * ellipsis at the end when it is too long, and centred vertically in its row.
 */
package marquee;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;

/**
 * Marquee factory that shows each message as one line of text.
 */
public class TextMarqueeFactory extends MarqueeFactory<TextView, String> {

    public TextMarqueeFactory(Context context) {
        super(context);
    }

    @Override
    protected TextView generateMarqueeItemView(String data) {
        TextView textView = new TextView(mContext);
        textView.setText(data);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
}

/*
 * Full-screen dialog that shows a title and an HTML-formatted message and can be closed only by
 * its close button. The constructor stores both texts before initViews reads them, and the layout
 * is scaled by the global minimum scale through the overridden setContentView. The Back key and
 * the cancel callback are overridden with empty bodies, so neither one closes the dialog.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import sgt.o8app.R;
import app.util.CommonUtils;
import app.util.ScaledHelper;

public class MessageDialog extends Dialog implements DialogInterface.OnCancelListener {
    private final Context context;
    private final View decorView;
    private String message = "";
    private String title = "";
    private TextView messageView = null;
    private TextView titleView = null;
    private ImageView closeButton;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps that CommonUtils treats as too rapid, so a double tap leads to only one
            // dismiss.
            if(CommonUtils.isRapidClick()){return;}
            switch (v.getId()) {
                case R.id.dialog_close_button:
                    dismiss();
                    break;
            }
        }
    };

    public MessageDialog(Context context, String title, String message){
        super(context);

        this.context = context;

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_dialog);

        this.decorView = getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Assigned after the layout is set but before initViews, which copies these values into
        // the views.
        this.title = title;
        this.message = message;

        initViews();
    }

    private void initViews() {
        closeButton = (ImageView)findViewById(R.id.dialog_close_button);
        titleView = (TextView) findViewById(R.id.title_view);
        messageView = (TextView) findViewById(R.id.message_view);
        titleView.setText(title);
        // Parsed as HTML, so markup in the message is shown as styled text rather than literal
        // tags.
        messageView.setText(Html.fromHtml(message));
        closeButton.setOnClickListener(closeClickListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = View.inflate(context, layoutResID, null);
        ViewScaler.scaleView(v, ScaledHelper.getMinScale());
        setContentView(v);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}

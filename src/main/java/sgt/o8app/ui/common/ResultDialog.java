/*
 * Shows a result dialog with a title, a message split into a name and a detail, an image from a
 * URL and two image buttons. The constructor sets the content first and then stores title,
 * message, icon and url; bindViews reads those fields, so the stores must stay before it. The text
 * before the first "(" becomes the name, and a detail is built from what follows it. Either button
 * notifies the ResultListener and then dismisses. NoOpResultListener can be passed when no
 * reaction is needed.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ScaledHelper;
import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageLoader;

public class ResultDialog extends Dialog {
    private final Context context;
    private final View decorView;
    private String messageText = "";
    private String titleText = "";
    private int iconRes = 0;
    private String imageUrl = "";
    private TextView nameView = null;
    private TextView detailView = null;
    private TextView titleView = null;
    private ImageButton cancelButton = null;
    private ImageButton okButton = null;
    private ImageView iconView = null;
    private ResultListener listener = null;
    /**
     * listener is used without a null check, so a listener, such as NoOpResultListener, must be
     * set before a tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.result_dialog_cancel: {
                    listener.onCancel();
                    dismiss();
                }
                break;

                case R.id.result_dialog_ok: {
                    listener.onOk();
                    dismiss();
                }
                break;
            }
        }
    };

    public ResultDialog(Context context, String title, String message, int ivIcon, String imageUrl) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.result_dialog);
        this.decorView = this.getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);
        this.titleText = title;
        this.messageText = message;
        // ivIcon is the drawable id later shown on the cancel button; the OK button always shows
        // btn02.
        this.iconRes = ivIcon;
        this.imageUrl = imageUrl;
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) this.findViewById(R.id.result_dialog_title);
        nameView = (TextView) this.findViewById(R.id.result_dialog_name);
        detailView = (TextView) this.findViewById(R.id.result_dialog_detail);
        okButton = (ImageButton) this.findViewById(R.id.result_dialog_ok);
        cancelButton = (ImageButton) this.findViewById(R.id.result_dialog_cancel);
        // This view is looked up by the id list_view_item_icon, so the result layout must contain
        // a view with that id.
        iconView = (ImageView) this.findViewById(R.id.list_view_item_icon);
        // A null message would throw here. Example: "Gold Coin(x100)" gives the name "Gold Coin"
        // and the detail "(x100)".
        String[] messages = messageText.split("\\(");
        String detailMessage = "";
        // With no "(", only one piece exists and the detail stays empty. Only the second piece is
        // kept, so "A(b)(c)" yields the detail "(b)" and drops "(c)".
        if (messages.length > 1) {
            detailMessage = "(" + messages[1];
        }

        //顯示標題;
        titleView.setText(titleText);
        //顯示名字;
        nameView.setText(messages[0]);
        //顯示詳細;
        detailView.setText(detailMessage);
        //顯示離開按鈕;
        cancelButton.setImageResource(this.iconRes);
        //顯示OK;
        okButton.setImageResource(R.drawable.btn02);

        //顯示圖;
        ImageLoader.loadImageWithScale(
                imageUrl,
                iconView,
                (int) context.getResources().getDimension(R.dimen.action_width),
                (int) context.getResources().getDimension(R.dimen.action_height),
                AppConfig.ListDimens.dimen3,
                0
        );

        //按鈕事件;
        cancelButton.setOnClickListener(clickListener);
        // Both buttons share clickListener, which tells them apart by view id.
        okButton.setOnClickListener(clickListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = View.inflate(context, layoutResID, null);
        // Uses ScaledHelper's minimum scale, since this dialog takes no scale argument.
        ViewScaler.scaleView(content, ScaledHelper.getMinScale());
        setContentView(content);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        //確認;
        public void onOk();

        //取消;
        public void onCancel();
    }

    /**
     * An empty implementation for callers that only want the dialog closed; clickListener still
     * dismisses after calling it.
     */
    public static class NoOpResultListener implements ResultListener {
        @Override
        public void onOk() {

        }

        @Override
        public void onCancel() {
        }
    }
}

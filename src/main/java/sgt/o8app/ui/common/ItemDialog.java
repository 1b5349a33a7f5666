/*
 * A cancelable dialog that describes an item: title, image, level, rarity type, count,
 * description, amount, status and two icon buttons. The constructor scales the item layout by the
 * given factor, sets the window to full width and content height, and binds the views. The setters
 * then fill each field after construction. Button taps go to the ItemActionListener, or dismiss
 * the dialog when none is set. setLevel also switches between showing a level badge and showing
 * the lock and status views.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sgt.o8app.R;

public class ItemDialog extends Dialog {
    private final android.content.Context context;
    private final View decorView;
    private TextView titleView = null;          //名稱;
    private TextView priceView = null;
    private TextView countView = null;
    private TextView typeView = null;
    private ImageView imageView = null;         //主圖
    private ImageButton leftButton = null;      //下方左按鈕
    private ImageButton rightButton = null;     //下方右按鈕
    private TextView subtitleView = null;       //敘述
    private TextView amountView = null;
    private TextView lockView = null;
    private TextView levelView = null;
    private TextView statusView = null;
    /**
     * Must be assigned before setContentView runs in the constructor, because the View overload
     * reads it.
     */
    private double scale = 1.0;
    private ItemActionListener listener = null;
    /**
     * Without a listener, either button simply closes the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_dialog_button_left: {
                    if (listener != null)
                        listener.onLeftClick();
                    else
                        dismiss();
                }
                break;

                case R.id.item_dialog_button_right: {
                    if (listener != null)
                        listener.onRightClick();
                    else
                        dismiss();
                }
                break;
            }
        }
    };

    public ItemDialog(Context context, double scale) {
        super(context);
        this.context = context;
        this.scale = scale;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and taps outside the window both cancel the dialog.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.item_dialog);
        this.decorView = this.getWindow().getDecorView();
        this.decorView.setBackgroundResource(android.R.color.transparent);
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width, but the height follows the content.
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        bindViews();
    }

    private void bindViews() {
        imageView = (ImageView) this.findViewById(R.id.item_dialog_image);
        titleView = (TextView) this.findViewById(R.id.item_dialog_title);
        priceView = (TextView) this.findViewById(R.id.item_dialog_price);
        countView = (TextView) this.findViewById(R.id.item_dialog_count);
        typeView = (TextView) this.findViewById(R.id.item_dialog_type);
        subtitleView = (TextView) this.findViewById(R.id.item_dialog_subtitle);
        amountView = (TextView) this.findViewById(R.id.item_dialog_amount);
        lockView = (TextView) this.findViewById(R.id.item_dialog_lock);
        levelView = (TextView) this.findViewById(R.id.item_dialog_level);
        statusView = (TextView) this.findViewById(R.id.item_dialog_status);
        //下方左按鈕;
        leftButton = (ImageButton) this.findViewById(R.id.item_dialog_button_left);
        leftButton.setOnClickListener(clickListener);
        //下方右按鈕;
        rightButton = (ImageButton) this.findViewById(R.id.item_dialog_button_right);
        rightButton.setOnClickListener(clickListener);
    }


    //等級;
    public void setLevel(int level) {
        // The level number is formatted into priceView, not levelView; levelView gets fixed text
        // chosen by the appraisal level below.
        priceView.setText(sgt.o8app.main.AppConfig.formatCount(context, level, false));
        priceView.setTextColor(sgt.o8app.main.AppraisalManager.getAppraisalColor(context, level));

        // getAppraisalLevel maps the raw level to a bucket. Buckets 0 and 1 show a badge with its
        // own drawable and text; any other bucket hides the badge and shows the lock and status
        // views instead.
        switch (sgt.o8app.main.AppraisalManager.getAppraisalLevel(level)) {
            case 0: {
                lockView.setVisibility(View.GONE);
                levelView.setBackgroundResource(R.drawable.rect04);
                levelView.setText(R.string.msg_appraisal_level00);
                levelView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            }
            break;

            case 1: {
                lockView.setVisibility(View.GONE);
                levelView.setBackgroundResource(R.drawable.rect05);
                levelView.setText(R.string.msg_appraisal_level01);
                levelView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            }
            break;

            default: {
                // statusView becomes visible but keeps whatever setStatus last gave it, so call
                // setStatus as well for this case.
                lockView.setVisibility(View.VISIBLE);
                levelView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    public void setImage(String imageUrl) {
        // A null url shows the placeholder drawable at once, without a load; the same drawable is
        // also passed as the loading and error image.
        if (imageUrl != null) {
            sgt.o8app.main.ImageLoader.loadImageWithPlaceholder(
                    imageUrl,
                    imageView,
                    sgt.o8app.main.AppConfig.ItemDimens.dimen1,
                    sgt.o8app.main.AppConfig.ItemDimens.dimen2,
                    sgt.o8app.main.AppConfig.ItemDimens.dimen5,
                    2, R.drawable.x, R.drawable.x, null);
        } else
            imageView.setImageResource(R.drawable.x);
    }

    //設定類型;
    public void setType(int type) {
        // Starts with the unknown text, so any type outside 1 to 6, including 0 or a negative
        // value, still shows a label.
        String item = context.getString(R.string.msg_rarity_unknown);

        switch (type) {
            case 1:
                item = context.getString(R.string.msg_rarity1);
                break;
            case 2:
                item = context.getString(R.string.msg_rarity2);
                break;
            case 3:
                item = context.getString(R.string.msg_rarity3);
                break;
            case 4:
                item = context.getString(R.string.msg_rarity4);
                break;
            case 5:
                item = context.getString(R.string.msg_rarity5);
                break;
            case 6:
                item = context.getString(R.string.msg_rarity6);
                break;
        }

        // The chosen rarity name is filled into the msg_rarity format string.
        typeView.setText(context.getString(R.string.msg_rarity, item));
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = View.inflate(context, layoutResID, null);
        setContentView(content);
    }

    /**
     * ViewScaler applies the dialog's scale before Dialog sets the view, so both overloads end up
     * with the same scaling.
     */
    @Override
    public void setContentView(View view) {
        ViewScaler.scaleView(view, scale);
        super.setContentView(view);
    }

    /**
     * Takes a drawable resource id and replaces the left button's image.
     */
    public void setLeftIcon(int icon) {
        this.leftButton.setImageResource(icon);
    }

    public void setRightIcon(int icon) {
        this.rightButton.setImageResource(icon);
    }

    public void setSubtitle(String subtitle) {
        // The description is wrapped in the msg_description format string.
        this.subtitleView.setText(context.getString(R.string.msg_description, subtitle));
    }

    public void setCount(int count) {
        // The int count is filled into the msg_quantity format string.
        this.countView.setText(context.getString(R.string.msg_quantity, count));
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setAmount(double amount) {
        // "%.0f" rounds half up to a whole number in the default locale; for example, 1234.6 is
        // shown as 1235.
        this.amountView.setText(context.getString(R.string.msg_use_amount, String.format("%.0f", amount)));
    }

    public void setStatus(String status) {
        this.statusView.setText(status);
    }

    public interface ItemActionListener {
        void onLeftClick();

        void onRightClick();
    }
}

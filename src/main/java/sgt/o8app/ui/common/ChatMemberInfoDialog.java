/*
 * Shows a chat member's profile card in a dialog with a transparent window background: nickname,
 * level, status text with an optional icon, avatar, and five views that forward taps. The
 * constructor inflates and scales the layout and then looks up every view, so all the setters can
 * be called right after construction. Each tap is routed by the tapped view's layout id to one
 * method of the ChatMemberActionListener given to setActionListener.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageLoader;

public class ChatMemberInfoDialog extends Dialog {

    private final Context context;
    private final Style style;
    /**
     * Not final but only assigned in the constructor. It must be set before setContentView runs,
     * because the overridden setContentView(View) passes it to ViewScaler.
     */
    private double scale;
    private final View decorView;

    private TextView nameView = null;   //會員名稱
    private TextView levelView = null;  //會員等級
    private TextView statusView = null; //會員狀態
    private ImageView avatarView = null; //頭像
    private ImageView statusIcon = null; //狀態圖示
    
    private ImageView firstActionButton = null;
    private TextView firstActionLabel = null;
    
    private ImageView secondActionButton = null;
    private TextView secondActionLabel = null;
    
    private Group buttonGroup = null;
    
    private ImageView thirdActionButton = null;
    private TextView thirdActionLabel = null;

    private ImageView fourthActionButton = null;
    private TextView fourthActionLabel = null;
    
    /**
     * Must be set through setActionListener before any action view is tapped, because
     * clickListener calls it without a null check.
     */
    private ChatMemberActionListener actionListener = null;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch goes by the tapped view's id, not by which field holds the view. An id that
            // matches none of the five branches does nothing.
            int id = v.getId();
            if (id == R.id.secondActionButton) {
                actionListener.onSecondaryAction();
            } else if (id == R.id.thirdActionButton) {
                actionListener.onTertiaryAction();
            } else if (id == R.id.fifthActionButton) {
                actionListener.onQuinaryAction();
            } else if (id == R.id.firstActionButton) {
                actionListener.onPrimaryAction();
            } else if (id == R.id.fourthActionButton) {
                actionListener.onQuaternaryAction();
            }
        }
    };

    public ChatMemberInfoDialog(Context context, Style style, double scale){
        super(context);
        this.context = context;
        this.style = style;
        this.scale = scale;
        // Feature requests must come before any content is set, because Android rejects them once
        // content exists. That is why this call comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // NORMAL is the only style and the only case that sets content. Without content, initViews
        // would find no views.
        switch (style) {
            case NORMAL:
                setContentView(R.layout.chat_member_info_dialog);
                break;
            default:
                break;
        }
        // Clears the window's default background so that only the inflated layout is drawn.
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Must run after setContentView, because findViewById searches the content view set above.
        initViews();
    }

    private void initViews() {
        nameView = findViewById(R.id.nickname);
        levelView = findViewById(R.id.level);
        statusView = findViewById(R.id.status);
        avatarView = findViewById(R.id.avatarImage);
        statusIcon = findViewById(R.id.statusIcon);
        // Each field is paired with the layout id shown, and clickListener dispatches by that id.
        // For example, the view in firstActionButton has id secondActionButton, so tapping it
        // calls onSecondaryAction. The view in fourthActionButton calls onPrimaryAction.
        firstActionButton = findViewById(R.id.secondActionButton);
        firstActionLabel = findViewById(R.id.secondActionLabel);
        secondActionButton = findViewById(R.id.thirdActionButton);
        secondActionLabel = findViewById(R.id.thirdActionLabel);
        buttonGroup = findViewById(R.id.buttonGroup);
        thirdActionButton = findViewById(R.id.fifthActionButton);
        thirdActionLabel = findViewById(R.id.fourthActionLabel);
        fourthActionButton = findViewById(R.id.firstActionButton);
        fourthActionLabel = findViewById(R.id.fourthActionButton);
        // Five views get the shared listener. These include fourthActionLabel, whose id
        // fourthActionButton routes taps to onQuaternaryAction.
        firstActionButton.setOnClickListener(clickListener);
        secondActionButton.setOnClickListener(clickListener);
        thirdActionButton.setOnClickListener(clickListener);
        fourthActionButton.setOnClickListener(clickListener);
        fourthActionLabel.setOnClickListener(clickListener);
    }

    public void loadAvatar(String url) {
        // A null url skips the loader and shows the default photo directly. A non-null url passes
        // that same default drawable as both of the loader's drawable arguments.
        if(url != null) {
            ImageLoader.loadImageWithPlaceholder(
                    url,
                    avatarView,
                    AppConfig.ItemDimens.dimen1,
                    AppConfig.ItemDimens.dimen2,
                    AppConfig.ItemDimens.dimen5,
                    2,
                    R.drawable.default_rooman_photo,
                    R.drawable.default_rooman_photo,
                    null);
        } else {
            avatarView.setImageResource(R.drawable.default_rooman_photo);
        }
    }
    
    /**
     * A ConstraintLayout Group applies its visibility to every view it references. SIMPLE uses
     * GONE, so the hidden buttons also take no space.
     */
    public void setButtonMode(ButtonMode mode) {
        switch(mode) {
            case NORMAL:
                buttonGroup.setVisibility(View.VISIBLE);
                break;
            case SIMPLE:
                buttonGroup.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Takes a string resource id and a drawable resource id. It changes the view held in
     * thirdActionButton, whose layout id routes taps to onQuinaryAction.
     */
    public void setThirdAction(int textId, int iconId) {
        thirdActionLabel.setText(textId);
        thirdActionButton.setImageResource(iconId);
    }
    
    public void setFirstAction(int textId, int iconId){
        firstActionLabel.setText(textId);
        firstActionButton.setImageResource(iconId);
    }
    
    public void setSecondAction(int textId, int iconId){
        secondActionLabel.setText(textId);
        secondActionButton.setImageResource(iconId);
    }

    /**
     * Codes 1 to 4 change only the text and hide statusIcon. Codes 5 and 6 also show it with a
     * drawable. Any other code, including 0, gives the unknown text. Each call sets the icon's
     * visibility again, so a later call clears an earlier icon.
     */
    public void setStatus(int statusCode) {
        
        switch (statusCode) {
            case 1:
                statusView.setText(R.string.status_offline);
                statusIcon.setVisibility(View.GONE);
                break;
            case 2:
                statusView.setText(R.string.status_online);
                statusIcon.setVisibility(View.GONE);
                break;
            case 3:
                statusView.setText(R.string.status_busy);
                statusIcon.setVisibility(View.GONE);
                break;
            case 4:
                statusView.setText(R.string.status_hide);
                statusIcon.setVisibility(View.GONE);
                break;
            case 5:
                statusView.setText(R.string.status_seize);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.all_wechat_chat_room_icon);
                break;
            case 6:
                statusView.setText(R.string.status_resign);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.all_line_chat_room_icon);
                break;
            default:
                statusView.setText(R.string.status_unknown);
                statusIcon.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Sending the layout-id overload through setContentView(View) means both paths scale the view
     * before it is attached.
     */
    @Override
    public void setContentView(int layoutResId) {
        this.setContentView(View.inflate(context, layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        // Scaling happens before the view is attached to the window.
        ViewScaler.scaleView(view, scale);
        super.setContentView(view);
    }
    
    /**
     * Adds the prefix to the number, so a level of 12 shows as LV.12.
     */
    public void setLevel(int level){
        levelView.setText("LV."+level);
    }
    
    public void setNickname(String nickname){
        nameView.setText(nickname);
    }

    public void setActionListener(ChatMemberActionListener listener) {
        this.actionListener = listener;
    }
    
    /**
     * Its five callbacks are called only from clickListener, on the UI thread, one for each routed
     * view id.
     */
    public interface ChatMemberActionListener {
        public void onPrimaryAction();
        public void onSecondaryAction();
        public void onTertiaryAction();
        public void onQuaternaryAction();
        public void onQuinaryAction();
    }
    
    
    public enum Style {
        NORMAL
    }
    
    /**
     * NORMAL shows buttonGroup and SIMPLE hides it; see setButtonMode.
     */
    public enum ButtonMode {
        SIMPLE,
        NORMAL
    }
}

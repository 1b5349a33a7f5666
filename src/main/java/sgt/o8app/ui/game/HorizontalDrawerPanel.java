/*
 * Runs a side drawer menu that the user can drag leftward to dismiss. When the slide-in animation
 * ends, its listener attaches the click and touch listeners. The close animation's listener strips
 * them as it starts and calls closePanel when it ends. A drag moves the panel with the finger. On
 * release the panel is either dismissed or handed to settleRunnable, which steps it back to the
 * right edge recorded at touch-down.
 */
package sgt.o8app.ui.game;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sgt.o8app.R;

import app.util.ScaledHelper;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class HorizontalDrawerPanel extends GamePopupPanel {

	private RelativeLayout touchLayer = null;
	private RelativeLayout closeLayer = null;
	private LinearLayout menuButtonTop = null;
	private LinearLayout menuButtonMiddle = null;
	private LinearLayout menuButtonBottom = null;
	private LinearLayout menuButtonExtra = null;
	private ImageView handleImage = null;
	private LinearLayout panel = null;

	/**
	 * True only between an ACTION_DOWN that landed in the handle strip and the next ACTION_UP;
	 * MOVE and UP do nothing while it is false.
	 */
	protected boolean dragging = false;
	// Slides the panel back in 10px steps until it reaches its resting edge.
	protected Runnable settleRunnable = new Runnable(){
		public void run() {
			// Example: with panelEdge 400 and a release that leaves the right edge at 320, each 16
			// ms tick adds 10 (330, 340, ...). The eighth tick reaches 400 and snaps the right
			// edge exactly to panelEdge, and no further tick is posted.
			dragPosition = dragPosition + 10;
			if(dragPosition>=panelEdge){
				panel.layout((panel.getRight()-panelEdge),panel.getTop(), panelEdge, panel.getBottom());
			}else{
				panel.layout(((int)dragPosition)-panel.getWidth(),panel.getTop(), ((int)dragPosition), panel.getBottom());
				handler.postDelayed(settleRunnable, 16);
			}
		}
    };

	protected View.OnClickListener menuClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			// Each menu view id sends its command code to menuListener, the close-window layer
			// cancels instead, and any other id sends nothing.
			switch (view.getId()) {
				case R.id.game_game_menu_button_qawin:
					menuListener.onCommand(4);
					break;

				case R.id.game_game_menu_button_history:
					menuListener.onCommand(2);
					break;

				case R.id.game_game_menu_button_quickguide:
					menuListener.onCommand(11);
					break;

				case R.id.game_game_menu_close_window:
					menuListener.onCancel();
					break;
				default:
					break;
			}
			// Every click, including one that matched no case, slides the panel out.
			// closeAnimationListener detaches the listeners when this starts, so a second tap
			// during the slide is not handled.
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_service);
			animation.setAnimationListener(closeAnimationListener);
			panel.startAnimation(animation);
		}
	};
	
	/**
	 * dragPosition is the finger x during a drag and the panel's right edge during settling.
	 * panelEdge is the right edge captured at ACTION_DOWN and is where settling stops.
	 */
	protected float dragPosition = 0;
	protected float touchStart = 0;
	protected float dragOffset = 0;
	protected float touchOffset = 0;
	protected int panelEdge = 0;
	protected View.OnTouchListener panelTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					// Capture the resting right edge before any drag moves the panel.
					panelEdge = panel.getRight();
					// A drag starts only inside a strip running from one handle width left of the
					// handle's left edge up to the panel's right edge. For example, a handle with
					// right 300 and width 40 accepts x from 220 up to just under panelEdge.
					if((event.getX()<panelEdge)&&(event.getX()>=(handleImage.getRight()-handleImage.getWidth()*2))){
						// touchOffset keeps the gap between the finger and the right edge, so the
						// panel does not jump under the finger.
						touchOffset = panelEdge-event.getX();
						dragging = true;
						touchStart = event.getX();
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					if(dragging){
						dragPosition = event.getX();
						// Leftward moves keep the right edge at x + touchOffset. For example, with
						// panelEdge 400 and a touch at 380 (offset 20), a finger at 300 puts the
						// right edge at 320. Moves right of the start point snap the panel back to
						// panelEdge, so it never opens past its resting place.
						if(dragPosition<touchStart){
							int left = (int)(dragPosition + touchOffset- panel.getWidth());
							int right = left + panel.getWidth();
							panel.layout(left, panel.getTop(), right, panel.getBottom());
						}else{
							panel.layout((panel.getRight()-panelEdge),panel.getTop(), panelEdge, panel.getBottom());
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if(dragging){
						dragging = false;
						// Seed settleRunnable with the current right edge.
						dragPosition = panel.getRight();
						dragOffset = touchStart - event.getX();
						// A drag of at least half the width (integer division) dismisses the
						// panel. A drag of the full width or more means the panel is already off
						// screen, so it closes at once without animating.
						if(dragOffset>=((panel.getWidth())/2)){
							menuListener.onCancel();
							if(dragOffset>=(panel.getWidth())){
								closePanel();
							}else{
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_service);
								animation.setAnimationListener(closeAnimationListener);
								panel.startAnimation(animation);	
							}
						}else{
							// Shorter drags step back to panelEdge.
							handler.postDelayed(settleRunnable, 16);
						}
					}
					break;
			}
			// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
			return true;
		}
	};

    protected Animation.AnimationListener openAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        // Listeners are attached only after the slide-in ends, so taps during the opening
        // animation do nothing. When memberKind is 4 the four menu buttons stay inert, but the
        // close layer and the drag still work.
        public void onAnimationEnd(Animation animation) {
            closeLayer.setOnClickListener(menuClickListener);
            if (ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind) != 4) {
                menuButtonTop.setOnClickListener(menuClickListener);
                menuButtonMiddle.setOnClickListener(menuClickListener);
                menuButtonBottom.setOnClickListener(menuClickListener);
                menuButtonExtra.setOnClickListener(menuClickListener);
            }
            touchLayer.setOnTouchListener(panelTouchListener);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };

	protected Animation.AnimationListener closeAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            // Detaching everything at the start prevents a second close or command while the panel
            // slides out.
            closeLayer.setOnClickListener(null);
            menuButtonTop.setOnClickListener(null);
            menuButtonMiddle.setOnClickListener(null);
            menuButtonBottom.setOnClickListener(null);
            menuButtonExtra.setOnClickListener(null);
            touchLayer.setOnTouchListener(null);
        }

        public void onAnimationEnd(Animation animation) {
            // Posting defers closePanel to a later turn of the handler's message loop instead of
            // running it inside the animation callback.
            handler.post(new Runnable(){

                public void run() {
                    closePanel();
                }});
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };

	
	public HorizontalDrawerPanel(Context context) {
		super(context);
	}
}

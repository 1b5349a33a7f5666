/*
 * Runs a drop-down drawer menu that the user can drag downward to dismiss. When the slide-in
 * animation ends, its listener attaches the menu click handlers and the drag handler on
 * touchLayer. The close animation's listener removes them as it starts and calls closePanel when
 * it ends. A drag follows the finger downward only. On release the panel is either dismissed or
 * stepped back up by settleRunnable to the top edge recorded at touch-down.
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

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class VerticalDrawerPanel extends GamePopupPanel {

    private RelativeLayout touchLayer = null;
	private RelativeLayout closeLayer = null;
	private LinearLayout menuButtonTop = null;
	private LinearLayout menuButtonMiddle = null;
	private LinearLayout menuButtonBottom = null;
	private LinearLayout menuButtonExtra = null;
	private ImageView handleImage = null;
	private LinearLayout panel = null;

	/**
	 * Set only when ACTION_DOWN lands in the handle zone; MOVE and UP do nothing while it is
	 * false.
	 */
	protected boolean dragging = false;
	// Slides the panel back up in 10px steps until it reaches its resting edge.
	protected Runnable settleRunnable = new Runnable(){
		public void run() {
			// Example: with panelEdge 100 and a release that leaves the top at 270, each 16 ms
			// tick subtracts 10 (260, 250, ...). The seventeenth tick reaches 100, where the top
			// is snapped exactly to panelEdge and no further tick is posted.
			dragPosition = dragPosition - 10;
			if(dragPosition<=panelEdge){
				panel.layout(panel.getLeft(),panelEdge, panel.getRight(),panelEdge + panel.getHeight());
			}else{
				panel.layout(panel.getLeft(),(int)dragPosition, panel.getRight(),(int)(dragPosition + panel.getHeight()));
				handler.postDelayed(settleRunnable, 16);
			}
		}
    };

	protected View.OnClickListener menuClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			// Each menu id sends its command code, the close layer cancels, and any other id sends
			// nothing; in every case the panel then slides out.
			switch (view.getId()) {
				case R.id.game_game_menu_button_transfer:
					menuListener.onCommand(99);
					break;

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
			// closeAnimationListener clears all listeners when this animation starts, so taps
			// during the slide are ignored.
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_top_service);
			animation.setAnimationListener(closeAnimationListener);
			panel.startAnimation(animation);
		}
	};
	
	/**
	 * dragPosition holds the finger y while dragging and the panel top while settling. panelEdge
	 * is the top captured at ACTION_DOWN and is where settling stops.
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
					// Record the resting top before any drag moves the panel.
					panelEdge = panel.getTop();
					// Only touches below the panel top and no lower than panelEdge plus the
					// handle's top plus twice its height start a drag. For example, with top 100,
					// handle top 20 and handle height 30, y from just over 100 to 180 is accepted.
					if((event.getY()>panelEdge)&&(event.getY()<=(panelEdge + handleImage.getTop() + (handleImage.getHeight()*2)))){
						// touchOffset is the finger's distance below the top. Laying the panel out
						// at touchStart - touchOffset puts the top back at panelEdge, so the panel
						// does not jump.
						touchOffset = event.getY()-panelEdge;
						dragging = true;
						touchStart = event.getY();
						panel.layout(panel.getLeft(),(int)(touchStart - touchOffset), panel.getRight(),(int)(touchStart + panel.getHeight() - touchOffset));
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					if(dragging){
						dragPosition = event.getY();
						// Only positions below the start point are applied, keeping the top at y -
						// touchOffset. For example, with top 100 and a touch at 130 (offset 30), a
						// finger at 330 puts the top at 300. Moving back above the start leaves
						// the panel where the last applied move put it.
						if(dragPosition>touchStart){
							panel.layout(panel.getLeft(),(int)(dragPosition - touchOffset), panel.getRight(),(int)(dragPosition + panel.getHeight() - touchOffset));
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if(dragging){
						dragging = false;
						// Seed settleRunnable with the current top.
						dragPosition = panel.getTop();
						dragOffset = event.getY() - touchStart;
						// A downward drag of at least half the height (integer division) dismisses
						// the panel. With height 400, a 200 px drag cancels and animates out,
						// while a drag of the full height or more closes at once because the panel
						// is already off screen. Shorter drags settle back up.
						if(dragOffset>=((panel.getHeight())/2)){
							menuListener.onCancel();
							if(dragOffset>=(panel.getHeight())){
								closePanel();
							}else{
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_top_service);
								animation.setAnimationListener(closeAnimationListener);
								panel.startAnimation(animation);	
							}
						}else{
							handler.postDelayed(settleRunnable, 16);
						}
					}
					break;
			}
			// Returning true keeps MOVE and UP events coming to this listener after DOWN.
			return true;
		}
	};

    protected Animation.AnimationListener openAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        // Handlers are attached only once the slide-in finishes. When memberKind is 4 the menu
        // buttons stay inert, but the close layer and the drag still work.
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
            closeLayer.setOnClickListener(null);
            menuButtonTop.setOnClickListener(null);
            menuButtonMiddle.setOnClickListener(null);
            menuButtonBottom.setOnClickListener(null);
            menuButtonExtra.setOnClickListener(null);
            touchLayer.setOnTouchListener(null);
        }

        public void onAnimationEnd(Animation animation) {
            // Posting runs closePanel on a later turn of the message loop rather than inside the
            // animation callback.
            handler.post(new Runnable(){

                public void run() {
                    closePanel();
                }
            });
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };
	
	public VerticalDrawerPanel(Context context) {
		super(context);
	}

}

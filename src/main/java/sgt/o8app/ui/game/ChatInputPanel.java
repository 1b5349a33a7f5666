/*
 * Shows a chat text-entry overlay on top of an Activity's content and hands finished messages to a
 * SendListener. The constructor makes the window resize for the soft keyboard, attaches a
 * full-screen overlay container once and inflates the input view once. show() attaches that view
 * with a length limit, opens the keyboard and registers a layout listener, and hide() undoes these
 * and notifies the DismissListener. The visible flag and inputMode are shared by show, hide and
 * the click handler, which checks and filters text in normal modes and passes it unchanged in mode
 * 1013.
 */
package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import sgt.o8app.R;
import sgt.o8app.main.ShieldedWordFilter;
import sgt.o8app.ui.common.KeyPreImeEditText;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

class ChatInputPanel {

	private final Context context;
	private View inputView = null;
	private RelativeLayout overlayContainer = null;
	private RelativeLayout resizeLayout = null;
	private KeyPreImeEditText editText = null;
	private SendListener sendListener = null;
	private DismissListener dismissListener = null;
	private String inputText;
	private boolean visible = false;
	private InputMethodManager inputMethodManager;
	/**
	 * -1 means no mode. show() stores the caller's mode here, and the value 1013 selects the long
	 * limit and the raw send path.
	 */
	private int inputMode = -1;
	/**
	 * Character limits that show() applies through a LengthFilter: longMaxLength for mode 1013 and
	 * maxLength for every other mode.
	 */
	private final int longMaxLength = 999;
	private final int maxLength = 30;

	public interface SendListener {
		void onSend(String message, boolean needChexiao);
		void onSendRaw(String message);
	}

	public interface DismissListener {
		void onDismiss();
	}

	ChatInputPanel(Context context) {
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)context;
		Window w = activity.getWindow();
		// ADJUST_RESIZE makes the visible window frame shrink when the keyboard opens, and
		// layoutListener reads that frame to size resizeLayout.
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		overlayContainer = new RelativeLayout(context);
		// The container stays attached for the panel's lifetime, and show and hide only add or
		// remove the inflated view inside it.
		activity.addContentView(overlayContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
	}

	private void initViews() {
		inputView = View.inflate(context, R.layout.view_chat_input, null);
		resizeLayout = inputView.findViewById(R.id.layout_resize);
		// A tap on this layout is handled like the cancel button and hides the panel.
		resizeLayout.setOnClickListener(clickListener);
		TextView cancel = inputView.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(clickListener);
		TextView send = inputView.findViewById(R.id.button_send);
		send.setOnClickListener(clickListener);
		editText = inputView.findViewById(R.id.edittext_input);
		editText.setOnClickListener(clickListener);
		// A back key press seen before the IME handles it closes the panel.
		editText.setKeycodeBackListener(new KeyPreImeEditText.BackKeyListener() {
			@Override
			public void onBack() {
				hide();
			}
		});
		editText.setText(inputText);
	}

	/**
	 * If the observer throws IllegalStateException, registration is retried by posting this method
	 * to the UI thread, and it repeats until registration succeeds; this path needs the context to
	 * be a FragmentActivity.
	 */
	private void addLayoutListener() {
		try {
			resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		} catch (IllegalStateException e) {
			((FragmentActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addLayoutListener();
				}
			});
		}
	}

	public void hide() {
		// inputMode is reset on every call, but the rest runs only while visible, so a second hide
		// does not call onDismiss again.
		inputMode = -1;
		if (visible) {
			visible = false;
			inputMethodManager.hideSoftInputFromWindow(overlayContainer.getWindowToken(), 0);
			if (resizeLayout != null) {
				resizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			}
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					overlayContainer.removeAllViews();
				}
			});
			dismissListener.onDismiss();
		}
	}

	void show(final int inputMode) {
		this.inputMode = inputMode;
		// visible is set before the posted work runs, so isShowing() is true even before the view
		// is attached.
		visible = true;
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is detached from any earlier parent, because addView throws if the view
				// already has one.
				if (inputView.getParent() != null) {
					((ViewGroup)inputView.getParent()).removeView(inputView);
				}
				InputFilter[] filters;
				if(ChatInputPanel.this.inputMode != 1013){
					filters = new InputFilter[]{
							new InputFilter.LengthFilter(maxLength)};

				}else{
					filters = new InputFilter[]{
							new InputFilter.LengthFilter(longMaxLength)};

				}
				editText.setFilters(filters);
				overlayContainer.addView(inputView);
				editText.requestFocus();
				// The text is cleared on every show, so earlier input does not carry over.
				editText.setText("");
			}
		});
		addLayoutListener();
		inputMethodManager.toggleSoftInput(2, 0);
	}

	public boolean isShowing() {
		return visible;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_cancel:
				case R.id.layout_resize:
					hide();
					break;
				case R.id.button_send:
					boolean legal = true;
					boolean chexiao = false;
					if(inputMode != 1013){
						inputText = editText.getText().toString();
						// An empty string sends nothing and leaves the panel open.
						if (inputText.length() != 0) {
							boolean isEmpty = true;
							// Blank means only ASCII spaces or ideographic spaces (U+3000); for
							// example "  " is replaced by the illegal-message string and marked
							// not legal.
							for (int i = 0; i < inputText.length(); i++) {
								char c = inputText.charAt(i);
								if (c != ' ' && c != '　') {
									isEmpty = false;
									break;
								}
							}
							if (isEmpty) {
								inputText = context.getString(R.string.chat_illegal_message);
								legal = false;
							}

							// This check runs after the blank check, so a voiceRevoke value of 1
							// or 2 replaces any text with the revoke or ban string.
							if (ModelHelper.getInt(GlobalModel.ProfileKeys.voiceRevoke) == 1) {
								inputText = context.getString(R.string.chat_revoke);
								legal = false;
							} else if (ModelHelper.getInt(GlobalModel.ProfileKeys.voiceRevoke) == 2) {
								inputText = context.getString(R.string.chat_ban);
								legal = false;
							}

							// 过滤敏感词
							for (String string : ShieldedWordFilter.getShieldedWords()) {
								// Every matching word is removed, everywhere it occurs. An exact
								// match, or removals that leave nothing, empty the message but
								// still send it.
								if (inputText.equals(string)) {
									// chexiao reaches onSend as needChexiao and is true once any
									// shielded word has matched.
									chexiao = true;
									inputText = "";
									legal = true;
									break;
								} else if (inputText.contains(string)) {
									chexiao = true;
									inputText = inputText.replace(string, "");
									if (inputText.length() == 0) {
										inputText = "";
										legal = true;
										break;
									}
								}
							}

							GameActivity.ChatData chatData = new GameActivity.ChatData();
							chatData.SpeakerId = ModelHelper.getString(GlobalModel.ProfileKeys.nickname);
							chatData.Message = inputText;
							chatData.MessageColor = "#FFFFFF";
							if (!legal) {
								chatData.SpeakerId = "";
								chatData.MessageColor = "#FF0000";
							}
							// On the legal path the text is sent, the keyboard closed, the field
							// cleared and the panel hidden; otherwise inputText becomes null and
							// the panel stays open with the typed text still in the field.
							if (legal) {
								sendListener.onSend(inputText, chexiao);
								inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
								editText.setText("");
								hide();
							} else {
								inputText = null;
							}
						}
					}else{
						// Mode 1013 skips the blank check, the voiceRevoke check and the word
						// filter, so even empty text is sent.
						inputText = editText.getText().toString();
						sendListener.onSendRaw(inputText);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						editText.setText("");
						hide();
					}
					break;
			}
		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			//获取当前界面可视部分
			resizeLayout.getWindowVisibleDisplayFrame(r);
			//获取屏幕的高度
			int screenHeight = resizeLayout.getRootView().getHeight();
			//此处就是用来获取键盘的高度的，在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
			int heightDifference = screenHeight - (r.bottom - r.top);
			ViewGroup.LayoutParams lp = resizeLayout.getLayoutParams();
			// This check skips the update when the height is unchanged, so re-layouts with the
			// same frame do no work. For example, with a root height of 1920 and a visible frame
			// from 0 to 1200, the height becomes 1200 and the top becomes 720.
			if (lp.height != r.bottom) {
				lp.height = r.bottom;
				resizeLayout.setLayoutParams(lp);
				resizeLayout.setTop(heightDifference);
			}
		}
	};

	public void setSendListener(SendListener l) {
		sendListener = l;
	}

	public void setDismissListener(DismissListener l) {
		dismissListener = l;
	}
}

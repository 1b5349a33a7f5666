/*
 * Asks the user for a verification code in a dialog-styled activity and returns the choice to the
 * caller through setResult. The result Intent carries "onButtonClick": 0 for cancel or the back
 * key, 1 for confirm together with the typed "verification_code", and 2 for resend; only confirm
 * uses RESULT_OK. A Handler-driven countdown keeps the resend button inactive for about 60
 * seconds. A layout listener estimates whether the soft keyboard is open.
 */
package sgt.o8app.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppLogger;

import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class TransferInputDialog extends BaseActivity
{
    private RelativeLayout rootLayout = null;
    private LinearLayout dialogLayout = null;
    private EditText codeInput = null;
    private ImageButton cancelButton = null;
    private ImageButton confirmButton = null;
    private CustomButton resendButton = null;

    /**
     * Seconds left before resend is allowed; the runnable shows this value and counts it down to
     * 0.
     */
    private int resendCountdown = 60;
    private Handler countdownHandler = new Handler();

    /**
     * Written and logged by checkSoftKeyboard on each global layout pass.
     */
    boolean keyboardShowing = false;

    private void initViews()
    {
        rootLayout = (RelativeLayout)findViewById(R.id.dialog_root);
        rootLayout.setOnClickListener(buttonClickListener);
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        dialogLayout.setOnClickListener(buttonClickListener);
        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton = (ImageButton) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(buttonClickListener);
        resendButton = (CustomButton) findViewById(R.id.resend_button);
        // Resend starts without a listener, so taps do nothing until the countdown reaches 0.
        resendButton.setOnClickListener(null);
        codeInput = (EditText) findViewById(R.id.verification_code_input);

        // Global layout runs whenever the window resizes, including when the soft keyboard opens
        // or closes, so the keyboard state is rechecked then.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                checkSoftKeyboard();
            }
        });

        // A code passed in by the caller is pre-filled; a null or empty extra leaves the field
        // blank.
        String initialCode = getIntent().getStringExtra("verification_code");
        if (initialCode!=null && initialCode.length()>0)
            codeInput.setText(initialCode);

        countdownHandler.post(countdownRunnable);
    }

    private void checkSoftKeyboard()
    {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootLayout.getRootView().getHeight();

        // 可見區域被遮住超過螢幕高度15%時視為鍵盤顯示中
        int keypadHeight = screenHeight - r.bottom;
        if (keypadHeight>screenHeight*0.15) {
            if (!keyboardShowing)
                keyboardShowing = true;
        }
        else {
            if (keyboardShowing)
                keyboardShowing = false;
        }

        AppLogger.debugAndSend("checkSoftKeyboard", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " / isKeyboardShowing = " + keyboardShowing);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id==R.id.cancel_button)
            {
                Intent result = new Intent();
                result.putExtra("onButtonClick", 0);
                setResult(RESULT_CANCELED, result);
                finish();
            }
            else if (id==R.id.confirm_button)
            {
                Intent result = new Intent();
                result.putExtra("onButtonClick", 1);
                result.putExtra("verification_code", codeInput.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
            else if (id==R.id.resend_button)
            {
                Intent result = new Intent();
                result.putExtra("onButtonClick", 2);
                setResult(RESULT_CANCELED, result);
                finish();
            }
            else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back answers like the cancel button, with code 0, and finishes without calling super.
        if (keyCode==KeyEvent.KEYCODE_BACK)
        {
            Intent result = new Intent();
            result.putExtra("onButtonClick", 0);
            setResult(RESULT_CANCELED, result);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Runnable countdownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Pending posts are removed first, so only one countdown chain stays queued.
            countdownHandler.removeCallbacks(countdownRunnable);
            // The first run shows 60 and reposts itself one second later. About 60 seconds after
            // the start a run finds 0, changes the button text and attaches the listener. The
            // count is reset to 60, but nothing reposts.
            if (resendCountdown==0) {
                resendButton.setText(R.string.common_confirm_button);
                resendButton.setOnClickListener(buttonClickListener);
                resendCountdown = 60;
            }
            else {
                resendButton.setText(getString(R.string.verification_code_resend, resendCountdown));
                resendCountdown--;
                countdownHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    @Override
    protected void onInitialize()
    {
        initViews();
        // ALWAYS_VISIBLE asks the system to show the soft keyboard whenever this window gains
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.o8_dialog_transfer_so_input_code;
    }

    @Override
    protected void onReleaseResources()
    {
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected String getPageName()
    {
        return this.getClass().getName();
    }
}

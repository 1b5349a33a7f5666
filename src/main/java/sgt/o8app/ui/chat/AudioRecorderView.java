/*
 * Builds, in code, a centred overlay for voice recording and updates it as the recorder reports.
 * The constructor creates a dark rounded panel with a countdown line, a horizontal level bar and a
 * hint line, adds it hidden to the given layout, and applies the first style. setState changes the
 * hint and, for the loading and too-short states, resets the bar and the countdown. setLevel moves
 * the bar only while recording, and setVolume writes the countdown within the window set by
 * setDuration. show and dismiss only toggle visibility, so one instance serves every take.
 */
package sgt.o8app.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sgt.o8app.R;

/**
 * The panel shown over a page while a voice note is recorded: a level bar that follows the
 * microphone, the seconds left near the end of a take, and a hint for the current state. It is
 * added to the given RelativeLayout, centred, and sized by ratio.
 */
public class AudioRecorderView {

    /**
     * LOADING and ERR_TIMESHORT clear the bar and the countdown, while RECORDING and CANCEL keep
     * them and change only the hint.
     */
    public enum Style {
        LOADING,
        RECORDING,
        CANCEL,
        ERR_TIMESHORT
    }

    /** AudioRecordManager maps the amplitude to levels 1 to 9. */
    private static final int MAX_LEVEL = 9;

    private final Context context;
    private final RelativeLayout layout;
    private final LinearLayout panel;
    private final ProgressBar levelBar;
    private final TextView countdownText;
    private final TextView hintText;
    /**
     * Read by setLevel, which ignores levels outside the RECORDING state.
     */
    private Style state;
    /**
     * Zero or less means no upper bound on the counts that setVolume shows.
     */
    private int maxSeconds = 0;

    public AudioRecorderView(Context context, RelativeLayout layout, Style style, double ratio, int mode) {
        this.context = context;
        this.layout = layout;

        // Every size derives from this one value. For example, a 200 px dimension at ratio 1.5
        // gives a 300 px square panel with 30 px padding and corner radius.
        int size = (int) (context.getResources().getDimension(R.dimen.audio_recorder_size) * ratio);
        int padding = size / 10;

        this.panel = new LinearLayout(context);
        this.panel.setOrientation(LinearLayout.VERTICAL);
        this.panel.setGravity(Gravity.CENTER);
        this.panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(padding);
        this.panel.setBackground(background);

        this.countdownText = new TextView(context);
        this.countdownText.setTextColor(Color.WHITE);
        this.countdownText.setGravity(Gravity.CENTER);
        // With a 300 px panel the countdown text is 75 px, and the hint below it is 30 px.
        this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 4f);
        this.panel.addView(this.countdownText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.levelBar.setMax(MAX_LEVEL);
        // The bar spans the panel's inner width and is one padding tall, for example 300 - 60 =
        // 240 by 30 px.
        this.panel.addView(this.levelBar, new LinearLayout.LayoutParams(size - 2 * padding, padding));

        this.hintText = new TextView(context);
        this.hintText.setTextColor(Color.WHITE);
        this.hintText.setGravity(Gravity.CENTER);
        this.hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 10f);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = padding;
        this.panel.addView(this.hintText, hintParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The panel is added hidden; only show makes it visible.
        this.panel.setVisibility(View.GONE);
        this.layout.addView(this.panel, params);

        // Runs last because it writes to the views built above.
        setState(style);
    }

    /**
     * Seconds of the countdown window; the count itself arrives through setVolume.
     */
    public void setDuration(int seconds) {
        this.maxSeconds = seconds;
    }

    public void setState(Style style) {
        this.state = style;
        switch (style) {
            case LOADING:
                this.levelBar.setProgress(0);
                this.countdownText.setText("");
                this.hintText.setText(R.string.audio_record_loading);
                this.hintText.setBackgroundColor(Color.TRANSPARENT);
                break;
            case RECORDING:
                this.hintText.setText(R.string.audio_record_slide_cancel);
                this.hintText.setBackgroundColor(Color.TRANSPARENT);
                break;
            case CANCEL:
                this.hintText.setText(R.string.audio_record_release_cancel);
                // Only CANCEL gives the hint a red background, so every other state resets it to
                // transparent on the reused TextView.
                this.hintText.setBackgroundColor(Color.argb(0xFF, 0xC6, 0x28, 0x28));
                break;
            case ERR_TIMESHORT:
                this.levelBar.setProgress(0);
                this.countdownText.setText("");
                this.hintText.setText(R.string.audio_record_too_short);
                this.hintText.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    /**
     * Level 0 to 9 of the microphone, shown while recording.
     */
    public void setLevel(int level) {
        if (this.state == Style.RECORDING) {
            // Out-of-range values are clamped, so 12 shows as 9 and -1 shows as 0.
            this.levelBar.setProgress(Math.max(0, Math.min(level, MAX_LEVEL)));
        }
    }

    /**
     * The seconds left in the take, shown once the countdown window is reached.
     */
    public void setVolume(int seconds) {
        // With maxSeconds 10, a 5 is shown, while 12 and 0 are ignored and the previous text
        // stays. With maxSeconds 0, every positive count is shown.
        if (seconds > 0 && (this.maxSeconds <= 0 || seconds <= this.maxSeconds)) {
            this.countdownText.setText(this.context.getString(R.string.audio_record_countdown, seconds));
        }
    }

    public void show() {
        // Clearing the text keeps a previous take's count from reappearing.
        this.countdownText.setText("");
        this.panel.setVisibility(View.VISIBLE);
        // bringToFront keeps the panel above any siblings added to the layout after it.
        this.panel.bringToFront();
    }

    public boolean isShowing() {
        return this.panel.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        this.panel.setVisibility(View.GONE);
    }
}

/*
 * Runs one shared countdown at a time and calls the registered listener when it ends; the duration
 * comes from remote config in seconds.
 */
package sgt.o8app.main;

import android.os.CountDownTimer;

public class TimeoutTimer {
    private static TimeoutTimer instance;
    private CountDownTimer timer = null;
    private TimeoutListener listener = null;

    public interface TimeoutListener {
        void onTimeout();
    }

    public static synchronized TimeoutTimer getInstance() {
        if (instance == null) {
            instance = new TimeoutTimer();
        }
        return instance;
    }

    /**
     * The listener is cleared along with the timer, so a cancelled countdown no longer holds its
     * callback.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Starting cancels any earlier countdown first, so only the latest callback can fire. The
     * seconds are multiplied by 1000 as an int before widening to long, so a limit of 30 gives
     * 30000 ms.
     */
    public void start(TimeoutListener callback) {
        cancel();
        listener = callback;

        int secs = RemoteConfigHelper.getThirdPartGameLogLimitSec();

        timer = new CountDownTimer(secs * 1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                listener.onTimeout();
            }
        };
        timer.start();
    }
}

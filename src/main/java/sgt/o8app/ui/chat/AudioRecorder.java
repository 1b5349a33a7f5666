/*
 * Wraps MediaRecorder behind one worker HandlerThread, where preparation, start, stop, countdown
 * ticks and amplitude polls all run in posting order. The state field tracks the session (0 idle,
 * 1 prepared, 2 capturing) and is guarded by the instance lock, because stopRecording and release
 * may run on other threads. Callers post prepareRecording, then startRecording, and later
 * stopRecording. The listener hears onCancel for sessions under a second and onStopped with the
 * length for longer ones, plus periodic onAmplitude and onCountdown while capturing. A maximum
 * duration of at least one second turns on an automatic stop.
 */
package sgt.o8app.ui.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.util.AppLogger;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    /**
     * onStopped receives milliseconds from the start to the stop request; onCountdown receives
     * whole seconds left.
     */
    public interface RecorderListener {
        void onAmplitude(int amplitude);
        void onStopped(long time);
        void onCountdown(int seconds);
        void onCancel();
    }

    private final Context context;

    private MediaRecorder mediaRecorder = null;
    /**
     * Set on the caller's thread and copied into outputFile when the prepare task runs.
     */
    private File pendingFile = null;
    private File outputFile = null;
    private long startTime = 0;
    private long stopTime = 0;
    private Handler handler = null;
    private Looper looper = null;
    private RecorderListener listener = null;
    /**
     * Countdown window: remaining seconds are reported only while they are below this value. Mode
     * 1 sets 10, modes 2 and 3 set 30, and other modes leave 0.
     */
    private int maxSeconds;
    /**
     * -1, or any value under 1000, turns off the tick and therefore the auto-stop.
     */
    private long maxDuration = -1;
    /**
     * 0 idle, 1 prepared, 2 started. It is volatile so isRecording can read it without the lock.
     */
    private volatile int state = 0;

    public AudioRecorder(Context context, int mode) {
        this.context = context;
        switch (mode) {
            case 2:
            case 3:
                this.maxSeconds = 30;
                break;
            case 1:
                this.maxSeconds = 10;
                break;
        }

        HandlerThread thread = new HandlerThread("audio_recorder");
        thread.setDaemon(true);
        thread.start();

        this.looper = thread.getLooper();
        this.handler = new Handler(this.looper);
    }

    /**
     * Clears all queued tasks and quits the thread. The handler is nulled, so this is the last
     * call on the instance.
     */
    public void release() {
        synchronized (this) {
            this.state = 0;
            this.startTime = 0L;
            this.stopTime = 0L;

            if (this.mediaRecorder != null) {
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }

            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }

            if (this.looper != null) {
                this.looper.quit();
                this.looper = null;
            }
        }
    }

    /**
     * Only stores the file here. Preparation happens on the worker thread and is skipped if a
     * session is already active.
     */
    public void prepareRecording(File file) {
        this.pendingFile = file;
        this.handler.post(this.prepareRunnable);
    }

    public void stopRecording() {
        // Stopping the tick first keeps it from calling stopRecording again or sending more
        // countdowns.
        this.handler.removeCallbacks(this.tickRunnable);

        // A stop before recording started reports onCancel and discards any prepared recorder. A
        // stop inside the first second waits until the 1 s mark, so a stop at 400 ms runs 600 ms
        // later. Otherwise the stop waits 500 ms. stopTime is taken now, so that tail is not
        // counted in the duration.
        synchronized (this) {
            // startTime stays 0 until the start task runs, so a prepared but unstarted session
            // also takes this branch.
            if (this.state == 0 || this.startTime <= 0) {
                this.handler.removeCallbacks(this.startRunnable);
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AudioRecorder.this) {
                            if (AudioRecorder.this.state != 0 && AudioRecorder.this.mediaRecorder != null) {
                                AudioRecorder.this.mediaRecorder.release();
                                AudioRecorder.this.mediaRecorder = null;
                                AudioRecorder.this.state = 0;
                                AudioRecorder.this.startTime = 0l;
                                AudioRecorder.this.stopTime = 0l;
                            }
                        }
                    }
                });
                if (this.listener != null) {
                    this.listener.onCancel();
                }
            }
            else {
                this.stopTime = System.currentTimeMillis();

                long duration = this.stopTime - this.startTime;
                if (duration < 1000l) {
                    this.handler.postDelayed(this.stopRunnable, 1000l - duration);

                    if (this.listener != null) {
                        this.listener.onCancel();
                    }
                }
                else {
                    this.handler.postDelayed(this.stopRunnable, 500);
                }
            }
        }
    }

    public int getMaxSeconds() {
        return this.maxSeconds;
    }

    /**
     * Also true for a session that is prepared but not yet started.
     */
    public boolean isRecording() {
        return this.state != 0;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void setMaxDuration(long value) {
        this.maxDuration = value;
    }

    public void startRecording() {
        this.handler.post(this.startRunnable);
    }

    /**
     * Moves the state to 1 under the lock before configuring MediaRecorder, setting source,
     * container and encoder in the order MediaRecorder requires before prepare. If prepare fails,
     * the state drops back to 0 so startRunnable ignores the session.
     */
    private Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            // A prepare posted while a session is prepared or running is ignored, and that session
            // keeps its own output file.
            if (AudioRecorder.this.state != 0) {
                return;
            }

            synchronized (AudioRecorder.this) {
                AudioRecorder.this.state = 1;

                AudioRecorder.this.outputFile = AudioRecorder.this.pendingFile;
                AudioRecorder.this.mediaRecorder = new MediaRecorder();
                AudioRecorder.this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                AudioRecorder.this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                AudioRecorder.this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                AudioRecorder.this.mediaRecorder.setOutputFile(AudioRecorder.this.outputFile.getAbsolutePath());
                AppLogger.info("AudioRecorder", "file path: " + AudioRecorder.this.outputFile.getAbsolutePath());

                try {
                    AudioRecorder.this.mediaRecorder.prepare();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    AudioRecorder.this.state = 0;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    AudioRecorder.this.state = 0;
                }
            }
        }
    };

    /**
     * Runs only from state 1, so a start after a failed prepare or a cancel does nothing.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (AudioRecorder.this) {
                if (AudioRecorder.this.state == 1) {
                    AudioRecorder.this.mediaRecorder.start();

                    AudioRecorder.this.startTime = System.currentTimeMillis();
                    AudioRecorder.this.state = 2;

                    // With maxDuration 60000 the tick starts at once and repeats every 500 ms.
                    if (AudioRecorder.this.maxDuration >= 1000l) {
                        AudioRecorder.this.handler.post(AudioRecorder.this.tickRunnable);
                    }

                    AudioRecorder.this.handler.post(AudioRecorder.this.amplitudeRunnable);
                }
            }
        }
    };

    /**
     * The length runs to stopTime rather than to this moment, so the delayed tail is not counted.
     * onStopped fires only for lengths above 1000 ms.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (AudioRecorder.this) {
                if (AudioRecorder.this.state != 0 && AudioRecorder.this.startTime > 0l) {
                    AudioRecorder.this.mediaRecorder.stop();
                    AudioRecorder.this.mediaRecorder.release();

                    long duration = AudioRecorder.this.stopTime - AudioRecorder.this.startTime;
                    if (duration > 1000l && AudioRecorder.this.listener != null) {
                        AudioRecorder.this.listener.onStopped(duration);
                    }

                    AudioRecorder.this.state = 0;
                    AudioRecorder.this.startTime = 0l;
                    AudioRecorder.this.stopTime = 0l;
                }
            }
        }
    };

    /**
     * Example with maxDuration 60000 and maxSeconds 10: at 50500 ms, remain is 9500/1000+1 = 10,
     * which is not below 10, so nothing is sent. At 51500 ms, remain is 9 and onCountdown(9)
     * fires.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            AudioRecorder.this.handler.removeCallbacks(AudioRecorder.this.tickRunnable);
            // startTime returns to 0 when a session ends, so a tick that was already queued stops
            // here.
            if (AudioRecorder.this.startTime == 0l) {
                return;
            }

            long duration = System.currentTimeMillis() - AudioRecorder.this.startTime;
            if (AudioRecorder.this.listener != null) {
                int remain = (int)((maxDuration - duration) / 1000) + 1;

                if (remain < AudioRecorder.this.maxSeconds && remain > 0) {
                    AudioRecorder.this.listener.onCountdown(remain);
                }
            }

            // The stop is requested only once the length passes the limit by more than 300 ms, so
            // the length later reported is above maxDuration.
            if (duration > AudioRecorder.this.maxDuration + 300) {
                AudioRecorder.this.stopRecording();
            }
            else {
                AudioRecorder.this.handler.postDelayed(AudioRecorder.this.tickRunnable, 500);
            }
        }
    };

    /**
     * getMaxAmplitude returns the peak since its previous call, so polling every 150 ms reports
     * the peak of each interval. Polling stops by itself once the state returns to 0.
     */
    private Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            AudioRecorder.this.handler.removeCallbacks(AudioRecorder.this.amplitudeRunnable);

            synchronized (AudioRecorder.this) {
                if (AudioRecorder.this.state != 0) {
                    if (AudioRecorder.this.listener != null) {
                        AudioRecorder.this.listener.onAmplitude(AudioRecorder.this.mediaRecorder.getMaxAmplitude());
                    }

                    AudioRecorder.this.handler.postDelayed(AudioRecorder.this.amplitudeRunnable, 150);
                }
            }
        }
    };
}

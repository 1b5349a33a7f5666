/*
 * Runs a hold-to-record voice clip flow around an AudioRecorder, a recording overlay view and a
 * worker HandlerThread that starts each recording. startRecording queues the start on the worker
 * thread and shows the overlay in its loading style. finishRecording cancels, rejects a clip under
 * one second, or asks the recorder to stop. The recorder listener then either moves the temporary
 * cache file into audioFile or deletes it, and reports to the RecordListener. Recorder callbacks
 * can arrive off the main thread, so view changes are posted to the main looper, and the
 * cancelling flag set by the hint methods decides whether a stop counts as a cancel.
 */
package sgt.o8app.ui.chat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.RelativeLayout;

import app.util.AppLogger;

import java.io.File;
import java.io.IOException;

public class AudioRecordManager {

    /**
     * Owner callbacks. onDismiss fires when the overlay is taken down and onTooShort when a clip
     * is discarded. onFinish fires when a clip is kept, with a flag that is true if the recorded
     * length exceeded maxDuration.
     */
    public interface RecordListener {
        void onDismiss();
        void onTooShort();
        void onFinish(boolean isReachMax);
    }

    /**
     * Upper bounds for display levels 1 to 8, compared against the amplitude after it is divided
     * by 5.
     */
    private static final int[] LEVEL_THRESHOLDS = {500, 1000, 1500, 2300, 3000, 4000, 4800, 6000};

    private final Context context;
    private final RelativeLayout layout;
    private final double ratio;
    /**
     * Passed to both the recorder and the view. Modes 2 and 3 allow 30 s and mode 1 allows 60 s.
     */
    private int mode;

    private AudioRecorderView recordView = null;
    private AudioRecorder recorder = null;
    private File audioFile = null;
    /**
     * Cache file of the session in progress. It becomes audioFile only when onStopped accepts the
     * clip, and it is deleted on the cancel and too-short paths.
     */
    private File tempFile = null;
    /**
     * Set on the worker thread just before the recorder start is queued; finishRecording measures
     * its own too-short check from it.
     */
    private long startTime = 0;
    private long maxDuration;
    private Handler workHandler = null;
    private Looper workLooper = null;
    private Handler mainHandler = null;
    /**
     * Written from the UI by the hint methods and read on the worker and recorder threads, so it
     * is volatile; each stop or cancel callback resets it.
     */
    private volatile boolean cancelling = false;
    private RecordListener listener = null;

    /**
     * Last display level; it stays unchanged when the scaled amplitude is above every threshold.
     */
    private int level = 0;

    public AudioRecordManager(Context context, RelativeLayout layout, double ratio) {
        this(context, layout, ratio, 1);
    }

    public AudioRecordManager(Context context, RelativeLayout layout, double ratio, int mode) {
        this.context = context;
        this.layout = layout;
        this.ratio = ratio;
        this.mode = mode;

        // Any mode other than 1, 2 or 3 leaves maxDuration at 0, and the recorder then runs no
        // tick and so no auto-stop.
        switch (mode) {
            case 2:
            case 3:
                this.maxDuration = 30000L;
                break;
            case 1:
                this.maxDuration = 60000L;
                break;
        }

        this.mainHandler = new Handler(context.getMainLooper());

        // The same limit is handed to the recorder, which enforces it with its own tick and
        // auto-stop.
        this.recorder = new AudioRecorder(this.context, mode);
        this.recorder.setListener(this.recorderListener);
        this.recorder.setMaxDuration(this.maxDuration);
        if (this.workLooper == null) {
            // Starts run on a daemon worker thread, so temp file creation and recorder setup stay
            // off the caller's thread.
            HandlerThread thread = new HandlerThread("audio_recorder_manager");
            thread.setDaemon(true);
            thread.start();

            this.workLooper = thread.getLooper();
            this.workHandler = new Handler(this.workLooper);
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes the last accepted clip; the audioFile reference itself is kept.
     */
    public void deleteAudioFile() {
        this.deleteFile(this.audioFile);
    }

    /**
     * Accepts null; a failed delete is only logged.
     */
    private void deleteFile(File file) {
        if (file != null) {
            if (!file.delete()) {
                AppLogger.error("AudoiRecordManager", "delete file: " + file.getAbsolutePath() + " fail");
            }
            else {
                AppLogger.info("AudoiRecordManager", "file: " + file.getAbsolutePath() + " deleted");
            }
        }
    }

    public File getAudioFile() {
        return this.audioFile;
    }

    /**
     * AudioRecorder reports true for a prepared session as well as a capturing one.
     */
    public boolean isRecording() {
        return this.recorder.isRecording();
    }

    /**
     * The overlay only changes style while the recorder is busy, but the flag is set either way,
     * so the next stop is treated as a cancel.
     */
    public void showCancelHint() {
        this.cancelling = true;
        if (this.isRecording()) {
            this.recordView.setState(AudioRecorderView.Style.CANCEL);
        }
    }

    public void showRecordingHint() {
        this.cancelling = false;
        if (this.isRecording()) {
            this.recordView.setState(AudioRecorderView.Style.RECORDING);
        }
    }

    /**
     * A pending poll is dropped first, so a start waiting behind an earlier session does not begin
     * after the user lets go.
     */
    public void finishRecording() {
        this.workHandler.removeCallbacks(this.pollStartRunnable);
		
	    if (this.recorder.isRecording()) {
		    long currentTime = System.currentTimeMillis();
		    long duration = currentTime - this.startTime;

		    // Both discard branches delete and null tempFile here, and the recorder is still told
		    // to stop below so its session ends.
		    if (this.cancelling) { // Cancel record.
                this.mainHandler.post(this.stopRunnable);

                this.deleteFile(this.tempFile);
                this.tempFile = null;
		    }
		    else if (duration < 1000L) { // Too short.
                this.recordView.setState(AudioRecorderView.Style.ERR_TIMESHORT);
                this.mainHandler.postDelayed(this.stopRunnable, 600);

                this.deleteFile(this.tempFile);
                this.tempFile = null;
		    }

		    this.recorder.stopRecording();
		}
		else {
            this.mainHandler.post(this.stopRunnable);
		}
    }

    /**
     * If a previous session is still winding down, the start is retried every 200 ms through
     * pollStartRunnable until the recorder is idle.
     */
    public void startRecording() throws IOException {
        if (this.recorder.isRecording()) {
            AppLogger.warn("is recording during calling record()");

            this.workHandler.postDelayed(this.pollStartRunnable, 200L);
        }
        else {
            this.workHandler.post(this.startRunnable);
        }

        // The overlay is created on first use with the recorder's maxSeconds, then reused and
        // reset to the loading style on each later start.
        if (this.recordView == null) {
            this.recordView = new AudioRecorderView(this.context, this.layout, AudioRecorderView.Style.LOADING, this.ratio, this.mode);
            this.recordView.setDuration(this.recorder.getMaxSeconds());
        }
        else {
            this.recordView.setState(AudioRecorderView.Style.LOADING);
        }

        this.recordView.show();
    }

    /**
     * Releases the recorder, drops queued start and stop tasks and quits the worker looper; the
     * handlers are nulled, so this is the final call on the instance.
     */
    public void release() {
        if (this.recorder != null) {
            this.recorder.release();
        }

        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.stopRunnable);
            this.mainHandler = null;
        }

        if (this.workHandler != null) {
            this.workHandler.removeCallbacks(this.startRunnable);
            this.workHandler = null;
        }

        if (this.workLooper != null) {
            this.workLooper.quit();
            this.workLooper = null;
        }
    }

    private AudioRecorder.RecorderListener recorderListener = new AudioRecorder.RecorderListener() {
        @Override
        public void onAmplitude(final int amplitude) {
            // Integer division happens before widening, so an amplitude of 6004 gives 1200.0. That
            // falls under the third bound of 1500, giving level 3 plus a jitter of -1, 0 or 1. The
            // first bucket always yields exactly 1.
            double value = amplitude / 5;

            // Map the amplitude to a display level, with a small random jitter above the lowest level.
            for (int i = 0; i < LEVEL_THRESHOLDS.length; i++) {
                if (value <= LEVEL_THRESHOLDS[i]) {
                    int delta = i != 0 ? (int) (Math.random() * 3) - 1 : 0;
                    AudioRecordManager.this.level = i + delta + 1;
                    break;
                }
            }

            // Skipped while cancelling, so the meter does not overwrite the cancel style.
            AudioRecordManager.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!AudioRecordManager.this.cancelling && AudioRecordManager.this.recordView.isShowing()) {
                        AudioRecordManager.this.recordView.setLevel(AudioRecordManager.this.level);
                    }
                }
            });
        }

        // The recorder calls this only for lengths over 1000 ms. The clip is discarded if
        // cancelling is set and the length is under the limit. Any other stop is accepted,
        // including an auto-stop, whose length is past maxDuration, so onFinish then gets true.
        @Override
        public void onStopped(long duration) {
            new StringBuilder().append("AudioRecorder::onStop - ").append(duration);
            if ((AudioRecordManager.this.cancelling || duration <= 1000L) && duration < AudioRecordManager.this.maxDuration) {
                AudioRecordManager.this.listener.onTooShort();
                // finishRecording clears tempFile whenever it has already queued stopRunnable.
                if (AudioRecordManager.this.tempFile != null) {
                    AudioRecordManager.this.mainHandler.post(AudioRecordManager.this.stopRunnable);
                }
                AudioRecordManager.this.deleteFile(AudioRecordManager.this.tempFile);
            }
            else {
                AudioRecordManager.this.mainHandler.post(AudioRecordManager.this.stopRunnable);

                // The file now belongs to audioFile; nulling tempFile keeps a later discard path
                // from deleting the accepted clip.
                AudioRecordManager.this.audioFile = AudioRecordManager.this.tempFile;
                AudioRecordManager.this.tempFile = null;

                if (AudioRecordManager.this.listener != null) {
                    AudioRecordManager.this.listener.onFinish(duration > AudioRecordManager.this.maxDuration);
                }
            }
            AudioRecordManager.this.cancelling = false;
        }

        // AudioRecorder.stopRecording calls this directly when the stop came before capture or
        // within its first second, so it can run on the caller's thread. The overlay shows the
        // too-short style and is dismissed after 600 ms.
        @Override
        public void onCancel() {
            AudioRecordManager.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AudioRecordManager.this.recordView.isShowing()) {
                        AudioRecordManager.this.recordView.setState(AudioRecorderView.Style.ERR_TIMESHORT);
                    }
                }
            });
            AudioRecordManager.this.mainHandler.postDelayed(AudioRecordManager.this.stopRunnable, 600);

            AudioRecordManager.this.deleteFile(AudioRecordManager.this.tempFile);
            AudioRecordManager.this.listener.onTooShort();
            AudioRecordManager.this.cancelling = false;
        }

        // Receives the whole seconds left before the auto-stop and passes them to the overlay on
        // the main thread.
        @Override
        public void onCountdown(final int seconds) {
            AudioRecordManager.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordManager.this.recordView.setVolume(seconds);
                }
            });
        }
    };

    /**
     * Retries a start that found the recorder busy. Removing itself first keeps at most one copy
     * queued.
     */
    private Runnable pollStartRunnable = new Runnable() {
        @Override
        public void run() {
            AudioRecordManager.this.workHandler.removeCallbacks(AudioRecordManager.this.pollStartRunnable);

            if (AudioRecordManager.this.recorder.isRecording()) {
                AudioRecordManager.this.workHandler.postDelayed(AudioRecordManager.this.pollStartRunnable, 200L);
            }
            else {
                AudioRecordManager.this.workHandler.post(AudioRecordManager.this.startRunnable);
            }
        }
    };

    /**
     * Prepare and start are both posted to the recorder's own thread in that order, so preparation
     * finishes before the start runs. If temp file creation fails, the exception is only printed
     * and the overlay stays in its loading style.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            AudioRecordManager.this.workHandler.removeCallbacks(AudioRecordManager.this.startRunnable);

            try {
                AudioRecordManager.this.tempFile = File.createTempFile("record", ".aac", AudioRecordManager.this.context.getCacheDir());
                AudioRecordManager.this.recorder.prepareRecording(AudioRecordManager.this.tempFile);
                // Taken before the recorder's queued start actually runs, so this clock starts
                // slightly ahead of the recorder's own.
                AudioRecordManager.this.startTime = System.currentTimeMillis();
                AudioRecordManager.this.recorder.startRecording();

                AudioRecordManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!AudioRecordManager.this.cancelling) {
                            AudioRecordManager.this.recordView.setState(AudioRecorderView.Style.RECORDING);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One gesture can queue this both at once and with a 600 ms delay. Removing any pending copy
     * first keeps the delayed duplicate from running again right after.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            AudioRecordManager.this.mainHandler.removeCallbacks(AudioRecordManager.this.stopRunnable);

            if (AudioRecordManager.this.listener != null) {
                AudioRecordManager.this.listener.onDismiss();
            }

            if (AudioRecordManager.this.recordView != null && AudioRecordManager.this.recordView.isShowing()) {
                AudioRecordManager.this.recordView.dismiss();
            }
        }
    };
}

// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), which no registry
// serves and whose native engine is not rebuilt here. It gives the game activity what it uses of
// the engine's activity: a root FrameLayout (Z), a "GL thread" that runs queued work in order
// (runOnGLThread), and the lifecycle hooks the game activity overrides. The game itself runs in
// Cocos2dxEngine, started when the activity is set up.
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public abstract class Cocos2dxActivity extends FragmentActivity {

    /** The root layout the engine's surface sits in; overlays are added on top of it. */
    protected FrameLayout Z;

    private boolean started = false;
    private HandlerThread glThread;
    private Handler glHandler;

    /**
     * Whether the activity may start; false finishes it at once (e.g. after a process restart), and
     * then none of the hooks below run.
     */
    protected boolean y() {
        return true;
    }

    /** Before the layout is built: orientation and window settings. */
    protected void s() {
    }

    /** After the layout is built: the game activity's own setup. */
    protected void p() {
    }

    /** On resume. */
    protected void u() {
    }

    /** On pause. */
    protected void r() {
    }

    /** On stop. */
    protected void w() {
    }

    /** On destroy, before the engine stops. */
    protected void q() {
    }

    /** A value the game reports to the system. */
    protected void D(int gameResponse) {
    }

    /** Leaves the game: stops the engine and closes the activity. */
    protected void A() {
        B();
        finish();
    }

    /** Stops the engine: no more work runs on the GL thread. */
    protected void B() {
        Cocos2dxEngine.stop(this);
        if (glThread != null) {
            glThread.quitSafely();
            glThread = null;
            glHandler = null;
        }
    }

    /** Resumes the game after an overlay (such as the game menu) is closed. */
    protected void x() {
    }

    /** Receives a capture of the game's surface, or null when nothing could be drawn. */
    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);
    }

    /** Captures what the game shows (the root layout) and hands it over on the GL thread. */
    public void captureGLSurfaceView(final CaptureCallback callback) {
        runOnUiThread(() -> {
            Bitmap bitmap = null;
            if (Z != null && Z.getWidth() > 0 && Z.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(Z.getWidth(), Z.getHeight(), Bitmap.Config.ARGB_8888);
                Z.draw(new Canvas(bitmap));
            }
            final Bitmap captured = bitmap;
            runOnGLThread(() -> callback.onCaptured(captured));
        });
    }

    /** Runs the task on the engine's thread, after the tasks queued before it. */
    public void runOnGLThread(Runnable task) {
        // Tasks posted before onCreate or after B are dropped here, while Cocos2d-x queues them on
        // its GLSurfaceView, whose renderer thread runs them.
        Handler handler = glHandler;
        if (handler != null) {
            handler.post(task);
        }
    }

    /** Runs the task on the engine's thread after the delay. */
    void runOnGLThreadDelayed(Runnable task, long delayMillis) {
        Handler handler = glHandler;
        if (handler != null) {
            handler.postDelayed(task, delayMillis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!y()) {
            finish();
            return;
        }
        s();
        Z = new FrameLayout(this);
        setContentView(Z);
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        started = true;
        p();
        Cocos2dxEngine.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (started) {
            u();
        }
    }

    @Override
    protected void onPause() {
        if (started) {
            r();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (started) {
            w();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (started) {
            q();
        }
        B();
        super.onDestroy();
    }
}

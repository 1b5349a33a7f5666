/*
 * Shows marquee messages from the website layer in an animated text switcher laid over a
 * background TextView. start and stop register and remove a CompositeMarqueeObserver with
 * WebsiteFacade, and the paused flag makes repeated calls do nothing. Messages arriving while
 * paused are dropped. A message wider than the view is shown in two steps: a first slice at once,
 * then the remainder from pendingText, which resumeRunnable posts 3000 ms later. The callback,
 * start and stop all synchronize on this view.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitix.laozi.R;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.MarqueeManager;
import sgt.utils.website.observer.CompositeMarqueeObserver;

public class WheelMarqueeTextView extends RelativeLayout
{
    private final Context context;
    private final AttributeSet attributes;
    private TextView textView = null;
    private AnimatedTextSwitcher marqueeView = null;
    private Handler handler = null;

    /**
     * -1 means the attributes gave no background, so the TextView keeps its default.
     */
    private int backgroundResId = -1;
    /**
     * Holds the text still to be shown by resumeRunnable. It also lets a repeated empty message be
     * ignored.
     */
    private String pendingText = "";
    private String textColor = "#FFFFFF";
    private int marqueeType = 0;
    /**
     * Starts true so that the first start() call registers the observer.
     */
    private boolean paused = true;
    private Paint paint = null;
    /**
     * Stays 0 until the first layout pass. Until then any non-empty text measures wider than 0 and
     * takes the split path.
     */
    private float viewWidth = 0;
    private CompositeMarqueeObserver observer = null;

    private CompositeMarqueeObserver.MarqueeCallback observerCallback = new CompositeMarqueeObserver.MarqueeCallback()
    {
        @Override
        public void onMarqueeChanged(MarqueeManager.MarqueePlayData playData)
        {
            synchronized (WheelMarqueeTextView.this)
            {
                if (paused)
                    return;

                // A null playData is treated as an empty message, which clears the display unless
                // it is already empty.
                String text = "";
                if (playData!=null)
                {
                    text = playData.contentString;
                }

                // An empty message is skipped only when the pending text is empty as well, so a
                // non-empty display still gets cleared.
                if (pendingText.equals(text) && text.equals(""))
                    return;

                if (playData != null)
                {
                    marqueeType = playData.type;
                    textColor = playData.color;
                    // playData.color must be a string Color.parseColor accepts, such as "#FFFFFF",
                    // or parsing throws.
                    marqueeView.setNextViewTextColor(Color.parseColor(playData.color));
                }
                if (paint.measureText(text) > viewWidth)
                {
                    // Types 1, 2, 5 and 8 are split after their first four whitespace-separated
                    // words; all other types are split at a full-width comma.
                    if (playData.type == 1 || playData.type == 2 || playData.type == 5  || playData.type == 8)
                    {
                        // Removes four runs of non-space characters, each followed by one
                        // whitespace character. For "a b c d e f" this leaves "e f"; with fewer
                        // than four separators nothing matches and the text is unchanged.
                        String textPartial = text.replaceFirst("((\\S*)\\s){4}", "");       //用正規表達式替換掉前四個詞
                        // No split was possible, so the whole overlong text is shown in one step
                        // and no follow-up is scheduled.
                        if (textPartial.equals(text))
                        {
                            marqueeView.setText(text);
                            marqueeView.applyAnimations();
                        }
                        else
                        {
                            // Removing the remainder leaves the first slice, so "a b c d e f"
                            // displays "a b c d " now and "e f" three seconds later.
                            text = text.replace(textPartial, "");
                            marqueeView.setText(text);
                            marqueeView.applyAnimations();
                            pendingText = textPartial;
                            handler.postDelayed(resumeRunnable, 3000);
                        }
                    }
                    else
                    {
                        // Show the text up to the first full-width comma, the rest follows later
                        int commaIndex = text.indexOf("，") + 1;
                        // indexOf plus one keeps the comma in the first slice, so "甲，乙" shows "甲，"
                        // then "乙". With no comma the index is 0, the first slice is empty and the
                        // whole text waits for the follow-up.
                        String textPartial = text.substring(0, commaIndex);
                        marqueeView.setText(textPartial);
                        marqueeView.applyAnimations();
                        pendingText = text.substring(commaIndex);
                        handler.postDelayed(resumeRunnable, 3000);
                    }
                }
                else
                {
                    // The text fits, so it is shown in one step; storing it keeps the
                    // empty-message check current.
                    pendingText = text;
                    marqueeView.setText(pendingText);
                    marqueeView.applyAnimations();
                }
            }
        }
    };

    /**
     * Runs on the main-looper handler and reapplies the color saved from the message, so the
     * follow-up slice matches the first one.
     */
    private Runnable resumeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            marqueeView.setNextViewTextColor(Color.parseColor(textColor));
            marqueeView.setText(pendingText);
            marqueeView.applyAnimations();
        }
    };

    public WheelMarqueeTextView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        this.context = context;
        this.attributes = attributes;
        // The main-looper handler is given to the observer and is also used to post the delayed
        // second slice.
        handler = new Handler(context.getMainLooper());
        observer = new CompositeMarqueeObserver(observerCallback, handler);

        // The background and padding come from the auto3d styleable. The same attribute set is
        // also passed to both child views.
        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.auto3d);
        backgroundResId = typedArray.getResourceId(R.styleable.auto3d_android_background, -1);
        setPadding((int)typedArray.getDimension(R.styleable.auto3d_android_paddingLeft, 0),
                (int)typedArray.getDimension(R.styleable.auto3d_android_paddingTop, 0),
                (int)typedArray.getDimension(R.styleable.auto3d_android_paddingRight, 0),
                (int)typedArray.getDimension(R.styleable.auto3d_android_paddingBottom, 0));

        typedArray.recycle();
        initViews();
    }

    private void initViews()
    {
        //layout
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView = new TextView(context, attributes);
        if (backgroundResId != -1)
            textView.setBackgroundResource(backgroundResId);

        marqueeView = new AnimatedTextSwitcher(context, attributes);
        marqueeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(textView, p);
        addView(marqueeView);
        // The width is read once, after the first layout, and the listener then removes itself, so
        // later size changes are not picked up.
        marqueeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                marqueeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = marqueeView.getWidth();
            }
        });
        // Text is measured with the switcher's own paint so the width check uses the font actually
        // drawn.
        paint = marqueeView.getPaint();
    }

    public synchronized void stop()
    {
        if (paused)
            return;

        paused = true;
        try
        {
            // A RemoteException is only printed; paused is already set, so later callbacks are
            // dropped even if removal failed.
            WebsiteFacade.getInstance().removeObserver(observer);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void start()
    {
        if (!paused)
            return;

        paused = false;
        try
        {
            WebsiteFacade.getInstance().addObserver(observer);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Walks the app from its launcher intent through every activity it starts, for viewing by hand.
 * tour builds LaunchActivity and hands AppRun.follow a stop test that always returns false, plus a
 * callback for each new activity. That callback shows every screen and fills and submits
 * LoginActivity. The last activity that follow returns is shown once more. show prints the class
 * and the texts that collectTexts gathers, then draws the decor view into a bitmap and writes a
 * numbered PNG.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (stubs/start.sh) runs this: the app from the launcher intent, then each
 * activity that the app itself starts next (AppRun.follow). For each screen it prints the class and the visible
 * texts and saves a PNG under target/screens. An activity started for a result hands its result
 * back to its caller when it finishes, as on a device. On LoginActivity it types the account from
 * -Dlaozi.account / -Dlaozi.password and presses login. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour
{
    /**
     * This counter numbers the screens across the whole run, and the two-digit prefix it feeds
     * keeps the PNG names sorted up to 99.
     */
    private int screens;

    @Test
    public void tour() throws Exception
    {
        AppRun.device();
        File dir = new File("target/screens");
        // The mkdirs result is ignored, since an existing directory is just as good.
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.pelvitix.laozi", "sgt.o8app.ui.LaunchActivity");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        show(launch, ++screens, dir);
        // each screen as it opens; the last one again once nothing has happened for 30 s
        Activity last = AppRun.follow(launch, a -> false, a -> {
            try
            {
                show(a, ++screens, dir);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            // The match is on the simple name only, so a LoginActivity in any package triggers the
            // typing.
            if (a.getClass().getSimpleName().equals("LoginActivity"))
            {
                // The defaults apply when the system properties are not set.
                String account = System.getProperty("laozi.account", "player01");
                System.out.println("   typing account " + account + ", pressing login");
                AppRun.logIn(a, account, System.getProperty("laozi.password", "pass1234"));
            }
        }, 30);
        show(last, ++screens, dir);
    }

    private static void show(Activity activity, int screen, File dir) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.print(texts);
        // A decor view not yet laid out reports a size of 0, and createBitmap rejects a zero size,
        // so 1080 by 1920 is used then.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // "%02d_%s" gives names such as 03_LoginActivity.png.
        File png = new File(dir, String.format("%02d_%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder out)
    {
        // isShown is false when this view or any ancestor is not visible. Returning here therefore
        // skips the whole hidden subtree.
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.append("   text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

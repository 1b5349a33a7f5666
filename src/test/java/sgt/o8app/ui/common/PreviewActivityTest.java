/*
 * Opens PreviewActivity with a picture address on the local HTTPS port, waits for the picture to
 * be shown, then confirms a save through CommonSwipeBox. It checks the success toast, and checks
 * that exactly one non-empty file whose name starts with pic_ lands in DCIM/Camera.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.result;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.started;

/** The picture preview (as chat opens it for a picture): the picture from the stand-in, saved to the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest
{
    @Test
    public void savesThePictureToTheCameraFolder() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        // a phone has its storage mounted, with a DCIM folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        String url = "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/UploadFiles/Chat/photo_1.png";
        Activity preview = AppRun.create(new Intent(lobby, PreviewActivity.class).putExtra("picture_url", url));
        // Waiting for the drawable means the picture has been fetched before the save is asked
        // for.
        AppRun.await(() -> ((com.polites.android.GestureImageView) preview.findViewById(R.id.gestureImageView)).getDrawable() != null, 60);

        click(preview.findViewById(R.id.title_bar_right));
        Activity ask = started(preview, CommonSwipeBox.class);
        click(ask.findViewById(R.id.button1));
        result(preview, ask);

        // The save ends with a toast, so its appearance marks the point where the folder can be
        // listed.
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null, 60);
        assertEquals(preview.getString(R.string.photo_save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(dcim, "Camera").listFiles();
        // Exactly one file is expected because the Camera folder started out empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("pic_") && saved[0].length() > 0);
    }
}

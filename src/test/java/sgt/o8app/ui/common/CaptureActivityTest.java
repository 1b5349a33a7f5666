/*
 * Walks the avatar flow from the member page through CaptureActivity to the upload. A tap on the
 * avatar opens CommonSwipeBox, and its second button's result makes the page start
 * CaptureActivity. That activity's photo-picker request is answered with a content URI backed by
 * an in-memory 300×200 JPEG. The started UCropActivity's result is then fed back and the confirm
 * button pressed. The cropped file's size is checked against AppConfig.ItemDimens, and the upload
 * is awaited through the profile's avatarUri.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.result;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.settle;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.started;

/**
 * CaptureActivity as the member page asks it for an avatar: a picture from the system photo picker
 * (its answer comes through the activity result, with a picture of the test's own), cropped to the
 * avatar's ratio, and uploaded to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest
{
    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception
    {
        MemberPortfolioActivity page = open();
        click(page.findViewById(R.id.img_avatar));
        Activity source = started(page, CommonSwipeBox.class);
        click(source.findViewById(R.id.button2));
        result(page, source);

        Activity capture = started(page, CaptureActivity.class);
        // settle gives the new activity time to issue its picker request before the queue of
        // started activities is read.
        settle(1);
        ShadowActivity.IntentForResult picker = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        // the picker hands back a content URI of its own
        Uri picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier builds a fresh stream on every open, so the URI can be read more than once.
        shadowOf(capture.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivering the result against the picker's own intent matches it to the request
        // CaptureActivity made.
        shadowOf(capture).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle(1);

        Activity crop = started(capture, UCropActivity.class);
        result(capture, crop);
        settle(1);
        click(capture.findViewById(R.id.btn_confirm));
        // the picture is cropped to the avatar's ratio
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which fills outWidth and outHeight without allocating the
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(capture).getResultIntent().getStringExtra("small_file_path"), size);
        // Cross-multiplied, this holds width to height at dimen1 to dimen2, with a slack of twice
        // the height in the products so that rounding at the crop's edges still passes.
        assertEquals(AppConfig.ItemDimens.dimen1 * size.outHeight, AppConfig.ItemDimens.dimen2 * size.outWidth, size.outHeight * 2.0);

        result(page, capture);
        // the stand-in names an uploaded JPEG /Html/UploadFiles/Avatar/<member id>_<token>.jpg
        String avatar = "/Html/UploadFiles/Avatar/" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "_";
        // String.valueOf turns a still-null avatarUri into "null", so the poll does not throw
        // before the upload lands.
        AppRun.await(() -> String.valueOf(ModelHelper.getString(GlobalModel.ProfileKeys.avatarUri)).contains(avatar), 60);
        assertTrue(ModelHelper.getString(GlobalModel.ProfileKeys.avatarUri).startsWith("https://127.0.0.1:"));
    }
}

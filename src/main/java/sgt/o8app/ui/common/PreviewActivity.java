/*
 * A screen that shows a zoomable image from the "picture_url" extra and can save it as a JPEG in
 * the public DCIM/Camera folder. A Volley ImageListener displays the loaded bitmap and keeps an
 * ARGB_8888 copy of it, and only that copy is saved. The save button opens CommonSwipeBox for a
 * result. A returned button number of 1 starts a storage permission request on API 23 to 32, or
 * saves straight away on other versions. The permission rationale and the always-denied notice
 * share one dialog callback, and dialogType records which of the two is showing. Saving runs in
 * SavePhotoTask, which writes the file and then broadcasts a media scan.
 */
package sgt.o8app.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.polites.android.GestureImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;
import app.permission.PermissionCallback;
import app.permission.PermissionRationale;
import app.permission.PermissionRequest;
import app.permission.Permissions;
import app.util.AppLogger;
import app.util.CommonUtils;
import sgt.o8app.R;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.GameLauncher;

public class PreviewActivity extends BaseActivity {

    /**
     * Built once when the class loads: the public DCIM directory path followed by "/Camera/".
     */
    private static final String cameraDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getPath() + "/Camera/";
    private String pictureUrl;

    private GestureImageView imageView = null;
    /**
     * The copy saveImage writes. It is recycled and cleared in onReleaseResources, so a save
     * started after release finds null and reports failure.
     */
    private Bitmap bitmap = null;

    /**
     * Set only when the permission library asks for a rationale. dialogCallback resumes or cancels
     * the request through it while dialogType is SHOW_RATIONALE.
     */
    private PermissionRequest permissionRequest = null;
    private DialogType dialogType = DialogType.SHOW_RATIONALE;

    public enum DialogType {SHOW_RATIONALE,ALWAYS_DENIED}

    //事件處理
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_bar_back: //close
                    finish();
                    break;
                case R.id.title_bar_right: //save
                    if(!CommonUtils.isRapidClick()) {
                        Intent intent = new Intent(PreviewActivity.this, CommonSwipeBox.class);
                        intent.putExtra("first_btn", getString(R.string.save_photo));
                        intent.putExtra("first_btn_bg", R.drawable.common_red_button_small_bg);
                        intent.putExtra("first_btn_color", R.color.white);
                        intent.putExtra("cancel_btn_bg", R.drawable.account_cancel_5_bg);
                        // The result comes back in onActivityResult, which does not check this
                        // request code of 0.
                        startActivityForResult(intent, 0);
                    }
                    break;
            }
        }
    };

    private com.android.volley.toolbox.ImageLoader.ImageListener photoLoadCallback = new com.android.volley.toolbox.ImageLoader.ImageListener() {
        @Override
        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isCacheData) {

            // A response that arrives before initViews has set imageView is ignored.
            if(imageView!=null) {
                if (response.getBitmap() != null) {
                    dismissProgress();
                    imageView.setImageBitmap(response.getBitmap());
                    // Bitmap.copy makes a separate immutable bitmap. This activity therefore
                    // recycles only its own copy and never the bitmap the loader handed over.
                    bitmap = response.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                }
                else {
                    // Volley first calls back at once with a null bitmap when the image is not
                    // cached, and the flag is true on that call. The progress dialog stays up
                    // then. A null bitmap with the flag false is treated as a failure.
                    if (!isCacheData) {
                        dismissProgress();
                        Toast.makeText(PreviewActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissProgress();
            Toast.makeText(PreviewActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
        }
    };

    private PermissionCallback<List<String>> permissionGrantedCallback = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {
            // Posting to the main looper makes AsyncTask.execute run on the UI thread, as
            // AsyncTask requires.
            new Handler(getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            new SavePhotoTask().execute();
                        }
                    });
        }
    };

    private PermissionCallback<List<String>> permissionDeniedCallback = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {
            // A denial that can still be asked again shows nothing. Only a permanent denial brings
            // up the notice dialog.
            if (Permissions.hasAlwaysDeniedPermission(PreviewActivity.this, permissions)) {
                showPermissionDialog(getString(R.string.permission_dialog_message_for_album), DialogType.ALWAYS_DENIED);
            }
        }
    };

    private CommonDialog.ButtonListener dialogCallback = new CommonDialog.ButtonListener() {
        @Override
        public void onConfirmClick() {
            dismissDialog();
            // Confirming the rationale resumes the pending permission request. Confirming the
            // always-denied notice calls GameLauncher.startGame instead.
            if (dialogType == DialogType.SHOW_RATIONALE) {
                permissionRequest.execute();
            }
            else if (dialogType == DialogType.ALWAYS_DENIED) {
                GameLauncher.startGame(PreviewActivity.this);
            }
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
            // Cancel ends the pending request only for the rationale dialog. For the always-denied
            // notice it just closes the dialog.
            if (dialogType == DialogType.SHOW_RATIONALE) {
                permissionRequest.cancel();
            }
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
        }
    };

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onInitialize() {
        pictureUrl = getIntent().getStringExtra("picture_url");
        showProgress(getString(R.string.loading_dot_dot_dot));
        initViews();
    }

    @Override
    protected void onReleaseResources() {
        if(bitmap!=null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void initViews() {
        imageView = (GestureImageView)findViewById(R.id.gestureImageView);
        imageView.setMaxScale(2.0f);
        imageView.setMinScale(0.9f);

        String filename = null;
        if(pictureUrl!=null && pictureUrl.length()>0) {
            ImageLoader.loadImageWithListener(pictureUrl, imageView, photoLoadCallback);
            // The title is the text after the last "/", so "photos/a/pic.jpg" gives "pic.jpg". An
            // empty or missing URL leaves the title blank and loads nothing.
            String[]sources  = pictureUrl.split("/");
            filename = sources[sources.length-1];
        }

        if(filename==null)
            setTitle("");
        else
            setTitle(filename);
        setBackListener(actionClickListener);
        setRightListener(actionClickListener);
        setRightIcon(R.drawable.common_save_btn_selector);
        setBackText(getString(R.string.overlay_back));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(isRecycled()) {
            return;
        }

        if (resultCode == android.app.Activity.RESULT_OK) {
            int num = data.getIntExtra("onButtonClick", 0);
            // 1 is the value CommonSwipeBox returns for its first button, labelled save_photo. Any
            // other value does nothing.
            if (num == 1) {
                // Storage permissions are asked for only on API 23 to 32. Below 23 they come with
                // installation, and from 33 on the save proceeds without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION.SDK_INT < 33) {
                    Permissions.with(this)
                            .runtime()
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .rationale(new PermissionRationale<List<String>>() {
                                @Override
                                public void showRationale(Context context, List<String> data, PermissionRequest callback) {
                                    permissionRequest = callback;
                                    showPermissionDialog(getString(R.string.permission_dialog_rationale_for_album), DialogType.SHOW_RATIONALE);
                                }
                            })
                            .onGranted(permissionGrantedCallback)
                            .onDenied(permissionDeniedCallback)
                            .start();
                }
                else {
                    new Handler(getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    new SavePhotoTask().execute();
                                }
                            });
                }
            }
        }
    }

    /**
     * Shows a saving message, runs saveImage off the UI thread, then reports success or failure in
     * a toast and dismisses the progress dialog.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.photo_saving));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveImage();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result)
                Toast.makeText(PreviewActivity.this,getString(R.string.photo_save_success),Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(PreviewActivity.this,getString(R.string.failed),Toast.LENGTH_SHORT).show();
            dismissProgress();
        }
    }

    private void scanMediaFile(String filepath){
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file
        // so it appears in gallery apps.
        Uri uri = Uri.parse("file:///" + filepath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    /**
     * Returns false when external storage is not mounted, when no bitmap copy exists (the image
     * never loaded or was released), or when writing throws. The file name is "pic_" plus the
     * current local time as yyyyMMdd_HHmmss with ".jpg".
     */
    private boolean saveImage() {

        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        File basePath = new File(cameraDirectory);
        if (!basePath.exists()) {
            basePath.mkdir();
        }

        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date date = new Date();
        String filename = sdFormat.format(date);

        BufferedOutputStream bos;
        try {
            if(bitmap!=null) {
                File file = new File(cameraDirectory + "pic_" + filename + ".jpg");
                AppLogger.info("save photo: " + file.getPath());
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // JPEG quality 95 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                bos.flush();
                bos.close();
                scanMediaFile(file.getPath());
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void showPermissionDialog(String text, DialogType type) {
        // Stored before the dialog is shown, so the shared dialogCallback knows which branch to
        // take when a button is pressed.
        dialogType = type;
        CommonDialog dialog = createCommonDialog(
                this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(text);
        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
        dialog.setConfirmButtonStyle(2131231065, R.drawable.v3_btn_common_ok_yellow_selector);
        dialog.setCancelButtonStyle(2131231063, 2131231057);
        dialog.setButtonListener(dialogCallback);
        dialog.show();
    }
}

/*
 * Lets a caller get one image from the camera, or one or several from the gallery, optionally crop
 * it with UCrop, correct its EXIF rotation and confirm it in a preview before file paths are
 * returned. onInitialize reads the intent extras, builds three file locations under the app's
 * external camera folder from one name, and starts the permission step for the requested type.
 * Once permission is granted, the camera or picker is launched, and onActivityResult routes each
 * request code: camera and single picks are rotated and saved to the shared source file plus a
 * small copy, while multi-picks return a list at once. The confirm and cancel buttons share one
 * listener that sets the result and finishes, and progress text is buffered by appendLog and sent
 * by reportLog.
 */
package sgt.o8app.ui.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import app.base.BaseActivity;
import app.util.AppLogger;
import app.util.FilePathResolver;

import com.polites.android.GestureImageView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.permission.PermissionCallback;
import app.permission.PermissionRationale;
import app.permission.PermissionRequest;
import app.permission.Permissions;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageUtils;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * The file URIs are fixed once in onInitialize and reused by every flow, so every successful
 * single-image path ends with the image written to sourceUri and its thumbnail to smallUri.
 */
public class CaptureActivity extends BaseActivity {

    // 常數
    private final int cameraRequestCode = 0;    //開啟相機
    /**
     * Request codes 0 to 3 are matched in onActivityResult, and the return from the settings page
     * uses the literal 4, so none of these may take the value 4.
     */
    private final int pickRequestCode = 1;    //打開相簿
    private final int cropRequestCode = 2;    //截圖
    private final int multiPickRequestCode = 3;    //打開相簿多選
    private int cropWidth = 720;
    private int cropHeight = 1080;
    private int outSize = 0;   //固定輸出大小模式
    private String currentPath = null;
    /**
     * The single full-size output. Camera captures, crops and gallery copies are all written to
     * this file.
     */
    private Uri sourceUri = null;
    /**
     * Written by saveScaledBitmap and returned as small_file_path on confirm.
     */
    private Uri smallUri = null;    //小圖
    private Uri cropUri = null;
    /**
     * Content URI on API 24 and above, otherwise a file URI. It is given to the camera when no
     * crop is wanted.
     */
    private Uri cameraUri = null;
    /**
     * Where the camera writes when cropping is on, and then the input handed to UCrop for camera
     * crops.
     */
    private Uri cropCameraUri = null;
    /**
     * The decoded preview image. It is recycled before each reload and on release so only one is
     * held at a time.
     */
    private Bitmap bitmap = null;

    // intent參數
    private int pickType = 0;    //開啟類型 1:開啟相機 2:打開相簿 3:打開相簿多選
    private boolean isCrop = false;    //判斷是否截圖
    /**
     * When true, confirming rejects a file over 2 MB with result code -999 instead of returning
     * it.
     */
    private boolean isUpload = false;   //判斷是否上傳 (有限制檔案大小)

    //Permission
    private PermissionRequest permissionRequest = null;

    //View
    private GestureImageView gestureImageView = null;
    /**
     * Set visible only once a result is ready to preview.
     */
    private RelativeLayout imageContainer = null;
    private CustomButton confirmButton = null;

    /*
     * Life cycle
     * =============================================================
     */
    @Override
    protected void onInitialize() {
        //Data Source
        pickType = getIntent().getIntExtra("type", 0);
        // When the extras are missing, these defaults come from dimension resources in pixels.
        // buildCropOptions reads the same extras again rather than these fields.
        cropHeight = getIntent().getIntExtra("height", (int) getResources().getDimension(R.dimen.dimen_1080));
        cropWidth = getIntent().getIntExtra("width", (int) getResources().getDimension(R.dimen.dimen_720));
        outSize = getIntent().getIntExtra("out_size", 0);
        isCrop = getIntent().getBooleanExtra("isCrop", false);
        isUpload = getIntent().getBooleanExtra("isUpload", false); // 取得是否有上限檔案大小限制的上傳

        appendLog("MemberId :"+ ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" type:" + pickType + " mOutSize:" + outSize + " mIsCrop:" + isCrop);

        String fileName = null;
        String imagePattern = "yyyyMMddhhmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(imagePattern, Locale.TAIWAN);
        Date date = new Date(System.currentTimeMillis());
        String str = sdf.format(date);
        fileName = getIntent().getStringExtra("fileName");
        /** 沒有傳進來的話, 就取時間 當假名字*/
        if (fileName == null) {
            // Gives a name of the form temp followed by 14 digits and .jpg, used only when the
            // caller passes no fileName.
            fileName = "temp" + str + ".jpg";
            appendLog(" fileName:"+fileName);
        }
        /** 動態申請檔名*/
        currentPath = "file://" + getExternalFilesDir(null).getAbsolutePath() + "/camera/small_" + fileName;
        // One name yields three files in the camera folder: small_<name> for the thumbnail,
        // crop_<name> for the camera's pre-crop capture, and the bare name for the final image.
        smallUri = Uri.parse(currentPath);
        currentPath = "file://" + getExternalFilesDir(null).getAbsolutePath() + "/camera/crop_" + fileName;
        cropUri = Uri.parse(currentPath);

        if (android.os.Build.VERSION.SDK_INT >= 24) {
            File outputCropImage = new File(getExternalFilesDir(null).getAbsolutePath() + "/camera/crop_" + fileName);
            cropCameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputCropImage);
            appendLog(" android系統 >= 7 ");
        } else {
            // At this point currentPath still holds the crop_ file URI, so older systems get the
            // raw file URI directly.
            cropCameraUri = Uri.parse(currentPath);
            appendLog(" android系統 < 7 ");
        }

        currentPath = "file://" + getExternalFilesDir(null).getAbsolutePath() + "/camera/" + fileName;
        sourceUri = Uri.parse(currentPath);

        if (android.os.Build.VERSION.SDK_INT >= 24) {
            File outputCameraImage = new File(getExternalFilesDir(null).getAbsolutePath() + "/camera/" + fileName);
            cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputCameraImage);
        } else {
            cameraUri = Uri.parse(currentPath);
        }

        // Only the camera level can be missing, since getExternalFilesDir returns its own
        // directory, so mkdir rather than mkdirs is enough. This runs before any launch that could
        // write into the folder.
        File path = new File(getExternalFilesDir(null).getAbsolutePath() + "/camera/");
        if (!path.exists()) {
            path.mkdir();
        }

        //Layout , Title
        initViews();

        //Data Binding
        switch (pickType) {
            // Type 1 goes to the camera. Types 2 and 3 go to single or multiple gallery picks.
            case 1:
                //開啟相機
                requestCameraPermission();
                break;
            case 2:
            case 3:
                requestGalleryPermission(); //權限管理
                break;
            // Any other type, including the default 0 when the extra is absent, closes the screen
            // at once without setting a result.
            default:
                finish();
                break;
        }
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onReleaseResources() {
        //Clean up
        if (currentPath != null) {
            // Deletion failures, including a path that names no file, are swallowed by
            // deleteFileQuietly.
            deleteFileQuietly(currentPath);
        }
        if(bitmap != null){
            // Recycling frees the pixel memory now instead of waiting for garbage collection. The
            // field is nulled so nothing reuses the recycled bitmap.
            bitmap.recycle();
            bitmap = null;
        }
    }

    /*
     * View / UI
     * ==============================================================
     */
    private void initViews() {
        // The title stays empty until showPreview sets it to the file name.
        setTitle("");
        //Back
        setBackVisible(false);
        //Right
        setRightListener(mRightOnClickListener);

        gestureImageView = (GestureImageView) findViewById(R.id.gif_capture);
        // Lets the preview be zoomed between 0.9x and 2x.
        gestureImageView.setMaxScale(2f);
        gestureImageView.setMinScale(0.9f);
        imageContainer = (RelativeLayout) findViewById(R.id.irl_capture);

        confirmButton = (CustomButton) findViewById(R.id.btn_confirm);
        confirmButton.setEnabled(true);
        // The title bar's right button and this confirm button share one listener, which tells
        // them apart by view id.
        confirmButton.setOnClickListener(mRightOnClickListener);
    }

    /*
     * CallBack
     * ==============================================================
     */
    private View.OnClickListener mRightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel path. A camera capture may have left a crop_ file, so it is removed along
                // with the current and small files, and RESULT_CANCELED is set.
                case R.id.title_bar_right:
                    //取消存檔案
                    //如果是相機 要刪除截圖檔
                    if (pickType == 1) {
                        deleteFileQuietly(cropUri.getPath());
                    }
                    deleteFileQuietly(currentPath);
                    deleteFileQuietly(smallUri.getPath());
                    setResult(RESULT_CANCELED);
                    appendLog("按返回鍵");
                    break;
                case R.id.btn_confirm:
                    //capture pass to preview
                    Intent intent = new Intent();
                    // Holds the plain path of sourceUri once a result has been handled, because
                    // each success branch sets currentPath from sourceUri.getPath().
                    intent.putExtra("file_path", currentPath);
                    intent.putExtra("small_file_path", smallUri.getPath());
                    if (isUpload) {
                        File file = new File(currentPath);
                        long fileSizeLong = file.length();
                        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes, so a file of 2,097,153
                        // bytes is rejected while one of exactly 2,097,152 passes.
                        if (fileSizeLong > (2 * 1024 * 1024)) {
                            //檔案大於2MB回傳錯誤代碼
                            setResult(-999, intent);
                            deleteFileQuietly(currentPath);
                            appendLog("超過2MB限制");
                            reportLog();
                            finish();
                            return;
                        }else {
                            //檔案不大於2MB回傳正確代碼
                            ArrayList<String> fileList = new ArrayList<>();
                            fileList.add(currentPath);
                            // Overwrites the String extra under the same key with a one-element
                            // list. A caller must therefore read file_path as a list when isUpload
                            // is set and as a String otherwise.
                            intent.putExtra("file_path", fileList);
                        }
                    }
                    appendLog("按傳送鍵");
                    setResult(RESULT_OK, intent);
                    break;
            }
            // Clearing currentPath keeps onReleaseResources from deleting the image just handed back
            // to the caller. A cancelled screen keeps currentPath, so its file is removed on
            // release.
            currentPath = null;
            reportLog();
            finish();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // keep portrait orientation
        setOrientationLocked(true);

        // A landscape configuration is rewritten as portrait before it reaches the superclass, so
        // the base handling only ever sees portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }

        super.onConfigurationChanged(newConfig);
    }

    /*
     * Method
     * ===============================================================
     */
    private void launchCamera() {
        // ACTION_IMAGE_CAPTURE writes the full image to the EXTRA_OUTPUT URI, so the result intent
        // itself carries no image. With cropping the capture lands in the crop_ file, otherwise in
        // the bare file.
        Intent launchCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   //開啟相機
        //判斷是否截圖
        if (isCrop) {
            launchCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropCameraUri);
            appendLog(" 打開相機(裁切),");
        } else {
            launchCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            appendLog(" 打開相機,");
        }
        startActivityForResult(launchCameraIntent, cameraRequestCode);
    }

    private void launchGallery() {
        try {
            // ACTION_PICK on the external images collection, limited to image MIME types.
            Intent i = new Intent(Intent.ACTION_PICK);  //打開相簿
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            @SuppressLint("InlinedApi")
            String extraAllowMultiple = Intent.EXTRA_ALLOW_MULTIPLE;
            // Only type 3 asks for multiple selection and uses the multi-pick request code, whose
            // result is read from ClipData.
            if (pickType == 3) {
                i.putExtra(extraAllowMultiple, true);
                startActivityForResult(i, multiPickRequestCode);
                appendLog(" 打開相簿(多選),");
            } else {
                startActivityForResult(i, pickRequestCode);
                appendLog(" 打開相簿,");
            }
        } catch (Exception e){
            // A failed launch, for example when no app handles the intent, only shows a toast and
            // logs it. The screen stays open.
            Toast.makeText(this, getText(R.string.photo_album_open_error), Toast.LENGTH_LONG).show();
            appendLog("相簿讀取失敗");
            reportLog();
        }
    }

    /*
     * Permission
     * ===============================================================
     */
    private PermissionCallback<List<String>> grantedCallback = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {
            // Both permission flows share this callback, so the gallery or camera is chosen from
            // pickType rather than from the permissions granted.
            if (pickType == 2 || pickType == 3) {
                AnalyticsHelper.logEventWithValue(getPageName(), "loading_authorization_photo", "yes");
                launchGallery();
            } else { /** pickType = 1*/
                launchCamera();
            }
        }
    };

    private PermissionCallback<List<String>> deniedCallback = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> permissions) {
            // A permanent denial can no longer be asked for in-app, so a dialog offers the
            // settings page. An ordinary denial just closes the screen.
            if (Permissions.hasAlwaysDeniedPermission(CaptureActivity.this, permissions)) {
                if (pickType == 3 || pickType == 2) {
                    try {
                        AnalyticsHelper.logEventWithValue(getPageName(), "loading_authorization_photo", "no");
                        appendLog("相簿或多開相簿");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showPermissionDialog(getString(R.string.message_go_setting_18_to_allow), DialogType.ALWAYS_DENIED);
                appendLog("要求權限失敗");
                reportLog();
            } else {
                appendLog("要求權限拒絕");
                reportLog();
                finish();
            }
        }
    };

    private void requestCameraPermission() {
        // Below API 23, permissions are granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Permissions.with(this)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .rationale(new PermissionRationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, PermissionRequest request) {
                            // The pending request is kept so the rationale dialog's buttons can
                            // resume or cancel it later.
                            permissionRequest = request;
                            showPermissionDialog(getString(R.string.message_go_setting_18_to_allow), DialogType.SHOW_RATIONALE);
                            appendLog(" 取得照相授權彈窗,");
                        }
                    })
                    .onGranted(grantedCallback)
                    .onDenied(deniedCallback)
                    .start();
        } else {
            launchCamera();
        }
    }

    private void requestGalleryPermission() {
        // From API 33 the system photo picker needs no storage permission, so it is started
        // directly. The multi-select picker is capped at 5 images.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (pickType == 2) {//TIRAMISU以上使用系統照片挑選器 (單張)
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                startActivityForResult(intent, pickRequestCode);
            } else if (pickType == 3) {//TIRAMISU以上使用系統照片挑選器 (多選)
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 5);
                startActivityForResult(intent, multiPickRequestCode);
            }
        }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 23 to 32, read and write storage access are requested together before the
            // picker opens.
            Permissions.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new PermissionRationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, PermissionRequest request) {
                            permissionRequest = request;
                            showPermissionDialog(getString(R.string.message_go_setting_18_to_allow_read_write), DialogType.SHOW_RATIONALE);
                            appendLog(" 取得讀寫授權彈窗,");
                        }
                    })
                    .onGranted(grantedCallback)
                    .onDenied(deniedCallback)
                    .start();
        } else {
            launchGallery();
        }
    }

    /*
     * Dialog
     * ==============================================================
     */
    public enum DialogType {
        SHOW_RATIONALE,
        ALWAYS_DENIED
    }

    /**
     * Records which dialog is showing, so the shared button listener knows whether to resume a
     * request or open settings.
     */
    private DialogType dialogType = DialogType.SHOW_RATIONALE;

    /**
     * Every permission dialog goes through here, which updates dialogType before showing it.
     */
    private void showPermissionDialog(String message, DialogType dialogType) {
        this.dialogType = dialogType;
        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
        dialog.setCancelButtonStyle(R.drawable.btn_disable_bg, R.drawable.black_text_color_50000000);
        dialog.setConfirmButtonStyle(R.drawable.btn_main_red_corner_bg, R.drawable.white_text_color_ffffff);
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }

    private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onConfirmClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) {
                // permissionRequest is assigned in showRationale just before a SHOW_RATIONALE
                // dialog is shown, so it holds the request behind this dialog.
                permissionRequest.execute();
            } else if (dialogType == DialogType.ALWAYS_DENIED) {
                // Opens the app's settings page with request code 4, which onActivityResult
                // handles on return.
                Permissions.with(CaptureActivity.this).runtime().setting().start(4);
            }
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
            if (dialogType == DialogType.SHOW_RATIONALE) {
                permissionRequest.cancel();
            } else if (dialogType == DialogType.ALWAYS_DENIED) {
                appendLog("ALWAYS_DENIED");
                reportLog();
                // Declining the settings prompt ends the screen without setting a result.
                finish();
            }
        }

        @Override
        public void onSingleClick() {
            // Only dismisses the dialog, with no permission follow-up.
            dismissDialog();
        }
    };

    /*
     * onActivityResult
     * ==============================================================
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isRecycled comes from the base activity. When it reports true, the result is dropped
        // after logging.
        if (isRecycled()) {
            appendLog("被回收");
            reportLog();
            return;
        }

        // Any result other than RESULT_OK cancels the whole screen, whichever request it answers.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            appendLog("取消拍照");
            reportLog();
            finish();
        } else {
            switch (requestCode) {
                case cameraRequestCode: //0
                    // Points at the bare file, which is also the crop output when cropping is on.
                    currentPath = sourceUri.getPath();
                    if (isCrop) {
                        // UCrop reads the crop_ capture and writes its output to sourceUri, and
                        // that output comes back under cropRequestCode.
                        startCrop(cropCameraUri, cropRequestCode);
                        appendLog("裁切照片,");
                    } else {
                        imageContainer.setVisibility(View.VISIBLE);
                        // rotate fix bug
                        rotateAndSaveFromPath(currentPath);
                        showPreview(sourceUri, currentPath);
                        appendLog("秀出照片,");
                    }
                    break;
                case pickRequestCode: //1
                    // Single picks return the chosen image in the intent's data URI.
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        // Yields the media DATA column path when available, or the URI string
                        // itself otherwise.
                        String selectedImagePath = resolveFilePath(selectedImageUri);
                        if (isCrop) {
                            if (android.os.Build.VERSION.SDK_INT >= 24) {
                                String realPathFromURI = FilePathResolver.getPath2(this, selectedImageUri);
                                // On API 24 and above, cropCameraUri is repointed at a
                                // FileProvider URI for the picked image's resolved path.
                                cropCameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(realPathFromURI));
                                appendLog(" android系統 >= 7 ");
                            } else {
                                cropCameraUri = selectedImageUri;
                                appendLog(" android系統 < 7 ");
                            }
                            // The crop receives the picked URI itself as input and writes to
                            // sourceUri, leaving the gallery original unchanged.
                            startCrop(data.getData(), cropRequestCode);
                            appendLog("裁切照片,");
                        } else {
                            imageContainer.setVisibility(View.VISIBLE);
                            // Only on API 29 exactly is the picked image read through the content
                            // resolver by URI. Every other version decodes it from the resolved
                            // path.
                            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
                                rotateAndSaveFromUri(selectedImagePath, selectedImageUri);
                                appendLog("版本Q儲存進sd卡,");
                            } else {
                                rotateAndSaveFromPath(selectedImagePath);
                                appendLog("儲存進sd卡,");
                            }
                            // After the save, the image shown and returned is the copy in the
                            // app's camera folder, not the gallery original.
                            currentPath = sourceUri.getPath();
                            showPreview(sourceUri, currentPath);
                            appendLog("秀出照片,");
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.photo_album_read_error), Toast.LENGTH_SHORT).show();    //圖片讀取失敗
                        appendLog("圖片讀取失敗");
                        reportLog();
                        finish();
                    }
                    break;
                case cropRequestCode: //2
                    // For camera crops the pre-crop capture in the crop_ file is no longer needed.
                    // Gallery crops left no file of their own.
                    if (pickType == 1) {
                        //如果是相機 要刪除截圖檔
                        deleteFileQuietly(cropUri.getPath());
                        appendLog("裁剪完照片,");
                    }
                    imageContainer.setVisibility(View.VISIBLE);
                    currentPath = sourceUri.getPath();
                    // The cropped output at sourceUri is read, rotated per its EXIF data and
                    // rewritten, which also produces the small copy.
                    rotateAndSaveFromPath(currentPath);
                    showPreview(sourceUri, currentPath);
                    appendLog("秀出圖片");
                    break;
                case multiPickRequestCode: //3
                    // Multi-picks skip the preview and return the list of paths at once.
                    ArrayList<String> outPutFileArray = new ArrayList<>();
                    boolean isSelectImgMax2MB = true;
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        int c = clipData.getItemCount();
                        for (int i = 0; i < c; i++) {
                            // Each item gets a distinct suffix, made of the current millisecond
                            // count with the item index appended.
                            String path = FilePathResolver.getPathWithSuffix(this, clipData.getItemAt(i).getUri(), String.valueOf(System.currentTimeMillis()) + i);
                            File file = new File(path != null ? path : "");
                            long fileSizeLong = file.length();
                            // Uses the same 2,097,152-byte limit as the confirm button. A file of
                            // exactly that size is accepted.
                            if (fileSizeLong <= (2 * 1024 * 1024)) {
                                outPutFileArray.add(path);
                            } else {
                                // The first oversized file is deleted and the loop stops, and the
                                // whole pick is reported as -999. Files accepted before it are
                                // neither returned nor deleted.
                                deleteFileQuietly(path);
                                isSelectImgMax2MB = false;
                                break;
                            }
                        }
                    } else if (data.getData() != null) {
                        // A single selection may arrive as data rather than ClipData. A null path
                        // is replaced by an empty string so the File calls below do not throw.
                        String realPathFromURI = FilePathResolver.getPathWithSuffix(this, data.getData(), String.valueOf(System.currentTimeMillis()));
                        if (realPathFromURI == null) {
                            realPathFromURI = "";
                        }
                        File file = new File(realPathFromURI);
                        long fileSizeLong = file.length();
                        // A file that does not exist also fails, so an unresolved path yields -999
                        // rather than an empty success.
                        if (file.exists() && fileSizeLong <= (2 * 1024 * 1024)) {
                            outPutFileArray.add(file.getAbsolutePath());
                        } else {
                            //檔案讀取失敗或超過2MB，回傳錯誤代碼(-999)
                            if (file.exists()) {
                                deleteFileQuietly(file.getAbsolutePath());
                            }
                            isSelectImgMax2MB = false;
                        }
                    }
                    Intent intent2 = new Intent();
                    if (isSelectImgMax2MB) {
                        intent2.putStringArrayListExtra("file_path", outPutFileArray);
                    }else {
                        //上傳圖片超過2mb變回傳錯誤代碼
                        setResult(-999, intent2);
                        appendLog("超過2MB限制");
                        reportLog();
                        finish();
                        // This break leaves the switch, so finish runs only once.
                        break;
                    }
                    setResult(RESULT_OK, intent2);
                    appendLog("RESULT_OK");
                    reportLog();
                    finish();

                    break;
                // Only the camera permission is checked here, and only the camera is launched when
                // it has been granted.
                case 4: //從設定頁返回，檢查相機權限
                    if (Permissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                        launchCamera();
                    }else {
                        showPermissionDialog(getString(R.string.message_go_setting_18_to_allow), DialogType.ALWAYS_DENIED);
                        appendLog(" 取得照相授權彈窗,");
                    }
                    break;
            }
        }
    }

    /**
     * UCrop writes the cropped image to sourceUri, so a crop result is always read from that one
     * file.
     */
    private void startCrop(Uri uri, int requestCode) {
        startActivityForResult(UCrop.of(uri, sourceUri)
                .withOptions(buildCropOptions())
                .getIntent(this), requestCode);
    }


    /** UCrop 裁切設定
     * =============================================================
     */
    private UCrop.Options buildCropOptions() {
        // These extras are read again here with the same defaults, so the crop ratio follows the
        // intent values.
        int height = getIntent().getIntExtra("height", (int) getResources().getDimension(R.dimen.dimen_1080));
        int width = getIntent().getIntExtra("width", (int) getResources().getDimension(R.dimen.dimen_720));

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("");
        options.setToolbarColor(ContextCompat.getColor(this, R.color.black_212121));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.black_212121));
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white_zinc_eee));
        // Only scaling is allowed on the first tab and no gestures on the others, so the user can
        // zoom but not rotate.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        /** 只能選一個*/
        options.setAspectRatioOptions(0, new AspectRatio("", width, height));
        return options;
    }

    /**
     * file_path is only logged. Output always goes to sourceUri and smallUri through
     * saveScaledBitmap.
     */
    private void rotateAndSaveFromUri(String file_path, Uri uri) {
        try {
            AppLogger.info("CaptureActivity", "saveInSDCard file_path:" + file_path);

            InputStream input_stream = getContentResolver().openInputStream(uri);
            // The EXIF stream is closed before decoding, so each later decode opens a fresh
            // stream, since a read stream cannot be rewound.
            ExifInterface exifInterface = new ExifInterface(input_stream);
            input_stream.close();
            Matrix matrix = new Matrix();
            int rotationAngle = getExifRotation(exifInterface);
            matrix.postRotate(rotationAngle);

            // Get image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);

            // No sample size is set, so the second pass decodes at full resolution, at the
            // dimensions measured above.
            options.inJustDecodeBounds = false;
            InputStream input_stream2 = getContentResolver().openInputStream(uri);
            Bitmap temp_bitmap = BitmapFactory.decodeStream(input_stream2, null, options);

            // A rotation angle of 0 gives an unrotated copy. Angles of 90 or 270 swap the width
            // and height of the result.
            Bitmap rotatedBitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

            saveScaledBitmap(rotatedBitmap, file_path);
        } catch (Exception e) {
            e.printStackTrace();
            confirmButton.setEnabled(false);
            Toast.makeText(CaptureActivity.this, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
            appendLog("圖片處理發生錯誤2");
            reportLog();
        }
    }

    /**
     * Reads and rotates the image at a filesystem path. Like the URI version, it writes to
     * sourceUri regardless of file_path.
     */
    private void rotateAndSaveFromPath(String file_path) {
        try {
            AppLogger.info("CaptureActivity", "saveInSDCard file_path:" + file_path);
            ExifInterface exifInterface = new ExifInterface(file_path);
            Matrix matrix = new Matrix();
            int rotationAngle = getExifRotation(exifInterface);
            matrix.postRotate(rotationAngle);

            // Decodes at full size. An unreadable file makes the next line throw, which the catch
            // turns into a toast and a disabled confirm button.
            Bitmap temp_bitmap = BitmapFactory.decodeFile(file_path);
            Bitmap rotatedBitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, temp_bitmap.getWidth(), temp_bitmap.getHeight(), matrix, true);

            saveScaledBitmap(rotatedBitmap, file_path);
        } catch (Exception e) {
            e.printStackTrace();
            confirmButton.setEnabled(false);
            Toast.makeText(CaptureActivity.this, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
            appendLog("圖片處理發生錯誤 : "+e);
            reportLog();
        }
    }

    // Saves the full-size bitmap to sourceUri and a scaled-down copy to smallUri
    private void saveScaledBitmap(Bitmap bitmap, String file_path) {
        // Any failure disables the confirm button, so a half-written result cannot be sent back.
        try {
            AppLogger.info("CaptureActivity", "saveBitmapToPath file_path:" + file_path);

            File sourceOutFile = new File(sourceUri.getPath());
            FileOutputStream sourceOutStream = new FileOutputStream(sourceOutFile);
            // Re-encodes as JPEG at quality 70 of 100, so even an unrotated image is recompressed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, sourceOutStream);
            sourceOutStream.flush();
            sourceOutStream.close();

            File smallOutFile = new File(smallUri.getPath());
            FileOutputStream smallOutStream = new FileOutputStream(smallOutFile);
            // A factor of 1.0 keeps the small copy at full size when the image is within both
            // bounds.
            double Origin = 1.0;

            /** crop mode fits into 192x192, otherwise into the configured bounds */
            if ( bitmap.getWidth() > AppConfig.OffsetDimens.dimen1 || bitmap.getHeight() > AppConfig.OffsetDimens.dimen2){
                // Example: a 720x1080 crop over the bounds gives min(192/720, 192/1080) =
                // min(0.267, 0.178) = 0.178, which yields about 128x192. The smaller ratio keeps
                // both sides inside the box while preserving the aspect ratio.
                Origin = (isCrop)
                        ? Math.min((192.0 / (double) bitmap.getWidth()), 192.0 / (double) bitmap.getHeight())
                        : Math.min((AppConfig.OffsetDimens.dimen1 / (double) bitmap.getWidth()), AppConfig.OffsetDimens.dimen2 / (double) bitmap.getHeight());
            }

            // The int cast truncates, so 720 * 0.1778 = 128.0 becomes 128.
            int finalCopy_w = (int) ((double) bitmap.getWidth() * Origin);
            int finalCopy_h = (int) ((double) bitmap.getHeight() * Origin);
            // filter false uses nearest-neighbour sampling when scaling.
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, finalCopy_w, finalCopy_h, false);

            smallBitmap.compress(Bitmap.CompressFormat.JPEG, 70, smallOutStream);
            smallOutStream.flush();
            smallOutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            confirmButton.setEnabled(false);
            Toast.makeText(CaptureActivity.this, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
            appendLog("圖片處理發生錯誤3");
            reportLog();
        }
    }
    /** Preview
     * =============================================================
     */
    private void showPreview(Uri uri, String file_path) {
        // The title becomes the last path segment, so a path ending in camera/temp1.jpg gives
        // temp1.jpg.
        String[] fNamePieces = file_path.split("/");
        String file_name = (fNamePieces.length > 0) ? fNamePieces[fNamePieces.length - 1] : "";

        setTitle(file_name);
        loadBitmapFromUri(uri);

        // The view shows the result of compressIfLarge, while the field keeps the decoded bitmap
        // that release recycles.
        Bitmap beforeBitmap = ImageUtils.compressIfLarge(this, bitmap);
        gestureImageView.setImageBitmap(beforeBitmap);
    }

    private void loadBitmapFromUri(Uri uri) {
        try {
            /** 釋放舊的 bitmap*/
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            InputStream input_stream = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and only a missing file is
            // caught here.
            bitmap = BitmapFactory.decodeStream(input_stream);
        } catch (FileNotFoundException e) {
            confirmButton.setEnabled(false);
            Toast.makeText(CaptureActivity.this, getString(R.string.photo_album_read_error), Toast.LENGTH_SHORT).show();
            appendLog("圖片讀取失敗2");
            reportLog();
        }
    }
    /**
     * Helper
     *===============================================================
     */
    // ******** File Path Resolver ********
    private String resolveFilePath(Uri uri) {
        // The URI string is the fallback result whenever the query yields no DATA value.
        String result = uri.toString();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, proj, null, null, null);
            // Only the first row is read. A cursor without the DATA column leaves the fallback in
            // place.
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (idx >= 0) {
                    result = cursor.getString(idx);
                }
            }
        } catch (Exception e) {
            // Query failures are logged and the fallback is returned, so callers never see an
            // exception.
            AppLogger.error("Warn", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /*
     * Utils
     * =============================================================
     */
    private int getExifRotation(ExifInterface exifInterface) throws Exception {
        if (exifInterface == null) {
            throw new Exception("exifInterface is null");
        }

        String orientString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing tag counts as normal orientation. A non-numeric value makes parseInt throw,
        // which the callers' catch blocks handle.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

        AppLogger.info("CaptureActivity", "orientString:" + orientation);
        int rotationAngle = 0;
        // Only the three pure rotations map to an angle. Flipped or transposed orientations return
        // 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        AppLogger.info("CaptureActivity", "rotationAngle:" + rotationAngle);
        return rotationAngle;
    }

    /**
     * Errors are logged instead of thrown, so cleanup never stops the caller. A null path makes
     * new File throw, and that is caught here.
     */
    public static void deleteFileQuietly(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            AppLogger.error("Warn", e.toString());
            e.printStackTrace();
        }
    }

    /*
     * Log
     * =============================================================
     */
    private String logBuffer = "";

    /**
     * Text accumulates until reportLog sends it.
     */
    private void appendLog(String text) {
        logBuffer += text;
    }

    /**
     * Empties the buffer so the next report starts fresh.
     */
    private void clearLog() {
        logBuffer = "";
    }

    /**
     * Sends everything appended since the last report, then clears it, so each report covers only
     * the steps since the previous one.
     */
    private void reportLog() {
        AppLogger.debugAndSend("CaptureLog",logBuffer);
        clearLog();
    }
}

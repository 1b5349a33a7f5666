/*
 * Shows a read-only customer-service contact form filled from intent extras (subject, member,
 * phone, email, message and a list of picture URIs) and submits it. On submit, each picture is
 * uploaded in turn through ChatPictureSender and its returned mid-size URL is collected;
 * SendCSContactRequest then goes out with the text fields and those URLs. With no pictures, the
 * request is sent at once without URLs. A result code of 1 swaps the form for a success panel,
 * clears the cached message and pictures, and closes the screen after four seconds. Any other
 * result, or an upload error, shows a failure dialog whose button re-enables Submit. Going back
 * instead caches the message and picture list.
 */
package sgt.o8app.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.CommonUtils;
import app.webapi.FeedbackRequests;
import messages.TempFileJson;

import java.io.File;
import java.util.ArrayList;

import sgt.o8app.R;
import sgt.o8app.main.ChatPictureSender;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.SendCSContactRequest;

public class CsFillInTheFormViewActivity extends BaseActivity {
    private TextView memberView = null;
    private TextView phoneView = null;
    private TextView emailView = null;
    private TextView messageView = null;
    private String subject = null;
    private String member = null;
    private String phone = null;
    private String email = null;
    private String message = null;
    /**
     * Picture URIs from the "picture" extra; position i maps to pictureViews[i], to the
     * cs_image_(i+1) click case and to the upload order.
     */
    private ArrayList<String> pictureUrls = null;
    private ImageView[] pictureViews = null;
    private ImageView pictureView1 = null;
    private ImageView pictureView2 = null;
    private ImageView pictureView3 = null;
    private ImageView pictureView4 = null;
    private ImageView pictureView5 = null;
    private CustomButton cancelButton = null;
    private CustomButton submitButton = null;
    private LinearLayout formLayout = null;
    private RelativeLayout successLayout = null;
    private CustomButton doneButton = null;
    /**
     * Bound to the main looper so closeRunnable runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Mid-size URLs from finished uploads, in the same order as pictureUrls because uploads run
     * one after another.
     */
    ArrayList<String> uploadedUrls;
    /**
     * Position of the next picture to upload; it is advanced only in onPictureReady.
     */
    private int uploadIndex = 0;
    /**
     * Holds the dialog built for upload errors; the request-failure dialogs use locals instead.
     */
    private CommonDialog dialog = null;

    @Override
    protected String getPageName()
    {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_cs_fill_in_the_form_view;
    }

    /**
     * One listener serves the toolbar back button, the three action buttons and the five picture
     * views, dispatching on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId())
            {
                case R.id.title_bar_back: {
                    // Cache the message and picture list before leaving
                    ModelHelper.setString(GlobalModel.CacheKeys.csMessage, message);
                    // Each URI is followed by a comma, so pictures a and b are cached as "a,b,",
                    // and an empty list caches the empty string.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < pictureUrls.size(); i++)
                    {
                        builder.append(pictureUrls.get(i));
                        builder.append(",");
                    }
                    ModelHelper.setString(GlobalModel.CacheKeys.csPicture, builder.toString());
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case R.id.cs_cancel_button: {
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
                case R.id.cs_submit_button: {
                    // A rapid second tap returns before the button is disabled, so it cannot start
                    // a second upload chain.
                    if (CommonUtils.isRapidClick()) {
                        return;
                    }

                    // Submit stays disabled until dialogListener re-enables it after a failure; on
                    // success the screen closes, so it is never re-enabled.
                    submitButton.setEnabled(false);

                    // With pictures, the request is sent from uploadNextPicture once every upload
                    // is done; without them it is sent here directly.
                    if (pictureUrls.size() > 0)
                    {
                        showProgress(getString(R.string.loading));
                        uploadNextPicture();
                    }
                    else
                    {
                        showProgress(getString(R.string.loading));
                        SendCSContactRequest request = new SendCSContactRequest(uploadCallback);
                        // The four-argument form sends no picture URLs.
                        request.setParameter(member, phone, email, message);
                        request.send();
                    }
                    break;
                }
                case R.id.cs_image_1: {
                    Intent intent = new Intent(CsFillInTheFormViewActivity.this, FullPictureBrowse.class);
                    // Only views i with i < pictureUrls.size() are made visible by initViews, so
                    // each visible picture maps to an existing entry.
                    intent.putExtra("full_picture", pictureUrls.get(0));
                    startActivity(intent);
                    break;
                }
                case R.id.cs_image_2: {
                    Intent intent = new Intent(CsFillInTheFormViewActivity.this, FullPictureBrowse.class);
                    intent.putExtra("full_picture", pictureUrls.get(1));
                    startActivity(intent);
                    break;
                }
                case R.id.cs_image_3: {
                    Intent intent = new Intent(CsFillInTheFormViewActivity.this, FullPictureBrowse.class);
                    intent.putExtra("full_picture", pictureUrls.get(2));
                    startActivity(intent);
                    break;
                }
                case R.id.cs_image_4: {
                    Intent intent = new Intent(CsFillInTheFormViewActivity.this, FullPictureBrowse.class);
                    intent.putExtra("full_picture", pictureUrls.get(3));
                    startActivity(intent);
                    break;
                }
                case R.id.cs_image_5: {
                    Intent intent = new Intent(CsFillInTheFormViewActivity.this, FullPictureBrowse.class);
                    intent.putExtra("full_picture", pictureUrls.get(4));
                    startActivity(intent);
                    break;
                }
                case R.id.done_button: {
                    // Clearing both cache keys drops the draft, as closeRunnable also does.
                    ModelHelper.setString(GlobalModel.CacheKeys.csMessage, "");
                    ModelHelper.setString(GlobalModel.CacheKeys.csPicture, "");
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Must run after onInitialize has read the extras, because it copies them into the views.
     */
    private void initViews()
    {
        memberView = (TextView) findViewById(R.id.cs_member);
        memberView.setText(member);
        phoneView = (TextView) findViewById(R.id.cs_phone);
        phoneView.setText(phone);
        emailView = (TextView) findViewById(R.id.cs_email);
        emailView.setText(email);
        messageView = (TextView) findViewById(R.id.cs_message);
        messageView.setText(message);
        // Lets a long message scroll inside its TextView.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        pictureView1 = (ImageView) findViewById(R.id.cs_image_1);
        pictureView2 = (ImageView) findViewById(R.id.cs_image_2);
        pictureView3 = (ImageView) findViewById(R.id.cs_image_3);
        pictureView4 = (ImageView) findViewById(R.id.cs_image_4);
        pictureView5 = (ImageView) findViewById(R.id.cs_image_5);
        // Collects the five views in an array so the loop below can index them by picture
        // position.
        pictureViews = new ImageView[]{pictureView1, pictureView2, pictureView3, pictureView4, pictureView5};
        pictureView1.setOnClickListener(clickListener);
        pictureView2.setOnClickListener(clickListener);
        pictureView3.setOnClickListener(clickListener);
        pictureView4.setOnClickListener(clickListener);
        pictureView5.setOnClickListener(clickListener);

        // Each picture is loaded from its URI and shown; the array has five slots, so this relies
        // on at most five pictures.
        for (int i = 0; i < pictureUrls.size(); i++)
        {
            pictureViews[i].setImageURI(Uri.parse(pictureUrls.get(i)));
            pictureViews[i].setVisibility(View.VISIBLE);
        }

        cancelButton = (CustomButton) findViewById(R.id.cs_cancel_button);
        cancelButton.setOnClickListener(clickListener);
        submitButton = (CustomButton) findViewById(R.id.cs_submit_button);
        submitButton.setOnClickListener(clickListener);
        formLayout = (LinearLayout) findViewById(R.id.cs_form_layout);
        successLayout = (RelativeLayout) findViewById(R.id.submit_success_layout);
        doneButton = (CustomButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(clickListener);
    }

    /**
     * Shared by both submit paths; it only decides between the success panel and a failure dialog.
     */
    private SendCSContactRequest.SendCSContactListener uploadCallback = new SendCSContactRequest.SendCSContactListener() {
        @Override
        public void onError(String message) {
            dismissProgress();
            CommonDialog dialog = createCommonDialog(CsFillInTheFormViewActivity.this, CommonDialog.Style.SINGLE);
            dialog.setTitleHtml(getString(R.string.send_message_failed));
            dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
            dialog.setSingleButtonStyle(R.drawable.error, 2131231057);
            dialog.setButtonListener(CsFillInTheFormViewActivity.this.dialogListener);
            dialog.show();
        }

        @Override
        public void onSuccess(FeedbackRequests.FeedbackResult result) {
            dismissProgress();
            // Only result code 1 counts as success; every other code is treated like an error.
            if (result.resultCode == 1)
            {
                formLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                // uptimeMillis()+4000 schedules the close four seconds from now.
                mainHandler.postAtTime(closeRunnable, SystemClock.uptimeMillis()+4000);
            }
            else
            {
                CommonDialog dialog = createCommonDialog(CsFillInTheFormViewActivity.this, CommonDialog.Style.SINGLE);
                dialog.setTitleHtml(getString(R.string.send_message_failed));
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.error, 2131231057);
                dialog.setButtonListener(CsFillInTheFormViewActivity.this.dialogListener);
                dialog.show();
            }
        }
    };

    private Runnable closeRunnable = new Runnable() {
        public void run() {
            // Removes any other pending posts of this runnable so it runs once.
            mainHandler.removeCallbacks(closeRunnable);
            ModelHelper.setString(GlobalModel.CacheKeys.csMessage, "");
            ModelHelper.setString(GlobalModel.CacheKeys.csPicture, "");
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Closing the failure dialog re-enables Submit so the user can retry the whole submission.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener(){
        @Override
        public void onSingleClick()
        {
            dismissDialog();
            submitButton.setEnabled(true);
        }
    };

    /**
     * Drives the upload chain: each finished picture triggers the next upload until the list is
     * exhausted.
     */
    private ChatPictureSender.SendListener chatListener = new ChatPictureSender.SendListener() {
        @Override
        public void onPictureReady(ChatMessage.ChatStyle mode, String sequence, String midUrl, String smallUrl, long size) {
            // Only the mid-size URL is kept; the small URL and size are ignored.
            uploadedUrls.add(midUrl);
            uploadIndex++;
            uploadNextPicture();
        }

        @Override
        public void onText(ChatMessage.ChatStyle mode, String sequence, int percent) {
        }

        @Override
        public void onError(ChatMessage.ChatStyle mode, String sequence, int status, String errorDesc) {
            dismissProgress();
            // Dialog creation is posted with runOnUiThread to the main thread.
            CsFillInTheFormViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = createCommonDialog(CsFillInTheFormViewActivity.this, CommonDialog.Style.SINGLE);
                    dialog.setTitle(R.string.send_message_failed);
                    dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                    dialog.setSingleButtonStyle(R.drawable.error, 2131231057);
                    dialog.setButtonListener(CsFillInTheFormViewActivity.this.dialogListener);
                    dialog.show();
                }
            });
        }
    };

    /**
     * A new sender is made for each picture, and its listener is attached before send().
     */
    private void sendPicture(TempFileJson.TempFileInfo tempFileInfo, ChatMessage.ChatStyle mode) {
        ChatPictureSender sender = new ChatPictureSender(tempFileInfo, mode);
        sender.setListener(chatListener);
        sender.send();
    }

    private void initToolbar()
    {
        setTitle(subject);
        setBackListener(clickListener);
        setRightVisible(false);
    }

    /**
     * Called once from Submit while uploadIndex is 0, then again from each onPictureReady; e.g.
     * with two pictures it uploads index 0, then 1, and on the third call sends the request.
     */
    private void uploadNextPicture()
    {
        if (uploadIndex < pictureUrls.size())
        {
            String pictureUrl = pictureUrls.get(uploadIndex);
            // The same URI serves as both the full and the small picture.
            String smallUrl = pictureUrls.get(uploadIndex);
            ChatMessage.ChatStyle mode = ChatMessage.ChatStyle.PICTURE;
            // The URI is wrapped into a TempFileInfo by building its JSON and parsing it back, the
            // form ChatPictureSender takes.
            String jsoData = TempFileJson.toJsonWithTime(0, pictureUrl, smallUrl, -1L, mode.toString());
            TempFileJson.TempFileInfo tempFileInfo = TempFileJson.fromJson(jsoData);
            sendPicture(tempFileInfo, mode);
        }
        else
        {
            SendCSContactRequest request = new SendCSContactRequest(uploadCallback);
            // The five-argument form adds the uploaded URLs.
            request.setParameter(member, phone, email, message, uploadedUrls);
            request.send();

            // After the request is started, regular files directly inside the camera folder of the
            // app's external files directory are deleted; subfolders are left alone.
            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/camera/");
            if(file.exists()) {
                File[] files = file.listFiles();
                for(File itemFile:files) {
                    if (itemFile.isFile()) {
                        itemFile.delete();
                    }
                }
            }
        }
    }

    @Override
    protected void  onInitialize()
    {
        // Extras are read and both lists are created before initToolbar and initViews, which use
        // them.
        super.onInitialize();

        subject = getIntent().getStringExtra("subject");
        if (subject == null)
        {
            subject = "";
        }

        pictureUrls = new ArrayList<String>();
        uploadedUrls = new ArrayList<String>();
        member = getIntent().getStringExtra("member");
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        message = getIntent().getStringExtra("message");
        // addAll copies the extra into this activity's own list.
        pictureUrls.addAll(getIntent().getStringArrayListExtra("picture"));

        initToolbar();
        initViews();
    }
}

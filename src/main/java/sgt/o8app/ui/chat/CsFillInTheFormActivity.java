/*
 * Runs a customer-service form screen where the user fills in phone, email and a message and
 * attaches pictures shown in six image slots. Pictures are held as URI strings in one list, and
 * refreshPictureViews redraws the slots from that list. It places an add slot right after the last
 * picture and a minus slot after that; the minus slot switches to an edit mode where tapping a
 * picture deletes it. Adding pictures chains two activity results: a chooser box (request 0) leads
 * to a capture screen (request 1), whose returned paths are appended. Submitting checks the email
 * and message, then opens a review screen (request 999) and closes this one when that screen
 * returns RESULT_OK; leaving by either back path caches the message and a comma-joined picture
 * list, which initViews restores next time.
 */
package sgt.o8app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.BaseActivity;
import app.util.CommonUtils;
import app.util.ProfileValidator;
import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.ui.common.CaptureActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class CsFillInTheFormActivity extends BaseActivity {
    private ImageView pictureView1;
    private ImageView pictureView2;
    private ImageView pictureView3;
    private ImageView pictureView4;
    private ImageView pictureView5;
    private ImageView pictureView6;
    /**
     * There are five remove icons for six slots, because adding a batch that would take the list
     * past five is refused, so slot six only ever serves as an add or minus slot.
     */
    private ImageView removeIcon1;
    private ImageView removeIcon2;
    private ImageView removeIcon3;
    private ImageView removeIcon4;
    private ImageView removeIcon5;

    private TextView titleView = null;
    private TextView memberView = null;
    private EditText emailField = null;
    private EditText phoneField = null;
    private EditText messageField = null;
    private LinearLayout pictureLayout1 = null;
    private LinearLayout pictureLayout2 = null;

    /**
     * Slot i shows pictureFiles.get(i) while i < size; slot size is the add button and slot size +
     * 1 is the minus button.
     */
    private ImageView[] pictureViews = null;
    private ImageView[] removeIcons = null;
    /**
     * URI strings of the attached pictures in slot order.
     */
    private ArrayList<String> pictureFiles = null;
    /**
     * True while tapping a picture removes it instead of opening it full screen; it is entered
     * from the minus slot and left through the add_picture button.
     */
    private Boolean editMode = false;

    private CustomButton clearButton = null;
    private CustomButton submitButton = null;

    /**
     * Read from the intent in onInitialize, shown as the page title and passed on to the review
     * screen.
     */
    private String subject = null;
    private final ProfileValidator validator = new ProfileValidator();

    private void initViews() {
        titleView = findViewById(R.id.cs_title);
        titleView.setText(getIntent().getStringExtra("title"));
        titleView.setMovementMethod(new ScrollingMovementMethod());
        memberView = findViewById(R.id.cs_member);
        memberView.setText(ModelHelper.getString(GlobalModel.ProfileKeys.nickname));
        phoneField = findViewById(R.id.cs_phone);
        // Phone and email are taken from the intent on each visit, while the message and pictures
        // come from the cache written when the user leaves.
        phoneField.setText(getIntent().getStringExtra("phone"));
        emailField = findViewById(R.id.cs_email);
        emailField.setText(getIntent().getStringExtra("email"));
        emailErrorLayout = findViewById(R.id.cs_email_error_layout);
        emailErrorText = findViewById(R.id.cs_email_error_text);
        messageField = findViewById(R.id.cs_message);
        messageField.setText(ModelHelper.getString(GlobalModel.CacheKeys.csMessage));
        messageField.setMovementMethod(new ScrollingMovementMethod());
        messageErrorLayout = findViewById(R.id.cs_message_error_layout);

        pictureView1 = findViewById(R.id.cs_picture_1);
        pictureView2 = findViewById(R.id.cs_picture_2);
        pictureView3 = findViewById(R.id.cs_picture_3);
        pictureView4 = findViewById(R.id.cs_picture_4);
        pictureView5 = findViewById(R.id.cs_picture_5);
        pictureView6 = findViewById(R.id.cs_picture_6);
        removeIcon1 = findViewById(R.id.remove_icon_1);
        removeIcon2 = findViewById(R.id.remove_icon_2);
        removeIcon3 = findViewById(R.id.remove_icon_3);
        removeIcon4 = findViewById(R.id.remove_icon_4);
        removeIcon5 = findViewById(R.id.remove_icon_5);

        addPictureButton = findViewById(R.id.add_picture);

        pictureView1.setOnClickListener(clickListener);
        pictureView2.setOnClickListener(clickListener);
        pictureView3.setOnClickListener(clickListener);
        pictureView4.setOnClickListener(clickListener);
        pictureView5.setOnClickListener(clickListener);
        pictureView6.setOnClickListener(clickListener);
        addPictureButton.setOnClickListener(clickListener);

        pictureViews = new ImageView[]{pictureView1, pictureView2, pictureView3, pictureView4, pictureView5, pictureView6};
        pictureFiles = new ArrayList<>();

        // The cache holds paths joined with a trailing comma, e.g. "a,b,", and String.split drops
        // trailing empty strings, so this yields ["a", "b"]. refreshPictureViews runs before
        // removeIcons is built, which works because editMode is still false and that branch never
        // touches removeIcons.
        if (ModelHelper.getString(GlobalModel.CacheKeys.csPicture) != null && !ModelHelper.getString(GlobalModel.CacheKeys.csPicture).isEmpty()) {
            String value = ModelHelper.getString(GlobalModel.CacheKeys.csPicture);
            pictureFiles.addAll(Arrays.asList(value.split(",")));

            refreshPictureViews();
        }

        removeIcons = new ImageView[]{removeIcon1, removeIcon2, removeIcon3, removeIcon4, removeIcon5};

        clearButton = findViewById(R.id.clear_button);
        submitButton = findViewById(R.id.submit_button);

        clearButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void openImageSourceDialog() {
        if (CommonUtils.isRapidClick()) {
            return;
        }

        // The box's answer returns to onActivityResult under request code 0, where its
        // onButtonClick value of 1 or 2 picks the capture type.
        Intent intent = new Intent(this, CommonSwipeBox.class);
        intent.putExtra("first_btn", getString(R.string.take_photo));
        intent.putExtra("first_btn_bg", R.drawable.btn_base_77dp_ffffff);
        intent.putExtra("first_btn_color", R.color.black);
        intent.putExtra("second_btn", getString(R.string.gallery));
        intent.putExtra("second_btn_bg", R.drawable.btn_base_77dp_ffffff);
        intent.putExtra("second_btn_color", R.color.black);

        intent.putExtra("cancel_btn_bg", R.drawable.selector_btn_base_60dp);
        startActivityForResult(intent, 0);
    }

    private void initData() {
        // Uses only the subject and the listener field, so it can run before initViews has found
        // any view; clickListener is already set because field initializers run before
        // onInitialize.
        setTitle(subject);
        setBackListener(clickListener);
        setRightVisible(false);
    }

    /**
     * Reached only from the minus slot at index size + 1, with size at most 4, so both indexes
     * stay within the six slots. With two pictures, slots 2 (add) and 3 (minus) are hidden and
     * remove icons 0 and 1 appear.
     */
    private void enterEditMode() {
        if (CommonUtils.isRapidClick()) {
            return;
        }

        editMode = true;

        pictureViews[pictureFiles.size()].setVisibility(View.GONE);
        pictureViews[pictureFiles.size() + 1].setVisibility(View.GONE);

        for (int i = 0; i < pictureFiles.size(); i++) {
            removeIcons[i].setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bar_back: {
                    // Cache the field values
                    ModelHelper.setString(GlobalModel.CacheKeys.csMessage, String.valueOf(messageField.getText()));

                    // Puts a comma after every path, e.g. ["a", "b"] becomes "a,b,", which matches
                    // the split in initViews; an empty list stores an empty string, and initViews
                    // skips that.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < pictureFiles.size(); i++) {
                        builder.append(pictureFiles.get(i));
                        builder.append(",");
                    }
                    ModelHelper.setString(GlobalModel.CacheKeys.csPicture, builder.toString());

                    finish();
                    break;
                }
                case R.id.clear_button:
                    phoneField.setText("");
                    emailField.setText("");
                    messageField.setText("");

                    // After the list is cleared, slots 0 to 5 and all five icons are hidden, then
                    // slot 0 (size is now 0) is shown again as the add slot and edit mode ends.
                    pictureFiles.clear();

                    for (int i = 0; i < 5; i++) {
                        pictureViews[i].setVisibility(View.GONE);
                        removeIcons[i].setVisibility(View.GONE);
                    }

                    pictureViews[5].setVisibility(View.GONE);
                    pictureViews[pictureFiles.size()].setImageResource(R.drawable.img_base_571_add);
                    pictureViews[pictureFiles.size()].setVisibility(View.VISIBLE);

                    editMode = false;
                    break;
                case R.id.submit_button:
                    // Old error rows are hidden first, so only the errors from this attempt stay
                    // visible.
                    emailErrorLayout.setVisibility(View.GONE);
                    messageErrorLayout.setVisibility(View.GONE);

                    // A blank message and an email problem are reported together; the email shows
                    // the empty text or, only when non-empty, the format text. The break leaves
                    // the switch without opening the review screen.
                    if (CommonUtils.isBlank(String.valueOf(messageField.getText())) || emailField.getText().length() == 0 ||
                            !validator.isValidEmail(String.valueOf(emailField.getText()))) {
                        if (CommonUtils.isBlank(String.valueOf(messageField.getText()))) {
                            messageErrorLayout.setVisibility(View.VISIBLE);
                        }
                        if (emailField.getText().length() == 0) {
                            emailErrorText.setText(getString(R.string.reg_email_empty));
                            emailErrorLayout.setVisibility(View.VISIBLE);
                        } else if (!validator.isValidEmail(String.valueOf(emailField.getText()))) {
                            emailErrorText.setText(getString(R.string.email_format_error));
                            emailErrorLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    }

                    Intent intent = new Intent(CsFillInTheFormActivity.this, CsFillInTheFormViewActivity.class);
                    intent.putExtra("subject", subject);
                    intent.putExtra("member", String.valueOf(memberView.getText()));
                    intent.putExtra("phone", String.valueOf(phoneField.getText()));
                    intent.putExtra("email", String.valueOf(emailField.getText()));
                    intent.putExtra("message", String.valueOf(messageField.getText()));
                    // The list goes as a Serializable extra. The add_picture click below leaves
                    // edit mode and redraws the slots, so the form is in normal mode when the user
                    // comes back.
                    intent.putExtra("picture", pictureFiles);
                    addPictureButton.performClick();
                    // If the review screen returns RESULT_OK under request 999, onActivityResult
                    // finishes this activity.
                    startActivityForResult(intent, 999);
                    break;
                case R.id.add_picture:
                    // With editMode false, the redraw shows the pictures plus the add and minus
                    // slots, and every remove icon is hidden.
                    editMode = false;
                    refreshPictureViews();

                    removeIcon1.setVisibility(View.GONE);
                    removeIcon2.setVisibility(View.GONE);
                    removeIcon3.setVisibility(View.GONE);
                    removeIcon4.setVisibility(View.GONE);
                    removeIcon5.setVisibility(View.GONE);
                    break;
                case R.id.cs_picture_1:
                case R.id.cs_picture_2:
                case R.id.cs_picture_3:
                case R.id.cs_picture_4:
                case R.id.cs_picture_5:
                case R.id.cs_picture_6:
                    onPictureSlotClicked(view.getId());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A slot's meaning depends on pictureFiles.size(): with three pictures, indexes 0 to 2 are
     * pictures, 3 is add and 4 is minus. The default of 999 matches none of the branches below.
     */
    private void onPictureSlotClicked(int id) {
        int index;
        switch (id) {
            case R.id.cs_picture_1:
                index = 0;
                break;
            case R.id.cs_picture_2:
                index = 1;
                break;
            case R.id.cs_picture_3:
                index = 2;
                break;
            case R.id.cs_picture_4:
                index = 3;
                break;
            case R.id.cs_picture_5:
                index = 4;
                break;
            case R.id.cs_picture_6:
                index = 5;
                break;
            default:
                index = 999;
                break;
        }

        // With five pictures there is no add slot and slot 5 is the minus slot, so edit mode is
        // entered here directly; enterEditMode would index slot size + 1 = 6, past the array.
        if (pictureFiles.size() == 5 && index == 5) {

            if (CommonUtils.isRapidClick()) {
                return;
            }

            editMode = true;

            pictureViews[pictureFiles.size()].setVisibility(View.GONE);
            removeIcon1.setVisibility(View.VISIBLE);
            removeIcon2.setVisibility(View.VISIBLE);
            removeIcon3.setVisibility(View.VISIBLE);
            removeIcon4.setVisibility(View.VISIBLE);
            removeIcon5.setVisibility(View.VISIBLE);
            return;
        }

        // In edit mode a tap removes that picture and redraws, which shifts later pictures down
        // one slot; otherwise the picture opens full screen.
        if (index < pictureFiles.size()) {
            if (editMode) {
                pictureFiles.remove(index);
                refreshPictureViews();
                return;
            }

            Intent intent = new Intent(this, FullPictureBrowse.class);
            intent.putExtra("full_picture", pictureFiles.get(index));
            startActivity(intent);
        } else if (index == pictureFiles.size()) {
            openImageSourceDialog();
        } else if (index == pictureFiles.size() + 1) {
            enterEditMode();
        }
    }

    private CommonDialog dialog = null;
    private LinearLayout emailErrorLayout = null;
    private TextView emailErrorText = null;
    private LinearLayout messageErrorLayout = null;
    private LinearLayout addPictureButton = null;

    /**
     * The one-button dialogs shown in onActivityResult close through this listener.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();
        }
    };

    /**
     * In normal mode, each picture is drawn into its slot, followed by an add slot at index size
     * and, for 1 to 4 pictures, a minus slot at size + 1. With five pictures slot 5 becomes minus;
     * with none, only slot 0 shows add. Slots past these keep their current state.
     */
    private void refreshPictureViews() {
        if (!editMode) {
            for (int i = 0; i < pictureFiles.size(); i++) {
                pictureViews[i].setImageURI(Uri.parse(pictureFiles.get(i)));
                pictureViews[i].setVisibility(View.VISIBLE);
            }

            if (pictureFiles.size() == 0) {
                pictureViews[pictureFiles.size()].setImageResource(R.drawable.img_base_571_add);
                pictureViews[pictureFiles.size()].setVisibility(View.VISIBLE);
            } else if (pictureFiles.size() < 5) {
                pictureViews[pictureFiles.size()].setImageResource(R.drawable.img_base_571_add);
                pictureViews[pictureFiles.size()].setVisibility(View.VISIBLE);

                pictureViews[pictureFiles.size() + 1].setImageResource(R.drawable.img_base_571_minus);
                pictureViews[pictureFiles.size() + 1].setVisibility(View.VISIBLE);
            } else if (pictureFiles.size() == 5) {
                pictureViews[pictureFiles.size()].setImageResource(R.drawable.img_base_571_minus);
                pictureViews[pictureFiles.size()].setVisibility(View.VISIBLE);
            }
        } else {
            // Removing the last picture leaves nothing to edit, so slot 0 shows add and
            // add_picture is clicked; that clears editMode and calls this method again in normal
            // mode.
            if (pictureFiles.size() == 0) {
                pictureViews[pictureFiles.size()].setImageResource(R.drawable.img_base_571_add);
                pictureViews[pictureFiles.size()].setVisibility(View.VISIBLE);
                addPictureButton.performClick();
                return;
            }

            // Edit mode redraws only slots 0 to 4, keeping each picture shown and hiding every
            // slot past the list along with its icon. With three pictures left, slots 3 and 4 and
            // icons 3 and 4 are hidden.
            for (int i = 0; i < 5; i++) {
                if (pictureFiles.size() > i) {
                    pictureViews[i].setImageURI(Uri.parse(pictureFiles.get(i)));
                    pictureViews[i].setVisibility(View.VISIBLE);
                } else {
                    pictureViews[i].setVisibility(View.GONE);
                    removeIcons[i].setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result can arrive after the activity is destroyed, and nothing is updated then.
        if (isDestroyed()) {
            return;
        }

        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                // Button 1 gives capture type 1 and button 2 gives type 3; any other value,
                // including the default 0 when the extra is absent, ends here.
                int code = data.getIntExtra("onButtonClick", 0);
                int type = -1;
                if (code == 1 || code == 2) {
                    type = (code == 1) ? 1 : 3;
                } else
                    return;

                Intent intent = new Intent(CsFillInTheFormActivity.this, CaptureActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("isCrop", false);
                intent.putExtra("isUpload", true);
                intent.putExtra("width", AppConfig.ItemDimens.dimen1);
                intent.putExtra("height", AppConfig.ItemDimens.dimen2);
                intent.putExtra("out_size", 192);
                // Request 1 brings the chosen files back in the file_path list.
                startActivityForResult(intent, 1);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int size = 0;
                if (data.getStringArrayListExtra("file_path").size() > 0) {
                    size = data.getStringArrayListExtra("file_path").size();
                }
                if (size > 0) {
                    // A batch is taken whole or not at all: with four pictures and two returned, 6
                    // > 5 shows the limit dialog and adds none.
                    if (pictureFiles.size() + size > 5) {
                        dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                        dialog.setTitleHtml("圖片限傳5張");
                        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog.setSingleButtonStyle(R.drawable.selector_btn_base_240_f56100, R.drawable.img_base_571_white);

                        dialog.setButtonListener(dialogListener);
                        dialog.show();
                    } else {
                        pictureFiles.addAll(data.getStringArrayListExtra("file_path"));
                        refreshPictureViews();
                    }
                }

            } else if (resultCode == -999) {
                // A -999 result adds no pictures and shows a dialog with the file_size_limited
                // text.
                dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleHtml(getString(R.string.file_size_limited));
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonStyle(R.drawable.selector_btn_base_240_f56100, R.drawable.img_base_571_white);
                dialog.setButtonListener(dialogListener);
                dialog.show();
            }
        }
    }

    /**
     * Caches exactly as the title bar back button does, so the system back key also keeps the
     * draft for the next visit.
     */
    @Override
    public void onBackPressed() {
        // Cache the field values
        ModelHelper.setString(GlobalModel.CacheKeys.csMessage, String.valueOf(messageField.getText()));

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pictureFiles.size(); i++) {
            builder.append(pictureFiles.get(i));
            builder.append(",");
        }
        ModelHelper.setString(GlobalModel.CacheKeys.csPicture, builder.toString());

        finish();
    }

    @Override
    protected String getPageName() {
        // Uses the fully qualified class name as the page name.
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cs_fill_in_the_form;
    }

    /**
     * A missing subject becomes an empty string, so setTitle and the review screen's subject extra
     * never get null. initData runs first; initViews then reads the intent and cache.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        subject = getIntent().getStringExtra("subject");
        if (subject == null) {
            subject = "";
        }

        initData();
        initViews();
    }
}

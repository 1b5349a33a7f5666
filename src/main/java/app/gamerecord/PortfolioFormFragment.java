/*
 * Lets a member edit their profile: birthday, an identity number, gender, email, phone and
 * address. bindViews loads stored values from ModelHelper into the saved* fields and shows them.
 * Edits collect in the pending *Value fields through the text watcher, the wheel picker callbacks
 * and the address activity's result. canSubmit compares pending with saved to enable submit.
 * saveProfile validates, then sends an EditMemberDetailDataRequest; on code 0 its callback copies
 * pending values into storage and saved*, then redraws. bindViews must run before any listener or
 * refresh, since they all touch the bound views.
 */
package app.gamerecord;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ProfileValidator;
import app.util.ScaledHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.WheelPickerDialog;
import sgt.o8app.ui.member.MemberFillInAddressActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditMemberDetailDataRequest;
import listener.SafeClickListener;

public class PortfolioFormFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so the bound views and the pending edits survive when the
     * fragment's view is requested again.
     */
    private View rootView = null;
    /**
     * At most one picker is open at a time: showWheelDialog does nothing while this is non-null,
     * and dismissWheel clears it.
     */
    private WheelPickerDialog wheelDialog = null;

    private TextView birthdayView = null;
    private EditText idNumberInput = null;
    private Button genderButton = null;
    private EditText emailInput = null;
    private EditText phoneInput = null;
    private Button addressButton = null;
    private CustomButton submitButton = null;

    private RelativeLayout headerRow = null;
    private RelativeLayout idNumberRow = null;
    private RelativeLayout genderRow = null;
    private RelativeLayout emailRow = null;
    private RelativeLayout phoneRow = null;
    private RelativeLayout addressRow = null;

    private ImageView idNumberError = null;
    private ImageView emailError = null;
    private ImageView phoneError = null;
    private ImageView addressError = null;

    // Pending edits; -999 marks an unchanged gender selection
    private String birthdayValue = null;
    private String idNumberValue = null;
    private int genderValue = -999;
    private String emailValue = null;
    private String phoneValue = null;
    private String addressValue = null;
    private String detailValue = null;

    /**
     * Offset for the year wheel: wheel index 0 is this year, so index 90 means 1990.
     */
    private final int startYear = 1900;
    /**
     * Upper end of the year wheel, refreshed from the clock in refreshFields.
     */
    private int currentYear = 1900;
    /**
     * Year, month 1 to 12 and day of month of the date shown in the birthday picker.
     */
    private int[] birthdayParts = {0,0,0};

    private final ProfileValidator validator = new ProfileValidator();
    /**
     * Last stored values. canSubmit compares pending edits against them, and refreshFields
     * displays them.
     */
    private String savedBirthday = null;
    private String savedIdNumber = null;
    private int savedGender = -999;
    private String savedEmail = null;
    private String savedPhone = null;
    private String savedAddress = null;
    private String savedDetail = null;

    /**
     * Filled in bindViews with three labels in order, so a label's index is the gender code 0, 1
     * or 2 used by refreshGenderText and canSubmit.
     */
    private List<String> genderOptions = new ArrayList<>();
    /**
     * Request code for launching the address activity, whose reply arrives in onActivityResult.
     */
    private int addressRequestCode = 999;

    /**
     * Binds the views, wires the listeners, loads the stored profile and draws it. Runs once per
     * created view.
     */
    private void bindViews() {
        headerRow = (RelativeLayout) rootView.findViewById(2131297462);
        idNumberRow = (RelativeLayout) rootView.findViewById(2131297464);
        emailRow = (RelativeLayout) rootView.findViewById(2131297466);
        genderRow = (RelativeLayout) rootView.findViewById(2131297470);
        phoneRow = (RelativeLayout) rootView.findViewById(2131297468);
        addressRow = (RelativeLayout) rootView.findViewById(2131297461);
        idNumberError = (ImageView) rootView.findViewById(2131297456);
        emailError = (ImageView) rootView.findViewById(2131297457);
        phoneError = (ImageView) rootView.findViewById(2131297458);
        addressError = (ImageView) rootView.findViewById(2131297455);
        birthdayView = (TextView) rootView.findViewById(2131297473);
        idNumberInput = (EditText) rootView.findViewById(2131297475);
        genderButton = (Button) rootView.findViewById(2131297481);
        emailInput = (EditText) rootView.findViewById(2131297477);
        phoneInput = (EditText) rootView.findViewById(2131297479);
        addressButton = (Button) rootView.findViewById(2131297471);
        submitButton = (CustomButton) rootView.findViewById(2131297453);
        // Stays disabled until canSubmit reports a real change.
        submitButton.setEnabled(false);

        // Order matters: position 0, 1 and 2 must match the gender codes that refreshGenderText
        // maps to the same string ids.
        genderOptions.add(getResources().getString(2131755612));
        genderOptions.add(getResources().getString(2131755613));
        genderOptions.add(getResources().getString(2131755614));

        // One watcher serves all three inputs, so any edit re-reads all three pending values.
        idNumberInput.addTextChangedListener(textWatcher);
        emailInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);

        birthdayView.setOnClickListener(clickListener);
        genderRow.setOnClickListener(clickListener);
        addressRow.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        idNumberInput.setOnFocusChangeListener(focusListener);
        emailInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnFocusChangeListener(focusListener);

        // Each key read here is the key persistFields writes for the same field (identity number
        // under InvoiceKeys.email, email under recipient, gender under type, detail under
        // postalCode), so reads and writes must change together.
        savedBirthday = ModelHelper.getString(GlobalModel.ProfileKeys.birthday);
        savedIdNumber = ModelHelper.getString(GlobalModel.InvoiceKeys.email);
        savedEmail = ModelHelper.getString(GlobalModel.InvoiceKeys.recipient);
        savedPhone = ModelHelper.getString(GlobalModel.InvoiceKeys.phone);
        savedAddress = ModelHelper.getString(GlobalModel.InvoiceKeys.address);
        savedGender = ModelHelper.getInt(GlobalModel.InvoiceKeys.type);
        savedDetail = ModelHelper.getString(GlobalModel.InvoiceKeys.postalCode);

        // Its setText calls fire the text watcher, so pending values start equal to the stored
        // text and canSubmit stays false after loading.
        refreshFields();
    }

    /**
     * Restores the birthday text colour and drops the dialog reference, so the next tap can open a
     * fresh picker.
     */
    private void dismissWheel(){
        birthdayView.setTextColor(getResources().getColor(2131099723));

        if( wheelDialog != null){
            // dismissAllowingStateLoss avoids the exception that dismiss throws once the
            // activity's state has been saved.
            wheelDialog.dismissAllowingStateLoss();
            wheelDialog = null;
        }
    }
    //--------------------------------------------------------------
    // Listeners
    //--------------------------------------------------------------
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if(CommonUtils.isRapidClick()){
                return;
            }

            switch (v.getId()) {
                case 2131297473:{
                    // Wheel type 0 is the birthday picker, and type 1 below is the gender picker.
                    showWheelDialog(0);
                    break;
                }
                case 2131297470:{
                    showWheelDialog(1);
                    break;
                }
                case 2131297461:{
                    Intent intent = new Intent(getActivity(), MemberFillInAddressActivity.class);
                    // The chosen address comes back in onActivityResult.
                    startActivityForResult(intent, addressRequestCode);
                    break;
                }
                case 2131297453:{
                    saveProfile();
                    break;
                }
            }

        }
    };

    /**
     * Logs an analytics event named by the view's resource entry name each time an input gains
     * focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if( hasFocus ) {
                AnalyticsHelper.logEvent(getClass().getName(), v.getContext().getResources().getResourceEntryName(v.getId()));
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // These checks use the previous pending value, before the lines below refresh it. If a
            // field held text and is now empty, its hint is cleared. saveProfile treats an empty
            // hint plus an empty value as a required field that was erased. Example: a stored
            // phone "0912345678" deleted entirely leaves an empty hint, so a later save flags the
            // phone.
            if( idNumberValue != null && idNumberValue.length() > 0 &&
                    idNumberInput.getText().toString().length() < 1) {
                idNumberInput.setHint("");
            }
            if( phoneValue != null && phoneValue.length() > 0 &&
                    phoneInput.getText().toString().length() < 1) {
                phoneInput.setHint("");
            }
            if( emailValue != null && emailValue.length() > 0 &&
                    emailInput.getText().toString().length() < 1) {
                emailInput.setHint("");
            }

            // Typing into the identity field clears its error mark at once.
            if ( idNumberInput.getText().length() > 0 ) {
                idNumberRow.setBackgroundResource(2131232270);
                idNumberError.setVisibility(View.GONE);
            }

            idNumberValue = idNumberInput.getText().toString();
            phoneValue = phoneInput.getText().toString();
            emailValue = emailInput.getText().toString();
            // Recomputed after every keystroke, so the button tracks whether anything differs from
            // the saved profile.
            submitButton.setEnabled(canSubmit());
        }
    };
    //--------------------------------------------------------------
    // Fragment override
    //--------------------------------------------------------------
    @Override
    protected int getLayoutId() {
        // Layout resource for this form.
        return 2131493156;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created once and reused; detach it from any previous parent
        if( rootView == null ) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // Binding is skipped when isNotReady reports true.
            if( !isNotReady() ) {
                bindViews();
            }
        }

        // A reused view may still be attached to its previous container. Adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if( parent != null ) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-empty "address" extra changes anything. A cancel or an
        // empty address leaves the current address as is.
        if ( resultCode == Activity.RESULT_OK ) {
            if( data.getStringExtra("address") != null && data.getStringExtra("address").length() > 0 ){
                addressButton.setText(data.getStringExtra("address"));

                addressValue = data.getStringExtra("address");
                submitButton.setEnabled(canSubmit());
            }
        }
    }

    //--------------------------------------------------------------
    // Action
    //--------------------------------------------------------------
    private void saveProfile() {
        // Collects every failure, so all invalid fields are marked in one pass instead of stopping
        // at the first.
        boolean b_submit = true;
        if (idNumberValue != null && idNumberValue.length() > 0) {
            // Only a non-empty identity number is checked here. An empty one is handled by the
            // required-field check below.
            if (!validator.isValid(idNumberValue)) {
                // Clearing the text fires the watcher first, which empties the hint and the
                // pending value. Setting the error hint afterwards overrides that, and the
                // non-empty hint keeps the required check below from flagging the field twice.
                idNumberInput.setText("");
                idNumberInput.setHintTextColor(getResources().getColor(2131099797));
                idNumberInput.setHint(2131755758);
                idNumberRow.setBackgroundResource(2131232272);
                idNumberError.setVisibility(View.VISIBLE);
                b_submit = false;
            }
            else{
                idNumberRow.setBackgroundResource(2131232270);
                idNumberError.setVisibility(View.GONE);
            }
        }
        if (phoneValue != null && phoneValue.length() > 0) {
            // A phone shorter than 9 characters is rejected: "12345678" fails and "123456789"
            // passes. No other format check is made.
            if (phoneValue.length() < 9) {
                phoneInput.setText("");
                phoneInput.setHintTextColor(getResources().getColor(2131099797));
                phoneInput.setHint(2131755765);
                phoneRow.setBackgroundResource(2131232272);
                phoneError.setVisibility(View.VISIBLE);
                b_submit = false;
            }
            else{
                phoneRow.setBackgroundResource(2131232270);
                phoneError.setVisibility(View.GONE);
            }
        }

        // An empty hint means the watcher saw a filled field erased. A field that was empty from
        // the start still carries the placeholder hint from refreshFields, so it is not flagged.
        if( idNumberInput.getHint().toString().length() == 0 &&
                idNumberValue.length() == 0 ) {
            idNumberInput.setText("");
            idNumberInput.setHintTextColor(getResources().getColor(2131099797));
            idNumberInput.setHint(2131755758);
            idNumberRow.setBackgroundResource(2131232272);
            idNumberError.setVisibility(View.VISIBLE);
            b_submit = false;
        }
        if( phoneInput.getHint().toString().length() == 0 &&
                phoneValue.length() == 0) {
            phoneInput.setText("");
            phoneInput.setHintTextColor(getResources().getColor(2131099797));
            phoneInput.setHint(2131755765);
            phoneRow.setBackgroundResource(2131232272);
            phoneError.setVisibility(View.VISIBLE);
            b_submit = false;
        }
        if( emailInput.getHint().toString().length() == 0 &&
                emailValue.length() == 0) {
            emailInput.setText("");
            emailInput.setHintTextColor(getResources().getColor(2131099797));
            emailInput.setHint(2131755760);
            emailRow.setBackgroundResource(2131232272);
            emailError.setVisibility(View.VISIBLE);
            b_submit = false;
        }

        // The progress indicator stays up until saveCallback dismisses it.
        if( b_submit ) {
            ((MemberPortfolioActivity) getActivity()).showProgress(getString(2131756006));
            EditMemberDetailDataRequest request = new EditMemberDetailDataRequest(saveCallback);
            request.setParameter("", birthdayValue, idNumberValue, genderValue, emailValue, phoneValue, "", "", addressValue, detailValue);
            request.send();
        }
        // Re-enabled whether or not validation passed, so the user can tap again after fixing the
        // marked fields.
        submitButton.setEnabled(true);
    }

    /**
     * Handles the server reply. Both paths close the progress indicator shown in saveProfile.
     */
    private EditMemberDetailDataRequest.EditMemberDetailListener saveCallback = new EditMemberDetailDataRequest.EditMemberDetailListener() {
        @Override
        public void onFailure(String message) {
            AppLogger.error("receive change profile response Error:\n" + message);
            String msg = message;
            // Messages starting with "java.net." are network exception text. They are swapped for
            // a localized string, while any other message is shown as received.
            if( msg.startsWith("java.net.") ) {
                msg = getString(2131755844);
            }

            ((MemberPortfolioActivity)getActivity()).dismissProgress();
            ((MemberPortfolioActivity)getActivity()).showDialog(msg, null);
        }

        @Override
        public void onSuccess(int code, String message) {
            ((MemberPortfolioActivity)getActivity()).dismissProgress();
            // Code 0 is success: persistFields moves pending values into storage and saved* before
            // refreshFields redraws from saved*. Swapping the two calls would redraw stale values.
            if( code == 0) {
                persistFields();
                refreshFields();
                Toast.makeText(getContext(), getString(2131756167), Toast.LENGTH_SHORT).show();
                AnalyticsHelper.logEvent(this.getClass().getName(), "event_label_save_action");
            }
            else {
                ((MemberPortfolioActivity)getActivity()).showDialog(message, null);
            }
        }
    };

    //--------------------------------------------------------------
    // Business Logic
    //--------------------------------------------------------------
    private boolean canSubmit() {
        // Gender 1 requires identity number text and gender 2 requires an address. Either missing
        // blocks submit even when other fields changed.
        if( genderValue == 1 && idNumberInput.getText().length() == 0) {
            return false;
        }
        if( genderValue == 2 && addressButton.getText().length() == 0) {
            return false;
        }
        if( birthdayValue != null && birthdayValue.length() > 0 ) {
            if( !birthdayValue.equals(savedBirthday) ) {
                return true;
            }
        }
        if( idNumberValue != null && idNumberValue.length() > 0 ) {
            if( !idNumberValue.equals(savedIdNumber) ) {
                return true;
            }
        }
        // -999 means no gender was picked since the last save.
        if( genderValue != -999 ) {
            if( genderValue != savedGender) {
                return true;
            }
        }
        if( emailValue != null && emailValue.length() > 0 ) {
            if( !emailValue.equals(savedEmail) ) {
                return true;
            }
        }
        if( phoneValue != null && phoneValue.length() > 0 ) {
            if( !phoneValue.equals(savedPhone) ) {
                return true;
            }
        }
        if( addressValue != null && addressValue.length() > 0 ) {
            if( !addressValue.equals(savedAddress) ) {
                return true;
            }
        }
        if( detailValue != null && detailValue.length() > 0 ) {
            if( !detailValue.equals(savedDetail) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every error mark and redraws the fields from the saved* values, using placeholder
     * hints where nothing is stored.
     */
    private void refreshFields(){
        idNumberRow.setBackgroundResource(2131232270);
        idNumberError.setVisibility(View.GONE);
        emailRow.setBackgroundResource(2131232270);
        emailError.setVisibility(View.GONE);
        phoneRow.setBackgroundResource(2131232270);
        phoneError.setVisibility(View.GONE);
        addressRow.setBackgroundResource(2131232270);
        addressError.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        // The year wheel's upper limit is taken from the current clock each time.
        currentYear = calendar.get(Calendar.YEAR);

        birthdayView.setTextColor(getResources().getColor(2131099723));

        // The stored birthday is parsed as yyyy/MM/dd, the same pattern the picker writes.
        // Example: "1990/03/15" gives parts {1990, 3, 15}, since Calendar.MONTH counts from 0 and
        // needs the +1.
        if( savedBirthday != null && savedBirthday.length() > 0) {
            birthdayView.setText(savedBirthday);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            try {
                calendar.setTime(dateFormat.parse(savedBirthday));
                birthdayParts[0] = calendar.get(Calendar.YEAR);
                birthdayParts[1] = calendar.get(Calendar.MONTH)+1;
                birthdayParts[2] = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                birthdayParts[0] = calendar.get(Calendar.YEAR);
                birthdayParts[1] = calendar.get(Calendar.MONTH)+1;
                birthdayParts[2] = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        else{
            birthdayParts[0] = calendar.get(Calendar.YEAR);
            birthdayParts[1] = calendar.get(Calendar.MONTH)+1;
            birthdayParts[2] = calendar.get(Calendar.DAY_OF_MONTH);
            birthdayView.setHintTextColor(getResources().getColor(2131099746));
            birthdayView.setHint(2131755763);
        }

        // The text colour is reset only on unfocused inputs.
        if( !idNumberInput.isFocused() ) {
            idNumberInput.setTextColor(getResources().getColor(2131099723));
        }
        if( savedIdNumber != null && savedIdNumber.length() > 0) {
            // setText fires the text watcher, so pending values are re-read from the displayed
            // text.
            idNumberInput.setText(savedIdNumber);
        }
        else {
            idNumberInput.setHintTextColor(getResources().getColor(2131099746));
            idNumberInput.setHint(2131755763);
        }

        refreshGenderText();

        if( !emailInput.isFocused() ) {
            emailInput.setTextColor(getResources().getColor(2131099723));
        }
        if( savedEmail != null && savedEmail.length() > 0) {
            emailInput.setText(savedEmail);
        }
        else {
            emailInput.setHintTextColor(getResources().getColor(2131099746));
            emailInput.setHint(2131755763);
        }

        if( !phoneInput.isFocused() ) {
            phoneInput.setTextColor(getResources().getColor(2131099723));
        }
        if( savedPhone != null && savedPhone.length() > 0) {
            phoneInput.setText(savedPhone);
        }
        else {
            phoneInput.setHintTextColor(getResources().getColor(2131099746));
            phoneInput.setHint(2131755763);
        }

        // With no stored address the button keeps whatever text it already shows.
        if( savedAddress != null && savedAddress.length() > 0) {
            addressButton.setText(savedAddress);
        }
    }

    /**
     * A pending gender wins, then the saved one. A value outside 0 to 2 on both sides shows the
     * placeholder string.
     */
    private void refreshGenderText(){
        // set gender
        switch( genderValue ) {
            case 0:
                genderButton.setText(2131755612);
                break;
            case 1:
                genderButton.setText(2131755613);
                break;
            case 2:
                genderButton.setText(2131755614);
                break;
            default:
                switch( savedGender ) {
                    case 0:
                        genderButton.setText(2131755612);
                        break;
                    case 1:
                        genderButton.setText(2131755613);
                        break;
                    case 2:
                        genderButton.setText(2131755614);
                        break;
                    default:
                        genderButton.setText(2131755763);
                        break;
                }
                break;
        }

    }

    /**
     * Each non-empty pending value is written to the store, copied into its saved field and reset
     * to null or -999, so canSubmit then sees no change. Empty pending values leave the stored
     * value untouched.
     */
    private void persistFields(){
        if( birthdayValue != null && birthdayValue.length() > 0 ) {
            ModelHelper.setString(GlobalModel.ProfileKeys.birthday, birthdayValue);
            savedBirthday = birthdayValue;
            birthdayValue = null;
        }
        if( addressValue != null && addressValue.length() > 0 ) {
            ModelHelper.setString(GlobalModel.InvoiceKeys.address, addressValue);
            savedAddress = addressValue;
            addressValue = null;
        }
        if( detailValue != null && detailValue.length() > 0 ) {
            ModelHelper.setString(GlobalModel.InvoiceKeys.postalCode, detailValue);
            savedDetail = detailValue;
            detailValue = null;
        }
        if( idNumberValue != null && idNumberValue.length() > 0 ) {
            ModelHelper.setString(GlobalModel.InvoiceKeys.email, idNumberValue);
            savedIdNumber = idNumberValue;
            idNumberValue = null;
        }
        if( genderValue != -999 ) {
            ModelHelper.setInt(GlobalModel.InvoiceKeys.type, genderValue);
            savedGender = genderValue;
            genderValue = -999;
        }
        if( emailValue != null && emailValue.length() > 0 ) {
            ModelHelper.setString(GlobalModel.InvoiceKeys.recipient, emailValue);
            savedEmail = emailValue;
            emailValue = null;
        }
        if( phoneValue != null && phoneValue.length() > 0 ) {
            ModelHelper.setString(GlobalModel.InvoiceKeys.phone, phoneValue);
            savedPhone = phoneValue;
            phoneValue = null;
        }
    }

    /**
     * Reports whether the form currently holds submittable changes, as reflected by the submit
     * button.
     */
    public boolean isSubmitEnabled() {
        return submitButton.isEnabled();
    }

    //--------------------------------------------------------------
    // Wheel Dialog
    //--------------------------------------------------------------
    private DialogInterface.OnShowListener wheelShowListener(final int wheelType) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                switch( wheelType ) {
                    case 0: { // birthday
                        Calendar calendar = Calendar.getInstance();
                        // Calendar is lenient by default, so a day past the month's end rolls
                        // over: year 2001, month 2, day 30 becomes March 2.
                        calendar.set(Calendar.YEAR, birthdayParts[0]);
                        calendar.set(Calendar.MONTH, birthdayParts[1]-1);
                        calendar.set(Calendar.DATE, birthdayParts[2]);

                        // The year wheel spans startYear to currentYear, the month wheel 1 to 12,
                        // and the day wheel 1 to the month's actual last day, which is 29 for
                        // February 2000.
                        wheelDialog.setWheelRange(0, calendar.get(Calendar.YEAR), currentYear, startYear);
                        wheelDialog.setWheelRange(1, calendar.get(Calendar.MONTH)+1, 12, 1);
                        wheelDialog.setWheelRange(2, calendar.get(Calendar.DATE), calendar.getActualMaximum(Calendar.DATE), 1);
                        break;
                    }
                    case 1: {
                        int selection = 0;
                        // Preselects the option matching the button's text. Placeholder text
                        // matches nothing, so index 0 is used.
                        if( genderOptions.indexOf(String.valueOf(genderButton.getText())) != -1 ){
                            selection = genderOptions.indexOf(String.valueOf(genderButton.getText()));
                        }

                        wheelDialog.setWheelItems(genderOptions, selection);
                        genderButton.setText(genderOptions.get(selection));

                        // Merely opening the gender picker commits its preselected option as the
                        // pending gender, which can enable submit if it differs from the saved
                        // one.
                        genderValue = selection;
                        submitButton.setEnabled(canSubmit());
                        break;
                    }
                }
            }
        };
    }

    /**
     * Applies each wheel movement immediately. There is no confirm step, and cancelling closes the
     * picker without undoing earlier changes.
     */
    private WheelPickerDialog.WheelPickerListener wheelSelectListener(final int wheelType) {
        return new WheelPickerDialog.WheelPickerListener() {
            @Override
            public void onCancelled() {
                dismissWheel();
            }

            @Override
            public void onButtonClicked(int whichButton) {
            }

            @Override
            public void onValueChanged(int wheelIndex, int newValue) {
                switch( wheelType ) {
                    case 0: { // birthdayView
                        if( wheelIndex == 0 ){
                            // Wheel indices count from 0: year index 90 gives 1990, and month
                            // index 2 gives month 3.
                            birthdayParts[0] = newValue + startYear;
                        }
                        else if( wheelIndex == 1 || wheelIndex == 2 ) {
                            birthdayParts[wheelIndex] = newValue + 1;
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, birthdayParts[0]);
                        calendar.set(Calendar.MONTH, birthdayParts[1]-1);
                        calendar.set(Calendar.DATE, birthdayParts[2]);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        // Written in the same yyyy/MM/dd pattern that refreshFields parses, so a
                        // saved birthday reloads cleanly.
                        birthdayValue =  dateFormat.format(calendar.getTime());
                        birthdayView.setTextColor(getResources().getColor(2131099723));
                        birthdayView.setText(birthdayValue);

                        submitButton.setEnabled(canSubmit());
                        break;
                    }
                    case 1: { // gender
                        // newValue indexes genderOptions, so it must be 0 to 2.
                        genderButton.setText(genderOptions.get(newValue));
                        genderValue = newValue;

                        addressRow.setBackgroundResource(2131232270);
                        addressError.setVisibility(View.GONE);

                        idNumberRow.setBackgroundResource(2131232270);
                        idNumberError.setVisibility(View.GONE);
                        // Switching gender restores the identity number and address to their saved
                        // values and clears their error marks before the new gender's requirement
                        // is checked.
                        if ( savedIdNumber != null && savedIdNumber.length() > 0 ) {
                            idNumberInput.setText(savedIdNumber);
                        }
                        else {
                            idNumberInput.setHintTextColor(getResources().getColor(2131099746));
                            idNumberInput.setHint(2131755763);
                        }
                        if ( savedAddress != null && savedAddress.length() > 0 ) {
                            addressButton.setText(savedAddress);
                        }
                        else {
                            addressButton.setHintTextColor(getResources().getColor(2131099746));
                            addressButton.setHint(2131755763);
                        }

                        // Gender 1 needs an identity number and gender 2 an address. A missing one
                        // is marked at once, matching the rule that makes canSubmit return false.
                        if( newValue == 1 && idNumberInput.getText().length() == 0 ){
                            idNumberInput.setText("");
                            idNumberInput.setHintTextColor(getResources().getColor(2131099797));
                            idNumberInput.setHint(2131755942);
                            idNumberRow.setBackgroundResource(2131232272);
                            idNumberError.setVisibility(View.VISIBLE);
                        }
                        else if ( newValue == 2 && addressButton.getText().length() == 0 ){
                            addressButton.setText("");
                            addressButton.setHintTextColor(getResources().getColor(2131099797));
                            addressButton.setHint(2131755942);
                            addressRow.setBackgroundResource(2131232272);
                            addressError.setVisibility(View.VISIBLE);
                        }
                        submitButton.setEnabled(canSubmit());
                        break;
                    }
                }
            }
        };
    }

    /**
     * Does nothing while a picker is already open. Each case attaches a show listener and a select
     * listener for the same wheel type.
     */
    private void showWheelDialog(int wheelType) {
        if( wheelDialog == null ) {
            switch( wheelType ) {
                case 0://BIRTHDAY
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(),
                            false,
                            0,
                            wheelShowListener(wheelType));
                    wheelDialog.setListener(wheelSelectListener(wheelType));
                    wheelDialog.show(getFragmentManager(), "WheelDialog");
                    break;

                case 1://GENDER
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(),
                            false,
                            4,
                            wheelShowListener(wheelType));
                    wheelDialog.setListener(wheelSelectListener(wheelType));
                    wheelDialog.show(getFragmentManager(), "WheelDialog");
                    break;

                case 2:
                    wheelDialog = WheelPickerDialog.newInstance(getContext(), ScaledHelper.getMinScale(),
                            false,
                            1,
                            wheelShowListener(wheelType));
                    wheelDialog.setListener(wheelSelectListener(wheelType));
                    wheelDialog.show(getFragmentManager(), "WheelDialog");
                    break;
            }

        }
    }
}

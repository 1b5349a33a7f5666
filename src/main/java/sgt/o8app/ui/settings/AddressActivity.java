/*
 * Lets the user pick a city and zone from a two-wheel picker and type a street address, then
 * either saves the result to the member profile or returns it to the caller, depending on the
 * Source extra. onInitialize disables the save button and requests the zone list. On success,
 * zoneCallback builds grouped zone data in the static ZoneListManager, derives the city and zone
 * name lists for the wheels, and pre-fills the fields from stored values. firstIndex and
 * secondIndex track the selected group and zone, and the wheel listener, fillAddressFields and
 * both save paths read them.
 */
package sgt.o8app.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.CityListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.WheelPickerDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditMemberDetailDataRequest;
import sgt.utils.website.request.ZoneListRequest;

public class AddressActivity extends BaseActivity
{
    /**
     * A value of 0 sends the address to the server through EditMemberDetailDataRequest. A value of
     * 1 hands OutZoneId and OutAddress back through setResult. It is read from the Source extra
     * and defaults to 0.
     */
    private int sourceType;

    /**
     * Holds the zip code of the selected zone (view id edt_Address_Postcode). Both
     * fillAddressFields and the wheel listener write it.
     */
    private EditText nameEdit;
    private RelativeLayout zonePicker = null;
    private TextView zoneText;
    private EditText addressEdit;

    private WheelPickerDialog wheelDialog = null;
    /**
     * Index of the selected group in zoneGroups, equal to that group's sortNo minus one.
     * secondIndex is the zone's index inside that group.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;

    /**
     * Zones grouped by city. firstLevelNames holds one city name per group and secondLevelNames
     * holds each group's zone names, in the same order, as the two wheels' items.
     */
    private List<List<CityListParser.CityInfo>> zoneGroups = new ArrayList<>();
    private List<String> firstLevelNames = new ArrayList<>();
    private List<List<String>> secondLevelNames = new ArrayList<>();

    private void initViews()
    {
        nameEdit = (EditText) this.findViewById(R.id.edt_Address_Postcode);
        zonePicker = (RelativeLayout) this.findViewById(R.id.rll_Address_Pick);
        zoneText = (TextView) this.findViewById(R.id.txv_Address_City);
        addressEdit = (EditText) this.findViewById(R.id.edt_Address_Address);

        nameEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);

        zonePicker.setOnClickListener(clickListener);
    }

    /**
     * Nulling the field makes the next showWheelDialog call build and show a fresh dialog.
     */
    private void dismissWheelDialog()
    {
        if (wheelDialog != null)
        {
            wheelDialog.dismiss();
            wheelDialog = null;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch(view.getId())
            {
                case 2131298277:
                case R.id.title_bar_back: // the title bar of app.base.BaseActivity
                    AddressActivity.this.setResult(RESULT_CANCELED);
                    finish();
                    break;
                case 2131298278:
                case R.id.title_bar_right:
                    // City and zone text joined without any spaces, followed by the street address.
                    String address = "";
                    // Relies on zoneText holding "city zone" as written by fillAddressFields or
                    // the wheel listener. With fewer than two space-separated parts, array1[1] is
                    // out of range.
                    String[] array1 = zoneText.getText().toString().split(" ");
                    // Also removes full-width spaces (U+3000) inside the city or zone names before
                    // they are rejoined.
                    String[] array2 = (array1[0] + array1[1]).split("　");
                    for (String item: array2)
                        address += item;
                    address += addressEdit.getText().toString();

                    // The zone id comes from the wheel selection, not from the text fields.
                    String zoneId = zoneGroups.get(firstIndex).get(secondIndex).zoneId;
                    AppLogger.info(zoneId);

                    switch (sourceType)
                    {
                        case 0: //開立發票資訊更改
                            showProgress(getString(R.string.prompt_Wait));
                            EditMemberDetailDataRequest request = new EditMemberDetailDataRequest(saveCallback);
                            // Only the address and zone id carry data. The other arguments are
                            // passed as empty strings and -999.
                            request.setParameter("", "", "", -999, "", "", "", "", address, zoneId);
                            request.send();
                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.putExtra("OutZoneId", zoneId);
                            intent.putExtra("OutAddress", address);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                    break;
                case R.id.rll_Address_Pick:
                    showWheelDialog();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Runs after every edit to either field, including the setText calls in
            // fillAddressFields and the wheel listener, so pre-filled data can enable the button
            // without any typing.
            if(nameEdit.getText().toString().length() > 0 && addressEdit.getText().toString().length() > 0)
                setRightEnabled(true);
            else
                setRightEnabled(false);
        }
    };

    private void setupViews()
    {
        setTitle("");
        setBackListener(clickListener);
        setRightText(R.string.title_AccountInvoiceUpdate);
        setRightListener(clickListener);

        // Starts disabled, and textWatcher turns it on once both fields hold text.
        setRightEnabled(false);

    }

    /**
     * Chooses stored values by sourceType: invoice keys for 0 and delivery keys for 1, while any
     * other value leaves both empty. The stored postal code is looked up as a zone id, and the
     * matching zone sets the wheel indices, zip code and zone text.
     */
    private void fillAddressFields()
    {
        String postalCode="";
        String address = "";
        switch (sourceType)
        {
            case 0: //開立發票資訊
                setTitle(R.string.str_AccountInvoice);
                setRightText(R.string.title_AccountInvoiceUpdate);

                postalCode = ModelHelper.getString(GlobalModel.InvoiceKeys.postalCode);
                address = ModelHelper.getString(GlobalModel.InvoiceKeys.address);
                break;
            case 1:
                setTitle(R.string.str_AccountDelivery);
                setRightText(R.string.title_AccountDeliveryEdit);

                postalCode = ModelHelper.getString(GlobalModel.ProfileKeys.deliveryPostalCode);
                address = ModelHelper.getString(GlobalModel.ProfileKeys.deliveryAddress);
                break;
        }

        CityListParser.CityInfo city = ZoneListManager.findZone(postalCode);
        if(city != null)
        {
            // Groups are built in sortNo order starting at 1, so a sortNo of 3 maps to index 2.
            firstIndex = city.sortNo - 1;

            int i = 0;
            for(CityListParser.CityInfo item:zoneGroups.get(firstIndex))
            {
                // Reference comparison matches here because zoneGroups holds the same CityInfo
                // objects that findZone searched.
                if(item.zoneId == city.zoneId)
                {
                    secondIndex = i;
                    break;
                }

                i++;
            }

            nameEdit.setText(city.zipCode);
            zoneText.setText(city.cityName + " " + city.zoneName);
            String str = city.cityName + city.zoneName;
            // Strips the city and zone prefix, with whitespace removed, that the save path
            // prepends. For example, a stored "CityAZoneBRoad 5" with city "CityA" and zone
            // "ZoneB" leaves "Road 5".
            String addressStr = address.replace(str.replaceAll("\\s",""),"");
            addressEdit.setText(addressStr);

        }
        // Places the cursor after the last character, also when no zone was matched.
        addressEdit.setSelection(addressEdit.getText().toString().length());
    }

    /**
     * The first call creates and shows the dialog, and its items arrive through showListener once
     * it is on screen. Later calls, while the dialog still exists, push the current lists and
     * indices straight to it.
     */
    private void showWheelDialog()
    {
        if (wheelDialog == null)
        {
            wheelDialog = WheelPickerDialog.newInstance(this, ScaledHelper.getMinScale(), false, 1, showListener);
            wheelDialog.setListener(wheelListener);
            wheelDialog.show(getSupportFragmentManager(), "WheelDialog");
        }
        else
            wheelDialog.setCascadeItems(secondLevelNames, firstLevelNames, firstIndex, secondIndex);
    }

    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener()
    {
        @Override
        public void onShow(DialogInterface arg0)
        {
            wheelDialog.setCascadeItems(secondLevelNames, firstLevelNames, firstIndex, secondIndex);
        }
    };

    private WheelPickerDialog.WheelPickerListener wheelListener = new WheelPickerDialog.WheelPickerListener()
    {
        @Override
        public void onValueChanged(int position, int value)
        {
            // Position 0 is the city wheel and 2 is the zone wheel. Other positions only trigger
            // the text refresh below.
            switch(position)
            {
                case 0:
                    firstIndex = value;
                    // Example: with secondIndex 7 and a new city of 5 zones, secondIndex becomes
                    // 4.
                    secondIndex = Math.min(secondIndex, zoneGroups.get(firstIndex).size() - 1);
                    break;
                case 2:
                    secondIndex = value;
                    break;
            }

            // After a city change, secondIndex is limited to the last zone of the new group.
            if(secondIndex < zoneGroups.get(firstIndex).size())
            {
                CityListParser.CityInfo city = zoneGroups.get(firstIndex).get(secondIndex);
                if (city != null)
                {
                    // Writes the zone as "city zone" with one space, which is the form the save
                    // path splits on. It also updates the zip code field, which fires textWatcher.
                    zoneText.setText(city.cityName + " " + city.zoneName);
                    nameEdit.setText(city.zipCode);
                }
            }
        }

        @Override
        public void onButtonClicked(int which)
        {

        }

        @Override
        public void onCancelled()
        {
            dismissWheelDialog();
        }
    };

    private EditMemberDetailDataRequest.EditMemberDetailListener saveCallback = new EditMemberDetailDataRequest.EditMemberDetailListener()
    {
        @Override
        public void onSuccess(int status, String message)
        {
            //  Hide the progress dialog.
            dismissProgress();
            if (status == 0)
            {
                Toast.makeText(AddressActivity.this, getString(R.string.message_DataSaveOK), Toast.LENGTH_SHORT).show();

                // Stores the street text as typed, without the city and zone prefix, and stores
                // the selected zone id under the postal code key. fillAddressFields reads both
                // back for source 0.
                ModelHelper.setString(GlobalModel.InvoiceKeys.address, addressEdit.getText().toString());

                String zoneId = zoneGroups.get(firstIndex).get(secondIndex).zoneId;
                ModelHelper.setString(GlobalModel.InvoiceKeys.postalCode, zoneId);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
            else
                showDialog(message, null);
        }

        @Override
        public void onFailure(String errorText)
        {
            AppLogger.error("receive change profile response Error:\n" + errorText);

            // Error texts that begin with java.net. are replaced by a generic connection message,
            // and any other text is shown as received.
            String message = errorText.startsWith("java.net.") ? getString(R.string.message_ConnectionFailWithSimpleReason) : errorText;
            dismissProgress();
            showDialog(message, null);
        }
    };

    private ZoneListRequest.ZoneListListener zoneCallback = new ZoneListRequest.ZoneListListener()
    {
        @Override
        public void onError(String errorText)
        {
            AppLogger.error("receive zone list response Error:\n" + errorText);

            String message = errorText.startsWith("java.net.") ? getString(R.string.message_ConnectionFailWithSimpleReason) : errorText;
            dismissProgress();
            showDialog(message, null);
        }

        @Override
        public void onSuccess(List<CityListParser.CityInfo> zones)
        {
            // Hide the progress dialog.
            dismissProgress();

            // create builds the shared data only once per reset. The groups are then read back as
            // an unmodifiable view.
            ZoneListManager.create(zones);
            zoneGroups = ZoneListManager.getGroups();

            for (List<CityListParser.CityInfo> group : zoneGroups)
            {
                // Each group's first entry supplies the city name shown on the first wheel.
                CityListParser.CityInfo item = group.get(0);
                firstLevelNames.add(item.cityName);

                List<String> innerNames = new ArrayList<>();
                for (CityListParser.CityInfo city : group)
                    innerNames.add(city.zoneName);

                secondLevelNames.add(innerNames);
            }

            // Runs last because it reads zoneGroups to set the selection indices.
            fillAddressFields();
        }
    };

    /**
     * Keeps the zone data in static fields shared across activity instances, so the data persists
     * until reset clears it.
     */
    private static class ZoneListManager
    {
        private static ZoneListManager instance;

        private static List<CityListParser.CityInfo> zoneList = new ArrayList<>();
        private static List<List<CityListParser.CityInfo>> groupedZones = new ArrayList<>();

        // Drops the first entry and groups the remaining zones by their sort number.
        private ZoneListManager(List<CityListParser.CityInfo> cityList)
        {
            // Keeps the caller's list itself, so removing its first entry also changes that list.
            zoneList = cityList;
            zoneList.remove(0);

            // Expects sortNo to start at 1 and rise by one at each new city, and a change of
            // sortNo closes the current group. Example: sortNo values 1,1,2,2,2,3 give groups of
            // sizes 2, 3 and 1.
            int groupNo = 1;
            List<CityListParser.CityInfo> group = new ArrayList<>();
            for (CityListParser.CityInfo zone : zoneList)
            {
                if (groupNo != zone.sortNo)
                {
                    groupedZones.add(group);
                    group = new ArrayList<>();
                    groupNo++;
                }

                group.add(zone);
            }
            // Adds the final group, which the loop never closes.
            if (!group.isEmpty())
                groupedZones.add(group);
        }

        public static void create(List<CityListParser.CityInfo> cityList)
        {
            // A second create before reset only logs a warning and keeps the earlier data.
            if (instance == null)
                instance = new ZoneListManager(cityList);
            else
                AppLogger.warn("ZoneListManager has already been created.");
        }

        public static CityListParser.CityInfo findZone(String zoneId)
        {
            // Linear search that compares zone ids with equals.
            for(CityListParser.CityInfo zone : zoneList)
                if(zone.zoneId.equals(zoneId))
                    return zone;

            // If zone id not found in city list, return default zone info in case getting a null object.
            return zoneList.get(0);
        }

        public static void reset()
        {
            // Clears the shared lists in place, so the view returned by getGroups also becomes
            // empty. Nulling instance lets the next create rebuild the data.
            zoneList.clear();
            groupedZones.clear();
            instance = null;
        }

        public static List<List<CityListParser.CityInfo>> getGroups()
        {
            // Keep zone list data in groups unmodifiable.
            return Collections.unmodifiableList(groupedZones);
        }
    }

    @Override
    protected void onInitialize()
    {
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("Source", 0);

        setupViews();
        initViews();

        // The fields are filled only after the zone list arrives in zoneCallback, where the
        // progress dialog is dismissed on both success and error.
        showProgress(getString(R.string.prompt_WaitSimpleReason));

        ZoneListRequest request = new ZoneListRequest(zoneCallback);
        request.send();
    }

    protected void showDialog(String text, String traceId)
    {
        // Don't attempt to show a dialog if an activity is about to be finished.
        if(isFinishing())
            return;

        CommonDialog dialog = createCommonDialog(AddressActivity.this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(text);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(2131231070, 2131231057);
        dialog.show();
    }

    @Override
    protected void onReleaseResources()
    {
        // Without this, the static data would outlive the page, and the next page's create call
        // would be ignored.
        ZoneListManager.reset();
    }

    @Override
    protected String getPageName()
    {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.content_address;
    }

}

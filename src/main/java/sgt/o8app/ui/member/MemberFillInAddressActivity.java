/*
 * Lets the member pick a zone from a two-level wheel (city group, then zone) and type a street
 * address, then hands the joined address back to the caller as the "address" extra with RESULT_OK.
 * onInitialize sets up the views and sends a zone list request. On success, the zones are grouped
 * through the static ZoneListManager, the group and item name lists the wheel shows are built, and
 * the zone stored under the invoice postal code is preselected. The selected group and item
 * indexes are shared by that preselection, the wheel callbacks and showWheelDialog, so reopening
 * the wheel starts at the last choice. The confirm button stays disabled until both the zip code
 * field and the address field hold text.
 */
package sgt.o8app.ui.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.webapi.CityListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.WheelPickerDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ZoneListRequest;

/**
 * 地址補完
 */

public class MemberFillInAddressActivity extends BaseActivity {

    /**
     * ADDRESS is the only value; showErrorDialog uses it to choose the two-button dialog, and any
     * other value, including null, gets the single-button dialog.
     */
    private enum DialogType {
        ADDRESS
    }

    /**
     * Shows the zip code of the selected zone; it is filled by loadDefaultZone and by wheel
     * changes, and its text is part of the confirm button check.
     */
    private EditText detailEditText;
    private RelativeLayout zonePickerLayout;
    private TextView zoneTextView;
    private EditText addressEditText;

    private TextView titleTextView = null;
    private WheelPickerDialog wheelDialog = null;

    /**
     * Indexes into zoneGroups and into the chosen group's list; both start at 0 and are written by
     * loadDefaultZone and onValueChanged.
     */
    private int selectedGroupIndex = 0;
    private int selectedItemIndex = 0;

    /**
     * These three lists run in parallel: zoneGroups holds the zone records per group,
     * zoneGroupNames one label per group and zoneItemNames the zone names per group, in the same
     * order, so an index pair picks the same zone in each.
     */
    private List<List<CityListParser.CityInfo>> zoneGroups = new ArrayList<>();
    private List<String> zoneGroupNames = new ArrayList<>();
    private List<List<String>> zoneItemNames = new ArrayList<>();

    private ImageButton confirmButton = null;
    private ImageView closeButton = null;


    /**
     * Must run before the zone request is sent, because the callbacks write to these views; the
     * confirm button starts disabled and only the address watcher turns it on.
     */
    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.setting_user_title_address));

        detailEditText = (EditText) findViewById(R.id.detail_address);
        zonePickerLayout = (RelativeLayout) findViewById(R.id.zone_picker_layout);
        zoneTextView = (TextView) findViewById(R.id.address_zone);
        addressEditText = (EditText) findViewById(R.id.address_text);
        addressEditText.addTextChangedListener(addressTextWatcher);

        confirmButton = (ImageButton) findViewById(R.id.confirm);
        closeButton = (ImageView) findViewById(R.id.close);

        zonePickerLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Returning false lets the EditText still handle the touch itself (focus, cursor); the
        // listener only swaps in the selected background, which the zone picker click switches
        // back.
        addressEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                addressEditText.setBackgroundResource(R.drawable.apply_text_region_select);
                return false;
            }
        });
        confirmButton.setEnabled(false);
    }

    /**
     * Preselects the zone whose id matches the saved postal code; findZoneByCode falls back to the
     * first zone when nothing matches, so an unknown code still preselects that zone.
     */
    private void loadDefaultZone() {
        String zoneId = ModelHelper.getString(GlobalModel.InvoiceKeys.postalCode);
        ModelHelper.getString(GlobalModel.InvoiceKeys.address);
        CityListParser.CityInfo zone = ZoneListManager.findZoneByCode(zoneId);
        if (zone != null) {
            // The group index is sortNo minus one because groups are built in sortNo order
            // starting at 1; e.g. sortNo 3 reads zoneGroups[2]. The loop then finds the zone's
            // position inside that group by id.
            selectedGroupIndex = zone.sortNo - 1;
            List<CityListParser.CityInfo> list = zoneGroups.get(selectedGroupIndex);
            int index = 0;
            for (CityListParser.CityInfo item : list) {
                if (item.zoneId.equals(zone.zoneId)) {
                    selectedItemIndex = index;
                    break;
                }
                index++;
            }
            detailEditText.setText(zone.zipCode);
            zoneTextView.setText(zone.cityName + " " + zone.zoneName);
        }
    }

    /**
     * Dropping the reference makes the next showWheelDialog build a new dialog instead of reusing
     * the dismissed one.
     */
    private void dismissWheelDialog() {
        if (wheelDialog != null) {
            wheelDialog.dismiss();
            wheelDialog = null;
        }
    }


    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after each edit of the address field; e.g. with the zip code filled and the
            // address cleared to empty, the button is disabled again.
            if((detailEditText.getText().toString().length() > 0) &&
                    (addressEditText.getText().toString().length() > 0)) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    // Event listeners

    private CommonDialog.NoOpButtonListener wheelDialogListener = new CommonDialog.NoOpButtonListener() {
        // Used by the two-button ADDRESS dialog: confirming returns the same address shape as the
        // confirm button, but the typed part is not trimmed.
        @Override
        public void onConfirmClick() {
            dismissDialog();

            String fullAddress = String.valueOf(zoneTextView.getText()).replaceAll("\\s", "") +
                    addressEditText.getText();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("address", fullAddress);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        @Override
        public void onCancelClick() {
            dismissDialog();
        }
    };

    /**
     * Supplies the names and the current selection once a newly created dialog is shown; later
     * openings get them straight from showWheelDialog.
     */
    private DialogInterface.OnShowListener wheelShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            wheelDialog.setCascadeItems(zoneItemNames, zoneGroupNames,
                    selectedGroupIndex, selectedItemIndex);
        }
    };

    private WheelPickerDialog.WheelPickerListener wheelSelectListener = new WheelPickerDialog.WheelPickerListener() {
        @Override
        public void onCancelled() {
            dismissWheelDialog();
        }

        @Override
        public void onButtonClicked(int id) {
            //do nothing
        }

        @Override
        public void onValueChanged(int scrollId, int scrollIndex) {
            // column 0 selects the group, column 2 the item within it
            if (scrollId == 0) {
                selectedGroupIndex = scrollIndex;
            } else if (scrollId == 2) {
                selectedItemIndex = scrollIndex;
            }
            // After either column moves, the zone text and zip code follow the current index pair.
            // The item index is kept when the group changes, so if it lies past the end of the new
            // group (e.g. index 5 in a 3-zone group), the fields are left as they were.
            List<CityListParser.CityInfo> list = zoneGroups.get(selectedGroupIndex);
            if (selectedItemIndex < list.size()) {
                CityListParser.CityInfo ci = list.get(selectedItemIndex);
                if (ci != null) {
                    zoneTextView.setText(ci.cityName + " " + ci.zoneName);
                    detailEditText.setText(ci.zipCode);
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.zone_picker_layout:
                    // Restores the normal background set by the address touch listener before the
                    // wheel opens.
                    addressEditText.setBackgroundResource(R.drawable.apply_text_region);
                    showWheelDialog();
                    break;
                case R.id.confirm:
                    // Whitespace is stripped from the zone label and the typed address is trimmed
                    // before joining; e.g. zone text "A B" and address " 12 " give "AB12".
                    String fullAddress = String.valueOf(zoneTextView.getText()).replaceAll("\\s", "") +
                            String.valueOf(addressEditText.getText()).trim();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("address", fullAddress);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;

                case R.id.close:
                    finish();
                    break;
            }
        }
    };

    /**
     * Zones
     */
    private static class ZoneListManager {

        /**
         * This static state is shared by every instance of the activity. init creates the single
         * instance, and later calls only log a warning, so the grouping from the first zone
         * response is reused by every later visit.
         */
        private static ZoneListManager instance;

        private static List<CityListParser.CityInfo> zoneList = new ArrayList<>();
        private static List<List<CityListParser.CityInfo>> groupedZones = new ArrayList<>();

        /**
         * zoneList takes the caller's list itself, so the removal below also shortens the list
         * passed to init. Grouping walks the zones in order and starts a new group whenever sortNo
         * differs from a counter that rises by one per change; e.g. sortNos 1,1,2,3,3 give groups
         * of 2, 1 and 2 zones.
         */
        private ZoneListManager(List<CityListParser.CityInfo> list) {
            zoneList = list;
            zoneList.remove(0); // the first entry is dropped

            // group the zones by the region
            List<CityListParser.CityInfo> cities = new ArrayList<>();
            int group = 1;
            for (CityListParser.CityInfo ci : zoneList) {
                if (group != ci.sortNo) {
                    groupedZones.add(cities);
                    cities = new ArrayList<>();
                    group++;
                }
                cities.add(ci);
            }
            // The last run of zones has no following change to flush it, so it is added here.
            if (!cities.isEmpty()) {
                groupedZones.add(cities);
            }

        }

        public static void init(List<CityListParser.CityInfo> list) {
            if (instance == null)
                instance = new ZoneListManager(list);
            else {
                AppLogger.warn("ZoneListManager has already been created.");
            }
        }

        /**
         * Linear search by zoneId over the flattened list, which no longer holds the dropped first
         * entry.
         */
        public static CityListParser.CityInfo findZoneByCode(String zoneId) {
            for (CityListParser.CityInfo ci : zoneList) {
                if (ci.zoneId.equals(zoneId))
                    return ci;
            }
            //assume zone was not found
            return zoneList.get(0);
        }

        /**
         * Returns a read-only view of the shared groups, so the activity cannot change them.
         */
        public static List<List<CityListParser.CityInfo>> getZoneGroups() {
            return Collections.unmodifiableList(groupedZones);
        }
    }

    // ZoneListener
    private ZoneListRequest.ZoneListListener zoneListCallback = new ZoneListRequest.ZoneListListener() {
        @Override
        public void onSuccess(List<CityListParser.CityInfo> listResult) {
            // Progress is dismissed first. Each group's label is the cityName of its first zone,
            // and its items are the zoneNames in order. loadDefaultZone must come last because it
            // indexes the groups built here.
            dismissProgress();

            // arrange the zone list
            ZoneListManager.init(listResult);
            zoneGroups = ZoneListManager.getZoneGroups();
            for (List<CityListParser.CityInfo> group : zoneGroups) {
                //group
                CityListParser.CityInfo groupCityInfo = group.get(0);
                zoneGroupNames.add(groupCityInfo.cityName);
                //items
                List<String> items = new ArrayList<>();
                for (CityListParser.CityInfo ci : group) {
                    items.add(ci.zoneName);
                }
                zoneItemNames.add(items);
            }
            loadDefaultZone();
        }

        @Override
        public void onError(String errorMessage) {
            // Messages starting with "java.net." are shown as the generic network error string;
            // others are shown as received, in the single-button dialog because no dialog type is
            // passed.
            AppLogger.error("receive zone list response Error:\n" + errorMessage);

            String error = errorMessage;
            if (errorMessage.startsWith("java.net."))
                error = getString(R.string.network_error);

            dismissProgress();
            showErrorDialog(error, null);
        }
    };


    /**
     * The first call creates and shows the dialog with the selection listener attached; while the
     * dialog is kept, later calls only push the lists and the current indexes into it.
     */
    private void showWheelDialog() {
        if (wheelDialog == null) {
            wheelDialog = WheelPickerDialog.newInstance(this, ScaledHelper.getMinScale(),
                    false, 1, wheelShowListener);
            wheelDialog.setListener(wheelSelectListener);
            wheelDialog.show(getSupportFragmentManager(), "WheelDialog");
        } else {
            wheelDialog.setCascadeItems(zoneItemNames, zoneGroupNames,
                    selectedGroupIndex, selectedItemIndex);
        }
    }

    protected void showErrorDialog(String message, DialogType dialogType) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) return;

        if (dialogType == DialogType.ADDRESS) {
            CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
            dialog.setTitleHtml(message);
            dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
            dialog.setConfirmButtonStyle(R.drawable.action_confirm, R.drawable.dialog_text_gold);
            dialog.setCancelButtonStyle(R.drawable.cancel, R.drawable.dialog_text);
            dialog.setButtonListener(wheelDialogListener);
            dialog.show();
        } else {
            CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
            dialog.setTitleHtml(message);
            dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
            dialog.setSingleButtonStyle(R.drawable.action_confirm, R.drawable.dialog_text_gold);
            dialog.show();
        }
    }

    @Override
    protected void onInitialize() {
        // initViews runs before the request so the callbacks find their views; the progress shown
        // here is dismissed by either callback.
        initViews();
        showProgress(getString(R.string.dialog_message_loading));
        ZoneListRequest request = new ZoneListRequest(zoneListCallback);
        request.send();
    }

    @Override
    protected int getLayoutResId() { return R.layout.act_member_fill_address; }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }
}

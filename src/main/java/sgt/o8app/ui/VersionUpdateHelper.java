/*
 * Runs startup checks and the update prompt for one activity, which is held for every call.
 * checkPlayServices tests Google Play services; on failure it shows Google's error dialog, and
 * dismissing that dialog finishes the activity. showUpdateDialog shows a single-button version
 * dialog. Its button dismisses the dialog through PreloadActivity, opens the configured Play Store
 * link and finishes the activity. The held activity must be a PreloadActivity for showUpdateDialog
 * and its button, because both cast it.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import sgt.o8app.main.ConfigFacade;
import sgt.o8app.ui.common.CommonDialog;

public class VersionUpdateHelper {
    private Activity activity;
    private Dialog errorDialog = null;

    public VersionUpdateHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the Play Store link from the config and closes the activity.
     */
    void openPlayStore() {
        String url = ConfigFacade.getString("playstore_url", "");
        Intent playStore = new Intent("android.intent.action.VIEW");
        // NEW_TASK starts the store in its own task, apart from this activity, which is finished
        // right after.
        playStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playStore.setData(Uri.parse(url));
        activity.startActivity(playStore);
        activity.finish();
    }

    void release() {
    }

    /**
     * Returns true only when the availability check reports SUCCESS. A user-resolvable status gets
     * a dialog built for that status; any other status uses the fixed value 16. Both use request
     * code 9000. After a false result the activity closes once the user dismisses the dialog.
     */
    boolean checkPlayServices() {
        int status;
        GoogleApiAvailability avail = GoogleApiAvailability.getInstance();
        if ((status = avail.isGooglePlayServicesAvailable(activity)) != ConnectionResult.SUCCESS) {
            if (avail.isUserResolvableError(status)) {
                errorDialog = avail.getErrorDialog(activity, status, 9000);
            } else {
                errorDialog = avail.getErrorDialog(activity, 16, 9000);
            }
            // getErrorDialog may return null; then nothing is shown and false is still returned.
            if (errorDialog != null) {
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                });
                errorDialog.show();
            }
            return false;
        } else {
            return true;
        }
    }

    void showUpdateDialog(String title, String version, String text) {
        // The cast throws ClassCastException unless the helper was built with a PreloadActivity.
        CommonDialog dialog = ((PreloadActivity) activity).createCommonDialog(activity, CommonDialog.Style.VERSION_UPDATE);
        dialog.setTitleHtml(title);
        dialog.setVersionText(version);
        dialog.setMessage(Html.fromHtml(text));
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(2131231070, 2131231057);
        dialog.setButtonListener(updateListener);
        dialog.show();
    }


    private CommonDialog.NoOpButtonListener updateListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            ((PreloadActivity) activity).dismissDialog();
            openPlayStore();
        }
    };
}

/*
 * Shows a two-button prompt whose wording, icon and analytics events depend on whether a game
 * activity is open. showBankPhoneDialog picks the in-game or lobby variant, logs the open, and
 * sends both buttons to onBindDialogButton. The left button logs and calls the subclass's
 * onBindSkipped; in-game it also shows the alert from showVerifyLaterDialog. The right button
 * logs, sets navigatingToRegister and opens RegisterActivity for the stored account. Subclasses
 * implement onBindSkipped and onBindCompleted and can read navigatingToRegister.
 */
package sgt.o8app.ui;

import android.content.Intent;
import android.view.View;

import app.dialog.AlertDialogBuilder;
import app.base.BaseFragment;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public abstract class BankPhoneBindBase extends BaseFragment {
    /**
     * Set to true just before RegisterActivity starts from the right button. Nothing in this class
     * sets it back, so it stays true until a subclass clears it.
     */
    protected boolean navigatingToRegister = false;

    protected abstract void onBindSkipped();
    protected abstract void onBindCompleted();

    /**
     * The alert's only button writes an event carrying the current game id. pageUrl is passed
     * through so the event is tied to the calling page.
     */
    protected void showVerifyLaterDialog(String pageUrl) {
        String message = getString(2131755197);
        new AlertDialogBuilder(requireContext(), 2131231175)
                .setMessage(message)
                .setButton(getString(2131755443), view -> logBankAlertButton(pageUrl, view))
                .show();
    }

    private static void logBankAlertButton(String pageUrl, View view) {
        int gameId = ModelHelper.getInt(GlobalModel.ProfileKeys.gameId);
        AnalyticsHelper.logEventWithValue(pageUrl, "ingame_bank_alert_btn1", String.valueOf(gameId));
    }

    protected void showBankPhoneDialog(String pageUrl) {
        // Counts as in-game when either game activity has a live instance. The same flag later
        // picks the analytics events in onBindDialogButton.
        boolean isInGame = GameActivity.getGameActivity() != null || GameWebViewActivity.getInstance() != null;

        String prompt = getString(isInGame ? 2131755125 : 2131755123);
        int iconResId = isInGame ? 2131231096 : 2131231085;

        final boolean finalIsInGame = isInGame;
        new NewCommonDialog.DialogBuilder(prompt, iconResId, 2131231080)
                .create(getContext(), (dialog, which) -> BankPhoneBindBase.this.onBindDialogButton(finalIsInGame, pageUrl, dialog, which))
                .show();

        if (isInGame) {
            int gameId = ModelHelper.getInt(GlobalModel.ProfileKeys.gameId);
            AnalyticsHelper.logEventWithValue(pageUrl, "ingame_phone_bank_alert_click", String.valueOf(gameId));
        } else {
            AnalyticsHelper.logEvent(pageUrl, "phone_bank_alert_click");
        }
    }

    /**
     * LEFT defers: in-game it logs with the game id and shows the verify-later alert, otherwise it
     * only logs; both paths then call onBindSkipped. RIGHT logs and opens registration. Any other
     * button value does nothing.
     */
    private void onBindDialogButton(boolean isInGame, String pageUrl, NewCommonDialog dialog, NewCommonDialog.WitchBtn which) {
        if (which == NewCommonDialog.WitchBtn.LEFT) {
            if (isInGame) {
                int gameId = ModelHelper.getInt(GlobalModel.ProfileKeys.gameId);
                AnalyticsHelper.logEventWithValue(pageUrl, "ingame_bank_phone_verify_later", String.valueOf(gameId));
                showVerifyLaterDialog(pageUrl);
            } else {
                AnalyticsHelper.logEvent(pageUrl, "phone_bank_alert_btn1");
            }
            onBindSkipped();
        } else if (which == NewCommonDialog.WitchBtn.RIGHT) {
            if (isInGame) {
                int gameId = ModelHelper.getInt(GlobalModel.ProfileKeys.gameId);
                AnalyticsHelper.logEventWithValue(pageUrl, "ingame_bank_alert_btn2", String.valueOf(gameId));
            } else {
                AnalyticsHelper.logEvent(pageUrl, "phone_bank_alert_btn2");
            }
            // Set before startActivity so a subclass can tell that the user went on to
            // registration rather than skipping.
            navigatingToRegister = true;
            Intent intent = new Intent(getContext(), RegisterActivity.class);
            // is_register false together with account_existed true opens RegisterActivity for the
            // stored account, not as a new sign-up. The login source and the fixed comeFrom value
            // 2 go with it.
            intent.putExtra("is_register", false);
            intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
            intent.putExtra("account_existed", true);
            intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
            intent.putExtra("comeFrom", 2);
            startActivity(intent);
        }
    }
}

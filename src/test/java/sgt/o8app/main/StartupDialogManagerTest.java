/*
 * Signs player02 into the lobby with a VIP card notice and an offer set on StandInLobby, then
 * walks the start-up dialogs in order. awaitShown finds each dialog once it is on screen, the test
 * closes or confirms it, and the next one must appear. The last step accepts either the bulletin
 * fragment or the VIP points request.
 */
package sgt.o8app.main;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ActionDialog;
import sgt.o8app.ui.common.NewProclamationFragmentDialog;
import sgt.o8app.ui.common.VipNoticeDialog;
import standin.StandIn;
import standin.StandInLobby;

import static org.junit.Assert.assertFalse;

/** The lobby's start-up dialogs in turn: the VIP card notice, the special offer, then the bulletin or the VIP points. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogManagerTest
{
    @Test
    public void vipNoticeThenOfferThenBulletin() throws Exception
    {
        StandIn.Member me = AppRun.standIn().member("player02");
        // Both entries are keyed by the member's id, so only this member gets the notice and the
        // offer.
        StandInLobby.cardNotice.put(me.id, 3);
        StandInLobby.offer.put(me.id, "Offer.png");
        NewMainActivity lobby = AppRun.lobby("player02", "pass5678");

        Dialog notice = awaitShown(VipNoticeDialog.class);
        // Closing the notice is what lets the offer dialog come next.
        notice.findViewById(sgt.o8app.R.id.vip_notice_dialog_close).performClick();
        Dialog offer = awaitShown(ActionDialog.class);
        // the notice was shown once: its flag is cleared on the stand-in
        assertFalse(StandInLobby.cardNotice.containsKey(me.id));
        // a tap within 0.7 s of the last one counts as the same tap
        Thread.sleep(800);
        // The sleep before this click keeps it from being taken as the same tap as the close
        // above.
        offer.findViewById(com.pelvitix.laozi.R.id.confirm_button).performClick();
        // then the bulletin, or for a member still new (isNeedDialogShow) straight on to the VIP points
        AppRun.await(() -> lobby.getSupportFragmentManager()
                .findFragmentByTag(NewProclamationFragmentDialog.class.getSimpleName()) != null
                || StandInLobby.got(me, "getfortunemoney"), 60);
    }

    private static Dialog awaitShown(Class<? extends Dialog> type) throws InterruptedException
    {
        // A one-element array, since the lambda cannot assign a local variable.
        Dialog[] shown = { null };
        AppRun.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                // Dialogs stay in getShownDialogs after they close, so isShowing() filters those
                // out; when several match, the last in the list wins.
                if (type.isInstance(dialog) && dialog.isShowing())
                {
                    shown[0] = dialog;
                }
            }
            return shown[0] != null;
        }, 60);
        return shown[0];
    }
}

/*
 * Holds the latest FortuneApi.FortuneInfo in a static field and answers UI questions about it:
 * status checks by result code, the amount and next receive time, an icon, and the view's
 * visibility. setState stores the info and updates the bank badge on the main activity if one
 * exists. Each getter except toResult treats a null state as nothing known and returns false, "0",
 * 0, GONE or the default icon.
 */
package sgt.o8app.main;

import android.view.View;

import app.webapi.FortuneApi;
import app.webapi.FortuneMoneyApi;

import sgt.o8app.ui.NewMainActivity;

public class RechargeStatusManager {
    private static RechargeStatusManager instance;
    /**
     * Static, so every caller of getInstance shares the same state.
     */
    private static FortuneApi.FortuneInfo state;

    public static RechargeStatusManager getInstance() {
        if (RechargeStatusManager.instance == null) {
            RechargeStatusManager.instance = new RechargeStatusManager();
        }
        return RechargeStatusManager.instance;
    }

    /**
     * isDone, isPaid and isSuccess each return true only for result code 1.
     */
    public boolean isDone() {
        if (RechargeStatusManager.state == null) {
            return false;
        } else {
            return (RechargeStatusManager.state.resultCode == 1);
        }
    }

    public boolean isPaid() {
        if (RechargeStatusManager.state == null) {
            return false;
        } else {
            return (RechargeStatusManager.state.resultCode == 1);
        }
    }

    public boolean isSuccess() {
        if (RechargeStatusManager.state == null) {
            return false;
        } else {
            return (RechargeStatusManager.state.resultCode == 1);
        }
    }

    /**
     * True only for result code -3.
     */
    public boolean isRejected() {
        if (RechargeStatusManager.state == null) {
            return false;
        } else {
            return (RechargeStatusManager.state.resultCode == -3);
        }
    }

    /**
     * True only for result code -1; -4 and -5 share its icon but not this check.
     */
    public boolean isFailed() {
        if (RechargeStatusManager.state == null) {
            return false;
        } else {
            return (RechargeStatusManager.state.resultCode == -1);
        }
    }

    public String getStateMessage() {
        if (RechargeStatusManager.state == null) {
            return "0";
        } else {
            return RechargeStatusManager.state.fortuneMoney;
        }
    }

    public long getStateTime() {
        if (RechargeStatusManager.state == null) {
            return 0;
        } else {
            return RechargeStatusManager.state.nextReceiveTime;
        }
    }

    // Returns a drawable resource id for the current result code.
    public int getIconResource() {
        if (RechargeStatusManager.state == null) {
            // Same id as the default branch, so no state and unlisted codes look alike.
            return 2131231241;
        } else {
            switch (RechargeStatusManager.state.resultCode) {
                case 1:
                    return 2131231240;
                case -1:
                // Codes -1, -5 and -4 share one icon; -2, -3, -999 and any other code fall to the
                // default.
                case -5:
                case -4:
                    return 2131231239;
                case -2:
                case -3:
                case -999:
                default:
                    return 2131231241;
            }
        }
    }

    public void setState(FortuneApi.FortuneInfo fortuneInfo) {
        RechargeStatusManager.state = fortuneInfo;
        // The badge is refreshed on every set; a null state leaves it unchanged.
        refreshMainView();
    }

    public int getVisibility() {
        // Hidden when nothing is known or the code is -2; every other code, including failures,
        // shows the view.
        return (RechargeStatusManager.state == null || RechargeStatusManager.state.resultCode == -2) ?
                View.GONE : View.VISIBLE;
    }

    /**
     * Reads the state directly, so setState must have been called with non-null info first.
     */
    public FortuneMoneyApi.FortuneMoneyResult toResult() {
        FortuneMoneyApi.FortuneMoneyResult result =
                        new FortuneMoneyApi.FortuneMoneyResult();

        result.resultCode = RechargeStatusManager.state.resultCode;
        result.resultMsg = RechargeStatusManager.state.resultMsg;
        result.fortuneMoney = RechargeStatusManager.state.fortuneMoney;
        return result;
    }

    private void refreshMainView() {
        if (RechargeStatusManager.state != null &&
                NewMainActivity.getInstance() != null) {
            // Badge 1 for result code 1, 0 for any other code.
            if (RechargeStatusManager.state.resultCode == 1) {
                NewMainActivity.getInstance().updateBankBadge(1);
            } else {
                NewMainActivity.getInstance().updateBankBadge(0);
            }
        }
    }

}

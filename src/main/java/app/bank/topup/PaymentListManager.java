/*
 * Keeps one process-wide list of payment group items in a static field that is read and replaced
 * through static methods; the list starts empty, and create() builds the single instance once and
 * only logs a warning on later calls.
 */
package app.bank.topup;

import app.util.AppLogger;
import app.webapi.GroupListParser;

import java.util.ArrayList;
import java.util.List;

public class PaymentListManager
{
    private static PaymentListManager instance;
    private static List<GroupListParser.GroupItem> payments = new ArrayList<>();

    public static void create() {
        if (instance == null)
            instance = new PaymentListManager();
        else
            AppLogger.warn("PaymentListManager has already been created.");
    }

    public static List<GroupListParser.GroupItem> getPayments() {
        return payments;
    }

    public static void setPayments(List<GroupListParser.GroupItem> payments) {
        PaymentListManager.payments = payments;
    }
}

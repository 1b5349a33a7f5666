/*
 * Fills a profile update body from ten values and reads back the reply code and a message stored
 * under ResultMessage, not ResultMsg.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateApi {
    public static void fillProfileParams(
            Map<String, Object> body,
            String nickname,
            String birthday,
            String email,
            int invoiceType,
            String invoiceRecipient,
            String phone,
            String address1,
            String address3,
            String address2,
            String address4
    ) {
        body.put("Nickname", nickname);
        body.put("Birthday", birthday);
        body.put("Email", email);
        // InvoiceType is the only value stored as an Integer; all the others are passed through as
        // given.
        body.put("InvoiceType", invoiceType);
        body.put("InvoiceRecipient", invoiceRecipient);
        body.put("Phone", phone);
        // Parameters map to keys by position, not by name order: address1 goes to Address,
        // address3 to ZoneId, address2 to InvoiceAddress and address4 to InvoiceZoneId. Callers
        // must pass arguments in the declared order.
        body.put("Address", address1);
        body.put("ZoneId", address3);
        body.put("InvoiceAddress", address2);
        body.put("InvoiceZoneId", address4);
    }

    public static final void parseProfileResult(
            JSONObject json,
            ProfileResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMessage = json.getString("ResultMessage");
    }

    public static final class ProfileResult {
        public int resultCode;
        public String resultMessage;
    }
}

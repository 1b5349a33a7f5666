/*
 * Copies the user's contact and invoice details from the top level of the response into a UserInfo
 * supplied by the caller. The response has no result code or message.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用者資料回應解析
 * <p>
 * 回應格式：{ Mobile, Birthday, Email, InvoiceType, InvoiceRecipient,
 *            Phone, Address, ZoneId, InvoiceAddress, InvoiceZoneId }
 */
public class UserInfoParser {

    public static final class UserInfo {
        public String mobile;
        public String birthday;
        public String email;
        public int invoiceType;
        public String invoiceRecipient;
        public String phone;
        public String address;
        public String zoneId;
        public String invoiceAddress;
        public String invoiceZoneId;
    }

    /**
     * Every key is required, and the fields are set in order. A missing key throws JSONException,
     * leaving the earlier fields already written and the later ones unchanged.
     */
    public static final void parseUserInfo(JSONObject response, UserInfo info) throws JSONException {
        info.mobile = response.getString("Mobile");
        info.birthday = response.getString("Birthday");
        info.email = response.getString("Email");
        // InvoiceType is the only number read; the zone IDs are kept as strings.
        info.invoiceType = response.getInt("InvoiceType");
        info.invoiceRecipient = response.getString("InvoiceRecipient");
        info.phone = response.getString("Phone");
        info.address = response.getString("Address");
        info.zoneId = response.getString("ZoneId");
        info.invoiceAddress = response.getString("InvoiceAddress");
        info.invoiceZoneId = response.getString("InvoiceZoneId");
    }

}

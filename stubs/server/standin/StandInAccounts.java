// Stand-in endpoints of the account screens (sgt.o8app.ui.login, ui.login.phone, dialog.RegisterDialog):
// the country list, SMS codes for registering or binding a phone, logging in by phone, the forced
// password change, the member page's password change (EditPassWord) and password retrieval, binding
// a guest account, importing contacts as friends and linked sub-accounts. SMS codes are made and
// checked here; no message is sent: each "SMS" is kept in an inbox per phone number (sms(...)).
// Phone numbers are kept as country code and number without leading zeros, e.g. 886 and 0912345678
// give "886912345678".
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static standin.StandIn.list;
import static standin.StandIn.obj;
import static standin.StandIn.token;

public final class StandInAccounts implements StandIn.Area {
    /** Bound phone number of each member id. */
    private static final Map<Integer, String> phones = new ConcurrentHashMap<>();
    /** The last SMS each phone number (or, without a bound phone, each account) got. */
    private static final Map<String, String> inbox = new ConcurrentHashMap<>();
    /** SMS codes waiting for their check, by UUID (register, phone login) or account (bind): phone and code. */
    private static final Map<String, String[]> pending = new ConcurrentHashMap<>();
    /** UUIDs whose phone passed the check, for AppRegister. */
    private static final Map<String, String> verified = new ConcurrentHashMap<>();
    /** Members who must change their password before they log in, and their pending change: code, new password. */
    private static final Set<Integer> mustChange = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, String[]> changes = new ConcurrentHashMap<>();
    /** One-time login codes handed out by MobileLoginAuthCheck, by code: member id. */
    private static final Map<String, Integer> phoneLogins = new ConcurrentHashMap<>();
    /** Accounts linked to each member (RegisterDialog). */
    private static final Map<Integer, Set<Integer>> linked = new ConcurrentHashMap<>();
    private static final int MAX_LINKED = 3;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String[][] COUNTRIES = {
            {"台灣", "Taiwan", "886"}, {"香港", "Hong Kong", "852"}, {"澳門", "Macau", "853"},
            {"中國", "China", "86"}, {"馬來西亞", "Malaysia", "60"}, {"新加坡", "Singapore", "65"},
            {"日本", "Japan", "81"}, {"美國", "United States", "1"}};

    StandInAccounts() {
        for (String name : new String[]{"GetCountryCodeList", "MobileAuthenticate", "CheckAuthenticationCode",
                "MobileLoginAuth", "MobileLoginAuthCheck", "ReSetPassword", "ChangePasswordSendVerify",
                "ChangePasswordSubmit", "AppRegister", "AppLogin", "AppLogoutWithLogin"}) {
            StandIn.FIRST.add(name.toLowerCase(Locale.ROOT));
        }
    }

    /** The text of the last SMS sent to +countryCode number (or to an account without a phone), or null. */
    public static String sms(String countryCode, String number) {
        return inbox.get(phone(countryCode, number));
    }

    /** Binds the phone number to the member, as a verified phone. */
    public static void bindPhone(StandIn.Member member, String countryCode, String number) {
        phones.put(member.id, phone(countryCode, number));
        member.mobileBound = true;
    }

    /** The member must change the password at the next login (AppLogin answers 39). */
    public static void expirePassword(StandIn.Member member) {
        mustChange.add(member.id);
    }

    /** The members linked to the member through RegisterDialog. */
    public static Set<Integer> linkedTo(StandIn.Member member) {
        return linked.getOrDefault(member.id, Set.of());
    }

    /** The phone number bound to the member, or null. */
    public static String phoneOf(StandIn.Member member) {
        return phones.get(member.id);
    }

    static String phone(String countryCode, String number) {
        String n = number == null ? "" : number.replaceAll("\\D", "").replaceFirst("^0+", "");
        return (countryCode == null ? "" : countryCode.replaceAll("\\D", "")) + n;
    }

    private static String code() {
        return String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
    }

    private static List<StandIn.Member> boundTo(StandIn s, String phone) {
        List<StandIn.Member> out = new ArrayList<>();
        for (Map.Entry<Integer, String> e : phones.entrySet()) {
            StandIn.Member m = s.members.get(e.getKey());
            if (m != null && e.getValue().equals(phone)) out.add(m);
        }
        return out;
    }

    private static Map<String, Object> message(int code, String text) {
        return obj("ResultCode", code, "ResultMessage", text, "ResultMsg", text);
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) {
        StandIn.Member me = c.session.member;
        switch (c.name) {
            case "getcountrycodelist": {
                List<Object> out = new ArrayList<>();
                for (String[] k : COUNTRIES) out.add(obj("Name", k[0], "EName", k[1], "CountryCode", Integer.parseInt(k[2])));
                return out;
            }

            // RegisterActivity: SMS code for registering (UUID) or binding (Account) a phone, then its check
            case "mobileauthenticate": {
                String phone = phone(c.str("CountryCode"), c.str("PhoneNumber"));
                if (c.str("PhoneNumber") == null || !c.str("PhoneNumber").matches("\\d{6,15}")) {
                    return obj("ResultCode", 2, "ResultMessage", "手機號碼格式錯誤", "VerifyCode", "");
                }
                String uuid = c.str("UUID");
                if (uuid != null && !boundTo(s, phone).isEmpty()) {
                    return obj("ResultCode", 1, "ResultMessage", "此手機號碼已註冊，請直接登入", "VerifyCode", "");
                }
                String key = uuid != null ? uuid : String.valueOf(c.str("Account")).toLowerCase(Locale.ROOT);
                if (uuid == null && s.member(key) == null) {
                    return obj("ResultCode", 3, "ResultMessage", "帳號不存在", "VerifyCode", "");
                }
                String code = code();
                pending.put(key, new String[]{phone, code});
                inbox.put(phone, code);
                return obj("ResultCode", 0, "ResultMessage", "", "VerifyCode", "", "PhoneNumber", "");
            }
            case "checkauthenticationcode": {
                String key = c.str("UUID") != null ? c.str("UUID") : String.valueOf(c.str("Account")).toLowerCase(Locale.ROOT);
                String[] sent = pending.get(key);
                if (sent == null || !sent[1].equals(c.str("VerifyCode"))) return message(1, "驗證碼錯誤");
                pending.remove(key);
                StandIn.Member member = c.str("UUID") == null ? s.member(key) : null;
                if (member != null) {
                    bindPhone(member, "", sent[0]);
                } else {
                    verified.put(key, sent[0]);
                }
                return message(0, "");
            }
            case "appregister": {
                // a registration with a verified phone; any other is StandIn's own
                String phone = c.str("UUID") == null ? null : verified.remove(c.str("UUID"));
                String account = c.str("Account");
                if (phone == null || account == null || account.isEmpty() || c.str("Password") == null || s.member(account) != null) {
                    return null;
                }
                StandIn.Member member = s.addAccount(account, c.str("Password"), account, 0);
                bindPhone(member, "", phone);
                c.session.deviceId = c.str("DeviceId");
                return s.loggedIn(c, member);
            }

            // login: a password that must be changed first (39), or a code from the phone login
            case "applogin":
            case "applogoutwithlogin": {
                if (c.params.containsKey("Code")) {
                    Integer id = phoneLogins.remove(String.valueOf(c.str("Code")));
                    if (id == null || s.members.get(id) == null) return null;
                    c.session.deviceId = c.str("DeviceId");
                    return s.loggedIn(c, s.members.get(id));
                }
                StandIn.Member member = c.str("Account") == null ? null : s.member(c.str("Account"));
                if (member != null && mustChange.contains(member.id) && member.password.equals(c.str("Password"))) {
                    return obj("Result", 39, "ResultMessage", "您的密碼已到期，請變更密碼");
                }
                return null;
            }
            case "changepasswordsendverify": {
                StandIn.Member member = c.str("Account") == null ? null : s.member(c.str("Account"));
                if (member == null) return message(0, "帳號不存在");
                if (!member.password.equals(c.str("OldPassword"))) return message(0, "舊密碼錯誤");
                String code = code();
                changes.put(member.id, new String[]{code, c.str("NewPassword")});
                inbox.put(phones.getOrDefault(member.id, member.account.toLowerCase(Locale.ROOT)), code);
                return message(1, "驗證碼已發送");
            }
            case "changepasswordsubmit": {
                StandIn.Member member = c.str("Account") == null ? null : s.member(c.str("Account"));
                String[] change = member == null ? null : changes.get(member.id);
                if (change == null || !member.password.equals(c.str("OldPassword"))) return message(1, "請重新取得驗證碼");
                if (!change[0].equals(c.str("Verify"))) return message(2, "驗證碼錯誤");
                if (!change[1].equals(c.str("NewPassword"))) return message(3, "新密碼與取得驗證碼時不同");
                changes.remove(member.id);
                member.password = change[1];
                mustChange.remove(member.id);
                return message(0, "密碼變更成功");
            }

            // RetrievePasswordActivity: a new password by SMS to the phone bound to the account
            case "resetpassword": {
                String phone = phone(c.str("CountryCode"), c.str("Mobile"));
                String account = c.str("Account") == null ? "" : c.str("Account");
                StandIn.Member found = null;
                for (StandIn.Member m : boundTo(s, phone)) {
                    if (m.account.equalsIgnoreCase(account) || c.integer("Type", 0) != 2 && phone(c.str("CountryCode"), account).equals(phone)) {
                        found = m;
                        break;
                    }
                }
                if (found == null) return message(1, "查無符合的會員資料");
                if (c.integer("SentType", 1) != 1) return message(2, "此帳號未設定 E-Mail，請改用手機簡訊");
                found.password = token(8);
                mustChange.add(found.id);
                inbox.put(phone, found.password);
                return message(0, "新密碼已發送至您的手機");
            }

            // PhoneVerifyActivity: SMS code for a phone with accounts, then the accounts
            case "mobileloginauth": {
                String phone = phone(c.str("CountryCode"), c.str("PhoneNumber"));
                if (boundTo(s, phone).isEmpty()) {
                    return obj("ResultCode", 0, "ResultMsg", "此手機號碼尚未綁定帳號", "Data", obj("UUID", "", "VerificationEndTime", 0));
                }
                String uuid = token(24);
                String code = code();
                pending.put(uuid, new String[]{phone, code});
                inbox.put(phone, code);
                return obj("ResultCode", 1, "ResultMsg", "驗證碼已發送", "Data",
                        obj("UUID", uuid, "VerificationEndTime", System.currentTimeMillis() + 60_000));
            }
            case "mobileloginauthcheck": {
                String[] sent = c.str("UUID") == null ? null : pending.get(c.str("UUID"));
                if (sent == null || !sent[1].equals(c.str("VerifyCode"))) return obj("ResultCode", 0, "ResultMsg", "驗證碼錯誤", "Data", list());
                pending.remove(c.str("UUID"));
                List<Object> out = new ArrayList<>();
                for (StandIn.Member m : boundTo(s, sent[0])) {
                    String code = token(32);
                    phoneLogins.put(code, m.id);
                    out.add(obj("MemberID", m.id, "MemberAccount", m.account, "NickName", m.nickName, "Level", String.valueOf(m.level), "Code", code));
                }
                return obj("ResultCode", 1, "ResultMsg", "", "Data", out);
            }
        }
        if (me == null) return null;
        switch (c.name) {
            // bind mode of RegisterActivity: the bonus for binding a phone (flag bit 17)
            case "clearflagandgivepoint": {
                long flag = c.params.get("Flag") == null ? 0 : Long.parseLong(String.valueOf(c.params.get("Flag")).replaceAll("\\.0$", ""));
                if ((me.webLoginEventFlag & flag) == 0) return obj("ResultCode", 0, "ResultMsg", "");
                me.webLoginEventFlag &= ~flag;
                s.movePoints(me, 200, "綁定手機獎勵", "", "完成");
                return obj("ResultCode", 301, "ResultMsg", "");
            }

            // ProfileActivity: a guest account takes the chosen account and password
            case "connectaccount": {
                String account = c.str("Account");
                if (!me.account.toLowerCase(Locale.ROOT).endsWith("@guest")) return obj("ResultCode", 0, "ResultMsg", "此帳號已設定帳號密碼");
                if (account == null || account.isEmpty() || c.str("Password") == null) return obj("ResultCode", 0, "ResultMsg", "請輸入帳號及密碼");
                if (s.member(account) != null) return obj("ResultCode", 6, "ResultMsg", "此帳號已被使用");
                s.accounts.remove(me.account.toLowerCase(Locale.ROOT));
                me.account = account;
                me.password = c.str("Password");
                s.accounts.put(account.toLowerCase(Locale.ROOT), me);
                return obj("ResultCode", 1, "ResultMsg", "");
            }
            // ChangePasswordActivity (member page, DATA): the old password checked, the new one kept
            case "editpassword":
                if (!me.password.equals(c.str("Password"))) return message(1, "舊密碼錯誤");
                me.password = c.str("NewPassword");
                return message(0, "密碼變更成功");
            case "newsetmembertalkcount":
                return obj("ResultCode", 1, "ResultMsg", "");

            // RosterImportActivity: contacts whose number is bound to a member become friends
            case "importfriendlist": {
                Object data = c.params.get("Data");
                if (data instanceof String) data = StandIn.Json.parse((String) data);
                int added = 0;
                for (Object o : StandIn.asList(data)) {
                    String sid = String.valueOf(((Map<?, ?>) o).get("FriendSid"));
                    for (Map.Entry<Integer, String> e : phones.entrySet()) {
                        StandIn.Member f = s.members.get(e.getKey());
                        if (f == null || f == me || !(sid.endsWith(e.getValue()) || e.getValue().endsWith(sid.replaceFirst("^0+", "")))) continue;
                        if (me.friends.add(f.id)) added++;
                        f.friends.add(me.id);
                    }
                }
                return message(0, "已匯入 " + added + " 位好友");
            }

            // RegisterDialog: a new account linked to this member
            case "membermobilegroupaddcheck":
                return linkedTo(me).size() >= MAX_LINKED ? message(2, "綁定帳號已達上限") : message(1, "");
            case "appsubregister": {
                String account = c.str("Account");
                if (account == null || account.isEmpty() || c.str("Password") == null) return message(5, "請輸入帳號及密碼");
                if (s.member(account) != null) return message(6, "此帳號已被使用");
                s.addAccount(account, c.str("Password"), account, 0).mobileBound = false;
                return message(0, "");
            }
            case "membermobilegroupadd": {
                StandIn.Member sub = c.str("MemberAccount") == null ? null : s.member(c.str("MemberAccount"));
                if (sub == null || !sub.password.equals(c.str("MemberPassword"))) return message(0, "帳號或密碼錯誤");
                if (linkedTo(me).size() >= MAX_LINKED) return message(2, "綁定帳號已達上限");
                linked.computeIfAbsent(me.id, k -> ConcurrentHashMap.newKeySet()).add(sub.id);
                return message(1, "");
            }
        }
        return null;
    }
}

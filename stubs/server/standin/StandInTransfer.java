// Point transfers between the stand-in's accounts (TransferInfoFragment, TransferCenterFragment,
// TransferRecordFragment and their activities). A transfer is made with MemberTransfer: the amount
// and the fee (Transfee percent of the amount, rounded up) leave the sender's points at once and
// are held. A transfer above SMS_LIMIT waits for the sender's confirmation with an SMS code
// (SendSMSCode, TransferVerify), or without one when the sender has carried out a transfer to that
// receiver before (CheckTrustList, TrustTransfer). Then it waits for the receiver to agree
// (TransferConfirm YN 1), which hands the amount to the receiver; either side may cancel it while it
// is open (YN 2), which gives the sender back amount and fee. While open, a transfer's amount and
// fee are the sender's locked points (LockPoint, GetMemberTransferFreezePoints), until HOLD_DAYS after
// it was made, when it is given back as if cancelled. Each point move is a passbook row (StandInBank).
// The receivers a member sent to are his transfer targets until he deletes one (DelTransferTarget).
// No SMS is sent: the code is kept per member (sms(...)).
package standin;

import static standin.StandIn.list;
import static standin.StandIn.obj;
import static standin.StandIn.result;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInTransfer implements StandIn.Area {
    /** Fee in percent of the amount. */
    static final double FEE_PERCENT = 1.5;
    /** Amounts above this need the sender's SMS code (the app's "轉帳金額超過上限"). */
    static final double SMS_LIMIT = 1000;
    /** Days an open transfer holds its points before they go back to the sender. */
    static final int HOLD_DAYS = 3;

    private static final int SENDER_CONFIRM = 0, RECEIVER_CONFIRM = 1, DONE = 2, CANCELLED = 3;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_NO = new AtomicInteger(5001);

    /** One transfer and its history. */
    static final class Transfer {
        final int no = NEXT_NO.getAndIncrement();
        final StandIn.Member from, to;
        final double amount, fee;
        volatile int state;
        volatile String code;
        final long created = System.currentTimeMillis();
        final String createDate = format(created), lockDate = format(created + HOLD_DAYS * 86_400_000L);
        final List<Object> memos = new CopyOnWriteArrayList<>();

        Transfer(StandIn.Member from, StandIn.Member to, double amount, double fee) {
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.fee = fee;
        }
    }

    private static final List<Transfer> transfers = new CopyOnWriteArrayList<>();
    /** Member id -> the members it sent to, oldest first: its transfer targets. */
    private static final Map<Integer, List<StandIn.Member>> targets = new ConcurrentHashMap<>();
    /** The last SMS code each member id got. */
    private static final Map<Integer, String> inbox = new ConcurrentHashMap<>();

    /** The last SMS code the member got for confirming a transfer, or null. */
    public static String sms(StandIn.Member member) {
        return inbox.get(member.id);
    }

    /** A transfer from one member to another, as MemberTransfer makes it: amount and fee held from the sender. */
    public static void send(StandIn s, StandIn.Member from, StandIn.Member to, double amount) {
        Transfer t = new Transfer(from, to, amount, fee(amount));
        t.state = amount > SMS_LIMIT ? SENDER_CONFIRM : RECEIVER_CONFIRM;
        t.memos.add(obj("CreateDate", t.createDate, "Memo", from.nickName + " 轉出 " + (long) amount + " 點，手續費 " + (long) t.fee + " 點"));
        transfers.add(t);
        s.movePoints(from, -(t.amount + t.fee), "轉帳轉出 " + t.no, to.nickName, "凍結");
        List<StandIn.Member> mine = targets.computeIfAbsent(from.id, k -> new CopyOnWriteArrayList<>());
        if (!mine.contains(to)) mine.add(to);
    }

    /** Ends an open transfer and gives the sender back its amount and fee. */
    private static void giveBack(StandIn s, Transfer t, String memo) {
        t.state = CANCELLED;
        t.memos.add(obj("CreateDate", now(), "Memo", memo));
        s.movePoints(t.from, t.amount + t.fee, "轉帳退回 " + t.no, t.to.nickName, "已取消");
    }

    static double fee(double amount) {
        return Math.ceil(amount * FEE_PERCENT / 100.0);
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    private static double number(StandIn.Call c, String key) {
        Object v = c.params.get(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? Double.NaN : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static StandIn.Member byNickname(StandIn s, String nickname) {
        for (StandIn.Member m : s.members.values()) if (m.nickName.equals(nickname)) return m;
        return null;
    }

    private static Transfer byNo(StandIn.Call c, String key) {
        int no = (int) number(c, key);
        for (Transfer t : transfers) if (t.no == no) return t;
        return null;
    }

    /** Why the member may not send amount to the nickname, or null. */
    private static String refusal(StandIn s, StandIn.Member me, String nickname, double amount) {
        StandIn.Member to = byNickname(s, nickname);
        if (to == null) return "查無此會員";
        if (to == me) return "不可轉帳給自己";
        if (Double.isNaN(amount) || amount <= 0) return "請輸入轉帳金額";
        if (amount + fee(amount) > me.points) return "點數不足，轉帳金額加手續費超過您的餘額";
        return null;
    }

    private static String status(Transfer t, StandIn.Member me) {
        switch (t.state) {
            case SENDER_CONFIRM: return t.from == me ? "2" : "待對方確認";
            case RECEIVER_CONFIRM: return t.to == me ? "1" : "待對方確認";
            case DONE: return "已完成";
            default: return "已取消";
        }
    }

    private static Map<String, Object> outcome(String noKey, Transfer t, boolean success, String message) {
        return obj(noKey, t == null ? 0 : t.no, "IsSuccess", success, "Message", message);
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) {
        StandIn.Member me = c.member();
        if (me == null) return null;
        for (Transfer t : transfers) {
            if (t.state < DONE && System.currentTimeMillis() >= t.created + HOLD_DAYS * 86_400_000L) giveBack(s, t, "逾期未確認，退回 " + t.from.nickName);
        }
        switch (c.name) {
            case "gettransferinfo": {
                List<Object> named = new ArrayList<>();
                for (StandIn.Member to : targets.getOrDefault(me.id, new ArrayList<>())) {
                    named.add(obj("Name", to.nickName, "MemberId", to.id, "AvatarUrl", c.base() + "/Html/UploadFiles/Avatar/" + to.id + ".png",
                            "IsOnline", to.session != null, "TypeList", ""));
                }
                // the locked points: what the open transfers hold, until the last one's lock date
                double locked = 0;
                String until = "";
                for (Transfer t : transfers) {
                    if (t.from != me || t.state >= DONE) continue;
                    locked += t.amount + t.fee;
                    until = t.lockDate;
                }
                return result(1, "Info", obj("TotalPoint", me.points + locked, "FreePoint", me.points, "TransferMax", -1, "LockPoint", locked,
                        "LockDate", until, "Transfee", FEE_PERCENT, "TransferCntLimit", -1, "TransferCnt", 0, "TransLevel", 0,
                        "TransDescription", "", "TransferNofeeCnt", 0), "TargetList", named);
            }
            case "deltransfertarget": {
                StandIn.Member to = s.members.get(c.integer("MemberId", -1));
                List<StandIn.Member> mine = targets.get(me.id);
                if (to == null || mine == null || !mine.remove(to)) return result(0, "ResultMsg", "查無此轉帳對象");
                return result(1);
            }
            case "freezeaccountcheck":
                return obj("Result", 1, "ResultMsg", "", "IsCanTransfer", me.vipLevel > 0 ? 1 : 0, "FreezeAmount", 0,
                        "lastBetAmount", 0, "LimitStore", -1, "LimLastPoint", -1);
            case "getmembertransferfreezepoints": {
                // one entry per open transfer of the member, oldest first
                List<Object> entries = new ArrayList<>();
                for (Transfer t : transfers) {
                    if (t.from != me || t.state >= DONE) continue;
                    entries.add(obj("RowNo", entries.size() + 1, "ProductTypeName", "轉帳 " + t.no + " 給 " + t.to.nickName,
                            "FinalPoints", t.amount + t.fee, "CreateDate", t.createDate, "LockDate", t.lockDate));
                }
                return result(1, "Data", entries);
            }
            case "searchmemberdata": {
                Object data = c.params.get("Data");
                if (data instanceof String) data = StandIn.Json.parse((String) data);
                List<Object> out = new ArrayList<>();
                for (Object name : StandIn.asList(data)) {
                    for (StandIn.Member m : s.members.values()) {
                        if (m.nickName.equals(name) || m.account.equals(name) || (m.id + "@" + s.imHost).equals(name)) {
                            out.add(obj("Jid", m.id + "@" + s.imHost, "MemberId", m.id, "Nickname", m.nickName,
                                    "AvatarUrl", c.base() + "/Html/UploadFiles/Avatar/" + m.id + ".png", "Level", m.level, "VipLevel", m.vipLevel));
                        }
                    }
                }
                return out;
            }
            case "searchsinglememberdetail": {
                String jid = String.valueOf(c.str("Jid"));
                for (StandIn.Member m : s.members.values()) {
                    if ((m.id + "@" + s.imHost).equals(jid)) {
                        return result(1, "Data", obj("CreateDate", m.createDate, "Appraisal", 0, "Level", m.level, "Points", m.points));
                    }
                }
                return result(0, "ResultMsg", "查無此會員");
            }
            case "transfercheck": {
                String why = refusal(s, me, c.str("NickNameReceive"), number(c, "ChangePoints"));
                return obj("ResultCode", why == null ? 1 : 0, "ResultMessage", why == null ? "" : why);
            }
            case "membertransfer": {
                double amount = number(c, "ChangePoints");
                String why = refusal(s, me, c.str("NicknameReceive"), amount);
                if (why != null) return obj("ResultCode", 1, "ResultMessage", why);
                send(s, me, byNickname(s, c.str("NicknameReceive")), amount);
                return obj("ResultCode", 0, "ResultMessage", "");
            }
            case "transfermaster": {
                boolean ended = Boolean.parseBoolean(String.valueOf(c.str("IsEnded")));
                int type = c.integer("QueryType", 0), page = Math.max(1, c.integer("PageIndex", 1)), size = c.integer("PageSize", 30);
                List<Object> rows = new ArrayList<>();
                for (int i = transfers.size() - 1; i >= 0; i--) {
                    Transfer t = transfers.get(i);
                    boolean sender = t.from == me;
                    if ((t.state >= DONE) != ended || (!sender && t.to != me) || (type == 1 && sender) || (type == 2 && !sender)) continue;
                    rows.add(obj("TransferNo", t.no, "IsSender", sender, "CreateDate", t.createDate, "SendName", t.from.nickName,
                            "ReceiveName", t.to.nickName, "Points", t.amount, "Status", status(t, me), "TransType", sender ? 2 : 1));
                }
                int from = Math.min(rows.size(), (page - 1) * size);
                return obj("TotalRecord", rows.size(), "List", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
            }
            case "transferdetail": {
                Transfer t = byNo(c, "TransferNo");
                return t == null || (t.from != me && t.to != me) ? list() : new ArrayList<>(t.memos);
            }
            case "checktrustlist": {
                Transfer t = byNo(c, "TransferNO");
                boolean trusted = false;
                for (Transfer done : transfers) trusted |= t != null && done.state == DONE && done.from == t.from && done.to == t.to;
                return obj("ResultCode", trusted ? 1 : 0, "ResultMessage", "");
            }
            case "sendsmscode": {
                Transfer t = byNo(c, "TransferNo");
                if (t == null || t.from != me || t.state != SENDER_CONFIRM) {
                    return obj("ResultCode", 1, "ResultMessage", "此筆轉帳無法確認", "VerifyCode", "");
                }
                t.code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
                inbox.put(me.id, t.code);
                return obj("ResultCode", 0, "ResultMessage", "", "VerifyCode", "");
            }
            case "transferverify":
            case "trusttransfer": {
                boolean verify = c.name.equals("transferverify");
                Transfer t = byNo(c, verify ? "TransferNo" : "TransferNO");
                String key = "TransferNO";
                if (t == null || t.from != me || t.state != SENDER_CONFIRM) return outcome(key, t, false, "此筆轉帳無法確認");
                if (verify && (t.code == null || !t.code.equals(c.str("VerificationCode")))) return outcome(key, t, false, "驗證碼錯誤");
                t.code = null;
                t.state = RECEIVER_CONFIRM;
                t.memos.add(obj("CreateDate", now(), "Memo", me.nickName + " 確認轉出"));
                return outcome(key, t, true, "");
            }
            case "transferconfirm": {
                Transfer t = byNo(c, "TransferNo");
                boolean agree = c.integer("YN", 0) == 1;
                if (t == null || t.state >= DONE || (t.from != me && t.to != me)) return outcome("TransferNo", t, false, "此筆轉帳已結束");
                if (agree) {
                    if (t.to != me || t.state != RECEIVER_CONFIRM) return outcome("TransferNo", t, false, "此筆轉帳尚待發送方確認");
                    t.state = DONE;
                    t.memos.add(obj("CreateDate", now(), "Memo", me.nickName + " 同意收款"));
                    s.movePoints(t.to, t.amount, "轉帳轉入 " + t.no, t.from.nickName, "完成");
                    // the receiver is told in the chat
                    StandInChat.notice(s, t.to, 5, "轉帳入帳", t.from.nickName + " 轉入 " + (long) t.amount + " 點", 0);
                } else {
                    giveBack(s, t, me.nickName + " 取消轉帳");
                }
                return outcome("TransferNo", t, true, "");
            }
        }
        return null;
    }
}

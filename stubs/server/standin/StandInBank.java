// Stand-in endpoints of the bank tab's pages (sgt.o8app.ui.bank, app.bank.topup): serial codes that a
// test adds, redeemed once for points (GetNoVerify), the member's passbook rows (Passbook), and the
// purchase-limit page's config (GetPurchaseRestrictedAreaConfig).
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.StandIn.list;
import static standin.StandIn.obj;
import static standin.StandIn.result;

/** The bank pages: serial codes (GetNoVerify), the passbook, the purchase-limit page's config. */
public final class StandInBank implements StandIn.Area {
    /** Serial codes not yet redeemed and the points each gives; a test adds them. */
    public static final Map<String, Integer> serials = new ConcurrentHashMap<>();
    /** Serial codes redeemed, and by which member id. */
    public static final Map<String, Integer> redeemed = new ConcurrentHashMap<>();
    /** What happened to each member's points, oldest first: passbook rows. */
    public static final Map<Integer, List<Map<String, Object>>> records = new ConcurrentHashMap<>();

    @Override
    public Object answer(StandIn s, StandIn.Call c) throws Exception {
        StandIn.Member me = c.member();
        switch (c.name) {
            case "getnoverify": {
                // ResultCode 1 with the gift list; a refused code is a gift whose Result is not 1, with the reason
                String code = String.valueOf(c.str("PinCode"));
                Integer by = redeemed.get(code);
                if (by != null) return result(1, "Data", list(gift(code, 2, by == me.id ? "此序號您已兌換過" : "此序號已被使用", 0)));
                Integer points = serials.remove(code);
                if (points == null) return result(1, "Data", list(gift(code, 3, "序號 " + code + " 不存在", 0)));
                redeemed.put(code, me.id);
                s.movePoints(me, points, "序號儲值 " + code, "", "完成");
                return result(1, "Data", list(gift(code, 1, "", points)));
            }
            case "passbook": {
                // newest first, PageIndex from 1; TotalRecord is this page's rows, as both readers
                // (PointRecordFragment, LaugbeActivity) take it: fewer than 30 ends the list
                List<Map<String, Object>> mine = new ArrayList<>(records.getOrDefault(me.id, list0()));
                java.util.Collections.reverse(mine);
                int size = Math.max(1, c.integer("PageSize", 30));
                int from = Math.max(0, (c.integer("PageIndex", 1) - 1) * size);
                List<Object> page = list();
                for (int i = from; i < Math.min(mine.size(), from + size); i++) page.add(mine.get(i));
                return obj("ResultCode", 1, "ResultMsg", "", "TotalRecord", page.size(), "List", page);
            }
            case "getpurchaserestrictedareaconfig":
                return result(1, "Data", obj("IsOpenPage", 1, "PageURL", c.base() + "/Mvc/DynamicPages/MobileApp/Bank/PurchaseLimit"));
            default:
                return null;
        }
    }

    private static List<Map<String, Object>> list0() {
        return new ArrayList<>();
    }

    private static Map<String, Object> gift(String code, int result, String message, int points) {
        return obj("Result", result, "ResultMsg", message, "ItemID", "0", "ItemName", "點數", "GiftType", 6,
                "VTItemType", 0, "ItemValue", points, "PincodeEventID", "PIN-" + code);
    }

    /** Adds a passbook row for what just happened to member's points (StandIn.movePoints, after the change). */
    static void record(StandIn.Member member, String item, String receiver, String state, double in, double out) {
        List<Map<String, Object>> mine = records.computeIfAbsent(member.id, k -> new CopyOnWriteArrayList<>());
        mine.add(obj("RowNo", mine.size() + 1,
                "CreateDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()),
                "DepositsItemDesc", item, "ReceiveNickName", receiver, "DepositsStateDesc", state,
                "InCome", in, "OutCome", out, "CurrentPoint", member.points));
    }
}

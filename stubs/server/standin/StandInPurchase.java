// Stand-in endpoints of the subscription page (sgt.o8app.ui.bank.sub.BankSubscriptionFragment through
// sgt.o8app.iab.TopUpManager): CheckRefillAmount (the member's store status), GetRewardSubscribeInfo (the
// plan: its phase rewards, pictures and subscription SKU) and CheckRewardSubscribe (whether a Play order
// may be bought or was already paid). A member subscribes only through a paid Play order, which this
// machine never has: subscribing stays false, and received days are granted only to a subscriber.
// The store's side of a Play purchase: GetSkuList (the products on sale, the same ids as the billing
// stand-in's catalogue in stubs/java), IllegalTraderPreventionStrategy (purchases allowed, the price
// locale check on), InAppBillingCreateOrder (an order with its payload, kept in orders) and
// InAppBillingCheck with Status 0 (the app cancelling an order that billing ended unpaid).
// Also CheckMemberGameStatus, the game menu's hosting check before it fetches the operation page
// and its side bar (OpActivityBar -> PurchaseDialog): the stand-in hosts no games.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.StandIn.list;
import static standin.StandIn.obj;

public final class StandInPurchase implements StandIn.Area {
    /** Days of one phase with a reward. */
    static final int[] REWARD_DAYS = {1, 7, 14, 30};
    /** The subscription product of the plan. */
    public static final String PLAN_SKU = "sub_month_vip";
    /** Member id -> the Play order id of its paid subscription; no entry, not subscribed. */
    public static final Map<Integer, String> subscribed = new ConcurrentHashMap<>();
    /** The store's products: Play product id, price in NT$, points. */
    static final Object[][] SKUS = {{"sku_100", 100, 3000}, {"sku_300", 300, 9500}, {"sku_1000", 1000, 33000}};
    /** Payload -> "memberId skuId state" of each order made (state: open, cancelled). */
    public static final Map<String, String> orders = new ConcurrentHashMap<>();
    /** Calls of this file's endpoints as "memberId name" (lower-case endpoint names). */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    /** Whether member made the call name (lower-case). */
    public static boolean got(StandIn.Member member, String name) {
        return received.contains(member.id + " " + name);
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) throws Exception {
        StandIn.Member me = c.member();
        if (me == null) return null;
        if (c.name.equals("checkrefillamount") || c.name.equals("getrewardsubscribeinfo") || c.name.equals("checkrewardsubscribe")) {
            received.add(me.id + " " + c.name);
        }
        switch (c.name) {
            case "checkrefillamount": {
                // the store limit of a new member ends when it is made (UnLockDay, in GMT+8): none is in force
                SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                day.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                String unlock = day.format(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(me.createDate));
                return obj("ResultCode", 1, "ResultMsg", "", "MsgYN", 0, "IsVerified", me.mobileBound ? 1 : 2,
                        "AlreadyStore", me.points > 0 ? 1 : 0, "LimitStore", "0", "UnLockDay", unlock);
            }
            case "getskulist": {
                // one price list for every StoreActivityType
                List<Object> skus = new ArrayList<>();
                for (Object[] sku : SKUS) {
                    skus.add(obj("SkuId", sku[0], "Name", "NT$" + sku[1], "ItemID", "", "ItemName", "", "LuckyBagCnt", "0",
                            "Value", sku[1], "Description", sku[2] + " 點", "FontColor", "#FFFFFF", "IsShow", true));
                }
                return obj("ResultCode", 1, "ResultMsg", "", "Data", skus);
            }
            case "illegaltraderpreventionstrategy":
                return obj("ResultCode", 1, "EnablePriceLocaleCheck", 1, "EnableSimulatorCheck", 0, "RechargePermissionState", 1);
            case "inappbillingcreateorder": {
                String payload = "GP" + me.id + "-" + (orders.size() + 1);
                orders.put(payload, me.id + " " + c.str("SkuId") + " open");
                return obj("ResultCode", 1, "ResultMsg", "", "Data", obj("Payload", payload));
            }
            case "inappbillingcheck": {
                // Status 0: the app cancels its open order (billing ended it unpaid)
                String payload = String.valueOf(c.str("Payload")), order = orders.get(payload);
                if (c.integer("Status", -1) != 0 || order == null || !order.startsWith(me.id + " ") || !order.endsWith(" open")) {
                    return obj("ResultCode", 0, "ResultMsg", "查無此訂單");
                }
                orders.put(payload, order.replace(" open", " cancelled"));
                return obj("ResultCode", 1, "ResultMsg", "");
            }
            case "checkmembergamestatus":
                // the game menu's hosting check (1: a game plays on for the member); the stand-in hosts no games.
                // Its second answer lets the game menu fetch the operation page (MainSetting) and its side bar.
                received.add(me.id + " " + c.name);
                return obj("ResultCode", 0, "ResultMsg", "");
            case "getrewardsubscribeinfo":
                return plan(c, me);
            case "checkrewardsubscribe": {
                String order = c.str("BankOrderID");
                String paid = subscribed.get(me.id);
                if (paid != null) return obj("ResultCode", paid.equals(order) ? 0 : -2, "Data", "VIP 月卡");
                // no paid order of this member: the app may start a Play purchase
                return obj("ResultCode", order == null || order.isEmpty() ? 1 : -1, "Data", "");
            }
        }
        return null;
    }

    private static Map<String, Object> plan(StandIn.Call c, StandIn.Member me) {
        String pic = c.base() + "/Html/UploadFiles/Subscribe/";
        boolean on = subscribed.containsKey(me.id);
        List<Object> current = new ArrayList<>(), next = new ArrayList<>(), received = new ArrayList<>();
        for (int day : REWARD_DAYS) {
            current.add(obj("Day", day, "RewardPicURL", pic + "day" + day + ".png", "Description", "第" + day + "天 " + day * 1000 + "點"));
            next.add(obj("Day", day, "RewardPicURL", pic + "day" + day + ".png", "Description", "第" + day + "天 " + day * 1200 + "點"));
            if (on) received.add(obj("SendDate", "Day " + day, "RewardPicURL", pic + "day" + day + ".png",
                    "Description", day * 1000 + "點", "IsSendReward", false));
        }
        return obj("ResultCode", 1, "Data", obj("RewardSubscribe_Display", true, "RewardSubscribe_UnSubDisplay", !on,
                "IsMemberSubscribing", on, "CurrentPhaseRewardSubscribe", current,
                "CurrentPhaseRewardLuckyBagExplain", "每期 " + REWARD_DAYS.length + " 次獎勵",
                "NextPhaseRewardSubscribeDate", "", "NextPhaseRewardSubscribe", on ? next : list(),
                "NextPhaseReceiveLuckyBagExplain", "", "CurrentPhaseReceiveRewardSubscribe", received,
                "CurrentPhaseReceiveSubExplain", on ? "已訂閱" : "", "CurrentPhaseReceiveLuckyBagExplain", "",
                "Pic", obj("SubBefore", pic + "before.png", "SubAfter_Bott", pic + "after_bottom.png",
                        "SubAfter_Prod", pic + "after.png", "SubBeforeExplain", pic + "before_explain.png",
                        "SubAfterExplain", pic + "after_explain.png"),
                "RewardSubscribeSkuList", list(obj("GroupId", "1", "SkuId", PLAN_SKU, "Value", 300, "ValueDesc", "NT$300",
                        "Name", "VIP 月卡", "Point", REWARD_DAYS.length * 1000, "Identify", PLAN_SKU,
                        "Description", "VIP 月卡"))));
    }
}

// Stand-in endpoints of the bag tab (sgt.o8app.ui.bag, app.virtualcard), the treasure screens and the
// settings (sgt.o8app.ui.settings): the item rules (ItemList.json) and virtual prize types
// (VisualPrizeList.json), each member's cards (MemberVTList2: virtual cards, treasure boxes, novice
// coins), the gift market (GetGiftMarketList) and opening boxes (GetGifts, GetAllGifts), expired
// items (GetExpireList), the gift wallet (GiftCenterRecord) and its exchange for points
// (GiftCenterChangePoint, GiftCenterExchange; a gift by post with its address), whether the member is
// past the novice stage (GetNewHandFirstOrder, asked before a card is used), the push setting, when the
// bag was last looked through (SetBackPackTime) and the rank lists.
// Every member starts with the same bag (bag(member)); opening, exchanging and expiring change it, and
// the server's gifts (giveBox, giveCard), which the member is told of in the chat.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.StandIn.list;
import static standin.StandIn.obj;
import static standin.StandIn.result;

public final class StandInBag implements StandIn.Area {
    static final String EXCHANGEABLE = "兌換成老幣", EXCHANGED = "已兌換";
    private static final long DAY = 24L * 3600 * 1000;

    /** A virtual card (type 1) for a game. */
    public static final class Card {
        public final String id;
        public final int gameId, itemType;
        public final String name;
        public int count;
        /** 0 forever, else the end of the card, in epoch milliseconds. */
        public long end;

        Card(String id, int gameId, int itemType, String name, int count, long end) {
            this.id = id;
            this.gameId = gameId;
            this.itemType = itemType;
            this.name = name;
            this.count = count;
            this.end = end;
        }
    }

    /** A treasure box (type 2 card, end 0) or a gift-market entry (an act with an end): what opening it gives. */
    public static final class Box {
        public final String actId;
        public final int itemId, openLevel, vipLevel;
        public final String name, gift;
        public final int points;
        public long end;

        Box(String actId, int itemId, String name, int openLevel, int vipLevel, long end, String gift, int points) {
            this.actId = actId;
            this.itemId = itemId;
            this.name = name;
            this.openLevel = openLevel;
            this.vipLevel = vipLevel;
            this.end = end;
            this.gift = gift;
            this.points = points;
        }
    }

    /** A gift in the wallet; points is what exchanging it gives. */
    public static final class Gift {
        public final long actId;
        public final String actName, name, created;
        public final int points;
        /** 0: no end. */
        public final long end;
        public boolean exchanged;
        /** A gift sent by post (ButtonStatus 2): exchanging it needs a recipient, phone, zone and address. */
        public boolean ships;
        /** Where it was sent: the exchange's ZoneId, Address, RealName and Phone. */
        public String[] shippedTo;

        public Gift(long actId, String actName, String name, int points, long end) {
            this.actId = actId;
            this.actName = actName;
            this.name = name;
            this.points = points;
            this.end = end;
            this.created = date("yyyy/MM/dd", System.currentTimeMillis());
        }
    }

    /** One member's bag. */
    public static final class Bag {
        public final List<Card> cards = new CopyOnWriteArrayList<>();
        public final List<Box> boxes = new CopyOnWriteArrayList<>();
        public final List<Box> market = new CopyOnWriteArrayList<>();
        public final List<Gift> gifts = new CopyOnWriteArrayList<>();
        /** What expired unused: name, end date, count, id, and whether GetExpireList told of it. */
        public final List<String[]> expired = new CopyOnWriteArrayList<>();
        public boolean push = true;
        /** When the member last looked through the bag (SetBackPackTime), 0: never. */
        public long seen;
        private long nextGift = 9001;
    }

    /** The item rules: ItemID, name, TypeGroupID, extra title. */
    private static final Object[][] ITEMS = {
            {101, "新手寶箱", 1, ""}, {102, "等級寶箱", 1, "Lv%s 等級寶箱"}, {103, "週末寶箱", 2, ""}, {201, "新手幣", 3, ""}};
    /** Virtual prize types: ItemType, game, group (the game list's group of the game), name. */
    private static final Object[][] PRIZES = {{7, 2001, 2, "水果盤免費遊戲卡"}, {8, 2002, 2, "金龍拉霸免費遊戲卡"}};

    private static final Map<Integer, Bag> bags = new ConcurrentHashMap<>();

    StandInBag() {
        // the gift wallet is also the member pages' gift record (StandInMember): the same gifts, asked here first
        for (String name : new String[]{"ItemList", "VisualPrizeList", "GiftCenterRecord", "GiftCenterChangePoint"}) {
            StandIn.FIRST.add(name.toLowerCase(Locale.ROOT));
        }
    }

    /** The member's bag, made on first use. */
    public static Bag bag(StandIn.Member m) {
        return bags.computeIfAbsent(m.id, id -> {
            Bag b = new Bag();
            long now = System.currentTimeMillis();
            b.cards.add(new Card("VT" + id + "1", 2001, 7, "水果盤免費遊戲卡", 3, now + 7 * DAY));
            b.cards.add(new Card("VT" + id + "2", 2002, 8, "金龍拉霸免費遊戲卡", 1, 0));
            b.boxes.add(new Box("B" + id + "1", 101, "新手寶箱", 1, 0, 0, "金幣禮包", 500));
            b.boxes.add(new Box("B" + id + "2", 102, "等級寶箱", 10, 0, 0, "金幣禮包", 1000));
            b.market.add(new Box("M" + id + "1", 103, "週末寶箱", 1, 0, now + 7 * DAY, "紀念徽章", 0));
            b.gifts.add(new Gift(id * 10L + 1, "每日簽到", "簽到禮 500 點", 500, 0));
            b.gifts.add(new Gift(id * 10L + 2, "週年活動", "紀念徽章", 0, 0));
            return b;
        });
    }

    /** The server gives the member a box of the item rules (ItemList), and tells it in the chat (a type 2 notice). */
    public static void giveBox(StandIn s, StandIn.Member m, int itemId) {
        for (Object[] i : ITEMS) {
            if ((int) i[0] != itemId || (int) i[2] == 3) continue;
            Bag bag = bag(m);
            bag.boxes.add(new Box("G" + m.id + "_" + bag.nextGift++, itemId, (String) i[1], 1, 0, 0, "金幣禮包", 500));
            StandInChat.notice(s, m, 2, "獲得" + i[1], i[1] + "已放入您的寶箱", itemId);
        }
    }

    /** The server gives the member a virtual card of a prize type (VisualPrizeList), and tells it in the chat (type 4). */
    public static void giveCard(StandIn s, StandIn.Member m, int itemType) {
        for (Object[] p : PRIZES) {
            if ((int) p[0] != itemType) continue;
            Bag bag = bag(m);
            bag.cards.add(new Card("VT" + m.id + "_" + bag.nextGift++, (int) p[1], itemType, (String) p[3], 1, 0));
            StandInChat.notice(s, m, 4, "獲得" + p[3], p[3] + " 1 張", itemType);
        }
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) {
        String b = c.base();
        switch (c.name) {
            case "itemlist": {
                List<Object> out = new ArrayList<>();
                for (Object[] i : ITEMS) {
                    out.add(obj("ItemID", i[0], "ItemName", i[1], "TypeGroupID", i[2], "Description", i[1] + "，開啟可得禮物",
                            "ExternalUrl", b + "/Html/Static/Item" + i[0] + ".html", "InfoDescription", i[1] + "說明",
                            "InfoImageUrl", "/Html/UploadFiles/Item/" + i[0] + ".png", "ExtraTitle", i[3], "ExtraDescription", ""));
                }
                return out;
            }
            case "visualprizelist": {
                List<Object> out = new ArrayList<>();
                for (Object[] p : PRIZES) {
                    out.add(obj("ItemType", p[0], "GameID", p[1], "GroupID", p[2], "ItemTypeName", p[3], "Directions", "VT" + p[0], "Requirement", "100"));
                }
                return out;
            }
        }
        StandIn.Member me = c.member();
        if (me == null) return null;
        Bag bag = bag(me);
        expire(bag);
        switch (c.name) {
            case "membervtlist2": {
                List<Object> virtual = new ArrayList<>(), boxes = new ArrayList<>();
                for (Card v : bag.cards) {
                    virtual.add(obj("ImageUrl", "/Html/UploadFiles/VTSGift/ItemType" + v.itemType + ".png", "CardName", v.name,
                            "Description", "可於遊戲中使用", "IsDeadLine", v.end == 0 ? 0 : 1,
                            "ExpireDate", v.end == 0 ? "" : date("yyyy/MM/dd", v.end), "Count", v.count, "GameID", v.gameId,
                            "ID", v.id, "ExpirationDate", (int) (v.end / 1000), "ItemType", v.itemType, "IsTransaction", 0,
                            "IsBuyFeature", 0, "FeatureName", "", "Requirement", 100, "ItemVIPType", 0, "CA", 0, "CAR", 0, "DR", 0));
                }
                for (Box x : bag.boxes) boxes.add(obj("OpenLevel", x.openLevel, "ActID", x.actId, "ItemID", x.itemId));
                return obj("ResultCode", 1, "ResultMsg", "", "Data", list(obj("Type", 1, "Content", virtual), obj("Type", 2, "Content", boxes)));
            }
            case "getgiftmarketlist": {
                int page = Math.max(1, c.integer("PageIndex", 1)), size = Math.max(1, c.integer("PageSize", 100));
                List<Object> out = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(bag.market.size(), page * size); i++) {
                    Box x = bag.market.get(i);
                    out.add(obj("ActID", x.actId, "ActPic", "act" + x.itemId, "ActName", x.name,
                            "CreateDate", date("yyyy-MM-dd hh:mm:ss", x.end - 14 * DAY), "StartDate", date("yyyy-MM-dd hh:mm:ss", x.end - 14 * DAY),
                            "EndDate", date("yyyy-MM-dd hh:mm:ss", x.end), "VIP_Level", x.vipLevel, "MemberLevel", x.openLevel,
                            "TypeGroupID", typeGroup(x.itemId)));
                }
                return obj("ResultCode", 1, "ResultMessage", "", "TotalRecords", bag.market.size(), "Data", out);
            }
            case "getgifts": {
                List<Box> open = new ArrayList<>();
                for (Object o : StandIn.asList(giftList(c))) {
                    String actId = String.valueOf(((Map<?, ?>) o).get("ActId"));
                    Box x = find(bag, actId);
                    if (x == null) {
                        return expiredName(bag, actId) != null
                                ? obj("ResultCode", 2, "ResultMsg", expiredName(bag, actId) + "已過期", "Data", list(), "Data2", list())
                                : obj("ResultCode", 999, "ResultMsg", "查無寶箱", "Data", list(), "Data2", list());
                    }
                    if (x.openLevel > me.level || x.vipLevel > me.vipLevel) {
                        return obj("ResultCode", 3, "ResultMsg", "等級不足", "Data", list(), "Data2", list());
                    }
                    open.add(x);
                }
                return open(b, bag, open);
            }
            case "getallgifts": {
                List<Box> open = new ArrayList<>();
                for (Box x : bag.boxes) if (x.openLevel <= me.level) open.add(x);
                for (Box x : bag.market) if (x.openLevel <= me.level && x.vipLevel <= me.vipLevel) open.add(x);
                if (open.isEmpty()) return obj("ResultCode", 999, "ResultMsg", "沒有可開啟的寶箱", "Data", list(), "Data2", list());
                return open(b, bag, open);
            }
            case "getexpirelist": {
                List<Object> out = new ArrayList<>();
                for (String[] e : bag.expired) {
                    if (e[4] != null) continue;
                    e[4] = "reported";
                    out.add(obj("ItemName", e[0], "Cnt", Integer.parseInt(e[2]), "ImagePath_Android", "/Html/UploadFiles/Item/expired.png", "EndDate", e[1]));
                }
                return obj("ResultCode", 1, "ResultMsg", "", "Data", out);
            }
            case "giftcenterrecord": {
                int page = Math.max(1, c.integer("PageIndex", 1)), size = Math.max(1, c.integer("PageSize", 30));
                List<Object> out = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(bag.gifts.size(), page * size); i++) {
                    Gift g = bag.gifts.get(i);
                    out.add(obj("CreateDate", g.created, "ActName", g.actName, "GiftName", g.name, "ButtonStatus", g.exchanged ? 0 : g.ships ? 2 : 1,
                            "IsSend", g.exchanged ? EXCHANGED : EXCHANGEABLE, "ActId", g.actId, "Type", 1, "ChangePoints", g.points,
                            "AlertMsg", "", "EndDate", g.end == 0 ? "2099/12/31" : date("yyyy/MM/dd", g.end), "ImageUrl", "/Html/UploadFiles/Gift/" + g.actId + ".png"));
                }
                return obj("ResultCode", 1, "ResultMsg", "", "TotalRecord", out.size(), "List", out);
            }
            case "giftcenterchangepoint":
            case "giftcenterexchange": {
                long actId = c.integer("ActId", -1);
                for (Gift g : bag.gifts) {
                    if (g.actId != actId) continue;
                    if (g.exchanged) return obj("ResultCode", 0, "ResultMsg", "此禮物已兌換");
                    if (g.ships) {
                        String[] to = {c.str("ZoneId"), c.str("Address"), c.str("RealName"), c.str("Phone")};
                        for (String v : to) if (v == null || v.trim().isEmpty()) return obj("ResultCode", 0, "ResultMsg", "請填寫收件資料");
                        g.exchanged = true;
                        g.shippedTo = to;
                        return obj("ResultCode", 1, "ResultMsg", g.name + "將寄至 " + to[1]);
                    }
                    if (g.points <= 0) return obj("ResultCode", 0, "ResultMsg", "此禮物無法兌換點數");
                    g.exchanged = true;
                    s.movePoints(me, g.points, "禮物兌換 " + g.name, "", "完成");
                    return obj("ResultCode", 1, "ResultMsg", "兌換成功，獲得 " + g.points + " 點");
                }
                return obj("ResultCode", 0, "ResultMsg", "查無此禮物");
            }
            case "ranklist": {
                // every member by points, highest first; the regal list (RankType 2) by VIP level first
                boolean regal = c.integer("RankType", 0) == 2;
                List<StandIn.Member> ranked = new ArrayList<>(s.members.values());
                ranked.sort((x, y) -> regal && x.vipLevel != y.vipLevel ? y.vipLevel - x.vipLevel : Double.compare(y.points, x.points));
                List<Object> out = new ArrayList<>();
                for (StandIn.Member m : ranked) {
                    out.add(obj("RowNo", out.size() + 1, "NickName", m.nickName, "GameName", s.games.get(0).name,
                            "Data", String.format(Locale.US, "%.0f", m.points), "SeatID", "", "Appraisal", 0, "VIP_Level", m.vipLevel));
                }
                return out;
            }
            case "getnewhandfirstorder":
                // 2: past the novice stage (GetSettingInfo's PointLimit 1000 or LevelLimit 5), 1: still a novice
                return result(me.points >= 1000 || me.level >= 5 ? 2 : 1, "ResultMsg", "");
            case "getapppushsetting":
                return obj("ResultCode", 1, "ResultMsg", "", "Data", obj("IsSetOpen", bag.push));
            case "setapppushsetting":
                bag.push = Boolean.parseBoolean(c.str("IsSetOpen"));
                return obj("ResultCode", 1, "ResultMsg", "");
            case "setbackpacktime":
                bag.seen = System.currentTimeMillis();
                return obj("ResultCode", 1, "ResultMessage", "", "Data", date("yyyy/MM/dd HH:mm:ss", bag.seen));
        }
        return null;
    }

    private static Object giftList(StandIn.Call c) {
        Object list = c.params.get("GiftInfoList");
        return list instanceof String ? StandIn.Json.parse((String) list) : list;
    }

    /** Opens the boxes: each leaves the bag and puts its gift in the wallet. */
    private static Object open(String b, Bag bag, List<Box> open) {
        List<Object> gifts = new ArrayList<>(), records = new ArrayList<>();
        for (Box x : open) {
            bag.boxes.remove(x);
            bag.market.remove(x);
            bag.gifts.add(new Gift(bag.nextGift++, x.name, x.gift, x.points, System.currentTimeMillis() + 30 * DAY));
            gifts.add(obj("ImageUrl", "/Html/UploadFiles/Gift/" + x.itemId + ".png", "Title", x.name, "ItemName", x.gift,
                    "Description", x.points > 0 ? "可兌換 " + x.points + " 點" : "", "GiftType", 1, "IsCard", "0"));
            records.add(obj("ItemID", x.itemId, "CreateDate", date("yyyy/MM/dd HH:mm", System.currentTimeMillis()),
                    "TitleReplaceParam", String.valueOf(x.openLevel), "DescReplaceParam", ""));
        }
        return obj("ResultCode", 1, "ResultMsg", "", "Data", gifts, "Data2", records);
    }

    /** Moves what has passed its end into the expired list. */
    private static void expire(Bag bag) {
        long now = System.currentTimeMillis();
        for (Iterator<Card> it = bag.cards.iterator(); it.hasNext(); ) {
            Card v = it.next();
            if (v.end != 0 && v.end < now) {
                bag.cards.remove(v);
                bag.expired.add(new String[]{v.name, date("yyyy/MM/dd", v.end), String.valueOf(v.count), v.id, null});
            }
        }
        for (Box x : bag.market) {
            if (x.end != 0 && x.end < now) {
                bag.market.remove(x);
                bag.expired.add(new String[]{x.name, date("yyyy/MM/dd", x.end), "1", x.actId, null});
            }
        }
    }

    private static Box find(Bag bag, String actId) {
        for (Box x : bag.boxes) if (x.actId.equals(actId)) return x;
        for (Box x : bag.market) if (x.actId.equals(actId)) return x;
        return null;
    }

    private static String expiredName(Bag bag, String id) {
        for (String[] e : bag.expired) if (e[3].equals(id)) return e[0];
        return null;
    }

    private static int typeGroup(int itemId) {
        for (Object[] i : ITEMS) if ((int) i[0] == itemId) return (int) i[2];
        return 0;
    }

    static String date(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}

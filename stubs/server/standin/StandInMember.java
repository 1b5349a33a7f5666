// Stand-in endpoints of the member pages (sgt.o8app.ui.member, app.gamerecord) and the avatar
// upload: profile data and its edits, the member card, copy texts, linked accounts, game, table-game
// and scratch-card records, honours, the zone list, UploadPhoto and UpdatePhoto (the gift records are
// StandInBag's). Each member's plays and scratch cards are made when the member is first seen, dated
// from that day, and the replies are computed from them and the request.
package standin;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class StandInMember implements StandIn.Area {

    /** One play of a game (or a scratch card): when, the stake and the win. */
    static final class Play {
        final int gameId;
        final String gameName;
        final Date time;
        final double bet, win;

        Play(int gameId, String gameName, Date time, double bet, double win) {
            this.gameId = gameId;
            this.gameName = gameName;
            this.time = time;
            this.bet = bet;
            this.win = win;
        }
    }

    /** A member's page data: the GetMemberDetailData fields, the photo and the plays. */
    static final class State {
        String mobile = "0912345678", birthday = "", email = "", invoiceRecipient = "", phone = "",
                address = "", zoneId = "", invoiceAddress = "", invoiceZoneId = "", photo = "";
        int invoiceType = -1;
        final List<Play> plays = new CopyOnWriteArrayList<>();
        final List<Play> scratches = new CopyOnWriteArrayList<>();
    }

    /** Scratch cards: id, group and name. */
    static final Object[][] SCRATCH_CARDS = {{501, 1, "黃金刮刮樂"}, {502, 1, "幸運七刮刮樂"}};

    /** Zones of the address picker; the first entry is the picker's own placeholder. */
    static final Object[][] ZONES = {
            {0, 0, "請選擇", "", "0", "", 0},
            {1, 1, "台北市", "100", "100", "中正區", 1}, {1, 1, "台北市", "103", "103", "大同區", 1},
            {1, 2, "新北市", "220", "220", "板橋區", 2}, {1, 2, "新北市", "231", "231", "新店區", 2},
            {1, 3, "台中市", "400", "400", "中區", 3}, {1, 3, "台中市", "407", "407", "西屯區", 3}};

    static final Map<String, String> COPY = new LinkedHashMap<>();

    static {
        COPY.put("level", "等級依累積經驗值計算，經驗值由遊戲押分累積。");
        COPY.put("bet", "遊戲押分為本月各遊戲押注點數的總和。");
        COPY.put("firstviplevelluckybag", "首次升級卡別可領取福袋一次。");
        COPY.put("noncycliclogingift", "每日首次登入可領取登入禮。");
        COPY.put("fortune", "財富值依持有點數計算。");
    }

    private final Map<Integer, State> states = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    StandInMember() {
        // EditMemberDetailData and MemberCardDataNew2 are in StandIn.ENCRYPTED; GetZoneList and
        // GetScratchGameList in StandIn.ARRAYS
    }

    /** The plays of the members seen so far, by member id (the lobby's jackpots and marquee are made from them). */
    Map<Integer, List<Play>> plays() {
        Map<Integer, List<Play>> all = new LinkedHashMap<>();
        for (Map.Entry<Integer, State> e : states.entrySet()) all.put(e.getKey(), e.getValue().plays);
        return all;
    }

    State state(StandIn s, StandIn.Member m) {
        return states.computeIfAbsent(m.id, id -> {
            State st = new State();
            Calendar day = Calendar.getInstance();
            int i = 0;
            // a play of each game, 0, 3, 6 and 9 days back
            for (StandIn.Game g : s.games()) {
                Calendar t = (Calendar) day.clone();
                t.add(Calendar.DAY_OF_MONTH, -3 * i++);
                st.plays.add(new Play(g.id, g.name, t.getTime(), 100 * i, 150 * i * i * (i % 2)));
            }
            for (int k = 0; k < SCRATCH_CARDS.length; k++) {
                Calendar t = (Calendar) day.clone();
                t.add(Calendar.DAY_OF_MONTH, -k);
                st.scratches.add(new Play((Integer) SCRATCH_CARDS[k][0], (String) SCRATCH_CARDS[k][2], t.getTime(), 50, 100 * (1 - k)));
            }
            return st;
        });
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) throws Exception {
        StandIn.Member me = c.member();
        if (me == null) return null;
        String b = c.base();
        switch (c.name) {
            case "getmemberdetaildata": {
                State st = state(s, me);
                return StandIn.obj("Mobile", me.mobileBound ? st.mobile : "", "Birthday", st.birthday, "Email", st.email,
                        "InvoiceType", st.invoiceType, "InvoiceRecipient", st.invoiceRecipient, "Phone", st.phone,
                        "Address", st.address, "ZoneId", st.zoneId, "InvoiceAddress", st.invoiceAddress,
                        "InvoiceZoneId", st.invoiceZoneId);
            }
            case "editmemberdetaildata":
                return edit(s, c, me);
            case "membercarddatanew2":
                return card(me);
            case "getcopywriting": {
                String text = COPY.get(String.valueOf(c.str("TypeName")).toLowerCase(Locale.ROOT));
                return text == null ? StandIn.obj("ResultCode", 0, "ResultMsg", "查無文案", "Copywriting", "")
                        : StandIn.obj("ResultCode", 1, "ResultMsg", "", "Copywriting", text);
            }
            case "membermobilegroupinfo": {
                int linked = group(s, me).size();
                return StandIn.obj("ResultCode", 1, "ResultMessage", "", "Data",
                        StandIn.obj("ShowAccountSettings", linked > 1 ? 1 : 0, "ShowNewMergeAccount", linked > 1 ? 1 : 0));
            }
            case "membermobilegrouplist": {
                List<Object> out = new ArrayList<>();
                for (StandIn.Member m : group(s, me)) {
                    out.add(StandIn.obj("MemberID", m.id, "MemberAccount", m.account, "NickName", m.nickName,
                            "Point", (long) m.points, "VIP_Level", m.vipLevel, "VIP_Level_F", "VIP" + m.vipLevel,
                            "IsPrimaryAccount", m == me ? 1 : 0, "IsQueryAccount", m == me ? 1 : 0,
                            "RsaMemberID", Integer.toHexString(m.id * 7919)));
                }
                return StandIn.obj("ResultCode", 1, "ResultMessage", "", "Data", StandIn.obj("List", out));
            }
            case "gamerecord": {
                // the games played in the range, one row each
                int gameId = c.integer("GameId", 0);
                Map<Integer, String> games = new LinkedHashMap<>();
                for (Play p : inRange(state(s, me).plays, c)) {
                    if (gameId <= 0 || p.gameId == gameId) games.put(p.gameId, p.gameName);
                }
                List<Object> rows = new ArrayList<>();
                for (Map.Entry<Integer, String> g : games.entrySet()) {
                    rows.add(StandIn.obj("RowNo", rows.size() + 1, "GameName", g.getValue(), "GameID", g.getKey()));
                }
                return page(rows, c);
            }
            case "gamerecorddetail": {
                // the plays of one game in the range, one row each
                int gameId = c.integer("GameId", 0);
                List<Object> rows = new ArrayList<>();
                for (Play p : inRange(state(s, me).plays, c)) {
                    if (p.gameId != gameId) continue;
                    rows.add(StandIn.obj("RowNo", rows.size() + 1, "GameName", p.gameName,
                            "CreateDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(p.time),
                            "Bet", p.bet, "WinLose", p.win - p.bet));
                }
                return page(rows, c);
            }
            case "tablegamerecorddetail": {
                int gameId = c.integer("GameId", 0);
                List<Object> rows = new ArrayList<>();
                for (Play p : inRange(state(s, me).plays, c)) {
                    if (p.gameId != gameId) continue;
                    rows.add(StandIn.obj("RowNo", rows.size() + 1, "Category", "押注", "Description", p.gameName + " " + day(p.time),
                            "Amount", -p.bet, "Remark", ""));
                    rows.add(StandIn.obj("RowNo", rows.size() + 1, "Category", "派彩", "Description", p.gameName + " " + day(p.time),
                            "Amount", p.win, "Remark", ""));
                }
                return page(rows, c);
            }
            case "getscratchgamelist": {
                List<Object> out = new ArrayList<>();
                for (Object[] card : SCRATCH_CARDS) out.add(StandIn.obj("GameID", card[0] + "," + card[1], "GameName", card[2]));
                return out;
            }
            case "scratchgamerecord": {
                String name = c.str("GameName");
                Map<String, Boolean> names = new LinkedHashMap<>();
                for (Play p : inRange(state(s, me).scratches, c)) {
                    if (c.integer("GameId", 0) <= 0 || p.gameName.equals(name)) names.put(p.gameName, true);
                }
                List<Object> rows = new ArrayList<>();
                for (String n : names.keySet()) rows.add(StandIn.obj("RowNo", rows.size() + 1, "GameName", n));
                return page(rows, c);
            }
            case "scratchgamedetail": {
                String name = c.str("GameName");
                List<Object> rows = new ArrayList<>();
                for (Play p : inRange(state(s, me).scratches, c)) {
                    if (!p.gameName.equals(name)) continue;
                    rows.add(StandIn.obj("RowNo", rows.size() + 1, "GameName", p.gameName,
                            "CreateDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(p.time),
                            "Bet", p.bet, "Win", p.win, "WinLose", p.win - p.bet));
                }
                return page(rows, c);
            }
            case "getmemberhonorlistv2": {
                // wins by amount, and by the rate of win to stake
                List<Play> wins = new ArrayList<>();
                for (Play p : state(s, me).plays) if (p.win > 0) wins.add(p);
                List<Object> win = new ArrayList<>(), rate = new ArrayList<>();
                wins.sort((x, y) -> Double.compare(y.win, x.win));
                for (Play p : wins) win.add(honor(b, p, (int) p.win));
                wins.sort((x, y) -> Double.compare(y.win / y.bet, x.win / x.bet));
                for (Play p : wins) rate.add(honor(b, p, (int) Math.round(p.win / p.bet)));
                return StandIn.result(1, "Data", StandIn.obj("WinRank", win, "BetRateRank", rate));
            }
            case "getzonelist": {
                List<Object> out = new ArrayList<>();
                for (Object[] z : ZONES) {
                    out.add(StandIn.obj("CountryID", z[0], "CityID", z[1], "CityName", z[2], "ZipCode", z[3],
                            "ZoneID", z[4], "ZoneName", z[5], "SortNo", z[6]));
                }
                return out;
            }
            case "uploadphoto": {
                byte[] file = multipartFile(c);
                // a JPEG starts with FF D8
                if (file == null || file.length < 2 || (file[0] & 0xff) != 0xff || (file[1] & 0xff) != 0xd8) return StandIn.obj("ResultCode", 1, "ResultMessage", "不是 JPEG 圖檔", "FileUrl", "");
                String path = "/Html/UploadFiles/Avatar/" + me.id + "_" + StandIn.token(6) + ".jpg";
                photos.put(path, file);
                return StandIn.obj("ResultCode", 0, "ResultMessage", "", "FileUrl", path);
            }
            case "updatephoto": {
                String url = c.str("PicUrl");
                if (url == null || !photos.containsKey(url)) return StandIn.obj("ResultCode", 1, "ResultMessage", "查無此檔案");
                state(s, me).photo = url;
                return StandIn.obj("ResultCode", 0, "ResultMessage", "");
            }
        }
        return null;
    }

    private Object edit(StandIn s, StandIn.Call c, StandIn.Member me) {
        State st = state(s, me);
        String nick = c.str("Nickname");
        if (nick != null && !nick.isEmpty()) {
            if (me.nickNameEdited) return StandIn.obj("ResultCode", 4, "ResultMessage", "暱稱只能修改一次");
            for (StandIn.Member m : s.members.values()) {
                if (m != me && nick.equals(m.nickName)) return StandIn.obj("ResultCode", 2, "ResultMessage", "此暱稱已被使用");
            }
            me.nickName = nick;
            me.nickNameEdited = true;
        }
        String birthday = c.str("Birthday");
        if (birthday != null && !birthday.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            f.setLenient(false);
            try {
                if (f.parse(birthday).after(new Date())) return StandIn.obj("ResultCode", 3, "ResultMessage", "生日不正確");
            } catch (ParseException e) {
                return StandIn.obj("ResultCode", 3, "ResultMessage", "生日不正確");
            }
            st.birthday = birthday;
        }
        st.email = keep(c.str("Email"), st.email);
        st.invoiceRecipient = keep(c.str("InvoiceRecipient"), st.invoiceRecipient);
        st.phone = keep(c.str("Phone"), st.phone);
        st.address = keep(c.str("Address"), st.address);
        st.zoneId = keep(c.str("ZoneId"), st.zoneId);
        st.invoiceAddress = keep(c.str("InvoiceAddress"), st.invoiceAddress);
        st.invoiceZoneId = keep(c.str("InvoiceZoneId"), st.invoiceZoneId);
        int type = c.integer("InvoiceType", -999);
        if (type >= 0) st.invoiceType = type;
        return StandIn.obj("ResultCode", 0, "ResultMessage", "");
    }

    private static String keep(String value, String old) {
        return value == null || value.isEmpty() || "null".equals(value) ? old : value;
    }

    /** The member card: card type from the VIP level, the month's stake and charge from the plays and points. */
    private Object card(StandIn.Member me) {
        int level = Math.max(1, Math.min(6, me.vipLevel));
        int next = Math.min(6, level + 1);
        int charge = (int) me.vipPoints;
        Calendar now = Calendar.getInstance();
        Map<String, Object> months = new LinkedHashMap<>();
        months.put("Year", String.valueOf(now.get(Calendar.YEAR)));
        for (int i = 1; i <= 12; i++) months.put(String.format("CardType%02d", i), i <= now.get(Calendar.MONTH) + 1 ? level : 0);
        return StandIn.obj("ResultCode", 1, "ResultMsg", "", "Data", StandIn.obj(
                "VipRoom", level >= 4 ? 1 : 0,
                "Ranking", StandIn.obj("ThisMonth", level, "ExpiryDate", now.get(Calendar.YEAR) + "/12/31", "NextMonth", level),
                "Charge", StandIn.obj("Title", "VIP" + level, "CardType01", level, "CardType02", next, "CardType03", next,
                        "Charge02", "1000", "Charge03", "5000", "Charge", charge, "Percent", Math.min(100.0, charge / 10.0),
                        "IsAchieved", charge >= 1000, "Hint", "再儲值 " + Math.max(0, 1000 - charge) + " 元升級"),
                "Bet", StandIn.obj("Title", "VIP" + next, "CardType01", level, "CardType02", next, "CardType03", next,
                        "Bet02", "100000", "Bet03", "500000", "Bet", String.valueOf((long) me.todayBet),
                        "Percent", Math.min(100.0, me.todayBet / 1000.0), "IsAchieved", false, "Hint", ""),
                "CardRecord", months,
                "Exp", StandIn.obj("Level", me.level, "LevelValue", me.level * 100, "NextLevelValue", (me.level + 1) * 100,
                        "Percent", 0.0),
                "OtherCharge", "", "OtherBet", ""));
    }

    /** The members sharing the member's bound mobile (every bound member has the same one here). */
    private static List<StandIn.Member> group(StandIn s, StandIn.Member me) {
        List<StandIn.Member> out = new ArrayList<>();
        if (!me.mobileBound) {
            out.add(me);
            return out;
        }
        for (StandIn.Member m : s.members.values()) if (m.mobileBound) out.add(m);
        out.sort((x, y) -> Integer.compare(x.id, y.id));
        return out;
    }

    private static Map<String, Object> honor(String b, Play p, int data) {
        return StandIn.obj("GameName", p.gameName, "RankData", data,
                "CreateDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(p.time),
                "URL_Addr", b + "/Html/Replay/" + p.gameId + "_" + p.time.getTime() + ".html", "GameID", p.gameId);
    }

    /** The plays between StartDate and EndDate ("yyyy/MM/dd HH:mm:ss", either end open when absent). */
    private static List<Play> inRange(List<Play> plays, StandIn.Call c) throws ParseException {
        Date from = date(c.str("StartDate")), to = date(c.str("EndDate"));
        List<Play> out = new ArrayList<>();
        for (Play p : plays) {
            if ((from == null || !p.time.before(from)) && (to == null || !p.time.after(to))) out.add(p);
        }
        return out;
    }

    private static Date date(String text) throws ParseException {
        if (text == null || text.isEmpty() || "null".equals(text)) return null;
        String t = text.replace('-', '/');
        return new SimpleDateFormat(t.length() > 10 ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd", Locale.US).parse(t);
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(d);
    }

    /** Rows of PageIndex (from 1) at PageSize, with TotalRecord the count of the page's rows. */
    private static Map<String, Object> page(List<Object> rows, StandIn.Call c) {
        int size = Math.max(1, c.integer("PageSize", 30));
        int index = Math.max(1, c.integer("PageIndex", 1));
        int from = Math.min(rows.size(), (index - 1) * size);
        List<Object> out = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
        return StandIn.obj("ResultCode", 1, "ResultMsg", "", "TotalRecord", out.size(), "List", out);
    }

    /** The file part of a multipart/form-data body. */
    private static byte[] multipartFile(StandIn.Call c) {
        byte[] body = c.body;
        if (body == null) return null;
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String head = new String(body, StandardCharsets.ISO_8859_1);
        int start = head.indexOf("\r\n\r\n");
        if (start < 0) return null;
        start += 4;
        int stop = head.indexOf(new String(end, StandardCharsets.ISO_8859_1), start);
        if (stop < 0) return null;
        byte[] file = new byte[stop - start];
        System.arraycopy(body, start, file, 0, file.length);
        return file;
    }
}

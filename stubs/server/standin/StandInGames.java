// Stand-in endpoints of the games: the game key and table (GetEncryptionKey, a game's
// GetGroup, GetSeatStatus), the game modules on the CDN (/Html/Android/ResourceGameObjectList.xml, one
// detail file per module and its files), the web games' pages on the CDN (/Html/H5Game/<id>/ and
// /Html/WebGame/<id>/, GetH5Group), the scratch cards on sale (GetScratchCardInfo), the battle hall
// rooms' auth and challenges (CheckGameAuth, GetSmallGameInfo, FDS 139 CmdID 1002, and CmdID 1003 for a
// ranked member's prize once the challenge has ended), the series halls' jackpots (AgGetJP, none kept),
// and the game socket that the engine stand-in joins a table on.
//
// Game socket: lines of JSON. The client sends {"Cmd":"Join","GameID","GroupID","MemberID",
// "LoginKey","JoinType","Seat"}; a LoginKey that GetGroup gave that member for that table gets
// {"Cmd":"Joined","Seat","Points"}, any other {"Cmd":"Denied","Reason"}. {"Cmd":"Leave"} (or the
// connection closing) frees the seat.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import static standin.StandIn.obj;
import static standin.StandIn.result;

public final class StandInGames implements StandIn.Area {
    /** Module versions by game id; a game missing here has version "1". */
    public static final Map<Integer, String> versions = new ConcurrentHashMap<>();
    /** Games whose detail file the CDN serves empty, as an upload that failed leaves it. */
    public static final java.util.Set<Integer> emptyDetails = ConcurrentHashMap.newKeySet();
    /** Who sits where: "gameId/groupId" -> seat -> member id. */
    public static final Map<String, Map<Integer, Integer>> tables = new ConcurrentHashMap<>();
    /** Table tickets from GetGroup: member id -> "gameId/groupId/LoginKey". */
    private static final Map<Integer, String> tickets = new ConcurrentHashMap<>();
    /** A scratch card's price: the stake StandInMember records for each card played. */
    static final int CARD_PRICE = 50;
    /** When the scratch cards went on sale: when the stand-in started. */
    private static final long CARDS_ON_SALE = System.currentTimeMillis();
    private static ServerSocket gameSocket;
    private static StandIn server;

    @Override
    public Object answer(StandIn s, StandIn.Call c) throws Exception {
        StandIn.Member me = c.member();
        switch (c.name) {
            case "getencryptionkey": {
                StandIn.Game g = game(s, c.integer("GameId", 0));
                if (g == null || g.status != 1) return result(0, "ResultMsg", g == null ? "查無此遊戲" : "遊戲維護中");
                return result(1, "ResultMsg", "", "Data", obj("Key", StandIn.token(24)));
            }
            case "getgroup": {
                int gameId = c.integer("GameId", 0), groupId = c.integer("GroupId", 0);
                String loginKey = StandIn.token(16);
                tickets.put(me.id, gameId + "/" + groupId + "/" + loginKey);
                return obj("LoginKey", loginKey, "MemberID", me.id, "TriDESUniID", StandIn.token(8),
                        "TriDESKey", StandIn.token(24), "ServerIP", "127.0.0.1", "ServerPort", gamePort(s));
            }
            case "getarcadefishingeventrank": {
                // the fish event's rank: the members by points
                List<StandIn.Member> ranked = new ArrayList<>(s.members.values());
                ranked.sort((a, b) -> Double.compare(b.points, a.points));
                List<Object> rows = new ArrayList<>();
                for (StandIn.Member m : ranked) {
                    rows.add(obj("RowNo", rows.size() + 1, "NickName", m.nickName, "RankData", String.valueOf((long) m.points),
                            "GameName", "", "SeatID", 0, "Date", "", "isRed", m == me));
                }
                return result(1, "ResultMsg", "", "Data", StandIn.list(obj("EventID", "1", "EventRankRows", rows,
                        "EventUrl", c.base() + "/Html/Static/FishEvent.html", "IsShow1to1", true, "IsShow1to100", true,
                        "WebBigPNG", c.base() + "/Html/UploadFiles/FishEvent/big.png")));
            }
            case "getscratchcardinfo": {
                // the cards whose plays StandInMember records, on sale while a scratch game (open type 4) is open
                boolean onSale = false;
                for (StandIn.Game g : s.games) onSale |= g.openType == 4 && g.status == 1;
                List<Object> cards = new ArrayList<>();
                for (Object[] card : StandInMember.SCRATCH_CARDS) {
                    String art = "/Html/UploadFiles/ScratchCard/" + card[0] + "_" + card[1];
                    cards.add(obj("GameID", card[0], "GroupID", card[1], "CardStatus", onSale ? 1 : 0, "CardName", card[2],
                            "CardPrice", CARD_PRICE, "MobileAppImgPath", art + ".png", "MobileAppCardImgPath", art + "_card.png",
                            "MobileAppCardImgPath1", art + "_card1.png", "CardInfo", card[2] + "：每張 " + CARD_PRICE + " 點",
                            "ScratchInfo", "刮開三個相同圖案即中獎", "WebCardImgPath", art + "_web.png",
                            "WebCardImgPath1", art + "_web1.png", "StartDate", CARDS_ON_SALE));
                }
                return result(1, "Data", cards);
            }
            case "checkgameauth": {
                // a member may play a game (GameID, GroupID) that is on the list, open, and within its VIP level
                StandIn.Game g = game(s, c.integer("GameID", 0));
                if (me == null) return null;
                if (g == null) return result(0, "ResultMsg", "查無此遊戲");
                if (g.status != 1) return result(0, "ResultMsg", "遊戲維護中");
                if (me.vipLevel < g.vipLevel) return result(0, "ResultMsg", "VIP" + g.vipLevel + "以上可進入遊戲");
                return result(1);
            }
            case "getsmallgameinfo": {
                // the challenge running in a battle hall room, if it is the one asked for; the lobby's prize
                // popup asks by ActivityID alone (GameID and GroupID 0)
                int activityId = c.integer("ActivityID", 0);
                Challenge ch = challenges.get(c.integer("GameID", 0) + "/" + c.integer("GroupID", 0));
                if (c.integer("GameID", 0) == 0 && c.integer("GroupID", 0) == 0) {
                    for (Challenge any : challenges.values()) if (any.activityId == activityId) ch = any;
                }
                if (ch == null || ch.activityId != activityId) return result(0, "ResultMsg", "活動已結束");
                SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                return result(1, "Data", obj("ActivityID", ch.activityId, "ChallengePool", ch.pool,
                        "EndTime", gmt8.format(new Date(ch.endMillis)),
                        "ImageUrlAndroid", c.base() + "/Html/UploadFiles/Challenge/" + ch.activityId + ".png"));
            }
            case "getseatstatus": {
                // the seats a table game asks about (GameSeat: seat numbers, comma-separated) and who sits there
                Map<Integer, Integer> seats = table(c.integer("GameID", 0), c.integer("GroupID", 0));
                List<Object> out = new ArrayList<>();
                for (String seat : String.valueOf(c.str("GameSeat")).split(",")) {
                    if (parse(seat.trim()) >= 0) out.add(obj("Seat", parse(seat.trim()), "MemberID", seats.getOrDefault(parse(seat.trim()), 0)));
                }
                return out;
            }
            case "aggetjp":
                // the series halls' jackpots by game id: the stand-in keeps none
                return result(1, "Data", obj());
            case "geth5group": {
                String[] ids = String.valueOf(c.str("Data")).split("#@\\$");
                StandIn.Game g = game(s, parse(ids[0]));
                if (g == null) return obj("ResultCode", 0, "ResultMsg", "查無此遊戲");
                return obj("H5GameUrl", pageUrl(c.base(), g, ids.length > 1 ? parse(ids[1]) : 0));
            }
        }
        return null;
    }

    /** The rooms (groups) of a battle hall game (open type 8), as the server lists and opens them. */
    static final int[] HALL_ROOMS = {22, 4, 5, 6, 7, 8};
    /** Challenges running in battle hall rooms: "gameId/groupId" -> challenge. */
    public static final Map<String, Challenge> challenges = new ConcurrentHashMap<>();

    /** The shares of the pool, in percent, that the first ranks of an ended challenge win. */
    static final int[] PRIZE_SHARES = {50, 30, 20};

    /** A challenge (an activity) in a room: its id, prize pool and end, and its members by rank. */
    public static final class Challenge {
        final int activityId, pool;
        final long endMillis;
        /** Member ids, first rank first. */
        public final List<Integer> ranking = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The members whose prize message has gone out. */
        final java.util.Set<Integer> awarded = ConcurrentHashMap.newKeySet();

        public Challenge(int activityId, int pool, long endMillis) {
            this.activityId = activityId;
            this.pool = pool;
            this.endMillis = endMillis;
        }
    }

    /** The groups a game is listed and opened in: a battle hall game's rooms, any other game's the point type asked. */
    static int[] groups(StandIn.Game g, int pointType) {
        return g.openType == 8 ? HALL_ROOMS : new int[]{pointType};
    }

    /** FDS 139 messages (CmdID 1002) of the running challenges, as a subscription to activities gets them. */
    static List<String> activities() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Challenge> e : challenges.entrySet()) {
            String[] room = e.getKey().split("/");
            boolean open = e.getValue().endMillis > System.currentTimeMillis();
            out.add(StandIn.Json.write(obj("CmdID", 1002, "Data", obj("ActivityID", e.getValue().activityId,
                    "OpenState", open ? 1 : 2, "GameID", parse(room[0]), "GroupID", parse(room[1])))));
        }
        return out;
    }

    /**
     * FDS 139 messages (CmdID 1003) of the member's prizes in the challenges that have ended, each once:
     * the rank, and the rank's share of the pool.
     */
    static List<String> prizes(StandIn.Member me) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Challenge> e : challenges.entrySet()) {
            Challenge ch = e.getValue();
            int rank = ch.ranking.indexOf(me.id) + 1;
            if (ch.endMillis > System.currentTimeMillis() || rank < 1 || rank > PRIZE_SHARES.length || !ch.awarded.add(me.id)) continue;
            out.add(StandIn.Json.write(obj("CmdID", 1003, "Data", obj("GameID", parse(e.getKey().split("/")[0]), "Rank", rank,
                    "Reward", (int) ((long) ch.pool * PRIZE_SHARES[rank - 1] / 100), "PointType", me.vipLevel > 0 ? 2 : 1,
                    "ActivityID", ch.activityId))));
        }
        return out;
    }

    /**
     * A web game's page on the CDN, for the game list's Url and GetH5Group: an H5 game's (open type 5)
     * under /Html/H5Game/, the other games the game tab opens in a web view under /Html/WebGame/; ""
     * for the rest (engine games, and the series halls, which load their own page).
     */
    static String pageUrl(String base, StandIn.Game g, int groupId) {
        if (g.openType == 5) return base + "/Html/H5Game/" + g.id + "/index.html?GroupID=" + groupId;
        if (g.openType == 11 || g.openType == 13 || g.openType == 16 || g.openType >= 19 && g.openType <= 23) {
            return base + "/Html/WebGame/" + g.id + "/index.html?GroupID=" + groupId;
        }
        return "";
    }

    /** The page of a web game (see pageUrl) that is on the list, or null when the path is no such page. */
    static byte[] gamePage(StandIn s, String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)/Html/(H5Game|WebGame)/(\\d+)/index\\.html").matcher(path);
        StandIn.Game g = m.matches() ? game(s, parse(m.group(2))) : null;
        if (g == null || !pageUrl("", g, 0).toLowerCase(Locale.ROOT).startsWith(path.toLowerCase(Locale.ROOT) + "?")) return null;
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g.name + "</title></head><body><h1>" + g.name
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Puts a game of the given open type (games.json GameOpenType) on the stand-in's game list. */
    public static void addGame(StandIn s, int id, String name, boolean slot, int openType) {
        StandIn.Game g = new StandIn.Game(id, name, slot, 100 + s.games.size());
        g.openType = openType;
        s.games.add(g);
    }

    /** Takes a game off the stand-in's game list. */
    public static void removeGame(StandIn s, int id) {
        s.games.removeIf(g -> g.id == id);
    }

    /** A game's GetGroup (not the FDS one) is answered here. */
    static boolean isTable(StandIn s, StandIn.Call c) {
        return game(s, c.integer("GameId", 0)) != null;
    }

    static StandIn.Game game(StandIn s, int id) {
        for (StandIn.Game g : s.games) if (g.id == id) return g;
        return null;
    }

    // ---- CDN: module list, detail files, module files

    /** The body of a module file under /Html/Android/, or null when the path is no module's. */
    static byte[] cdnFile(StandIn s, String path) {
        String name = path.substring("/Html/Android/".length()).replace('\\', '/');
        if (name.equalsIgnoreCase("ResourceGameObjectList.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GameObjectList>\n");
            for (StandIn.Game g : s.games) {
                xml.append("  <gameObject gameID=\"").append(g.id).append("\"><dateCode>").append(version(g.id))
                        .append("</dateCode><xmlFile>").append(g.id).append(".xml</xmlFile></gameObject>\n");
            }
            return xml.append("</GameObjectList>\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        int slash = name.indexOf('/');
        if (slash < 0 && name.endsWith(".xml")) {
            StandIn.Game g = game(s, parse(name.substring(0, name.length() - 4)));
            if (g == null) return null;
            if (emptyDetails.contains(g.id)) return new byte[0];
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<fileobjects>\n");
            for (String file : moduleFiles(g.id)) {
                byte[] body = moduleFile(g.id, file);
                xml.append("  <fileobject><filename>").append(g.id).append('\\').append(file).append("</filename><filesize>")
                        .append(body.length).append("</filesize><hashdigest>").append(md5(body)).append("</hashdigest></fileobject>\n");
            }
            return xml.append("</fileobjects>\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        if (slash > 0) {
            StandIn.Game g = game(s, parse(name.substring(0, slash)));
            String file = name.substring(slash + 1);
            if (g != null && moduleFiles(g.id).contains(file)) return moduleFile(g.id, file);
        }
        return null;
    }

    private static String version(int gameId) {
        return versions.getOrDefault(gameId, "1");
    }

    private static List<String> moduleFiles(int gameId) {
        List<String> files = new ArrayList<>();
        files.add("libgame_32.so");
        files.add("libgame_64.so");
        files.add("res/game.json");
        return files;
    }

    /** A module file: it names its game, version and file, which is what the engine stand-in checks. */
    private static byte[] moduleFile(int gameId, String file) {
        return ("{\"Module\":" + gameId + ",\"Version\":\"" + version(gameId) + "\",\"File\":\"" + file + "\"}\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String md5(byte[] body) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) hex.append(String.format("%02x", b));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    // ---- game socket

    private static synchronized int gamePort(StandIn s) throws IOException {
        if (gameSocket == null || server != s) {
            server = s;
            gameSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            ServerSocket listening = gameSocket;
            Thread accept = new Thread(() -> {
                while (!listening.isClosed()) {
                    try {
                        Socket client = listening.accept();
                        Thread t = new Thread(() -> serve(s, client), "stand-in game client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }, "stand-in game socket");
            accept.setDaemon(true);
            accept.start();
        }
        return gameSocket.getLocalPort();
    }

    private static void serve(StandIn s, Socket client) {
        String table = null;
        int seat = -1;
        try (Socket sock = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = sock.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                Map<?, ?> cmd = (Map<?, ?>) StandIn.Json.parse(line);
                StandIn.log("game socket " + line);
                String name = String.valueOf(cmd.get("Cmd"));
                Object reply;
                if (name.equals("Join")) {
                    int memberId = num(cmd.get("MemberID")), gameId = num(cmd.get("GameID")), groupId = num(cmd.get("GroupID"));
                    String ticket = tickets.get(memberId);
                    StandIn.Member m = s.members.get(memberId);
                    if (m == null || !(gameId + "/" + groupId + "/" + cmd.get("LoginKey")).equals(ticket)) {
                        reply = obj("Cmd", "Denied", "Reason", "LoginKey");
                    } else {
                        table = gameId + "/" + groupId;
                        Map<Integer, Integer> seats = tables.computeIfAbsent(table, k -> new ConcurrentHashMap<>());
                        seat = num(cmd.get("Seat"));
                        if (seat < 0 || seats.containsKey(seat) && seats.get(seat) != memberId) {
                            seat = 0;
                            while (seats.containsKey(seat)) seat++;
                        }
                        seats.put(seat, memberId);
                        reply = obj("Cmd", "Joined", "Seat", seat, "Points", m.points);
                    }
                } else if (name.equals("Leave")) {
                    leave(table, seat);
                    table = null;
                    reply = obj("Cmd", "Left");
                } else {
                    reply = obj("Cmd", "Unknown");
                }
                out.write((StandIn.Json.write(reply) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception closed) {
            // the client went away
        } finally {
            leave(table, seat);
        }
    }

    private static void leave(String table, int seat) {
        if (table != null && tables.containsKey(table)) tables.get(table).remove(seat);
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        return o == null ? -1 : parse(String.valueOf(o));
    }

    /** The LoginKey that the member's last GetGroup gave for a game's table. */
    public static String loginKey(int memberId) {
        String ticket = tickets.get(memberId);
        return ticket == null ? null : ticket.substring(ticket.lastIndexOf('/') + 1);
    }

    /** The seats taken at a table. */
    public static Map<Integer, Integer> table(int gameId, int groupId) {
        return tables.getOrDefault(gameId + "/" + groupId, new ConcurrentHashMap<>());
    }
}

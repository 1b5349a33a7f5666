// Stand-in endpoints of the lobby (sgt.o8app.ui.NewMainActivity and the managers of sgt.o8app.main
// that it starts): the start-up dialogs of StartupDialogManager (IsUpgradeVIPCardLevel and ClearFlag
// for the VIP card notice, GetSpecialOffer type 2 for the offer picture, GetFortuneMoney for the VIP
// points), the fortune money of the bank badge (GetFortuneMoneyInfo), the bank's VIP card progress
// (GetLimEventMemberCardInfo). Each member's pending notice,
// offer and fortune money are kept here, keyed by member id; the lobby's calls are recorded
// (received) so that a test can tell what the stand-in got. dropFds closes a member's FDS socket as
// a server that dropped the member does: its FDS logins are refused until it fetches new connection
// info (GetGroup).
// The game tab's data: the jackpot strip (GetJPInfo; each of its four grows with its share of the
// stakes of the plays that StandInMember records), the marquee (GetMarquee for the wins at table games,
// GetMarqueeForNewSlot for those at slot games, in the lines of MarqueeFormat.json) and the bulletins
// (GetBulletin: the posted ones, and a system bulletin while maintenance is on), the battle hall's
// banner ads (GetADByPoint) and a game room's float button (FloatingButton) for the challenges running,
// the rules of the hall of fame's screenshots (GetUploadHallOfFameLogRule), and the members who have
// the VIP black lobby (MainSetting's BlackUrl, GetBlackLobbyInfo). Calls that only report
// (SetBreakPointAPI, DeviceClickTrace) are kept in reported.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.StandIn.list;
import static standin.StandIn.obj;
import static standin.StandIn.result;

public final class StandInLobby implements StandIn.Area {
    /** The VIP card notice's flag bit, cleared by ClearFlag once the notice was shown. */
    static final long CARD_NOTICE_FLAG = 1L << 15;

    /** Calls of the lobby's start chain as "memberId name" (lower-case endpoint names). */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** Member id -> the VIP card type whose notice is still to be shown. */
    public static final Map<Integer, Integer> cardNotice = new ConcurrentHashMap<>();
    /** Member id -> the special offer's picture file; no entry, no offer. */
    public static final Map<Integer, String> offer = new ConcurrentHashMap<>();
    /** Member id -> fortune money to be received; no entry, none. */
    public static final Map<Integer, Integer> fortune = new ConcurrentHashMap<>();

    /** The lobby's jackpots (GetJPInfo's ids 9201-9204): id, base, and the per mille of every stake that goes in. */
    static final int[][] JACKPOTS = {{9201, 10_000_000, 20}, {9202, 1_000_000, 10}, {9203, 100_000, 5}, {9204, 10_000, 2}};
    /** Bulletins posted by the operator (GetBulletin), oldest first. */
    public static final List<String> bulletins = new CopyOnWriteArrayList<>();
    /** Members (ids) who have the VIP black lobby. */
    public static final Set<Integer> blackLobby = ConcurrentHashMap.newKeySet();
    /** The hall of fame takes a game's screenshot of a win at a stake of at least betRule and of winRateRule times it. */
    public static volatile int betRule = 1000, winRateRule = 50;
    /** What the report-only calls said, as "memberId name {params}". */
    public static final List<String> reported = new CopyOnWriteArrayList<>();

    private static final String[] CHAIN = {"reconnectionapi", "userkeeponline", "shieldedword", "itemlist",
            "getmembertalkcount", "getmembertransfermessage", "unconfirmtransfer", "getfriendlistforbidden",
            "registerdevice", "getiminfo", "getnewestnewsid", "getscratchcardinfo", "getgamelistforrecord",
            "getfishkingex1wl", "getinterfacelicensegameidmappinglist", "closeapi"};

    StandInLobby() {
        for (String name : CHAIN) StandIn.FIRST.add(name);
    }

    /** Closes the FDS sockets of member, as a dropped connection does; FDS logins wait for its next GetGroup. */
    public static void dropFds(StandIn server, StandIn.Member member) {
        member.fdsRefused = true;
        for (StandIn.FdsClient client : server.fdsClients) {
            if (client.member == member) client.close();
        }
    }

    /** Clears member's web session as a log-in elsewhere does: UserKeepOnline answers "Clear". */
    public static void clear(StandIn.Member member) {
        member.session.kicked = true;
    }

    /** Whether member made the call name (lower-case), or it came with no session (as CDN files may). */
    public static boolean got(StandIn.Member member, String name) {
        return received.contains(member.id + " " + name) || received.contains("0 " + name);
    }

    /** The lobby's jackpot of id (one of JACKPOTS): its base and its share of the stakes played. */
    public static double jackpot(int id) {
        double stakes = 0;
        for (List<StandInMember.Play> plays : StandIn.area(StandInMember.class).plays().values()) {
            for (StandInMember.Play p : plays) stakes += p.bet;
        }
        for (int[] jp : JACKPOTS) if (jp[0] == id) return jp[1] + stakes * jp[2] / 1000;
        throw new IllegalArgumentException("no jackpot " + id);
    }

    /** MarqueeFormat.json: the marquee's line for each TypeID, SID (4 digits) and PrizeType (2 digits). */
    static Map<String, Object> marqueeFormat() {
        return obj("2000100", "恭喜 %s 在 %s 贏得 %s 點！", "2000200", "恭喜 %s 在 %s 拉霸贏得 %s 點！");
    }

    /** The marquee's lines: the wins of the plays at slot games (GetMarqueeForNewSlot) or at table games (GetMarquee). */
    private static List<Object> marquee(StandIn s, boolean slot) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, List<StandInMember.Play>> e : StandIn.area(StandInMember.class).plays().entrySet()) {
            StandIn.Member m = s.members.get(e.getKey());
            for (StandInMember.Play p : e.getValue()) {
                StandIn.Game g = StandInGames.game(s, p.gameId);
                if (m == null || g == null || g.slot != slot || p.win <= 0) continue;
                String content = m.nickName + "," + p.gameName + "," + (long) p.win;
                int group = m.vipLevel > 0 ? 2 : 1;
                out.add(slot ? obj("SID", 2, "TypeID", 2, "GameID", g.id, "GroupID", group, "Content", content, "CreateTime", p.time.getTime())
                        : obj("SID", 1, "TypeID", 2, "GameID", g.id, "GroupID", group, "Content", content, "CreateDate", p.time.getTime(),
                                "PrizeType", "0"));
            }
        }
        return out;
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) {
        StandIn.Member me = c.member();
        for (String name : CHAIN) {
            if (name.equals(c.name)) {
                received.add((me == null ? 0 : me.id) + " " + c.name);
                return null;
            }
        }
        if (me == null) return null;
        switch (c.name) {
            case "isupgradevipcardlevel": {
                Integer card = cardNotice.get(me.id);
                return obj("ResultCode", 1, "ResultMsg", "", "IsShow", card == null ? 0 : 1,
                        "CardType", card == null ? me.vipLevel : card, "Flag", card == null ? 0 : CARD_NOTICE_FLAG);
            }
            case "getlimeventmembercardinfo": {
                // the bank's card progress: the member's VIP card (1-6) and the next one
                int now = Math.min(Math.max(me.vipLevel, 1), 6);
                return result(1, "NowCardType", now, "NextCardType", Math.min(now + 1, 6), "MemberClass", 0,
                        "Percent", (int) Math.min(100, me.vipPoints / 10), "TopHtmlWord", "目前 <b>VIP" + now + "</b>",
                        "FootHtmlWord", now < 6 ? "再累積即可升級 VIP" + (now + 1) : "");
            }
            case "clearflag":
                if ((Long.parseLong(String.valueOf(c.params.getOrDefault("Flag", "0")).replaceAll("\\.0$", "")) & CARD_NOTICE_FLAG) != 0) {
                    cardNotice.remove(me.id);
                }
                return result(1);
            case "getspecialoffer": {
                if (c.integer("StoreActivityType", 0) != 2) return null;
                String picture = offer.get(me.id);
                return picture == null ? result(0)
                        : result(2, "ADPictureUrl", c.base() + "/Html/UploadFiles/Store/" + picture);
            }
            case "getfortunemoney":
                received.add(me.id + " " + c.name);
                return obj("ResultCode", 1, "ResultMsg", "", "IsShow", me.vipPoints > 0 ? 1 : 0,
                        "VIP_Value", (int) me.vipPoints, "VIP_LevelName", "VIP" + me.vipLevel);
            case "getjpinfo": {
                // the lobby's jackpots; the member's plays are made when first seen
                StandIn.area(StandInMember.class).state(s, me);
                List<Object> out = new ArrayList<>();
                for (int[] jp : JACKPOTS) out.add(obj("GameID", jp[0], "Data", String.format(Locale.US, "%.2f", jackpot(jp[0]))));
                return out;
            }
            case "getmarquee":
                StandIn.area(StandInMember.class).state(s, me);
                return marquee(s, false);
            case "getmarqueefornewslot":
                return marquee(s, true);
            case "getbulletin": {
                List<Object> data = new ArrayList<>();
                // TypeID 4, a system bulletin, held on the marquee for SleepSeconds; the posted ones take turns with its lines
                if (s.maintenance) data.add(obj("TypeID", 4, "SID", 0, "Content", "系統即將進行維護，請盡速離開遊戲", "SleepSeconds", 30));
                for (int i = 0; i < bulletins.size(); i++) data.add(obj("TypeID", 3, "SID", i + 1, "Content", bulletins.get(i), "SleepSeconds", 0));
                return result(1, "Data", data);
            }
            case "getadbypoint": {
                // the battle hall's banner (AdFlag 1 << 25): an ad for each challenge running
                List<Object> ads = new ArrayList<>();
                for (StandInGames.Challenge ch : StandInGames.challenges.values()) {
                    if (ch.endMillis <= System.currentTimeMillis()) continue;
                    ads.add(obj("AdFlag", c.integer("AdFlag", 0), "DurationSeconds", 5, "AdMode", 1, "AdLocation", 0, "Info", list(obj(
                            "ADUrl", "/Html/UploadFiles/Challenge/" + ch.activityId + ".png",
                            "ConnectionUrl", c.base() + "/Html/Static/Challenge.html?ActivityID=" + ch.activityId))));
                }
                return result(1, "Data", ads);
            }
            case "floatingbutton": {
                // a game room's float button: the challenge running in it, with its end (seconds) and pool
                StandInGames.Challenge ch = StandInGames.challenges.get(c.str("gameID") + "/" + c.str("groupID"));
                List<Object> icons = new ArrayList<>();
                if (ch != null && ch.endMillis > System.currentTimeMillis()) {
                    icons.add(obj("Title", "挑戰賽", "IconImgUrl", c.base() + "/Html/UploadFiles/Challenge/" + ch.activityId + ".png",
                            "TagUrl", "", "EventUrl", c.base() + "/Html/Static/Challenge.html?ActivityID=" + ch.activityId,
                            "InfoTime", ch.endMillis / 1000, "InfoList", list("獎池 " + ch.pool + " 點"), "Progress", -1));
                }
                return obj("ResultCode", 1, "IconList", icons);
            }
            case "getuploadhalloffamelogrule":
                return result(1, "Data", obj("BetRule", betRule, "WinRateRule", winRateRule));
            case "setbreakpointapi":
            case "deviceclicktrace":
                reported.add(me.id + " " + c.name + " " + StandIn.Json.write(c.params));
                return c.name.equals("deviceclicktrace") ? obj("Result", 1, "ResultMsg", "") : result(1);
            case "getfortunemoneyinfo": {
                Integer money = fortune.get(me.id);
                long now = System.currentTimeMillis();
                return obj("ResultCode", money == null ? -2 : 1, "ResultMsg", "",
                        "Data", obj("FortuneMoney", String.valueOf(money == null ? 0 : money),
                                "NextReceiveTime", now + 24L * 3600 * 1000, "ServerDateTime", now));
            }
        }
        return null;
    }
}

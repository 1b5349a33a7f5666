// Stand-in endpoints of the lobby (sgt.o8app.ui.NewMainActivity and the managers of sgt.o8app.main
// that it starts): the start-up dialogs of StartupDialogManager (IsUpgradeVIPCardLevel and ClearFlag
// for the VIP card notice, GetSpecialOffer type 2 for the offer picture, GetFortuneMoney for the VIP
// points), the fortune money of the bank badge (GetFortuneMoneyInfo), the bank's VIP card progress
// (GetLimEventMemberCardInfo). Each member's pending notice,
// offer and fortune money are kept here, keyed by member id; the lobby's calls are recorded
// (received) so that a test can tell what the stand-in got. dropFds closes a member's FDS socket as
// a server that dropped the member does: its FDS logins are refused until it fetches new connection
// info (GetGroup).
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

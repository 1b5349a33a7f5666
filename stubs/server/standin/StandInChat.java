// Stand-in endpoints of the chat screens (app.realtime.chat, app.chatlist, sgt.o8app.ui.chat,
// sgt.o8app.ui.realtime): the members online in the chat (GetOnlineMemberList, and of given ids
// QueryMemberOnline), the member's rooms, one room's data (GetRoomInfo) and the public channels,
// creating and changing a room (the room is made on the chat stand-in, ChatServer, with its
// password), and the customer-support form; the notices of what a member was given (notice). The
// rooms themselves live in ChatServer.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.StandIn.list;
import static standin.StandIn.obj;
import static standin.StandIn.token;

public final class StandInChat implements StandIn.Area {
    /** The words the chat masks (ShieldedWord.json). */
    public static final List<String> SHIELDED_WORDS = new CopyOnWriteArrayList<>(List.of("笨蛋", "fuck"));

    StandInChat() {
        StandIn.FIRST.add("getmemberchatlist");
        StandIn.FIRST.add("shieldedword");
        StandIn.ENCRYPTED.add("updatechat");
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) throws Exception {
        if (c.name.equals("shieldedword")) return new ArrayList<Object>(SHIELDED_WORDS);
        StandIn.Member me = c.member();
        if (me == null) return null;
        ChatServer chat = s.chat;
        String bare = me.id + "@" + s.imHost;
        switch (c.name) {
            case "getonlinememberlist": {
                // the members signed in to the chat server
                List<Object> out = new ArrayList<>();
                for (StandIn.Member m : s.members.values()) {
                    String jid = m.id + "@" + s.imHost;
                    if (chat.online(jid)) out.add(obj("Jid", jid, "MemberId", m.id, "Nickname", m.nickName,
                            "AvatarUrl", StandIn.avatar(c.base(), m), "Level", m.level, "VipLevel", m.vipLevel));
                }
                return out;
            }
            case "querymemberonline": {
                // each asked member id, IsOnline 1 while it has a session on the chat server
                Object ids = c.params.get("Data");
                if (ids instanceof String) ids = StandIn.Json.parse((String) ids);
                List<Object> out = new ArrayList<>();
                for (Object id : StandIn.asList(ids)) {
                    int memberId = Integer.parseInt(String.valueOf(id).replaceAll("\\.0$", ""));
                    out.add(obj("MemberId", memberId, "IsOnline", chat.online(memberId + "@" + s.imHost) ? 1 : 0));
                }
                return out;
            }
            case "getroominfo": {
                // the room of RoomJid; its password only for its owners and members
                ChatServer.Room room = chat.rooms.get(String.valueOf(c.str("RoomJid")).toLowerCase());
                if (room == null) return obj("ResultCode", 0, "ResultMsg", "無此聊天室");
                boolean in = room.owners.contains(bare) || room.members.contains(bare);
                List<Object> avatars = new ArrayList<>();
                for (String j : members(room)) {
                    StandIn.Member m = s.members.get(Integer.parseInt(j.substring(0, j.indexOf('@'))));
                    if (m != null) avatars.add(StandIn.avatar(c.base(), m));
                }
                return obj("RoomJid", room.jid, "RoomName", room.name, "Password", in ? room.password : "",
                        "PlayerCount", room.occupants(), "AvatarUrl", avatars);
            }
            case "getmemberchatlist": {
                List<Object> out = new ArrayList<>();
                for (ChatServer.Room room : chat.rooms.values()) {
                    if (room.owners.contains(bare) || room.members.contains(bare)) {
                        List<Object> ids = new ArrayList<>();
                        for (String j : members(room)) ids.add(j.substring(0, j.indexOf('@')));
                        out.add(obj("RoomJid", room.jid, "RoomName", room.name, "Password", room.password,
                                "PlayerCount", room.occupants(), "MemberIdList", ids));
                    }
                }
                return out;
            }
            case "updatechat": {
                // RoomJid "" makes a room owned by the caller; otherwise its owner changes name and privacy.
                String jid = c.str("RoomJid");
                String name = c.str("RoomName");
                boolean isPublic = "1".equals(c.str("IsPublic"));
                ChatServer.Room room;
                if (jid == null || jid.isEmpty()) {
                    room = chat.room("room" + me.id + "_" + token(6).toLowerCase() + "@" + chat.service(), name);
                    room.owners.add(bare);
                    room.password = token(8);
                } else {
                    room = chat.rooms.get(jid.toLowerCase());
                    if (room == null || !room.owners.contains(bare)) {
                        return obj("ResultCode", 1, "ResultMessage", "無此聊天室", "RoomJid", "", "SysPassword", "",
                                "RoomPassword", "", "RoomName", "");
                    }
                }
                room.name = name;
                room.membersOnly = !isPublic;
                return obj("ResultCode", 0, "ResultMessage", "", "RoomJid", room.jid, "SysPassword", room.password,
                        "RoomPassword", "", "RoomName", room.name);
            }
            default:
                return null;
        }
    }

    /**
     * Tells the member, in the public channels it sits in, of what it was given: a notice card
     * (header COMPOSITE with style GDS_MESSAGE, the body as NotifyJson reads it) whose link opens
     * the screen of its type: 2 a box, 3 a gift (both MyTreasureActivity), 4 a virtual card
     * (MyVirtualActivity), 5 points (LaugbeActivity). itemId names its picture on the CDN.
     */
    static void notice(StandIn s, StandIn.Member m, int type, String title, String msg, int itemId) {
        String card = StandIn.Json.write(obj("type", type, "title", title, "msg", msg, "link_text", "查看",
                "item_id", itemId, "use_local_image", false));
        s.chat.notice(m.id + "@" + s.imHost, StandIn.Json.write(obj("header", obj("type", "COMPOSITE", "style", "GDS_MESSAGE"),
                "body", card, "msg_id", "system_" + System.currentTimeMillis())));
    }

    /** The room's owners, then its members (bare jids). */
    private static List<String> members(ChatServer.Room room) {
        List<String> out = new ArrayList<>(room.owners);
        out.addAll(room.members);
        return out;
    }
}

// Stand-in endpoints of the chat screens (app.realtime.chat, app.chatlist, sgt.o8app.ui.chat,
// sgt.o8app.ui.realtime): the member's rooms and the public channels, creating and changing a room
// (the room is made on the chat stand-in, ChatServer, with its password), and the customer-support
// form. The rooms themselves live in ChatServer.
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
    }

    @Override
    public Object answer(StandIn s, StandIn.Call c) throws Exception {
        if (c.name.equals("shieldedword")) return new ArrayList<Object>(SHIELDED_WORDS);
        StandIn.Member me = c.member();
        if (me == null) return null;
        ChatServer chat = s.chat;
        String bare = me.id + "@" + s.imHost;
        switch (c.name) {
            case "getmemberchatlist": {
                List<Object> out = new ArrayList<>();
                for (ChatServer.Room room : chat.rooms.values()) {
                    if (room.owners.contains(bare) || room.members.contains(bare)) {
                        out.add(obj("RoomJid", room.jid, "RoomName", room.name, "Password", room.password,
                                "IsPublic", room.membersOnly ? 0 : 1));
                    }
                }
                return out;
            }
            default:
                return null;
        }
    }
}

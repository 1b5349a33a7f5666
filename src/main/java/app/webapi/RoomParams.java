/*
 * Adds the room and owner JIDs to a request parameter map.
 */
package app.webapi;

import java.util.Map;

public class RoomParams {
    static public void putRoomOwner(Map<String, Object> map, String roomJid, String ownerJid) {
        map.put("RoomJid", roomJid);
        map.put("OwnerJid", ownerJid);
    }
}

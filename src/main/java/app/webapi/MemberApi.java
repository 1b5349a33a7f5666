/*
 * Adds the member ID to a request parameter map under MemberId.
 */
package app.webapi;

import java.util.Map;

public class MemberApi {
    static public void putMemberId(Map<String, Object> map, int memberId) {
        map.put("MemberId", memberId);
    }
}

/*
 * Puts a TypeName into a request map and reads the reply's ResultCode, ResultMsg and Copywriting,
 * all required, into a CopywritingResult; any missing key throws JSONException.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeNameParams
{

    public static void putTypeName(Map<String, Object> map, String typeName)
    {
        map.put("TypeName", typeName);
    }

    public static final class CopywritingResult
    {
        public int resultCode;
        public String resultMsg;
        public String copywriting;
    }

    public static final void parseCopywriting(JSONObject jo, CopywritingResult result) throws JSONException
    {
        result.resultCode = jo.getInt("ResultCode");
        result.resultMsg = jo.getString("ResultMsg");
        result.copywriting = jo.getString("Copywriting");
    }
}

/*
 * Supplies the "TransferNo" request field and parses a top-level array of memo objects into
 * MemoItem entries, in array order. Each element needs CreateDate and Memo. An empty array gives
 * an empty list, and a bad element throws JSONException with no partial list.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备注解析器
 * 处理备注信息的请求参数和响应数据
 */
public class MemoParser {

    /**
     * 添加转帐编号参数到请求参数映射
     * 构建请求表单数据所需的参数
     *
     * @param params 请求参数映射
     * @param transferNo 转帐编号
     */
    public static void putTransferNo(Map<String, Object> params, int transferNo) {
        // Replaces any TransferNo already in the map.
        params.put("TransferNo", transferNo);
    }

    /**
     * 备注项目
     */
    public static final class MemoItem {
        /**
         * Kept as the raw string from the reply; it is not parsed as a date.
         */
        public String createDate;       // 生成日期
        public String memo;             // 备注内容
    }

    /**
     * 解析备注列表 JSON 数组
     */
    public static final List<MemoItem> parseMemoList(JSONArray jsonArray) throws JSONException {
        List<MemoItem> result = new ArrayList<MemoItem>();
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject memoObj = jsonArray.getJSONObject(i);

            MemoItem item = new MemoItem();
            item.createDate = memoObj.getString("CreateDate");
            item.memo = memoObj.getString("Memo");
            result.add(item);
        }

        return result;
    }
}

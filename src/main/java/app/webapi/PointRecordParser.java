/*
 * Builds the paging request from PageIndex, PageSize and PointType, and parses one page of point
 * history into a PointRecordPage. The reply has no ResultCode. TotalRecord and the "List" array
 * are both required, and every record needs all eight keys.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点数记录解析器
 * 处理带分页的点数交易历史查询
 */
public class PointRecordParser {

    /**
     * 添加点数记录分页参数到请求参数映射
     * 构建请求表单数据所需的参数
     *
     * @param params 请求参数映射
     * @param pageIndex 页面索引
     * @param pageSize 每页显示数量
     * @param pointType 點數類型
     */
    public static void putPageParams(Map<String, Object> params, int pageIndex, int pageSize, int pointType) {
        // All three put calls replace values already in the map under the same keys.
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        params.put("PointType", pointType);
    }

    /**
     * 點數記錄項目
     */
    public static final class PointRecord {
        public int rowNo;               // 行號
        public String createDate;       // 生成日期
        public String itemDesc;         // 項目描述
        public String receiverNickName; // 接收方昵稱
        public String stateDesc;        // 狀態描述
        public double inCome;           // 收入
        public double outCome;          // 支出
        public double currentPoint;     // 當前點數
    }

    /**
     * 點數紀錄分頁結果
     */
    public static final class PointRecordPage {
        /**
         * Taken from the reply rather than counted, so it can differ from records.size(). Example:
         * TotalRecord 45 with a page of 20 gives ceil(45/20) = 3 pages.
         */
        public int totalRecord;             // 總記錄數
        public List<PointRecord>  records;         // 當前頁面記錄
    }

    /**
     * 解析點數紀錄響應 JSON
     * 從 JSON 物件中提取紀錄填充到 PointRecordPage 物件
     */
    public static final void parsePointRecords(JSONObject json, PointRecordPage result) throws JSONException {
        // 提取分頁信息
        result.totalRecord = json.getInt("TotalRecord");

        // 提取紀錄列表
        JSONArray listArray = json.getJSONArray("List");
        List<PointRecord>  recordList = new ArrayList<PointRecord>();

        int length = listArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject recordObj = listArray.getJSONObject(i);
            PointRecord record = new PointRecord();
            record.rowNo = recordObj.getInt("RowNo");
            record.createDate = recordObj.getString("CreateDate");
            // The JSON key is "DepositsItemDesc", not "ItemDesc". Several keys below also differ
            // from the field names.
            record.itemDesc = recordObj.getString("DepositsItemDesc");
            // The key is spelled "ReceiveNickName".
            record.receiverNickName = recordObj.getString("ReceiveNickName");
            record.stateDesc = recordObj.getString("DepositsStateDesc");
            // Read as doubles, so integer JSON values convert, e.g. 100 becomes 100.0.
            record.inCome = recordObj.getDouble("InCome");
            record.outCome = recordObj.getDouble("OutCome");
            record.currentPoint = recordObj.getDouble("CurrentPoint");
            recordList.add(record);
        }
        result.records = recordList;
    }
}

/*
 * Adds the "Group" request field and parses the group-list reply into a GroupListResult. Data is
 * read only when ResultCode is 1; for any other code, groups is an empty list and Data need not
 * exist. Within Data, entries whose Status is 0 are dropped, so the list can be shorter than the
 * array and holds only nonzero statuses.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组列表解析器
 * 处理组列表的请求参数和响应数据
 */
public class GroupListParser {

    /**
     * 添加组参数到请求参数映射
     * 构建请求表单数据所需的参数
     *
     * @param params 请求参数映射
     * @param group 组ID
     * @return 传入的参数映射
     */
    public static Map<String, Object> addGroupParam(Map<String, Object> params, int group) {
        params.put("Group", group);
        // Returns the same map instance that was passed in, so the call can be used inline.
        return params;
    }

    /**
     * 组列表项目
     */
    public static final class GroupItem {
        public int id;              // ID
        public String name;         // 名称
        public int status;          // 状态 (0 的项目不会加入列表)
        public String url;          // URL
    }

    /**
     * 组列表结果
     */
    public static final class GroupListResult {
        public int resultCode;                   // 结果码
        public String resultMsg;                 // 结果消息
        public List<GroupItem>  groups;            // 组列表
    }

    /**
     * 解析组列表响应 JSON
     * 只有 resultCode = 1 时才解析 Data 数组，Status 为 0 的项目被跳过
     */
    public static final void parseGroupList(JSONObject json, GroupListResult result) throws JSONException {
        // 提取结果码和结果消息
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        List<GroupItem> groups = new ArrayList<GroupItem>();

        // 只有当请求成功时才解析 Data 阵列
        // 请求失败时（resultCode != 1），groups 保持为空列表
        if (result.resultCode == 1) {
            JSONArray dataArray = json.getJSONArray("Data");
            int length = dataArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject groupObj = dataArray.getJSONObject(i);
                // 提取状态以决定是否包括此组
                int status = groupObj.getInt("Status");

                // 只有状态不为0才包括此组
                if (status != 0) {
                    GroupItem item = new GroupItem();
                    item.id = groupObj.getInt("ID");
                    item.name = groupObj.getString("Name");
                    // Reuses the value already read, which is known to be nonzero here.
                    item.status = status;
                    item.url = groupObj.getString("URL");
                    groups.add(item);
                }
            }
        }
        result.groups = groups;
    }
}

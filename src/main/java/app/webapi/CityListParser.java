/*
 * Maps a top-level JSON array of city records to CityInfo objects, one per element and in array
 * order. All seven keys are required in each element. An empty array gives an empty list. Any
 * element that is not an object or lacks a key throws JSONException, and no partial list is
 * returned.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表解析器
 * 解析 JSONArray 格式的城市列表
 */
public class CityListParser {

    /**
     * 城市信息
     */
    public static class CityInfo {
        public int countryId;     // 国家ID
        public int cityId;        // 城市ID
        public String cityName;   // 城市名称
        public String zipCode;    // 邮编
        /**
         * Held as a string, while countryId and cityId are ints.
         */
        public String zoneId;     // 区域ID
        public String zoneName;   // 区域名称
        /**
         * Copied as given; the list is returned in array order and is not sorted by this value.
         */
        public int sortNo;        // 排序编号
    }

    /**
     * 解析城市列表响应 JSON 数组
     * 将 JSONArray 转换为 CityInfo 列表
     */
    public static final List<CityInfo> parseCityList(JSONArray jsonArray) throws JSONException {
        List<CityInfo> result = new ArrayList<CityInfo>();
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            CityInfo city = new CityInfo();
            city.countryId = obj.getInt("CountryID");
            city.cityId = obj.getInt("CityID");
            city.cityName = obj.getString("CityName");
            city.zipCode = obj.getString("ZipCode");
            city.zoneId = obj.getString("ZoneID");
            city.zoneName = obj.getString("ZoneName");
            city.sortNo = obj.getInt("SortNo");
            result.add(city);
        }

        return result;
    }
}

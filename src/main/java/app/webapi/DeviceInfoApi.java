/*
 * Puts the device's build ID, model and OS release from android.os.Build into the request map. It
 * then reads the ADSourceID from the device info response and caches it through ModelHelper when
 * the request succeeded.
 */
package app.webapi;

import android.os.Build;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * 裝置資訊上傳
 * <p>
 * - 回應包含 ADSourceID
 */
public class DeviceInfoApi {

    /**
     * 裝置資訊參數
     */
    public static void putDeviceInfoParams(Map<String, Object> map,
                                            ArrayList<Integer> portList) {
        map.put("MobileID", Build.ID);
        map.put("Model", Build.MODEL);
        map.put("OSVersion", Build.VERSION.RELEASE);
        map.put("OSName", "Android");
        // The port list is sent as a JSON array in list order.
        map.put("PortList", new JSONArray(portList));
    }

    /**
     * 解析裝置資訊 — 只取 ADSourceID（不需完整 Result 物件）
     * <p>
     * ResultCode 為 1 時將 ADSourceID 存入 ModelHelper。
     */
    public static final void handleAdSourceResponse(JSONObject response) throws JSONException {
        int resultCode = response.getInt("ResultCode");
        // ADSourceID is read before the result code is checked. It must therefore be present even
        // in a failed response, or JSONException is thrown and nothing is cached.
        int adSourceId = response.getInt("ADSourceID");

        if (resultCode == 1) {
            ModelHelper.setInt(GlobalModel.CacheKeys.adSourceId, adSourceId);
        }
    }

}

/*
 * Supplies three sets of registration parameters, each adding keys to the one before. The first
 * holds account, password, source and UUID, the second adds device ID and ad source ID, and the
 * third adds the two Firebase values. Each variant writes the shared keys the same way.
 */
package app.webapi;

import java.util.Map;

/**
 * 註冊共用請求參數
 */
public class RegisterRequests {

    /**
     * 註冊參數（無 DeviceId）
     */
    public static void putRegisterParams(Map<String, Object> map,
                                          String account, String password,
                                          int sourceId, String uuid) {
        // String.valueOf turns a null account or password into the text "null" rather than a null
        // value. UUID, by contrast, is put as given, even when null.
        map.put("Account", String.valueOf(account));
        map.put("Password", String.valueOf(password));
        map.put("SourceId", sourceId);
        map.put("UUID", uuid);
    }

    /**
     * 註冊參數（含 DeviceId, ADSourceId）
     */
    public static void putRegisterParamsWithDevice(Map<String, Object> map,
                                                    String account, String password,
                                                    int sourceId, String uuid,
                                                    String deviceId, int adSourceId) {
        map.put("Account", String.valueOf(account));
        map.put("Password", String.valueOf(password));
        map.put("SourceId", sourceId);
        map.put("UUID", uuid);
        map.put("DeviceId", deviceId);
        // The ad source ID goes in as an int under ADSourceId, while the device info response
        // reports it under ADSourceID.
        map.put("ADSourceId", adSourceId);
    }

    /**
     * 註冊參數（含 Firebase）
     */
    public static void putRegisterParamsWithFirebase(Map<String, Object> map,
                                                      String account, String password,
                                                      int sourceId, String uuid,
                                                      String deviceId, int adSourceId,
                                                      String fireBaseId, String fireBaseDevice) {
        map.put("Account", String.valueOf(account));
        map.put("Password", String.valueOf(password));
        map.put("SourceId", sourceId);
        map.put("UUID", uuid);
        map.put("DeviceId", deviceId);
        map.put("ADSourceId", adSourceId);
        // The Firebase values are put as given, with no null check.
        map.put("FireBaseID", fireBaseId);
        map.put("FireBaseDevice", fireBaseDevice);
    }
}

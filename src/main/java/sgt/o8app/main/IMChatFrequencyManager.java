/*
 * Decides whether a chat message must wait. It compares the time since the last recorded send in
 * that chat with a per-type interval in seconds read from stored settings. recordSent supplies
 * those times, so it has to be called after each send.
 */
package sgt.o8app.main;

import java.util.HashMap;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

// 用於管理聊天的發送頻率
// 這個類別用於控制公共、組和私人聊天的發送頻率
// 它提供了一個公開的方法來檢查是否可以發送消息，並記錄發送的時間戳
// 此類別提供一個共用的單例實例
public class IMChatFrequencyManager {
    // 頻率限制的枚舉類型
    public enum IMType {
        PUBLIC,
        GROUP,
        PRIVATE
    }

    // 單例實例
    private static IMChatFrequencyManager instance;

    // 存儲上次發送消息的時間戳
    private HashMap<String, Long> lastSentTimes = new HashMap<>();

    private String lastPublicId = "";

    // 獲取單例實例
    public static synchronized IMChatFrequencyManager getInstance() {
        if (instance == null) {
            instance = new IMChatFrequencyManager();
        }
        return instance;
    }

    // 檢查是否受到頻率限制
    public boolean isFrequencyLimited(IMType type, String chatName) {
        long currentTime = System.currentTimeMillis();
        String setting = "0";
        boolean isBan = true;

        switch (type) {
            case PUBLIC:
                setting = ModelHelper.getString(GlobalModel.XmppKeys.imPublicChatFrequencySetting);
                break;
            case GROUP:
                setting = ModelHelper.getString(GlobalModel.XmppKeys.imGroupChatFrequencySetting);
                break;
            case PRIVATE:
                setting = ModelHelper.getString(GlobalModel.XmppKeys.imPrivateChatFrequencySetting);
                break;
        }

        // Moving to a different public chat resets that chat's time to 0, so its first send is not
        // limited.
        if(type.equals(IMType.PUBLIC) && !lastPublicId.equals(chatName)){
            resetTimestamp(chatName);
            lastPublicId = chatName;
        }

        // A setting that is not an integer makes parseInt throw NumberFormatException to the
        // caller.
        int settingTime = Integer.parseInt(setting);
        int frequency = settingTime * 1000;
        long lastSent = lastSentTimes.containsKey(chatName) ? lastSentTimes.get(chatName) : 0;

        // For example, a setting of 5 gives 5000 ms; a send recorded 3000 ms ago is limited
        // (true), and one 6000 ms ago is not.
        return ((currentTime - lastSent) < frequency) ? isBan : !isBan;
    }

    private void resetTimestamp(String chatName){
        lastSentTimes.put(chatName, 0L);
    }

    // 紀錄最後發送消息的時間
    public void recordSent(String chatName) {
        lastSentTimes.put(chatName, System.currentTimeMillis());
    }
}

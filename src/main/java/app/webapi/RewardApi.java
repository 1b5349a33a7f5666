package app.webapi;

import java.util.List;

/**
 * Gson builds these response models from the raw response text.
 */
public class RewardApi {
    /**
     * Fields are boxed (Integer, Boolean), so an absent key stays null instead of becoming 0 or
     * false. Callers must null-check them.
     */
    public static class SkuItem {
        @serialization.JsonField
        @serialization.JsonName("GroupId")
        public String groupId;
        @serialization.JsonField
        @serialization.JsonName("SkuId")
        public String skuId;
        @serialization.JsonField
        @serialization.JsonName("Value")
        public Integer value;
        @serialization.JsonField
        @serialization.JsonName("ValueDesc")
        public String valueDesc;
        @serialization.JsonField
        @serialization.JsonName("Name")
        public String name;
        @serialization.JsonField
        @serialization.JsonName("Point")
        public Integer point;
        @serialization.JsonField
        @serialization.JsonName("Identify")
        public String identify;
        @serialization.JsonField
        @serialization.JsonName("Description")
        public String description;
    }

    public static class SubscribeExplain {
        @serialization.JsonField
        @serialization.JsonName("SubBefore")
        public String subBefore;
        @serialization.JsonField
        @serialization.JsonName("SubAfter_Bott")
        public String subAfterBottom;
        @serialization.JsonField
        @serialization.JsonName("SubAfter_Prod")
        public String subAfterProd;
        @serialization.JsonField
        @serialization.JsonName("SubBeforeExplain")
        public String subBeforeExplain;
        @serialization.JsonField
        @serialization.JsonName("SubAfterExplain")
        public String subAfterExplain;
    }

    public static class RewardDay {
        @serialization.JsonField
        @serialization.JsonName("Day")
        public Integer day;
        @serialization.JsonField
        @serialization.JsonName("RewardPicURL")
        public String rewardPicUrl;
        @serialization.JsonField
        @serialization.JsonName("Description")
        public String description;
    }

    public static class SendRecord {
        @serialization.JsonField
        @serialization.JsonName("SendDate")
        public String sendDate;
        @serialization.JsonField
        @serialization.JsonName("RewardPicURL")
        public String rewardPicUrl;
        @serialization.JsonField
        @serialization.JsonName("Description")
        public String description;
        @serialization.JsonField
        @serialization.JsonName("IsSendReward")
        public Boolean isSendReward;
    }

    /**
     * Current-phase and next-phase rewards share the RewardDay type, and received records use
     * SendRecord. Any of these lists is null when its key is absent, so check before iterating.
     */
    public static class SubscribeData {
        @serialization.JsonField
        @serialization.JsonName("RewardSubscribe_Display")
        public Boolean displaySubscribe;
        @serialization.JsonField
        @serialization.JsonName("RewardSubscribe_UnSubDisplay")
        public Boolean unsubDisplay;
        @serialization.JsonField
        @serialization.JsonName("IsMemberSubscribing")
        public Boolean isMemberSubscribing;
        /**
         * Each list keeps the server's order, and nothing here sorts it by day.
         */
        @serialization.JsonField
        @serialization.JsonName("CurrentPhaseRewardSubscribe")
        public List<RewardDay> currentPhaseRewardSubscribe;
        @serialization.JsonField
        @serialization.JsonName("CurrentPhaseRewardLuckyBagExplain")
        public String currentPhaseLuckyBagExplain;
        @serialization.JsonField
        @serialization.JsonName("NextPhaseRewardSubscribeDate")
        public String nextPhaseSubscribeDate;
        @serialization.JsonField
        @serialization.JsonName("NextPhaseRewardSubscribe")
        public List<RewardDay> nextPhaseRewardSubscribe;
        @serialization.JsonField
        @serialization.JsonName("NextPhaseReceiveLuckyBagExplain")
        public String nextPhaseLuckyBagExplain;
        @serialization.JsonField
        @serialization.JsonName("CurrentPhaseReceiveRewardSubscribe")
        public List<SendRecord> currentPhaseReceiveSubscribe;
        @serialization.JsonField
        @serialization.JsonName("CurrentPhaseReceiveSubExplain")
        public String currentPhaseReceiveSubExplain;
        @serialization.JsonField
        @serialization.JsonName("CurrentPhaseReceiveLuckyBagExplain")
        public String currentPhaseReceiveLuckyBagExplain;
        @serialization.JsonField
        @serialization.JsonName("Pic")
        public SubscribeExplain pic;
        @serialization.JsonField
        @serialization.JsonName("RewardSubscribeSkuList")
        public List<SkuItem> rewardSubscribeSkuList;
    }

    /**
     * Data holds every subscription field. It is null when the response has no Data object.
     */
    public static final class RewardResponse {
        @serialization.JsonField
        @serialization.JsonName("ResultCode")
        public Integer resultCode;
        @serialization.JsonField
        @serialization.JsonName("Data")
        public SubscribeData data;
    }

    /**
     * A new Gson is built on each call. A null input returns null instead of throwing, while
     * malformed text throws JsonSyntaxException.
     */
    public static RewardResponse parseRewardResponse(String json) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(json, RewardResponse.class);
    }
}

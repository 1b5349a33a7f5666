/*
 * Describes a subscription reward reply as plain classes that Gson fills by reflection, each field
 * tied to its JSON key through SerializedName. parseRewardResponse is the single entry point: it
 * reads the whole text into a RewardResponse. Its Data holds a SubscribeData, which nests lists of
 * RewardDay, SendRecord and SkuItem plus one SubscribeExplain. Every field is a reference type and
 * nothing is checked after parsing, so any key absent from the text leaves its field null.
 */
package app.webapi;

import java.util.List;

public class RewardApi {
    /**
     * Value and Point are boxed Integer, so a missing key stays null instead of becoming 0.
     * Unboxing them without a check can throw.
     */
    public static class SkuItem {
        /**
         * Expose only matters for a Gson built to exclude unexposed fields. The plain Gson in
         * parseRewardResponse reads these fields whether or not they carry it.
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("GroupId")
        public String groupId;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SkuId")
        public String skuId;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Value")
        public Integer value;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("ValueDesc")
        public String valueDesc;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Name")
        public String name;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Point")
        public Integer point;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Identify")
        public String identify;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Description")
        public String description;
    }

    public static class SubscribeExplain {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SubBefore")
        public String subBefore;
        /**
         * The Java name subAfterBottom differs from its key SubAfter_Bott. The field can be
         * renamed freely, but changing the annotation value breaks the mapping.
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SubAfter_Bott")
        public String subAfterBottom;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SubAfter_Prod")
        public String subAfterProd;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SubBeforeExplain")
        public String subBeforeExplain;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SubAfterExplain")
        public String subAfterExplain;
    }

    /**
     * One entry of a reward list. The same type serves both the current and the next phase lists
     * in SubscribeData, so a change here affects both.
     */
    public static class RewardDay {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Day")
        public Integer day;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("RewardPicURL")
        public String rewardPicUrl;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Description")
        public String description;
    }

    /**
     * Element type of currentPhaseReceiveSubscribe in SubscribeData.
     */
    public static class SendRecord {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("SendDate")
        public String sendDate;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("RewardPicURL")
        public String rewardPicUrl;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Description")
        public String description;
        /**
         * Boolean rather than boolean, so an absent IsSendReward stays null and unboxing it throws
         * a NullPointerException.
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("IsSendReward")
        public Boolean isSendReward;
    }

    /**
     * Each list field is filled with whatever List Gson creates. An absent or JSON null array
     * leaves the field null rather than empty.
     */
    public static class SubscribeData {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("RewardSubscribe_Display")
        public Boolean displaySubscribe;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("RewardSubscribe_UnSubDisplay")
        public Boolean unsubDisplay;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("IsMemberSubscribing")
        public Boolean isMemberSubscribing;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("CurrentPhaseRewardSubscribe")
        public List<RewardDay> currentPhaseRewardSubscribe;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("CurrentPhaseRewardLuckyBagExplain")
        public String currentPhaseLuckyBagExplain;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("NextPhaseRewardSubscribeDate")
        public String nextPhaseSubscribeDate;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("NextPhaseRewardSubscribe")
        public List<RewardDay> nextPhaseRewardSubscribe;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("NextPhaseReceiveLuckyBagExplain")
        public String nextPhaseLuckyBagExplain;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("CurrentPhaseReceiveRewardSubscribe")
        public List<SendRecord> currentPhaseReceiveSubscribe;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("CurrentPhaseReceiveSubExplain")
        public String currentPhaseReceiveSubExplain;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("CurrentPhaseReceiveLuckyBagExplain")
        public String currentPhaseReceiveLuckyBagExplain;
        /**
         * A single nested object, not a list, holding the before and after subscription texts and
         * their explanations.
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Pic")
        public SubscribeExplain pic;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("RewardSubscribeSkuList")
        public List<SkuItem> rewardSubscribeSkuList;
    }

    /**
     * Top-level wrapper. Only ResultCode and Data are mapped, so any other key in the text, such
     * as a message, is dropped.
     */
    public static final class RewardResponse {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("ResultCode")
        public Integer resultCode;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Data")
        public SubscribeData data;
    }

    /**
     * Returns null for null or empty input. Gson throws JsonSyntaxException for text that does not
     * fit this shape. A new Gson is made on every call.
     */
    public static RewardResponse parseRewardResponse(String json) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(json, RewardResponse.class);
    }
}

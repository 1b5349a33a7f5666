/*
 * Turns a JSON array of message objects into Message instances sorted by ascending start time.
 * parseMessages reads CreateDate and PrizeType and derives endTime and color from the
 * comma-separated Content, while parseMessagesByTime reads CreateTime and leaves those at their
 * defaults; both end in sortByCreateTime. A missing required key in any element throws
 * JSONException and no list is returned.
 */
package app.webapi;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParser {

    /**
     * After parsing, color holds either a value Color.parseColor accepted or "#FFFFFF". endTime
     * stays 0 unless Content supplies a number.
     */
    public static class Message {
        public int id;
        public int type;
        /**
         * code and level are filled from GameID and GroupID, and transactionId from PrizeType.
         */
        public int code;
        public int level;
        public String color;
        public String params;
        public long startTime;
        public String transactionId;
        public long endTime = 0;
        public boolean selected = false;
    }

    /**
     * 解析單筆訊息欄位，並依 Content 取得獎勵數值與顏色
     */
    private static void parseMessageFields(Message msg, JSONObject obj) throws JSONException {
        msg.id = obj.getInt("SID");
        msg.type = obj.getInt("TypeID");
        msg.code = obj.getInt("GameID");
        msg.level = obj.getInt("GroupID");
        msg.params = obj.getString("Content");
        // A missing CreateDate gives 0, which sorts such messages first.
        msg.startTime = obj.optLong("CreateDate");
        msg.transactionId = obj.getString("PrizeType");
        // White is set before the split so it remains when Content has too few parts or a number
        // fails to parse.
        msg.color = "#FFFFFF";

        try {
            String[] contents = msg.params.split(",");

            // Type 8 reads endTime from the fourth part and color from the fifth, e.g.
            // "a,b,c,1700,#FF0000" gives 1700 and red; other types read endTime from the second
            // part, e.g. "x,42" gives 42.
            if (msg.type == 8 && contents.length > 4) {
                // Integer.valueOf only accepts int-range numbers even though endTime is long.
                // Anything larger throws NumberFormatException, and endTime stays 0.
                msg.endTime = Integer.valueOf(contents[3]);
                // The color is assigned only after the number parses, so a bad fourth part also
                // keeps white.
                msg.color = contents[4];

                try {
                    // The return value is discarded; the call only checks that Android can parse
                    // the text as a color, and any failure restores white.
                    Color.parseColor(msg.color);
                } catch (Exception e) {
                    msg.color = "#FFFFFF";
                }
            } else if (contents.length > 1) {
                msg.endTime = Integer.valueOf(contents[1]);
            }
        } catch (NumberFormatException e) {
            // 數值格式錯誤時保留已解析的欄位
        }
    }

    public static List<Message> parseMessages(JSONArray array) throws JSONException {
        List<Message> messageList = new ArrayList<>();

        int size = array.length();
        for (int i = 0; i < size; i++) {
            Message message = new Message();
            parseMessageFields(message, array.getJSONObject(i));
            messageList.add(message);
        }

        sortByCreateTime(messageList);
        return messageList;
    }

    /**
     * 解析訊息列表，時間取自 CreateTime，PrizeType 固定為 "0"
     */
    public static List<Message> parseMessagesByTime(JSONArray array) throws JSONException {
        List<Message> messageList = new ArrayList<>();

        int size = array.length();
        for (int i = 0; i < size; i++) {
            Message message = new Message();
            parseMessageFieldsWithTime(message, array.getJSONObject(i));
            messageList.add(message);
        }

        sortByCreateTime(messageList);
        return messageList;
    }

    /**
     * Unlike parseMessageFields, Content is not split here, so endTime stays 0 and color stays
     * white.
     */
    private static void parseMessageFieldsWithTime(Message msg, JSONObject obj) throws JSONException {
        msg.id = obj.getInt("SID");
        msg.type = obj.getInt("TypeID");
        msg.code = obj.getInt("GameID");
        msg.level = obj.getInt("GroupID");
        msg.params = obj.getString("Content");
        msg.startTime = obj.optLong("CreateTime");
        msg.transactionId = "0";
        msg.color = "#FFFFFF";
    }

    private static void sortByCreateTime(List<Message> messageList) {
        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message first, Message second) {
                long firstTime = first.startTime;
                long secondTime = second.startTime;
                // Comparing explicitly instead of subtracting avoids overflow when a long
                // difference is cast to int; Collections.sort is stable, so equal times keep the
                // array order.
                if (firstTime == secondTime) {
                    return 0;
                }
                return firstTime > secondTime ? 1 : -1;
            }
        });
    }
}

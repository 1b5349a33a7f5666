/*
 * Decodes JSON payloads about titles and items into plain holder objects, and keeps an editable
 * item inventory. Byte-array payloads are turned into strings with the platform default charset.
 * isCommandResponse checks their CmdID before the matching parser is chosen. The two pagers join a
 * multi-page reply inside a caller-owned JSONObject under the key "currentString", signal when
 * every page has arrived, and then parse the joined text. Expiration dates are read as seconds and
 * stored in milliseconds, and ItemInventory converts them back to seconds when it writes entries.
 * Parse errors are printed and swallowed, so callers get whatever was parsed before the failure.
 */
package sgt.utils.website.fdsapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.StringHolder;

public final class VirtualTreasure {

    /**
     * Plain holder for one title entry, filled by TitleInfoParser from the fields of the same
     * names.
     */
    public static class TitleInfo {
        public int TitleType;
        public int TitleNo;
        public String TitleName;
        public int TitleValue;

        public TitleInfo(int type, int no, String name, int value) {
            TitleType = type;
            TitleNo = no;
            TitleName = name;
            TitleValue = value;
        }
    }

    public static class TitleInfoParser {
        /**
         * Appends to outArray without clearing it, so repeated calls add up. Items read before a
         * malformed entry stay in the list.
         */
        public static void parseTitleInfos(String jsonString, ArrayList<TitleInfo> outArray) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A missing ItemInfo array is not an error: nothing is added.
                JSONArray items = jsonObject.optJSONArray("ItemInfo");

                if (items != null) {
                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject item = items.getJSONObject(i);
                        outArray.add(new TitleInfo(
                                item.getInt("TitleType"),
                                item.getInt("TitleNo"),
                                item.getString("TitleName"),
                                item.getInt("TitleValue")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holder for one item; ExpirationDate is in milliseconds once built by the parsers
     * below.
     */
    public static class ItemInfo {
        public String ItemID;
        public int ItemType;
        public long ExpirationDate;
        public int IsDeadline;
        public int IsTransaction;
        public int Count;

        public ItemInfo(String itemID, int type, long exp, int isDeadline, int isTransaction, int count) {
            ItemID = itemID;
            ItemType = type;
            ExpirationDate = exp;
            IsDeadline = isDeadline;
            IsTransaction = isTransaction;
            Count = count;
        }
    }

    public static class ItemInfoParser {
        public static boolean isItemInfoResponse(byte[] data) {
            return isCommandResponse(data, 1001);
        }
        /**
         * Returns an empty list when Result is non-zero or the text does not parse. A malformed
         * entry stops the loop but keeps the items before it.
         */
        public static List<ItemInfo> parseItemInfoList(byte[] data) {
            String jsonString = new String(data);
            List<ItemInfo> items = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int result = jsonObject.getInt("Result");
                // Only Result 0 is read as success; any other code yields no items, even if
                // ItemInfo is present.
                if (result == 0) {
                    JSONArray itemInfoArray = jsonObject.getJSONArray("ItemInfo");
                    for (int i = 0; i < itemInfoArray.length(); ++i) {
                        JSONObject itemObj = itemInfoArray.getJSONObject(i);
                        items.add(new ItemInfo(
                                itemObj.getString("ItemID"),
                                itemObj.getInt("ItemType"),
                                itemObj.getLong("ExpirationDate") * 1000, // Multiply by 1000 for milliseconds
                                itemObj.getInt("IsDeadline"),
                                itemObj.getInt("IsTransaction"),
                                itemObj.getInt("Count")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return items;
        }
    }

    public static class ItemIdListParser {
        public static boolean isItemIdsResponse(byte[] data) {
            return isCommandResponse(data, 1006);
        }
        /**
         * Each ItemID is wrapped in its own StringHolder. A missing Data array yields an empty
         * list.
         */
        public static List<StringHolder> parseItemIds(byte[] data) {
            String jsonString = new String(data);
            List<StringHolder> itemIds = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray dataArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject item = dataArray.getJSONObject(i);
                    StringHolder holder = new StringHolder();
                    holder.value = item.getString("ItemID");
                    itemIds.add(holder);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return itemIds;
        }
    }

    public static class ItemInfoPager {
        public static boolean isCommand1002(byte[] data) {
            return isCommandResponse(data, 1002);
        }
        /**
         * Returns true once the joined ItemInfo count equals the DataCount of the latest page.
         * Example: DataCount 5 with a first page of 3 items returns false; a second page of 2
         * items brings the total to 5 and returns true. Parse errors return false.
         */
        public static boolean appendPage(JSONObject accumulatedJson, byte[] data) {
            try {
                String currentString = accumulatedJson.optString("currentString");
                // An empty "currentString" marks the first page, which is stored as-is. It is
                // complete at once if it holds all DataCount items, or holds no array and
                // DataCount is 0.
                if (currentString.isEmpty()) {
                    String dataString = new String(data);
                    accumulatedJson.put("currentString", dataString);
                    JSONObject jsonObject = new JSONObject(dataString);
                    JSONArray itemInfo = jsonObject.optJSONArray("ItemInfo");
                    int dataCount = jsonObject.getInt("DataCount");
                    return (itemInfo == null && dataCount == 0) ||
                           (itemInfo != null && dataCount == itemInfo.length());
                }

                // Later pages must contain an ItemInfo array; the earlier items are re-read from
                // the stored text on every call.
                JSONObject newJson = new JSONObject(new String(data));
                JSONArray newItems = newJson.getJSONArray("ItemInfo");
                JSONArray accumulatedItems = new JSONObject(currentString).getJSONArray("ItemInfo");

                for (int i = 0; i < newItems.length(); ++i) {
                    accumulatedItems.put(newItems.getJSONObject(i));
                }

                // The newest page's object, now carrying every item so far, replaces the stored
                // text, so other top-level fields reflect the latest page.
                newJson.put("ItemInfo", accumulatedItems);
                accumulatedJson.put("currentString", newJson.toString());
                return newJson.getInt("DataCount") == accumulatedItems.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns an empty string if no page has been appended yet.
         */
        public static String getAccumulated(JSONObject accumulatedJson) {
            return accumulatedJson.optString("currentString");
        }

        /**
         * Builds the request body holding MemberID and GameID.
         */
        public static String buildMemberGameRequest(int memberId, int gameId) {
            JSONObject request = new JSONObject();
            try {
                request.put("MemberID", memberId);
                request.put("GameID", gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return request.toString();
        }

        /**
         * Returns the payload's GameID and appends its items to items. It returns -1 if the text
         * does not parse or GameID is missing; in that case no items are added, because GameID is
         * read before the loop.
         */
        public static int parseGameItems(String jsonString, ArrayList<ItemInfo> items) {
            int gameId = -1;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray itemInfoArray = jsonObject.optJSONArray("ItemInfo");
                gameId = jsonObject.getInt("GameID");

                if (itemInfoArray != null) {
                    for (int i = 0; i < itemInfoArray.length(); ++i) {
                        JSONObject item = itemInfoArray.getJSONObject(i);
                        items.add(new ItemInfo(
                                item.getString("ItemID"),
                                item.getInt("ItemType"),
                                item.getLong("ExpirationDate") * 1000, // Multiply by 1000 for milliseconds
                                item.getInt("IsDeadline"),
                                item.getInt("IsTransaction"),
                                item.getInt("Count")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return gameId;
        }
    }

    /**
     * Same paging scheme as ItemInfoPager, for replies with CmdID 1004; the joined text is read
     * with parseItemInfos.
     */
    public static class SimpleItemInfoPager {
        public static boolean isCommand1004(byte[] data) {
            return isCommandResponse(data, 1004);
        }
        /**
         * Identical logic to ItemInfoPager.appendPage: true once the joined item count equals the
         * latest page's DataCount.
         */
        public static boolean appendPage(JSONObject accumulatedJson, byte[] data) {
            try {
                String currentString = accumulatedJson.optString("currentString");
                if (currentString.isEmpty()) {
                    String dataString = new String(data);
                    accumulatedJson.put("currentString", dataString);
                    JSONObject jsonObject = new JSONObject(dataString);
                    JSONArray itemInfo = jsonObject.optJSONArray("ItemInfo");
                    int dataCount = jsonObject.getInt("DataCount");
                    return (itemInfo == null && dataCount == 0) ||
                           (itemInfo != null && dataCount == itemInfo.length());
                }

                JSONObject newJson = new JSONObject(new String(data));
                JSONArray newItems = newJson.getJSONArray("ItemInfo");
                JSONArray accumulatedItems = new JSONObject(currentString).getJSONArray("ItemInfo");

                for (int i = 0; i < newItems.length(); ++i) {
                    accumulatedItems.put(newItems.getJSONObject(i));
                }

                newJson.put("ItemInfo", accumulatedItems);
                accumulatedJson.put("currentString", newJson.toString());
                return newJson.getInt("DataCount") == accumulatedItems.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        public static String getAccumulated(JSONObject accumulatedJson) {
            return accumulatedJson.optString("currentString");
        }

        /**
         * Like parseGameItems but without GameID: it appends to items and ignores a missing
         * ItemInfo array.
         */
        public static void parseItemInfos(String jsonString, ArrayList<ItemInfo> items) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray itemInfoArray = jsonObject.optJSONArray("ItemInfo");

                if (itemInfoArray != null) {
                    for (int i = 0; i < itemInfoArray.length(); ++i) {
                        JSONObject item = itemInfoArray.getJSONObject(i);
                        items.add(new ItemInfo(
                                item.getString("ItemID"),
                                item.getInt("ItemType"),
                                item.getLong("ExpirationDate") * 1000, // Multiply by 1000 for milliseconds
                                item.getInt("IsDeadline"),
                                item.getInt("IsTransaction"),
                                item.getInt("Count")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the payload parses as JSON and its CmdID equals cmdId. Empty data,
     * unparsable text and a missing CmdID all give false.
     */
    public static boolean isCommandResponse(byte[] data, int cmdId) {
        // An empty array is rejected before any parsing, so no exception is printed for it.
        if (data.length == 0) {
            return false;
        }
        String jsonString = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("CmdID") == cmdId) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Editable item list kept as a JSON tree; edits change rootObject in place and toJsonString
     * serializes the current state.
     */
    public static class ItemInventory {
        private JSONObject rootObject = null;
        private JSONArray itemsArray = null;

        public ItemInventory(String jsonString) {
            try {
                // Null or empty input starts a new inventory with an empty ItemInfo array. Parsed
                // input may lack the array, leaving itemsArray null until addItem creates it.
                if (jsonString == null || jsonString.isEmpty()) {
                    rootObject = new JSONObject();
                    itemsArray = new JSONArray();
                    rootObject.put("ItemInfo", itemsArray);
                } else {
                    rootObject = new JSONObject(jsonString);
                    itemsArray = rootObject.optJSONArray("ItemInfo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the first entry matching both ItemID and ItemType, or null. An entry missing
         * either field ends the search with null.
         */
        private JSONObject findItem(String itemId, int itemType) {
            try {
                if (itemsArray != null) {
                    for (int i = 0; i < itemsArray.length(); ++i) {
                        JSONObject item = itemsArray.getJSONObject(i);
                        if (item.getString("ItemID").equals(itemId) &&
                            item.getInt("ItemType") == itemType) {
                            return item;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * An item with the same ID and type is merged by adding counts, for example 3 + 2 gives 5;
         * its other fields keep their old values. Otherwise a new entry is appended.
         */
        public void addItem(ItemInfo itemInfo) {
            JSONObject existingItem = findItem(itemInfo.ItemID, itemInfo.ItemType);

            if (existingItem != null) {
                try {
                    int currentCount = existingItem.getInt("Count");
                    existingItem.put("Count", currentCount + itemInfo.Count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Creates and attaches the ItemInfo array when the parsed inventory had none.
                if (itemsArray == null) {
                    itemsArray = new JSONArray();
                    try {
                        rootObject.put("ItemInfo", itemsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject newItem = new JSONObject();
                try {
                    newItem.put("ItemID", itemInfo.ItemID);
                    newItem.put("ItemType", itemInfo.ItemType);
                    // Converted back to seconds to match the stored format, for example 5000 ms is
                    // written as 5.
                    newItem.put("ExpirationDate", itemInfo.ExpirationDate / 1000);
                    newItem.put("IsDeadline", itemInfo.IsDeadline);
                    newItem.put("IsTransaction", itemInfo.IsTransaction);
                    newItem.put("Count", itemInfo.Count);
                    itemsArray.put(newItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Subtracts quantity from a matching entry's Count with no lower bound, so 3 minus 5
         * leaves -2; an unknown ID and type pair is ignored.
         */
        public void consumeItem(String itemId, int itemType, int quantity) {
            JSONObject item = findItem(itemId, itemType);
            if (item != null) {
                try {
                    int currentCount = item.getInt("Count");
                    item.put("Count", currentCount - quantity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Adds quantity to a matching entry's Count; an unknown ID and type pair is ignored.
         */
        public void restockItem(String itemId, int itemType, int quantity) {
            JSONObject item = findItem(itemId, itemType);
            if (item != null) {
                try {
                    int currentCount = item.getInt("Count");
                    item.put("Count", currentCount + quantity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Serializes the whole root object, including any top-level fields beyond ItemInfo that
         * came with the parsed input.
         */
        public String toJsonString() {
            return rootObject.toString();
        }
    }

    /**
     * Plain holder describing an item type.
     */
    public static class ItemTypeInfo {
        public int ItemType;
        public String ItemTypeName;
        public String Directions;
        public int GameID;
        public int GroupID;
        public String Requirement;

        public ItemTypeInfo(int itemType, String name, String directions, int gameID, int groupID, String requirement) {
            ItemType = itemType;
            ItemTypeName = name;
            Directions = directions;
            GameID = gameID;
            GroupID = groupID;
            Requirement = requirement;
        }
    }
}

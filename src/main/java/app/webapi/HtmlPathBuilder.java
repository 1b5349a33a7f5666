package app.webapi;

/**
 * HTML 內容 URL 路徑建構工具
 * <p>
 * Android HTML 路徑格式：/Html/Android/{filename}?platform=android
 */
public final class HtmlPathBuilder {

    /**
     * 建構 Android HTML 路徑
     *
     * @param filename 檔案名稱
     * @return 完整路徑字串
     */
    public static String buildHtmlPath(String filename) {
        // filename is inserted as is, without URL encoding. For example, "Foo.html" gives
        // "/Html/Android/Foo.html?platform=android".
        return String.format("/Html/Android/%s?platform=android", filename);
    }

    /**
     * 建構資源遊戲物件清單路徑
     */
    public static String getResourceGameObjectListPath() {
        return buildHtmlPath("ResourceGameObjectList.xml");
    }

}

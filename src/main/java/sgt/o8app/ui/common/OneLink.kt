/*
 * Keeps one shared key name and an underscore-separated key value, plus a separate last key that
 * reset leaves untouched. set stores a pair and clears both fields again unless hasPart accepts
 * the value; getPart reads single segments of it.
 */
package sgt.o8app.ui.common

object OneLink {

    private val defaultValue = OneLinkValue("", "")
    private var lastKey: String? = null

    /**
     * 設定oneLink參數
     */
    private fun setValues(keyName: String, keyValue: String) {
        defaultValue.keyName = keyName
        defaultValue.keyValue = keyValue
    }

    /**
     * 取出第幾區的param
     */
    fun getPart(part: Int): String {
        // An out-of-range index returns an empty string: for "a_b", getPart(1) gives "b" and
        // getPart(2) gives "".
        if (part > defaultValue.keyValue.split("_").size - 1) return ""

        return defaultValue.keyValue.split("_")[part]
    }

    /**
     * 判斷key是否為鍵
     */
    fun isKey(keyName: String): Boolean = defaultValue.keyName == keyName

    /**
     * 確認有無指定位置的資料,且有無空字串
     */
    fun hasPart(part: Int): Boolean {
        val splits = defaultValue.keyValue.split("_")
        return when {
            // Returns false when there are fewer than part segments or the last segment is empty;
            // "a_b_" splits into three segments ending in "", so it fails.
            splits.size < part         -> false
            splits[splits.size - 1].length <= 0 -> false
            else                       -> true
        }
    }

    /**
     * 清空
     */
    fun reset() {
        setValues("", "")
    }

    /**
     * 設置oneLink活動參數
     */
    fun set(keyName: String, keyValue: String, enoughPart: Int) {

        defaultValue.keyName = keyName
        defaultValue.keyValue = keyValue

        if (!hasPart(enoughPart)) {
            reset()
        }
    }

    fun getKeyName() = defaultValue.keyName

    fun getLastKey() = lastKey

    fun getKeyValue() = defaultValue.keyValue

    fun setLastKey(lastKey: String?) {
        this.lastKey = lastKey
    }

    data class OneLinkValue(var keyName: String, var keyValue: String)
}

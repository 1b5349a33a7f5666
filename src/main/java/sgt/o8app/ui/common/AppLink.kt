/*
 * Holds one shared mutable AppLinkValue; set overwrites its fields in place and reset restores the
 * starting values.
 */
package sgt.o8app.ui.common

/**
 * 有關包含applink的物件
 */
object AppLink {

    private val defaultValue = AppLinkValue(0, 4, "", false)

    fun reset(){
        set(0, 4, "", false)
    }

    fun set(gameid: Int, groupid: Int, shareLinkParamsString: String, needExecute: Boolean) {

        defaultValue.run {
            this.gameid = gameid
            this.groupid = groupid
            this.shareLinkParamsString = shareLinkParamsString
            this.isNeedExecute = needExecute
        }
    }

    /**
     * Returns the same instance each time, so a held reference sees later set and reset calls.
     */
    fun getValue() = defaultValue

    data class AppLinkValue(
        var gameid: Int,
        var groupid: Int,
        var shareLinkParamsString: String,
        var isNeedExecute:Boolean
    )
}

package sgt.o8app.ui.common

/**
 * Holds one shared, mutable value; event_id starts empty.
 */
object OpInfo {
    private val defaultInfo = OpInfoValue("")

    fun getInfo() = defaultInfo

    data class OpInfoValue(var event_id: String)
}

package sgt.o8app.ui.common

/**
 * Holds one shared, mutable value; its fields start empty.
 */
object OpInfo {
    private val defaultInfo = OpInfoValue("")

    fun getInfo() = defaultInfo

    data class OpInfoValue(var event_id: String, var confirmActionParams: String = "")
}

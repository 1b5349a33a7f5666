/*
 * Gson response model for event rankings: a result code and message, plus a list of events, each
 * with display flags, image and link strings and its ranked rows; @Keep holds the names that
 * reflective mapping needs.
 */
package sgt.o8app.ui.game.fishLobby

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ArcadeFishEventRankBean(
    @SerializedName("Data")
    var data: List<Data>,
    val ResultCode: Int,
    val ResultMsg: String
) {
    @Keep
    data class Data(
        val EventID: String,
        @Keep
        val EventRankRows: List<EventRankRow>,
        val EventUrl: String,
        val IsShow1to1: Boolean,
        val IsShow1to100: Boolean,
        val WebBigPNG: String
    )

    @Keep
    data class EventRankRow(
        val Date: String,
        val GameName: String,
        val NickName: String,
        val RankData: String,
        val RowNo: Int,
        val SeatID: Int,
        val isRed: Boolean
    )
}

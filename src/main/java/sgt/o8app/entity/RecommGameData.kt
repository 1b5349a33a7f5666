/*
 * Holds a result code and two lists, G1To1 and G1To100, of titled groups. Each group carries
 * colors, a background URL, a type and GameID/GroupID pairs.
 */
package sgt.o8app.entity

data class RecommGameData(
  var Data: DataX,
  var ResultCode: Int
) {
  data class DataX(
    var G1To1: List<GList>,
    var G1To100: List<GList>
  )

  data class GList(
    var AndroidBackgroundUrl: String,
    var GameList: List<Game>,
    var SubTitle: String,
    var SubTitleColor: String,
    var Title: String,
    var TitleColor: String,
    var Type: String
  )

  data class Game(
    var GameID: Int,
    var GroupID: Int
  )
}

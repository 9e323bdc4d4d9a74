/*
 * Describes a game room as decoded from the server: the service that hosts it, the seated gamers
 * and observers, level bounds, password, status and identifying fields.
 */
package com.jj.arcade.enity

data class GameRoomEnity(
    val gameServiceModel: GameServiceModel,
    val gamers: List<Gamer>,
    val levelMax: Int,
    val levelMin: Int,
    val observers: List<Any>,
    val password: Int,
    val roomId: Int,
    val roomKeyValue: String,
    val roomName: String,
    val status: Int,
    val type: Int
) {
    /**
     * Holds the address of the hosting game service, with the port kept as a string.
     */
    data class GameServiceModel(
        val ipAddress: String,
        val port: String,
        val stats: Int,
        val userId: String
    )

    data class Gamer(
        val desk: Any,
        val gameType: Int,
        val headType: Int,
        val level: Int,
        val lose: Int,
        val netType:Int,
        val nickName: String,
        val pictureFrame: String,
        val platform: Int,
        val portrait: String,
        val roomName: String,
        val userId: Int,
        val vipLevel: Int,
        val win: Int
    )
}

/*
 * Holds one user's profile and per-game record (wins, losses, gold, stamina, grade, experience,
 * follower counts, timestamps) as an immutable data class.
 */
package com.jj.arcade.enity

/**
 * winRate arrives as text and is never computed from win and lose here; attention is typed Any, so
 * callers must check its type before use.
 */
data class UserPayOpeartionEntity(
    val attention: Any,
    val createTime: Long,
    val experience: Int,
    val experienceConstant: Int,
    val fansNumber: Int,
    val followNumber: Int,
    val gameId: Int,
    val gold: Int,
    val grade: Int,
    val lose: Int,
    val nickName: String,
    val pictureFrame: String,
    val portrait: String,
    val stamina: Int,
    val status: Int,
    val totalNumber: Int,
    val updateTime: Long,
    val userGameId: Int,
    val userId: Int,
    val win: Int,
    val winRate: String
)

/*
 * Holds user info, with its nested UserInformation data class carrying counters and profile
 * strings.
 */
package com.jj.arcade.enity

data class UserInfoEntity(
    val starImage: String,
    val superBase: String,
    val userInformation: UserInformation,
    val validTime: String
) {
    /**
     * Not inner, so it can be created without a UserInfoEntity.
     */
    data class UserInformation(
        val fansNumber: Int,
        val followNumber: Int,
        val gold: Int,
        val nickName: String,
        val pictureFrame: String,
        val portrait: String,
        val sex: String,
        val stamina: Int,
        val star: Int
    )
}

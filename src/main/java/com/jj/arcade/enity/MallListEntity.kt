/*
 * Holds one mall list item in a data class; every field is fixed at construction except isCheck,
 * the only var.
 */
package com.jj.arcade.enity

data class MallListEntity(
    val createTime: Long,
    val description: String,
    val discount: String,
    val expiryDate: Int,
    val images: String,
    val mallId: Int,
    val name: String,
    val presetOne: String,
    val presetTwo: Int,
    val prices: Double,
    val star: Int,
    val status: Int,
    val updateTime: Any,
    var isCheck: Boolean
)

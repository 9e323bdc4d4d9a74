package com.jj.arcade.enity

data class GoldFingerListEntity(
    val goldFinger: List<GoldFinger>
) {
    /**
     * Address and value are kept as strings; any numeric parsing is left to callers.
     */
    data class GoldFinger(
        val memAddress: String,
        val memValue: String,
        val title: String
    )
}

package com.jj.arcade.enity

import java.io.Serializable

data class GoldFingerListEntity(
    var goldFinger: MutableList<GoldFinger>
) : Serializable {
    /**
     * Address and value are kept as strings; any numeric parsing is left to callers. isCheck is
     * whether the cheat is switched on.
     */
    data class GoldFinger(
        val memAddress: String,
        val memValue: String,
        val title: String,
        var isCheck: Boolean = false
    ) : Serializable
}

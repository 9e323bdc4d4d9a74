/*
 * Wraps one server response, holding its payload, success flag, optional message and action code,
 * and exposes them through the IBaseResponse accessors.
 */
package com.jj.arcade.enity

import com.jj.arcade.http.IBaseResponse

data class BaseEntity<T>(
    var data: T,
    var code: Boolean,
    var msg: String?,
    var action:Int
):IBaseResponse<T>{
    override fun msg(): String? = msg

    override fun data(): T
    = data

    override fun code(): Boolean
        =code

    override fun action(): Int = action
    }

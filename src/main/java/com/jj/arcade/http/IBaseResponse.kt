/*
 * Contract for single-object responses: nullable data, success flag, message and action code.
 */
package com.jj.arcade.http

/**
 * 自定义非分页请求的Action请参照此类
 **/
interface IBaseResponse<T> {

    fun data(): T?

    fun code(): Boolean

    fun msg(): String?

    fun action(): Int

}

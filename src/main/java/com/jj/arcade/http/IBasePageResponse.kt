/*
 * Contract for paged responses: list data, success flag, message and action code.
 */
package com.jj.arcade.http

/**
 * 自定义分页请求的Action请参照此类
 **/
interface IBasePageResponse<T> {

    fun data(): List<T>?

    fun code(): Boolean

    fun msg(): String?

    fun action(): Int

}

/*
 * Turns response wrappers and request exceptions into callbacks. The result handlers first treat a
 * null entity as a failure, then branch on the entity's code() success flag and route data to
 * onResult, onEmpty or the failure callback. The exception handlers pass a Retrofit
 * HttpException's HTTP status and message on, and report any other exception as -1 with a generic
 * text.
 */
package com.jj.arcade.http

import retrofit2.HttpException

object HttpHandler {
    fun <T> handleResult(
        entity: IBaseResponse<T>?,
        onSuccess: (() -> Unit)? = null,
        onResult: (T) -> Unit,
        onFailed: ((Int, String) -> Unit)? = null,
        onEmpty: (() -> Unit)? = null
    ) {
        if (null == entity) {
            onFailed?.invoke(-1, msgEntityNullable)
            return
        }
        // action() gives the numeric code for onFailed, while code() is only the Boolean success
        // flag.
        val code = entity.action()
        val msg = entity.msg() ?: ""

        if (entity.code()) {
            onSuccess?.invoke() // 在成功回调前执行特定逻辑
            entity.data()?.let {
                onResult(it)
            }
            // onEmpty fires only for null data, so a successful null reply calls onSuccess and
            // then onEmpty, never onResult.
            if (null == entity.data() && null != onEmpty) {
                onEmpty()
            }
        } else {
            onFailed?.invoke(code, msg)
        }
    }

    fun <T> handlePageResult(
        entity: IBasePageResponse<T>?,
        onSuccess: (() -> Unit)? = null,
        onResult: (List<T>) -> Unit,
        onError: ((String) -> Unit)? = null,
        onEmpty: (() -> Unit)? = null
    ) {
        if (null == entity) {
            onError?.invoke(msgEntityNullable)
            return
        }
        val msg = entity.msg() ?: ""

        if (entity.code()) {
            onSuccess?.invoke() // 在成功回调前执行特定逻辑
            entity.data()?.let {
                onResult(it)
            }
            // Unlike handleResult, onEmpty fires for a non-null empty list after onResult already
            // got it, and a null list triggers neither.
            if (entity.data()?.isEmpty() == true && null != onEmpty) {
                onEmpty()
            }
        } else {
            onError?.invoke(msg)
        }
    }

    /**
     * -1 marks a failure that carries no HTTP status.
     */
    fun handleException(e: Exception, onFailed: (Int, String) -> Unit) {
        e.printStackTrace()
        if (e is HttpException) {
            onFailed.invoke(e.code(), e.message())
        } else {
            onFailed.invoke(-1, "请求服务器错误")
        }
    }

    fun handlePageException(e: Exception, onError: (Int, String) -> Unit) {
        e.printStackTrace()
        if (e is HttpException) {
            onError.invoke(e.code(), e.message())
        } else {
            onError.invoke(-1, "请求服务器错误")
        }
    }
}

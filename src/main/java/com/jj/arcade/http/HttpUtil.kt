/*
 * Runs a suspending request in the lifecycle owner's coroutine scope and passes the response, or
 * any exception it throws, to HttpHandler, which picks the callback to fire. launch handles
 * single-object responses and calls onComplete, if given, in finally, whether the request
 * succeeded or threw. Pagelaunch handles list responses and reports failures only as a message.
 */
package com.jj.arcade.http

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object HttpUtil {
    fun <T> launch(
        lifecycleOwner: LifecycleOwner,
        block: suspend CoroutineScope.() -> IBaseResponse<T>,
        onSuccess: (() -> Unit)? = null,
        onResult: (T) -> Unit,
        onFailed: ((Int, String) -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onEmpty: (() -> Unit)? = null
    ) {
        lifecycleOwner.lifecycleScope.launch {
            try {
                val response = block()
                HttpHandler.handleResult(response, onSuccess, onResult, onFailed, onEmpty)
            } catch (e: Exception) {
                // Exceptions reach a handler only when onFailed is supplied; otherwise nothing is
                // reported here.
                onFailed?.let { HttpHandler.handleException(e, it) }
            } finally {
                onComplete?.invoke()
            }
        }
    }

    fun <T> Pagelaunch(
        lifecycleOwner: LifecycleOwner,
        block: suspend CoroutineScope.() -> IBasePageResponse<T>,
        onSuccess: (List<T>) -> Unit,
        onError: ((String) -> Unit)? = null,
        onEmpty: (() -> Unit)? = null
    ) {
        lifecycleOwner.lifecycleScope.launch {
            try {
                HttpHandler.handlePageResult(block(), onResult = onSuccess, onError = onError, onEmpty = onEmpty)
            } catch (e: Exception) {
                // The integer code from the exception handler is dropped, and only the message
                // reaches onError.
                HttpHandler.handlePageException(e) { _, msg -> onError?.invoke(msg) }
            }
        }
    }
}

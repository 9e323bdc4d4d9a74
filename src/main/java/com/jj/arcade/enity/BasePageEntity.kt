/*
 * Holds a paged server response: a list payload plus success flag, message and action code,
 * exposed through IBasePageResponse.
 */
package com.jj.arcade.enity

import com.jj.arcade.http.IBasePageResponse

class BasePageEntity<T>(
    private var data: List<T>,
    var code: Boolean,
    var msg: String?,
    var action:Int
):IBasePageResponse<T> {
    public fun getData(): List<T> {
        return data
    }

    fun setData(data: List<T>) {
        this.data = data
    }

    override fun msg(): String? = msg

    /**
     * Never null here, because the backing list is non-nullable.
     */
    override fun data(): List<T>? = data

    override fun code(): Boolean = code

    override fun action(): Int = action
}

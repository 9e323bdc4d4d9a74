/*
 * Chinese message strings used as failure text by the handlers.
 */
package com.jj.arcade.http

const val msgNotHttpException = "网络请求发生错误，但错误不是 HttpException！"

const val msgEntityNullable = "实体为 null"

const val msgEntityCodeNullable = "实体状态码为 null"

/*
 * Declares the Retrofit service whose suspend methods each POST to a hallserver GameApi path and
 * return the server's reply wrapped in BaseEntity or BasePageEntity, so callers run them inside
 * coroutines and pass the result to HttpHandler.
 */
package com.jj.arcade.http

import com.jj.arcade.enity.BaseEntity
import com.jj.arcade.enity.BasePageEntity
import com.jj.arcade.enity.GoldFingerListEntity
import com.jj.arcade.enity.MallListEntity
import com.jj.arcade.enity.UserPayOpeartionEntity

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Request bodies are untyped HashMaps turned into JSON or another format by the Retrofit
 * converter. goldProductionModule fills {path} from its argument, so one method reaches several
 * endpoints. Only cryptographicVerification declares a nullable result.
 */
interface BaseApiServer {
    /**
     * 金手指
     */
    @POST("/hallserver/GameApi/v1/gameOptimization/goldFinger")
    suspend fun goldFinger(@Body payType: HashMap<String, Any>): BaseEntity<GoldFingerListEntity>

    /**
     * 接口签名相关
     */
    @POST("/hallserver/GameApi/v1/userProperty/cryptographicVerification")
    suspend fun cryptographicVerification(): BaseEntity<String?>?

    @POST("/hallserver/GameApi/v1/userProperty/goldProductionModule/{path}")
    suspend fun goldProductionModule(
        @Path("path") path: String,
        @Body identify: HashMap<String, Any>
    ): BaseEntity<Any?>

    /**
     * 游戏金额列表
     */
    @POST("/hallserver/GameApi/v1/userProperty/userPayOperation/")
    suspend fun userPayOperation(@Body payType: HashMap<String, Any>): BaseEntity<UserPayOpeartionEntity>

    /**
     * 商城列表
     */
    @POST("/hallserver/GameApi/v1/mall/selectMallList")
    suspend fun selectMallList(): BasePageEntity<MallListEntity>

}

/*
 * Keeps the Application in a companion object for global access and sets up the shared HttpRequest
 * defaults when the app starts. onCreate calls initApp, which sets the base URL and fixed
 * packageName and system headers. It then reads the saved token from the FlutterSharedPreferences
 * store and sends it as the Authorization header.
 */
package com.jj.arcade

import android.app.Application
import android.content.Context
import com.jj.arcade.http.HttpRequest
import com.blankj.utilcode.util.SPUtils
import io.flutter.app.FlutterApplication

class GameApplication : FlutterApplication() {

    override fun onCreate() {
        super.onCreate()
        initApp(this)
        flutterContext = applicationContext
    }

    companion object {
        private var flutterContext: Context? = null
        /**
         * This is lateinit, so getInstance throws until initApp has assigned it.
         */
        private lateinit var app: Application

        @JvmStatic
        fun getInstance(): Application {
            return app
        }

        private fun setFlutterContext(flutterContext: Context?) {
            this.flutterContext = flutterContext
        }

        fun getFlutterContext(): Context? {
            return flutterContext
        }


        @JvmStatic
        fun initApp(app: Application) {
            GameApplication.app = app
            HttpRequest.setMDefaultBaseUrl("https://game-server.example:11000/")
            HttpRequest.addDefaultHeader("packageName", "1.6.1")
            HttpRequest.addDefaultHeader("system", "android")
            val sp: String =
                SPUtils.getInstance("FlutterSharedPreferences").getString("flutter.token")
            // The token is read only once here, so a token saved later reaches requests only if
            // initApp runs again.
            HttpRequest.addDefaultHeader("Authorization", sp)
        }

    }


}

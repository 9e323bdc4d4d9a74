/*
 * Reports whether the application's active network exists and is available, using
 * ConnectivityManager.
 */
package com.jj.arcade.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.jj.arcade.GameApplication

object NetworkUtil {
    fun isConnected(): Boolean {
        val connectivityManager = GameApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        // This is false when either the service or the active network is missing.
        return networkInfo?.isAvailable ?: false
    }
}

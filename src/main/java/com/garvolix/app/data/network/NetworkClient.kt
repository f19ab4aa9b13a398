/*
 * Builds one shared OkHttpClient with fixed timeouts and the SessionCookieJar instance.
 * clearSession calls clear on that same jar, which affects every later request made through
 * client.
 */
package com.garvolix.app.data.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object NetworkClient {
    private val cookieJar = SessionCookieJar.getInstance()

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .cookieJar(cookieJar)
        .build()

    fun clearSession() {
        cookieJar.clear()
    }
}

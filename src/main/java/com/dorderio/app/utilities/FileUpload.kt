/*
 * Upload outcome values, whose companion holds one shared OkHttp client built from baseHttpClient
 * with long limits: 30 s connect, 30 min read and write, one hour per call.
 */
package com.dorderio.app.utilities

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

enum class FileUpload {
    COMPLETED, FAILED, CANCELED;

    companion object {
        private val HTTP_CLIENT = baseHttpClient.newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.MINUTES)
            .readTimeout(30, TimeUnit.MINUTES)
            .callTimeout(1, TimeUnit.HOURS)
            .build()

        fun getHttpClient() = HTTP_CLIENT
    }
}

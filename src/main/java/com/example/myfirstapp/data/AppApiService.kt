/*
 * Declares the server's HTTP endpoints as a Retrofit interface and builds an instance over OkHttp
 * with JSON conversion. Login and register send plain string maps and return a `User`. The other
 * calls send the caller's token unchanged as the `Authorization` header. Every call is a suspend
 * function, so it must run inside a coroutine.
 */
package com.example.myfirstapp.data

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AppApiService {
    @POST("api/login") suspend fun login(@Body credentials: Map<String, String>): User
    @POST("api/records") suspend fun uploadRecord(@Header("Authorization") token: String, @Body record: Record): SimpleResponse
    @GET("api/records") suspend fun getRecords(@Header("Authorization") token: String, @Query("query") query: String?): List<Record>
    @GET("api/summary") suspend fun getSummary(@Header("Authorization") token: String): Summary
    @POST("api/register") suspend fun register(@Body userData: Map<String, String>): User

    companion object {
        /**
         * This is the fallback base URL. It ends in a slash because Retrofit resolves relative
         * paths such as `api/login` against it.
         */
        private const val BASE_URL = "https://android-api-one.example/"
        // The system property app.api.url, when set, points the app at another server.
        fun create(): AppApiService {
            // `BASIC` logs each request line and the response status and size, but no headers or
            // bodies.
            val logger = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
            val client = OkHttpClient.Builder().addInterceptor(logger).build()
            val contentType = "application/json".toMediaType()
            // `ignoreUnknownKeys` lets responses carry fields the data classes lack, and
            // `isLenient` accepts non-strict JSON such as unquoted strings.
            val json = Json { 
                ignoreUnknownKeys = true 
                isLenient = true
            }
            return Retrofit.Builder().baseUrl(System.getProperty("app.api.url", BASE_URL)).client(client).addConverterFactory(json.asConverterFactory(contentType)).build().create(AppApiService::class.java)
        }
    }
}

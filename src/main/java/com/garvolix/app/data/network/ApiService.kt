/*
 * Declares the backend's Retrofit endpoints, all as suspend functions resolved against a base URL
 * set elsewhere. Login posts form fields. Heartbeat and logout take no arguments. Channels, EPG
 * schedules and logos, and VOD metadata are read as JSON into model lists and maps, with separate
 * PTV paths. getPtvDetails looks up one item by type and id.
 */
package com.garvolix.app.data.network

import com.garvolix.app.data.model.Category
import com.garvolix.app.data.model.Channel
import com.garvolix.app.data.model.EpgProgram
import com.garvolix.app.data.model.ParsedEpgProgram
import com.garvolix.app.data.model.VodItem

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ApiService {
    @POST("login_handler.php")
    @FormUrlEncoded
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): LoginResponse

    @GET("heartbeat.php")
    suspend fun heartbeat(): HeartbeatResponse

    @POST("logout.php")
    suspend fun logout(): Response<Unit>

    /**
     * A null argument leaves the X-Content-Version header out, because Retrofit skips null header
     * values.
     */
    @GET("get_channels.php")
    suspend fun getChannels(@Header("X-Content-Version") ifNoneMatch: String? = null): List<Category<Channel>>

    @GET("cache/epg_cache.json")
    suspend fun getEpgData(): Map<String, List<EpgProgram>>

    @GET("cache/epg_cache_parsed.json")
    suspend fun getParsedEpgData(): Map<String, List<ParsedEpgProgram>>

    @Streaming
    @GET("get_epg.php")
    suspend fun getParsedEpgDataPtv(): Map<String, List<ParsedEpgProgram>>

    @GET("cache/epg_cache_ptv.json")
    suspend fun getEpgDataPtv(): Map<String, List<EpgProgram>>

    @GET("cache/epg_logos.json")
    suspend fun getEpgLogos(): Map<String, String>

    @GET("cache/epg_logos_ptv.json")
    suspend fun getEpgLogosPtv(): Map<String, String>

    @Streaming
    @GET("cache/provider_ptv_vod_metadata_pruned.json")
    suspend fun getPtvMetadata(): List<VodItem>

    @GET("get_ptv_details.php")
    suspend fun getPtvDetails(
        @Query("type") type: String,
        @Query("id") id: String
    ): PtvDetailsResponse
}

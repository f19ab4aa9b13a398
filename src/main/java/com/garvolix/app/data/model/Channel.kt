/*
 * Gson model for one channel, with helpers that resolve its playable stream URL, its full logo URL
 * and its DRM keys. Each URL helper returns null when no rule applies. The DRM helpers read
 * drm.clearKeys and treat a null drm or a null map as having no keys.
 */
package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName

data class Channel(
    val name: String = "",
    val url: String? = null,
    @SerializedName("logo_url")val logoUrl: String? = null,
    @SerializedName("tvg_id")val tvgId: String? = null,
    val chno: Int = 99999,
    val drm: DrmInfo? = null,
    @SerializedName("stream_headers")
    val streamHeaders: String? = null,
    val provider: String = "AU",
    @SerializedName("stream_id") val streamId: String? = null,
    val container: String? = "ts",
    val category: String = "",

    ) {
    /**
     * A non-blank url always wins. Otherwise only a UK channel with a stream id and non-blank
     * credentials gets a built URL: for example, streamId 42 with a null container ends in
     * /live/user/pass/42.ts.
     */
    fun getEffectiveStreamUrl(username: String?, password: String?): String? {

        return when {

            !url.isNullOrBlank() -> url

            provider == "UK" &&
                    !streamId.isNullOrBlank() &&
                    !username.isNullOrBlank() &&
                    !password.isNullOrBlank() -> {

                val ext = container ?: "ts"

                "https://iptv.example/live/$username/$password/$streamId.$ext"
            }

            else -> null
        }
    }

    /**
     * Values starting with http pass through, paths starting with /images/ get the media host
     * prefixed, and anything else, such as images/a.png, gives null.
     */
    fun getFullLogoUrl(): String? {
        return logoUrl?.let { url ->
            when {

                url.startsWith("http") -> url

                url.startsWith("/images/") ->
                    "https://media.example$url"

                else -> null
            }
        }
    }

    fun hasDrm(): Boolean = !drm?.clearKeys.isNullOrEmpty()

    val drmKeyPairs: Map<String, String>
        get() = drm?.clearKeys ?: emptyMap()

    /**
     * True only with two or more keys; a null drm counts as zero.
     */
    fun hasMultipleDrmKeys(): Boolean = (drm?.clearKeys?.size ?: 0) > 1
}

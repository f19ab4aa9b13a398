/*
 * Carries what a player needs to open one item: the stream address and type, a single DRM key or a
 * key map, display text and artwork, live-channel fields and a start position. Parcelize makes it
 * Parcelable, so it can be passed between Android components in an Intent or Bundle.
 */
package com.garvolix.app.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PlaybackData(
    val contentId: String,
    val streamUrl: String,
    val title: String,
    val subtitle: String? = null,
    val streamType: StreamType,
    val drmKeyId: String? = null,
    val drmKey: String? = null,
    val provider: String = "AU",
    val contentType: ContentType,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val multipleKeys: Map<String, String>? = null,
    val liveChannelName: String? = null,
    val liveTvgId: String? = null,
    val hasPtvAccess: Boolean = false,
    val liveLogoUrl: String? = null,
    val episodeTitle: String? = null,
    val startPositionMs: Long = 0L
) : Parcelable

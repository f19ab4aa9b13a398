/*
 * Wraps channel, movie, series and EPG program matches in one sealed type so a single search list
 * can mix them. Each subclass reads its title, subtitle and label from the wrapped object on every
 * access.
 */
package com.garvolix.app.data.model

/**
 * Represents a search result from any content type.
 */
sealed class SearchResult {
    abstract val title: String
    abstract val subtitle: String
    /**
     * Fixed per subclass. filterByType matches it as a case-insensitive substring, and groupByType
     * uses it as the map key.
     */
    abstract val resultType: String

    /**
     * Channel search result.
     */
    data class ChannelResult(
        val channel: Channel,
        val category: String,
        val matchedField: String
    ) : SearchResult() {
        override val title: String get() = channel.name
        override val subtitle: String get() = category
        override val resultType: String get() = "Channel"
    }

    /**
     * Movie (VOD) search result.
     */
    data class MovieResult(
        val movie: VodItem,
        val matchedField: String
    ) : SearchResult() {
        override val title: String get() = movie.name
        override val subtitle: String get() = movie.category
        override val resultType: String get() = "Movie"
    }

    /**
     * Series search result.
     */
    data class SeriesResult(
        val series: VodItem,
        val matchedField: String
    ) : SearchResult() {
        override val title: String get() = series.name
        override val subtitle: String get() = series.category
        override val resultType: String get() = "Series"
    }

    /**
     * EPG program search result.
     */
    data class EpgResult(
        val tvgId: String,
        val program: EpgProgram,
        val channelName: String?,  // Channel name associated with this EPG
        val matchedField: String
    ) : SearchResult() {
        override val title: String get() = program.title
        /**
         * Falls back to the tvgId when no channel name is known, so the subtitle is never null.
         */
        override val subtitle: String get() = channelName ?: tvgId
        override val resultType: String get() = "Program"

        /**
         * Recomputed on each read, so a result can switch between live and not live;
         * sortedByRelevance ranks live programs second and others last.
         */
        val isLive: Boolean get() = program.isAiringNow()
    }
}

@file:JvmName("SearchResultKt")

package com.garvolix.app.data.model

/**
 * Filters search results by type.
 */
fun List<SearchResult>.filterByType(type: String): List<SearchResult> {
    // Substring match: "e" matches Channel, Movie and Series but not Program.
    return this.filter { it.resultType.contains(type, ignoreCase = true) }
}

/**
 * Groups search results by their type.
 */
fun List<SearchResult>.groupByType(): Map<String, List<SearchResult>> {
    // Keys keep first-appearance order of each type.
    return this.groupBy { it.resultType }
}

/**
 * Sorts search results by type priority (live programs before other programs), then by title.
 */
fun List<SearchResult>.sortedByRelevance(): List<SearchResult> {
    return this.sortedWith(
        compareBy<SearchResult> {
            // Rank order is channels, live programs, movies, series, then non-live programs; ties
            // sort by lowercase title.
            when (it) {
                is SearchResult.ChannelResult -> 0
                is SearchResult.EpgResult -> if (it.isLive) 1 else 4
                is SearchResult.MovieResult -> 2
                is SearchResult.SeriesResult -> 3
            }
        }
            .thenBy { it.title.lowercase() }
    )
}

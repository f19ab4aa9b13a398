/*
 * Enumerates the three content kinds: live TV, movies and series.
 */
package com.garvolix.app.data.model

enum class ContentType {
    LIVE_TV,
    MOVIE,
    SERIES
}

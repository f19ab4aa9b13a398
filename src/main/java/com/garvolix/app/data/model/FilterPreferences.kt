package com.garvolix.app.data.model

/**
 * Filter preferences holding the visible categories
 */
data class FilterPreferences(
    val visibleCategories: Set<String> = emptySet()
)

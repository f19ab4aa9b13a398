/*
 * Gson model for a named category whose JSON "channels" array becomes items, which reads as an
 * empty list when the array is absent or null.
 */
package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName

data class Category<T>(
    @SerializedName("categoryName")
    val categoryName : String,
    @SerializedName("channels")
    private val _items: List<T>? = null
) {
    val items: List<T>
        get() = _items ?: emptyList()
}

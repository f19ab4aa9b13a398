/*
 * Helpers for lists of categories: dropping empty ones, finding one by name regardless of case,
 * sorting by name, and copying one with new items.
 */
@file:JvmName("CategoryKt")

package com.garvolix.app.data.model

fun <T> List<Category<T>>.removeEmpty(): List<Category<T>> {
    return filter { it.items.isNotEmpty() }
}

fun <T> List<Category<T>>.findByName(name: String): Category<T>? {
    // Returns the first case-insensitive match, or null.
    return this.find { it.categoryName.equals(name, ignoreCase = true) }
}

fun <T> List<Category<T>>.sortedByName(): List<Category<T>> {
    // sortedBy compares names case-sensitively, so "Zebra" sorts before "apple".
    return sortedBy { it.categoryName }
}

// Returns a copy of this category holding the given items
fun <T> Category<T>.withItems(newItems: List<T>): Category<T> {
    return copy(_items = newItems)
}

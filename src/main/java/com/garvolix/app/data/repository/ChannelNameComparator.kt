/*
 * Orders items by their Channel name, lowercased before comparing, so letter case never changes
 * the order.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.model.Channel
import java.util.Comparator

/**
 * Sorts channels A→Z by name (case-insensitive).
 */
internal class ChannelNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // A null name counts as an empty string, so unnamed channels sort first.
        val n1 = (o1 as Channel).name?.lowercase() ?: ""
        val n2 = (o2 as Channel).name?.lowercase() ?: ""
        return n1.compareTo(n2)
    }
}

/*
 * Holds one app-wide flag that callers set while the search index builds; others observe it as a
 * read-only StateFlow.
 */
package com.garvolix.app.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SearchIndexStatus {
    private val _isBuilding = MutableStateFlow(false)
    val isBuilding: StateFlow<Boolean> = _isBuilding.asStateFlow()

    fun setBuilding(value: Boolean) {
        _isBuilding.value = value
    }
}

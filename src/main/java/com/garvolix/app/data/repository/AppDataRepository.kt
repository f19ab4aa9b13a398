/*
 * Holds app-wide state in one singleton: which content features are available, whether they have
 * been loaded, and a map from original image URLs to cached paths. updateFeatures publishes the
 * features and sets the loaded flag together, and resetData returns all three to their starting
 * values. getCachedImageUrl reads the map set by updateImageMap before falling back to rewriting
 * the URL.
 */
package com.garvolix.app.data.repository

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.AvailableFeatures

/**
 * Centralized repository for managing app data state
 * Stores available features (Movies/Series/LiveTV)
 */
object AppDataRepository {
    
    /**
     * All four flags start false, so every is...Available check returns false until updateFeatures
     * runs.
     */
    private val _availableFeatures = MutableStateFlow(AvailableFeatures(false, false, false, false))
    val availableFeatures: StateFlow<AvailableFeatures> = _availableFeatures.asStateFlow()
    
    private val _isDataLoaded = MutableStateFlow(false)
    val isDataLoaded: StateFlow<Boolean> = _isDataLoaded.asStateFlow()
    
    // Global VOD image map for O(1) lookup across the app
    private var sharedVodImageMap: Map<String, String>? = null
    
    fun updateImageMap(imageMap: Map<String, String>) {
        sharedVodImageMap = imageMap
    }
    
    /**
     * Example: if the map holds "a.jpg" to "cache/x.jpg", the result is the server base followed
     * by "cache/x.jpg". A mapped path without that prefix is returned unchanged, an unmapped URL
     * only has its host prefix swapped, and null or blank input gives null.
     */
    fun getCachedImageUrl(originalUrl: String?): String? {
        if (originalUrl.isNullOrBlank()) return null
        
        // Check mapping
        sharedVodImageMap?.get(originalUrl)?.let { cachedPath ->
            return if (cachedPath.startsWith("cache/")) {
                "https://app-server.example/player_dev/$cachedPath"
            } else {
                cachedPath
            }
        }
        
        // Fallback: return transformed original URL
        return originalUrl.replace("http://images.example:8096/", "https://images.example/")
    }
    
    fun getImageMap(): Map<String, String>? {
        return sharedVodImageMap
    }
    
    fun hasCachedData(context: Context): Boolean {
        return false
    }
    
    fun updateFeatures(features: AvailableFeatures) {
        // Features are set before the loaded flag, so a collector that reacts to isDataLoaded
        // reads the new features.
        _availableFeatures.value = features
        _isDataLoaded.value = true
    }
    
    fun resetData() {
        _availableFeatures.value = AvailableFeatures(false, false, false, false)
        _isDataLoaded.value = false
        // With the map cleared, getCachedImageUrl only rewrites prefixes until updateImageMap is
        // called again.
        sharedVodImageMap = null
    }
    
    fun isMoviesAvailable(): Boolean = _availableFeatures.value.movies
    fun isSeriesAvailable(): Boolean = _availableFeatures.value.series
    fun isLiveTvAvailable(): Boolean = _availableFeatures.value.liveTv
    fun isImagesAvailable(): Boolean = _availableFeatures.value.images
}

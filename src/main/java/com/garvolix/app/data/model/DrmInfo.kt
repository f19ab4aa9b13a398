package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * DRM information holding ClearKey key-ID to key pairs
 */
data class DrmInfo(
    @SerializedName("clearKeys")
    val clearKeys: Map<String, String> = emptyMap()
) {

    /**
     * Check if DRM info is valid (has keys and every key ID and key is a 32-character hex string)
     */
    fun isValid(): Boolean {
        // Check if we have any keys
        if (clearKeys.isEmpty()) {
            return false
        }

        // Verify hex key format
        fun isValidHexKey(key: String): Boolean {
            // 32 hex characters encode 16 bytes. Upper, lower and mixed case all pass, and the
            // case is kept as is.
            return key.length == 32 && key.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        }

        // One malformed key ID or key makes the whole set invalid.
        return clearKeys.all { (kid, key) ->
            isValidHexKey(kid) && isValidHexKey(key)
        }
    }

    /**
     * Get the keys ready for ExoPlayer
     */
    fun getExoPlayerKeys(): Map<String, String> {
        // Returns the map unchanged, without calling isValid.
        return clearKeys
    }

    /**
     * Get key count
     */
    fun keyCount(): Int {
        return clearKeys.size
    }
}

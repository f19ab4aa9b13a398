package androidx.compose.foundation.gestures

import androidx.compose.ui.unit.Density

/**
 * Receiver scope used while detecting press gestures.
 */
interface PressGestureScope : Density {
    /**
     * Returns an untyped, possibly null result, so callers must cast it themselves.
     */
    suspend fun Z(): Any?
}

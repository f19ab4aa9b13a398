package androidx.compose.ui.input.pointer

import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import kotlin.coroutines.RestrictsSuspension

/**
 * Scope in which pointer events are awaited.
 */
@RestrictsSuspension
interface AwaitPointerEventScope : Density {
    /**
     * Runs [function] on this scope; the time limit is not applied here.
     */
    suspend fun Q0(l: Long, function: suspend AwaitPointerEventScope.() -> Any?): Any? {
        return function(this)
    }

    fun getExtendedTouchPadding(): Long {
        // Always 0 unless an implementation overrides it.
        return 0L
    }

    /**
     * Runs [function] on this scope; the time limit is not applied here.
     */
    suspend fun S(l: Long, function: suspend AwaitPointerEventScope.() -> Any?): Any? {
        return function(this)
    }

    fun getSize(): Long

    val viewConfiguration: ViewConfiguration

    fun getCurrentEvent(): PointerEvent

    suspend fun awaitPointerEvent(pass: PointerEventPass): PointerEvent
}

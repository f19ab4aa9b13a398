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

    fun R0(): Long {
        // Always 0 unless an implementation overrides it.
        return 0L
    }

    /**
     * Runs [function] on this scope; the time limit is not applied here.
     */
    suspend fun S(l: Long, function: suspend AwaitPointerEventScope.() -> Any?): Any? {
        return function(this)
    }

    fun a(): Long

    val viewConfiguration: ViewConfiguration

    fun s(): PointerEvent

    suspend fun z(p0: PointerEventPass): PointerEvent
}

/*
 * Declares the calls a graphics-layer configurator receives and inherits Density for unit
 * conversion; some members are abstract, and others have empty default bodies.
 */
package androidx.compose.ui.graphics

import androidx.compose.ui.layout.PlacementScopeMarker
import androidx.compose.ui.unit.Density

/**
 * Receiver scope for configuring a graphics layer; extends [Density] for unit conversion.
 */
@PlacementScopeMarker
interface GraphicsLayerScope : Density {
    fun D0()

    fun I0()

    /**
     * K, K0, O0, T0, f1 and x default to empty bodies, so an implementer that doesn't override
     * them ignores those calls.
     */
    fun K(i: Int) {}

    fun K0(l: Long) {}

    fun O0() {}

    fun P0(p0: Float)

    fun T(p0: Float)

    fun T0() {}

    fun V0()

    fun setClip(p0: Boolean)

    fun b1()

    fun setTransformOrigin(p0: Long)

    fun e(p0: Float)

    fun f1(l: Long) {}

    fun o(p0: Float)

    fun u1(p0: Float)

    fun v0()

    fun x() {}

    fun setShape(p0: Shape)
}

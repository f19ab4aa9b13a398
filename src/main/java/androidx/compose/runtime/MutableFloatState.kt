package androidx.compose.runtime

/**
 * A [MutableState] holding a primitive [Float].
 *
 * @see [FloatState]
 */
@Stable
interface MutableFloatState : FloatState, MutableState<Float> {

    /**
     * Reads go to c(); writes go through n(), which forwards to setFloatValue().
     */
    override var value: Float
        get() = c()
        set(value) {
            n(value)
        }

    override fun c(): Float

    fun setFloatValue(p0: Float)

    fun n(f: Float) {
        setFloatValue(f)
    }
}

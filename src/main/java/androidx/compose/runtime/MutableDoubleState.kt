package androidx.compose.runtime

/**
 * A [MutableState] holding a primitive [Double].
 *
 * @see [DoubleState]
 */
@Stable
interface MutableDoubleState : DoubleState, MutableState<Double> {

    /**
     * Reads go to b(); writes go through o(), which forwards to setDoubleValue().
     */
    override var value: Double
        get() = b()
        set(value) {
            o(value)
        }

    override fun b(): Double

    fun setDoubleValue(p0: Double)

    fun o(d: Double) {
        setDoubleValue(d)
    }
}

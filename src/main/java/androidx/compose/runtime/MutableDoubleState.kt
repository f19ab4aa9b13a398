package androidx.compose.runtime

/**
 * A [MutableState] holding a primitive [Double].
 *
 * @see [DoubleState]
 */
@Stable
interface MutableDoubleState : DoubleState, MutableState<Double> {

    /**
     * Reads go through b() and writes through o(), so overriding either changes the property.
     */
    override var value: Double
        get() = b()
        set(value) {
            o(value)
        }

    override fun b(): Double

    fun h()

    // The passed value is not stored here; only h() is called
    fun o(d: Double) {
        h()
    }
}

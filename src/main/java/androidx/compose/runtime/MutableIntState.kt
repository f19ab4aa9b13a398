package androidx.compose.runtime

/**
 * A [MutableState] holding a primitive [Int].
 *
 * @see [IntState]
 */
@Stable
interface MutableIntState : IntState, MutableState<Int> {

    /**
     * Reads go to e(); writes go through m(), which forwards to setIntValue().
     */
    override var value: Int
        get() = e()
        set(value) {
            m(value)
        }

    override fun e(): Int

    fun setIntValue(p0: Int)

    fun m(i: Int) {
        setIntValue(i)
    }
}

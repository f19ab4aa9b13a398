/*
 * Two scale modes, FILL and FIT; FILL has ordinal 0.
 */
package coil.size

enum class Scale {
    FILL,

    FIT
}

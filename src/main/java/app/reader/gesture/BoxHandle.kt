/*
 * Declares the box handle values: NONE, MOVE and nine SCALE_ variants.
 */
package app.reader.gesture

internal enum class BoxHandle {
    NONE,
    MOVE,
    SCALE_LT,
    SCALE_MT,
    SCALE_RT,
    SCALE_LM,
    SCALE_RM,
    SCALE_LB,
    SCALE_MB,
    SCALE_RB,
    SCALE_GESTURE,
}

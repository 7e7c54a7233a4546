/*
 * Maps coordinates per axis by scaling and then translating, and the default values give the
 * identity.
 */
package app.annotation

public data class GaMatrix(
    public val scaleX: Float = 1.0f,
    public val scaleY: Float = 1.0f,
    public val translateX: Float = 0f,
    public val translateY: Float = 0f
) {

    /**
     * Worked example: with scaleX 2 and translateX 5, a point at 3 maps to 11.
     */
    public fun transformX(point: Float): Float = point * scaleX + translateX

    public fun transformY(point: Float): Float = point * scaleY + translateY
}

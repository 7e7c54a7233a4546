/*
 * Three-valued flag where UNKNOWN stands for a missing Boolean.
 */
package app.annotations.data

enum class TriState {
    UNKNOWN,
    TRUE,
    FALSE;

    companion object {
        /**
         * A null input becomes UNKNOWN.
         */
        fun fromBoolean(b: Boolean?): TriState {
            return when (b) {
                true -> TRUE
                false -> FALSE
                else -> UNKNOWN
            }
        }
    }
}

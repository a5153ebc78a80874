/*
 * Tests for ASCII letters only; accented letters such as é give false.
 */
package app.study

/**
 * Character helpers.
 */
class StringHelper {
    companion object {
        /**
         * True for the English letters a-z and A-Z.
         */
        fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'
    }
}

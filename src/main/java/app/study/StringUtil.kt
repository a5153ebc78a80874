/*
 * Treats null and zero-length strings as empty; a string of spaces is not empty.
 */
package app.study

/**
 * String helpers.
 */
object StringUtil {
    fun isEmpty(str: String?): Boolean = str == null || str.isEmpty()
}

/*
 * Applies Unicode NFKC, so full-width ＡＢ１ becomes AB1.
 */
package app.study

import java.text.Normalizer

/** 统一文字写法：全角转半角、兼容汉字转统一汉字，便于查读音 */
object TextNormalizer {
    fun normalize(text: String): String {
        return Normalizer.normalize(text, Normalizer.Form.NFKC)
    }
}

/*
 * Forwards isEmpty checks to StringUtil unchanged.
 */
package com.nn.nnbdc.android.util

import app.study.StringUtil

/**
 * The other generation's name of StringUtil.
 */
object StringUtils {
    fun isEmpty(str: String?): Boolean = StringUtil.isEmpty(str)
}

/*
 * Forwards info toasts to ToastHelper.show and error toasts to ToastHelper.showError, passing the
 * context and message through unchanged.
 */
package com.nn.nnbdc.android.util

import android.content.Context
import app.study.ToastHelper

/**
 * The other generation's name of ToastHelper.
 */
object ToastUtil {
    fun info(context: Context?, msg: String?) = ToastHelper.show(context, msg)

    fun error(context: Context?, msg: String?) = ToastHelper.showError(context, msg)
}

/*
 * Wraps InputMethodManager so callers can hide the keyboard given an activity and the focused
 * view.
 */
package com.nn.nnbdc.android.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard helpers.
 */
object ImmUtils {
    /**
     * Hides the soft keyboard shown for the view.
     */
    fun closeImmWindow(activity: Activity, view: View?) {
        // Without a view there is no window token to pass, so nothing is done.
        if (view == null) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

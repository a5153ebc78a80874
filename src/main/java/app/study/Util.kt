/*
 * gsonBuilder2 is read from AllWrongAnswerMarker on every access rather than held here, and
 * playSound accepts only a MainActivity.
 */
package app.study

import com.google.gson.GsonBuilder
import com.nn.nnbdc.android.MainActivity

/**
 * Sound and JSON helpers for the Java classes of app.study (hands on to AllWrongAnswerMarker).
 */
object Util {
    val gsonBuilder2: GsonBuilder
        get() = AllWrongAnswerMarker.gsonBuilder2

    fun playSound(resId: Int, activity: MainActivity) = AllWrongAnswerMarker.playSound(resId, activity)
}

/*
 * Draws the last 30 days of check-in status for a MeFragment as a 3-by-10 grid of colored cells.
 * It is a suspend function of a CoroutineScope, so it can be launched directly. The grid is built
 * only if the fragment's view still exists after the fetch.
 */
package app.ui

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.nn.nnbdc.android.R
import app.net.api.ApiRegistry
import beidanci.api.model.UserDayStatus
import kotlinx.coroutines.CoroutineScope

internal class LastDaysCoroutine(private val fragment: MeFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        renderLast30DaysDakaStatus()
    }

    suspend fun renderLast30DaysDakaStatus() {
        val dayStatuses =
            ApiRegistry.getApi2().getDayStatuses(30).data
        // A screen left before the answer came shows nothing.
        val root = fragment.view?.findViewById<LinearLayout>(R.id.last30Days) ?: return
        // Row i, column j reads entry i*10 + j, so the fetched list needs at least 30 entries.
        var index = 0
        for (i in 0..2) {
            val row = LinearLayout(fragment.mainActivity)
            row.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            row.orientation = LinearLayout.HORIZONTAL
            root.addView(row)
            for (j in 0..9) {
                val unit = LinearLayout(fragment.mainActivity)
                // Each cell is a tenth of the root's width wide and a twentieth high, minus 8 for
                // the margins; for example, a 1000-pixel root gives 92 by 42 cells.
                val params = LinearLayout.LayoutParams(
                    root.width / 10 - 8,
                    root.width / 20 - 8)
                params.setMargins(4, 4, 4, 4)
                unit.layoutParams = params
                // Checked-in days are green and studied days red; any other status takes the
                // theme's colorButtonNormal, or 0 if it does not resolve.
                if (dayStatuses[index] == UserDayStatus.DAKAED) {
                    unit.setBackgroundColor(fragment.resources.getColor(R.color.myGreen))
                } else if (dayStatuses[index] != UserDayStatus.STUDIED) {
                    val typedValue = TypedValue()
                    val typedArray = fragment.mainActivity.obtainStyledAttributes(
                        typedValue.data,
                        intArrayOf(android.R.attr.colorButtonNormal))
                    val color = typedArray.getColor(0, 0)
                    typedArray.recycle()
                    unit.setBackgroundColor(color)
                } else {
                    unit.setBackgroundColor(fragment.resources.getColor(R.color.myRed))
                }
                row.addView(unit)
                index++
            }
        }
    }
}

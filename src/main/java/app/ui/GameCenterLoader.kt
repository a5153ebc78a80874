/*
 * Suspending function that fetches the game-hall data, then rebuilds the gameHalls layout with one
 * button per hall. A button opens a GameFragment for its hall with no set room. The hall's
 * dictionary fields are filled in before the fragment is shown, since its onViewCreated reads
 * dictId.
 */
package app.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import app.net.api.ApiRegistry
import app.study.AllWrongAnswerMarker
import com.nn.nnbdc.android.R
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Fills the game center with its halls from getGameHallData: one button per hall, showing how many
 * users play there, which opens the game screen of that hall.
 */
class GameCenterLoader(
    private val fragment: GameCenterFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = ApiRegistry.getApi2().getGameHallData()
        // A screen left before the answer came shows nothing.
        val halls = fragment.view?.findViewById<View>(R.id.gameHalls) as LinearLayout? ?: return
        // Cleared first so that a second load does not add the halls twice.
        halls.removeAllViews()
        for (hall in result.gameHalls) {
            val item = Button(fragment.requireContext())
            // Example: a hall named 初级 with 12 users is labelled "初级（12人）".
            item.text = "${hall.hallName}（${hall.userCount}人）"
            item.setOnClickListener {
                val game = GameFragment(AllWrongAnswerMarker.fromFragment(fragment), hall.hallName, null)
                game.dictId = hall.dict.id
                game.dictName = hall.dict.name
                game.dictInfo = hall.dict
                fragment.mainActivity.showFragment(game)
            }
            halls.addView(item)
        }
    }
}

/*
 * Syncs the visibility of a game screen's controls with the fragment's current flags each time it
 * runs as a Runnable. It reads showResult, extraButtonsShown, gameFinished, status and the state
 * of the primary and secondary holders. It toggles each holder's pending and result groups and
 * asks the fragment to refresh its layout. Then it shows or hides the control, start, invite,
 * answer, result and connection-warning views.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.nn.nnbdc.android.R

class ControlsRefresher(val fragment: GameFragment) : Runnable {
    override fun run() {
        // Returns without changes when the fragment has no view, for example before its view is
        // created or after it is destroyed.
        val parent = fragment.view
                ?: return

        if (fragment.showResult) {
            fragment.primaryHolder.pendingGroup!!.visibility = View.GONE
            fragment.primaryHolder.resultGroup!!.visibility = View.VISIBLE
        } else {
            fragment.primaryHolder.pendingGroup!!.visibility = View.VISIBLE
            fragment.primaryHolder.resultGroup!!.visibility = View.GONE
        }
        // The secondary holder shows its result only when results are shown and the extra buttons
        // are not; while extra buttons are shown it stays on its pending group.
        if (fragment.showResult && !fragment.extraButtonsShown) {
            fragment.secondaryHolder.pendingGroup!!.visibility = View.GONE
            fragment.secondaryHolder.resultGroup!!.visibility = View.VISIBLE
        } else {
            fragment.secondaryHolder.pendingGroup!!.visibility = View.VISIBLE
            fragment.secondaryHolder.resultGroup!!.visibility = View.GONE
        }

        fragment.refreshLayout()

        val controlBtns = parent.findViewById<View>(R.id.controlBtns) as ViewGroup
        controlBtns.visibility =
                if (!fragment.showResult && !fragment.gameFinished) View.VISIBLE else View.GONE

        val btnStartGame = parent.findViewById<View>(R.id.btnStartGame) as Button
        btnStartGame.visibility =
                if (fragment.status == "ready" && !fragment.primaryHolder.enabled) View.VISIBLE else View.GONE

        val btnInvite = parent.findViewById<View>(R.id.btnInvite) as Button
        btnInvite.visibility =
                if (fragment.status == "waiting") View.VISIBLE else View.GONE

        val answerBtns = parent.findViewById<View>(R.id.answerBtns) as ViewGroup
        answerBtns.visibility =
                if (!fragment.showResult || fragment.primaryHolder.answer == null) View.GONE else View.VISIBLE

        // btn4 and btn5 are updated only while the answer row is visible; otherwise they keep
        // their last visibility.
        if (answerBtns.visibility == View.VISIBLE) {
            val btn4 = parent.findViewById<View>(R.id.btn4) as Button
            val btn5 = parent.findViewById<View>(R.id.btn5) as Button
            if (fragment.extraButtonsShown) {
                btn4.visibility = View.VISIBLE
                btn5.visibility = View.VISIBLE
            } else {
                btn4.visibility = View.GONE
                btn5.visibility = View.GONE
            }
        }

        val gameResult = parent.findViewById<View>(R.id.gameResult) as ViewGroup
        gameResult.visibility =
                if (fragment.gameFinished) View.VISIBLE else View.GONE

        val connectionBrokenWarn = parent.findViewById<View>(R.id.connectionBrokenWarn) as TextView
        connectionBrokenWarn.visibility =
                if ((fragment.apiClient!!.isConnected)) View.GONE else View.VISIBLE
    }
}

/*
 * Shows playerA's two prop counts on the UI thread. Prop 0 drives plus_count and incArea, and prop
 * 1 drives minus_count and decArea. Each area is visible only when its count is above zero and a
 * game is being played.
 */
package com.nn.nnbdc.android

import app.ui.GameFragment
import android.view.View
import android.widget.TextView

class RenderPropsListener(private val fragment: GameFragment) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(Runnable {
            // This requires the fragment's view to exist, because the !! on view throws when it is
            // null.
            var textView = fragment.view!!.findViewById<TextView>(R.id.plus_count)
            textView.text = fragment.playerA.props[0].toString()
            var span = fragment.view!!.findViewById<View>(R.id.incArea)
            if (fragment.playerA.props[0] > 0 && fragment.isPlaying) {
                span.visibility = View.VISIBLE
            } else {
                // GONE removes the area from the layout, where INVISIBLE would leave empty space.
                span.visibility = View.GONE
            }
            textView = fragment.view!!.findViewById(R.id.minus_count)
            textView.text = fragment.playerA.props[1].toString()
            span = fragment.view!!.findViewById(R.id.decArea)
            if (fragment.playerA.props[1] > 0 && fragment.isPlaying) {
                span.visibility = View.VISIBLE
            } else {
                span.visibility = View.GONE
            }
        })
    }
}

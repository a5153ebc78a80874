/*
 * Updates a MeFragment's message button once the main activity is ready. For example, 2 unread of
 * 5 messages shows 消息(2/5).
 */
package app.ui

import android.util.TypedValue
import android.view.View
import android.widget.Button
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

class MsgButtonUpdater(private val fragment: MeFragment) : BaseTabFragment.ActivityCallback {
    public override fun onActivityReady(activity: MainActivity) {
        // The fragment's view must exist at this call, since !! throws otherwise.
        val view = fragment.view!!
        val msgBtn = view.findViewById<View>(R.id.msgBtn) as Button
        msgBtn.text = String.format(
            "%s(%s/%s)",
            "消息",
            activity.unreadMsgCount,
            activity.msgCount
        )
        // The button is hidden when there are no messages. Unread messages turn the text red;
        // otherwise it takes the theme's textColorPrimary, or 0 if it does not resolve.
        msgBtn.visibility = if (activity.msgCount > 0) View.VISIBLE else View.GONE
        if (activity.unreadMsgCount > 0) {
            msgBtn.setTextColor(fragment.resources.getColor(R.color.myRed))
        } else {
            val typedValue = TypedValue()
            val typedArray = activity.obtainStyledAttributes(
                typedValue.data,
                intArrayOf(android.R.attr.textColorPrimary)
            )
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            msgBtn.setTextColor(color)
        }
    }

}

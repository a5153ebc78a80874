/*
 * Holds a Runnable until an activity is available, then runs it on that activity's UI thread.
 */
package com.nn.nnbdc.android

class RunOnUiThreadListener(private val runnable: Runnable) : MyFragment.IActivityEnabledListener {
    override fun onActivityEnabled(activity: MainActivity) {
        activity.runOnUiThread(runnable)
    }
}

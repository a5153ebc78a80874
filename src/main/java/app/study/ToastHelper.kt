/*
 * Shows toasts from any thread: on the main thread directly, and from other threads by posting to
 * the main looper. Most of the named variants show a short toast, while showAlert and showError
 * show a long one. A null context shows nothing, and a null message shows an empty toast.
 */
package app.study

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows short messages to the user.
 */
class ToastHelper {
    /**
     * instance is the companion object itself, so Java code reaches these methods as
     * ToastHelper.instance.show(...) as well as through Companion.
     */
    companion object {
        /**
         * Also reached as ToastHelper.instance.
         */
        @JvmField
        val instance = this

        private fun toast(context: Context?, msg: String?, duration: Int) {
            if (context == null) return
            // Toast.makeText needs a thread with a looper, so calls from other threads are posted
            // to the main one.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(context, msg ?: "", duration).show()
            } else {
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg ?: "", duration).show() }
            }
        }

        fun show(context: Context?, msg: String?) = toast(context, msg, Toast.LENGTH_SHORT)

        fun showToast(context: Context?, msg: String?) = show(context, msg)

        fun showToastFor(activity: Activity?, msg: String?) = show(activity, msg)

        fun showMessage(context: Context?, msg: String?) = show(context, msg)

        fun showText(context: Context?, msg: String?) = show(context, msg)

        fun showSuccess(context: Context?, msg: String?) = show(context, msg)

        fun showWarning(context: Context?, msg: String?) = show(context, msg)

        fun showAlert(context: Context?, msg: String?) = toast(context, msg, Toast.LENGTH_LONG)

        fun showError(context: Context?, msg: String?) = toast(context, msg, Toast.LENGTH_LONG)
    }
}

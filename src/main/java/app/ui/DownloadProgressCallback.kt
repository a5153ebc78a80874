/*
 * Counts each finished sound-file download as a success or failure, shows both counts in the
 * progress text and advances the progress bar. It then launches the next word's download on the
 * main scope, so each completion starts the next one.
 */
package app.ui

import android.view.View
import android.widget.TextView
import com.nn.nnbdc.android.DownloadActivity
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.net.exception.ApiException

class DownloadProgressCallback(override val activity: DownloadActivity) : (Boolean) -> Unit, DownloadActivityOwner {

	override fun invoke(isSuccess: Boolean) {
		if (isSuccess) {
			activity.successCount++
		} else {
			activity.failCount++
		}
		val tv = activity.findViewById<View>(R.id.progressText) as TextView
		tv.text = String.format(
			"正在下载声音文件(成功%d 失败%d)...",
			activity.successCount,
			activity.failCount
		)

		// The bar moves one step per finished file, whether it succeeded or failed.
		activity.getProgressBar().progress++

		try {
			MainScope().launch {
				DownloadNextWordCoroutine(this@DownloadProgressCallback).invoke()
			}
		} catch (e: ApiException) {
			e.printStackTrace()
		}
	}

}

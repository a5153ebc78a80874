/*
 * A single read-only property, through which implementers return their own DownloadActivity.
 */
package app.ui

import com.nn.nnbdc.android.DownloadActivity

/**
 * Something that belongs to a DownloadActivity and hands it to the step that downloads the next
 * word.
 */
interface DownloadActivityOwner {
    val activity: DownloadActivity
}

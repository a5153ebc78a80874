/*
 * Click handler that toasts the spelling of one word from a shared list and plays its
 * pronunciation through the fragment's media player.
 */
package com.nn.nnbdc.android

import android.view.View
import app.ui.WordStudyFragment
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.util.ToastUtil
import com.nn.nnbdc.android.util.Util
import kotlin.jvm.internal.Ref

internal class NextWordClickListener(
    private val fragment: WordStudyFragment,
    private val words: Ref.ObjectRef<ArrayList<WordVo>>,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // index is one-based, so index 1 reads the first word. Because words is a Ref, the list
        // that is read is the one it holds at click time.
        ToastUtil.info(fragment.activity!!, words.element[index - 1].spell)
        Util.downloadPronounceAndPlay(
            words.element[index - 1].spell!!,
            null,
            fragment.mediaPlayer,
            fragment.getString(R.string.sound_base_url)
        )
    }
}

/*
 * Looks up a spelling through the API and fills the fast-search dialog with the result, then
 * switches the dialog from the fuzzy list to the detail view. The extension function does all the
 * work. FastSearchWordCoroutine only wraps one call of it as a suspend block that takes a
 * CoroutineScope, so the dialog can launch one search per request. The pronunciation plays once as
 * soon as the word is shown, and the play button replays it.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import app.net.api.ApiRegistry
import app.net.exception.ApiException
import app.study.AllWrongAnswerMarker
import app.study.PronunciationUtil
import app.study.ToastHelper
import app.study.WordSaver
import beidanci.api.model.SearchWordResult
import com.nn.nnbdc.android.R
import kotlinx.coroutines.CoroutineScope

/**
 * Returns early with a toast when the result has no word. Only an ApiException raised inside the
 * try block becomes a toast; one thrown by searchWord itself goes to the caller.
 */
internal suspend fun FastSearchDialog.fastSearchWord(spell: String) {

    val searchWordResult: SearchWordResult = ApiRegistry.getApi2().searchWord(spell)
    if (searchWordResult.word == null) {
        ToastHelper.show(activity, "查不到该单词")
        return
    }

    try {
        rootView!!.findViewById<TextView>(R.id.wordSpell).text = searchWordResult.word!!.spell
        val pronunciation = AllWrongAnswerMarker.pronunciationOf(searchWordResult.word)
        // Wraps a pronunciation in slashes, so "ab" shows as "/ab/". When
        // PronunciationUtil.isEmpty reports it empty, the field is cleared instead.
        rootView!!.findViewById<TextView>(R.id.pronounce).text = if (
            PronunciationUtil.isEmpty(pronunciation)
        ) ""
        else "/" + pronunciation + "/"

        rootView!!.findViewById<View>(R.id.playPronounce).setOnClickListener {
            AllWrongAnswerMarker.playPronunciation(
                searchWordResult.word!!.spell,
                null,
                mediaPlayer,
                activity.getString(R.string.sound_base_url)
            )
        }
        AllWrongAnswerMarker.playPronunciation(
            searchWordResult.word!!.spell,
            null,
            mediaPlayer,
            activity.getString(R.string.sound_base_url)
        )

        rootView!!.findViewById<ImageView>(R.id.addRawWordBtn).setOnClickListener {
            AllWrongAnswerMarker.addRawWord(searchWordResult.word!!, activity, rawWordCallback)
        }

        // The word's sentences are replaced by sentencesWithUGC before WordSaver.save receives the
        // word.
        searchWordResult.word!!.sentences = searchWordResult.sentencesWithUGC
        WordSaver.save(searchWordResult.word!!, this, mediaPlayer, rawWordCallback)
        setFuzzyVisible(false)
        setDetailVisible(true)

        //隐藏输入法
        val editSpell = rootView!!.findViewById<View>(R.id.editSpell)
        // editSpell is looked up in the dialog's view, which the activity does not hold. When it is
        // absent, the keyboard is left as it is.
        if (editSpell != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            imm.hideSoftInputFromWindow(
                editSpell.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }
    catch (e: ApiException) {
        ToastHelper.show(
            activity,
            e.message!!
        )
    }
}

/**
 * The search as a coroutine block: FastSearchDialog launches one per search.
 */
class FastSearchWordCoroutine(private val dialog: FastSearchDialog, private val spell: String) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope and runs the search for the spelling given at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.fastSearchWord(spell)
    }
}

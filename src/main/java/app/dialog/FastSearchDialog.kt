/*
 * A full-screen DialogFragment for looking up words. When its view is created it makes sure the
 * shared WordList is loaded, wires the spell field and the search and close buttons, then either
 * lists candidates or searches initialSpell. Every text change rebuilds a candidate list of up to
 * 50 words from the local list. A candidate tap, the search button or IME Done launches
 * FastSearchWordCoroutine in searchScope with the current text. rootView, setDetailVisible and
 * setFuzzyVisible switch between the candidate list and the detail panel.
 */
package app.dialog

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.study.RawWordCallback
import app.study.StringHelper
import app.study.ToastHelper
import app.study.WordList
import app.study.WordListLoader
import app.ui.BaseActivity
import beidanci.api.model.WordVo
import com.nn.nnbdc.android.R
import java.io.IOException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The context is cast to BaseActivity in init, which throws for any other context.
 */
class FastSearchDialog(context: Context?, @JvmField val rawWordCallback: RawWordCallback?, @JvmField val initialSpell: String) : DialogFragment() {
    /**
     * The player lives as long as the fragment and is released in onDestroy, so it must not be
     * used after that.
     */
    @JvmField
    val mediaPlayer = MediaPlayer()

    @JvmField
    val activity: BaseActivity

    /** Runs the searches; the ones still waiting for the server end with the view. */
    private val searchScope = MainScope()

    init {
        activity = context as BaseActivity
    }

    /**
     * The dialog's view; WordSaver and the search fill its detail panel.
     */
    val rootView: View?
        get() = view

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dialog style and full screen theme
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fast_search, container)
    }

    override fun onDestroyView() {
        // Only the children are cancelled, not the scope itself, so searchScope can still launch
        // searches if the view is created again.
        searchScope.coroutineContext.cancelChildren()
        // DialogFragment dismisses its dialog here with the dismiss listener cleared, so
        // onDismiss runs at most once, and then drops the dialog.
        super.onDestroyView()
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The dialog has been created by onStart, so !! holds while the fragment is shown as a
        // dialog. Both window sizes are stretched to MATCH_PARENT to fill the screen.
        val dialog = this.dialog
        val window = dialog!!.window
        if (window != null) {
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = attributes
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The outer check skips the lock once the list is loaded, and the inner check stops two
        // threads from both loading it. instance is assigned only when start() returns without an
        // IOException, so a failed load leaves it null and the next call tries again.
        if (WordList.instance == null) {
            synchronized(
                WordList::class.java,
                {
                    if (WordList.instance == null) {
                        val wordList = WordList(null)
                        try {
                            WordListLoader(wordList, activity).start()
                            WordList.instance = wordList
                        } catch (e: IOException) {
                            ToastHelper.Companion.show(activity, "加载本地词库失败")
                        }

                    }
                })
        }


        val searchView = view.findViewById<EditText>(R.id.editSpell)
        // The watcher is attached before setText, so setting initialSpell already rebuilds the
        // candidate list through afterTextChanged.
        searchView.addTextChangedListener(SearchTextWatcher(searchView))
        searchView.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        searchView.imeOptions = EditorInfo.IME_ACTION_DONE
        searchView.setText(this.initialSpell)
        searchView.requestFocus()

        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT)

        searchView.setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Done is consumed by returning true; other actions return false and keep
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        performSearch()
                        return true
                    }

                    return false
                }
            }
        )

        val btnClose = view.findViewById<ImageView>(R.id.btnClose)
        btnClose.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        val btnSearch = view.findViewById<View>(R.id.btnSearch)
        btnSearch.setOnClickListener(View.OnClickListener {
            performSearch()
        })

        // An empty starting spell shows candidates only, while a given spell goes straight to a
        // search.
        if (this.initialSpell.isEmpty()) {
            refreshWordList()
        } else {
            performSearch()
        }
    }

    fun refreshWordList() {
        // This runs on every text change, so typing after a search hides the detail panel and
        // brings back the list.
        setDetailVisible(false)
        setFuzzyVisible(true)

        val view = rootView
        val fuzzyWordsLayout = view!!.findViewById<LinearLayout>(R.id.words)
        fuzzyWordsLayout.removeAllViews()


        if (WordList.instance == null) {
            synchronized(
                WordList::class.java,
                {
                    if (WordList.instance == null) {
                        val wordList = WordList(null)
                        try {
                            WordListLoader(wordList, activity).start()
                            WordList.instance = wordList
                        } catch (e: IOException) {
                            ToastHelper.Companion.show(activity, "加载本地词库失败")
                        }
                    }
                }
            )
        }


        // This throws if the load above failed and instance is still null.
        val wordList = WordList.instance!!

        val spell = view.findViewById<EditText>(R.id.editSpell).text.toString()
        val fuzzyWords = ArrayList<WordVo>()

        // There are two passes. The first uses matches with true; if it finds fewer than 50 words,
        // a second pass with false fills up to 50. For example, 30 hits in the first pass leave
        // room for at most 20 more.
        for (f in wordList.words) {
            if (!wordList.matches(f, spell, true)) {
                continue
            }

            // with an empty query only words passing the first-char check are listed
            val firstChar = f.spell.trim()[0]
            // A query that is empty after trimming keeps only words whose first spell character
            // passes isLetter.
            if (spell.trim().isEmpty() && !StringHelper.Companion.isLetter(firstChar)) {
                continue
            }

            fuzzyWords.add(f)

            if (fuzzyWords.size >= 50) {
                break
            }
        }

        if (fuzzyWords.size < 50) {
            for (f in wordList.words) {
                if (!wordList.matches(f, spell, false)) {
                    continue
                }

                val firstChar = f.spell.trim()[0]
                if (spell.trim().isEmpty() && !StringHelper.Companion.isLetter(firstChar)) {
                    continue
                }

                fuzzyWords.add(f)

                if (fuzzyWords.size >= 50) {
                    break
                }
            }
        }

        for (f in fuzzyWords) {
            val layout = activity.layoutInflater.inflate(R.layout.search_word_item, null) as LinearLayout
            (layout.findViewById<View?>(R.id.spell) as TextView).setText(f.spell)
            (layout.findViewById<View?>(R.id.meaningStr) as TextView).setText(f.meaningStr)
            fuzzyWordsLayout.addView(layout)
            // setText triggers the watcher, which first rebuilds the list for the tapped spell;
            // performSearch then launches the lookup.
            layout.setOnClickListener(View.OnClickListener {
                val view1 = rootView
                val editSpell = view1!!.findViewById<EditText>(R.id.editSpell)
                editSpell.setText(f.spell)
                performSearch()
            })
        }
    }

    fun performSearch() {
        val view = rootView

        // The text is read untrimmed, exactly as it stands in the field when the search starts.
        val spell = view!!.findViewById<EditText>(R.id.editSpell).text.toString()

        // Each call starts its own coroutine with the text read at this moment. Earlier searches
        // are not cancelled here, only when the view goes.
        searchScope.launch(block = FastSearchWordCoroutine(this, spell))
    }

    /**
     * GONE rather than INVISIBLE, so the hidden panel takes no layout space.
     */
    fun setFuzzyVisible(value: Boolean) {
        val view = rootView
        val fuzzyWordsScrollView: View = view!!.findViewById(R.id.fuzzyWordsScrollView)
        fuzzyWordsScrollView.setVisibility(if (value) View.VISIBLE else View.GONE)
    }

    fun setDetailVisible(value: Boolean) {
        val view = rootView
        val wordDetailScrollView: View = view!!.findViewById(R.id.wordDetailScrollView)
        wordDetailScrollView.setVisibility(if (value) View.VISIBLE else View.GONE)
    }

    /**
     * Only afterTextChanged acts. Each edit, including a programmatic setText, rebuilds the list
     * on the main thread, scanning up to the whole word list twice.
     */
    inner class SearchTextWatcher(editText: EditText?) : TextWatcher {
        public override fun afterTextChanged(s: Editable) {
            refreshWordList()
        }

        public override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        public override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
}

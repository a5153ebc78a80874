/*
 * Shows the user's mastered words as a paged list. MasteredWordsProvider fetches each page from
 * the API and wraps every row in a TaggedWord. A WordListRender draws those rows, and it reports
 * the loaded and total counts back through onScrollRange. It also reports deletions through
 * onWordDeleted. A single provider instance is shared by the renderer and the menu handler, so
 * both work on the same source. Deleting a word here sends a server request that takes it out of
 * the mastered list, and the result is shown as a toast.
 */
package app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.net.api.OrderType
import app.net.api.ApiRegistry
import app.study.MenuItemHandler
import app.study.PinyinListener
import app.study.TaggedWord
import app.study.ToastHelper
import app.study.WordListRender
import app.study.WordService
import beidanci.api.model.PagedResults
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MasteredWordFragment(name: String) : BaseTabFragment(name, true, true), PinyinListener {
    /**
     * Created with the fragment, so it is ready before the renderer and the menu handler that both
     * take it.
     */
    private val wordsProvider = MasteredWordsProvider()
    private val wordListPresenter = WordListRender(this, wordsProvider, true, false, null, null)

    private val menuHandler = MenuItemHandler(wordListPresenter, this, wordsProvider)

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.word_list_menu, menu)
        // The shared list menu has an add-word entry, which does not apply to mastered words. The
        // menu must contain this id, because the result is used without a null check.
        val menuItem = menu.findItem(R.id.addRawWord)
        menuItem.isVisible = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The list layout is inflated without attaching it to a parent, and is then added by hand
        // into the container of the outer layout.
        val rootView = inflater.inflate(R.layout.fragment_raw_word, container, false)
        val listContainer: ViewGroup = rootView.findViewById(R.id.word_list_container)

        val view = inflater.inflate(R.layout.word_list, container, false)
        listContainer.addView(view)
        return rootView
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item goes to the handler, and its Boolean tells the framework whether the
        // item was consumed.
        return menuHandler.handle(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is set before setupViews, so any callback made during setup already reaches
        // this fragment.
        wordListPresenter.setListener(this)

        wordListPresenter.setupViews()
    }


    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        // Speech recognition is released only when the user leaves this tab, not when switching to
        // it.
        if (from == this) {
            wordListPresenter.releaseAsr()
        }
    }

    override fun onScrollRange(loadedCount: Int, totalCount: Int) {
        // The title shows the total number of mastered words, not just the loaded ones.
        mainActivity.title = "已掌握: %s".format(totalCount)
    }

    override fun onWordDeleted(wordWrapper: TaggedWord) {
        // Runs on the main dispatcher, so the toast can be shown right after the request returns.
        // If no user is logged in, the !! throws inside this coroutine.
        MainScope().launch {
            val client = ApiRegistry.getApi2()
            val result =
                client.deleteMasteredWord(MyApp.loggedInUser!!.id, wordWrapper.word.id)

            val activity = getMainActivity()
            if (result.isSuccess()) {
                // The success message tells the user the word was moved back to the new-word book.
                ToastHelper.showSuccess(activity, "%s 成功移动到生词本".format(wordWrapper.word.spell))
            } else {
                // On failure, the message from the server is shown as it is.
                ToastHelper.showError(activity, result.msg)
            }
        }
    }

    class MasteredWordsProvider : WordService {
        /**
         * Stays null, and fetchPagedWords never reads it.
         */
        override var orderType: OrderType? = null

        override suspend fun fetchPagedWords(pageIndex: Int, pageSize: Int): PagedResults<TaggedWord> {
            val client = ApiRegistry.getApi2()
            val data =
                client.getMasteredWordsForAPage(pageIndex, pageSize)

            val wordsList = PagedResults<TaggedWord>()
            // The server's total is copied, so the title can show the full count even while only
            // one page is loaded.
            wordsList.total = data.total
            for (item in data.rows) {
                // Each row becomes a TaggedWord, with the row's word as the word and the whole row
                // kept as its tag.
                wordsList.rows.add(TaggedWord(item.word, item))
            }
            return wordsList
        }

    }
}

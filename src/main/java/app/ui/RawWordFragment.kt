/*
 * Shows the user's raw-word list as a paged list in a tab that has the action bar and the tab
 * menu. WordsProvider fetches pages from the API and wraps each RawWordVo in a TaggedWord.
 * WordListRender draws the list and reports deletes and scroll ranges back here, and
 * MenuItemHandler works on the same provider for menu actions. New words arrive from
 * FastSearchDialog through onRawWord, deletions are sent to the server in a coroutine, and the
 * title tracks the word count.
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
import app.dialog.FastSearchDialog
import app.net.api.ApiRegistry
import app.net.api.OrderType
import app.study.AddWordCallback
import app.study.MenuItemHandler
import app.study.PinyinListener
import app.study.RawWordCallback
import app.study.TaggedWord
import app.study.ToastHelper
import app.study.WordListRender
import app.study.WordService
import beidanci.api.model.PagedResults
import beidanci.api.model.RawWordVo
import com.nn.nnbdc.android.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RawWordFragment(tabName: String?) : BaseTabFragment(tabName, true, true),
    PinyinListener, RawWordCallback {

    val wordListPresenter: WordListRender
    val menuItemHandler: MenuItemHandler

    init {
        // One provider is shared, so the renderer and the menu handler see the same source and
        // orderType.
        val wordsProvider = WordsProvider()
        wordListPresenter = WordListRender(this, wordsProvider, true, false, null, null)
        menuItemHandler = MenuItemHandler(wordListPresenter, this, wordsProvider)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The base call clears the menu first, so the word-list items replace whatever a previous
        // tab left.
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.word_list_menu, menu)

        val item = menu.findItem(R.id.addRawWord)
        item.isVisible = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_raw_word, container, false)

        //把单词列表填充到容器中
        val rootLayout = view.findViewById<ViewGroup>(R.id.word_list_container)
        // The shared word list layout is inflated without being attached, then added to this
        // fragment's own container.
        rootLayout.addView(inflater.inflate(R.layout.word_list, container, false))

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.addRawWord) {
            // Opens the lookup dialog with an empty query. The chosen word comes back through
            // onRawWord because this fragment is passed as the callback.
            val fastSearchDialog = FastSearchDialog(mainActivity, this, "")
            fastSearchDialog.show(fragmentManager!!, "查词")
            return true
        } else {
            // Items that menuItemHandler does not handle fall through to the default handling.
            return if (!menuItemHandler.handleMenuItem(item)) {
                super.onOptionsItemSelected(item)
            } else {
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call runs first, so the tab menu is set up before the list views are built.
        super.onViewCreated(view, savedInstanceState)

        wordListPresenter.setListener(this)
        wordListPresenter.setupViews()
    }

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (from == this) {
            // Speech recognition is released only when the user leaves this tab, not when this tab
            // becomes the target.
            wordListPresenter.releaseAsr()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRawWord(rawWord: RawWordVo) {
        val word = rawWord.word
        val taggedWord = TaggedWord(word, rawWord)
        // The count rises at once, while the add itself may wait until the fragment is attached.
        wordListPresenter.wordCount++
        wordListPresenter.host.whenActivityReady(AddWordCallback(wordListPresenter, taggedWord))
    }

    override fun onWordDeleted(wordWrapper: TaggedWord) {
        GlobalScope.launch {
            // The cast holds because both WordsProvider and onRawWord tag each word with its
            // RawWordVo.
            val rawWordVo = wordWrapper.tag as RawWordVo

            val resultVo = ApiRegistry.getApi2().deleteRawWord(rawWordVo.id)
            // Only a failed delete is reported, as a toast carrying the server's message.
            if (!resultVo.isSuccess) {
                ToastHelper.showToast(mainActivity, resultVo.msg)
            }
        }
    }

    override fun onTabHidden() {
    }

    override fun onScrollRange(position: Int, count: Int) {
        // A count of 120 makes the title read "生词: 120".
        mainActivity.setTitle(String.format("生词: %s", count))
    }

    class WordsProvider : WordService {
        override var orderType: OrderType? = null

        override suspend fun fetchPagedWords(
            offset: Int,
            pageSize: Int
        ): PagedResults<TaggedWord> {
            val pagedResult = ApiRegistry.getApi2().getRawWordsForAPage(offset, pageSize)
            val result = PagedResults<TaggedWord>()
            result.total = pagedResult.total
            // Each row keeps its RawWordVo as the tag, so a later delete can recover the server
            // id. The total is copied unchanged for paging.
            for (rawWordVo in pagedResult.rows) {
                val word = rawWordVo.word
                result.rows!!.add(
                    TaggedWord(
                        word,
                        rawWordVo
                    )
                )
            }
            return result
        }
    }
}

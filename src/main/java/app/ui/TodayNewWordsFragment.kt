/*
 * Lists today's new words page by page from the server and marks a deleted word as mastered.
 * WordListRender and MenuItemHandler are created in onViewCreated, so presenter and menuHandler
 * stay null until then. Menu selection and tab switching both assume that step has already run.
 * The provider and scorer are fields handed to both objects. As the list scrolls, the activity
 * title shows the total count.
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
import app.net.api.ApiRegistry
import app.net.api.OrderType
import app.study.MenuItemHandler
import app.study.PinyinListener
import app.study.Scorer
import app.study.TaggedWord
import app.study.ToastHelper
import app.study.WordListRender
import app.study.WordService
import beidanci.api.model.LearningWordVo
import beidanci.api.model.PagedResults
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TodayNewWordsFragment(realTitle: String?) : BaseTabFragment(realTitle, true, true), PinyinListener {
    var presenter: WordListRender? = null

    var menuHandler: MenuItemHandler? = null

    val wordsProvider = TodayNewWordsProvider()
    val tagProvider = TodayNewWordTags()

    @SuppressLint("RestrictedApi")
    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.word_list_menu, menu)
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_raw_word, container, false)
        rootView.findViewById<ViewGroup>(R.id.word_list_container).addView(
            inflater.inflate(
                R.layout.word_list, container, false
            )
        )
        return rootView
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // menuHandler is non-null only after onViewCreated, and it gets first chance at the item.
        return menuHandler!!.handleMenuItem(item) || super.onOptionsItemSelected(item)
    }

    override fun onWordDeleted(wordWrapper: TaggedWord) {
        // A fresh MainScope is not tied to this fragment's lifecycle; the request sends the
        // logged-in user's id, the word's id and true.
        MainScope().launch {
            val apiResult = ApiRegistry.getApi2().setLearningWordAsMastered(
                MyApp.loggedInUser!!.id, wordWrapper.word.id, true
            )
            if (apiResult.isSuccess) {
                // For spell "apple" this reads "apple 标记为已掌握"; on failure the server message is
                // shown instead.
                ToastHelper.showSuccess(mainActivity, "%s 标记为已掌握".format(wordWrapper.word.spell))
            } else {
                ToastHelper.showError(mainActivity, apiResult.msg())
            }
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = WordListRender(
            this,
            wordsProvider,
            !MyApp.loggedInUser!!.isTodayLearningStarted,
            true,
            "掌握度",
            tagProvider
        )
        this.presenter = presenter
        menuHandler = MenuItemHandler(presenter, this, wordsProvider)
        presenter.setListener(this)
        presenter.setupViews()
    }

    public override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (from == this) {
            // The presenter's ASR is released only when leaving this tab.
            presenter!!.releaseAsr()
        }
    }

    class TodayNewWordTags : Scorer {
        override fun rank(wordTag: Any): Int {
            return 5
        }

        override fun score(wordTag: Any): Int {
            // Same scoring as the stage review list, so lifeValue 1 scores 4. The cast relies on
            // TodayNewWordsProvider storing each LearningWordVo as the tag.
            return 5 - (wordTag as LearningWordVo).lifeValue
        }
    }

    class TodayNewWordsProvider : WordService {

        override suspend fun fetchPagedWords(pageNum: Int, pageSize: Int): PagedResults<TaggedWord> {
            // The server does the paging: pageNum and pageSize pass through, and total is the
            // server's total rather than this page's row count, so a page of size 20 can hold 20
            // rows with total 57.
            val resultsRaw = ApiRegistry.getApi2().getTodayNewWordsForAPage(pageNum, pageSize)
            val results = PagedResults<TaggedWord>()
            results.total = resultsRaw.total
            resultsRaw.rows.forEach{
                results.rows.add(TaggedWord(it.word, it))
            }
            return results
        }

        override var orderType: OrderType? =
            null
    }

    override fun onTabHidden() {}

    override fun onStart() {
        super.onStart()
    }

    override fun onScrollRange(loadedCount: Int, totalCount: Int) {
        // The title tracks the total count, so totalCount 40 shows "今日新词: 40".
        mainActivity.title = "今日新词: %s".format(totalCount)
    }
}

/*
 * Shows the user's learning words as a paged list in a tab, with a mastery grade for each word.
 * WordsProvider fetches pages from the API and wraps each learning word in a TaggedWord.
 * WordListRender draws the rows and uses LifeValueScorer for the grade, while MenuItemHandler
 * handles menu actions over the same renderer and provider. Picking a word marks it as mastered on
 * the server, and scroll callbacks put the total count in the activity title.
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

import app.api.ApiProvider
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

class WordListFragment(label: String) : BaseTabFragment(label, true, true), PinyinListener {

    val listController: WordListRender
    val menuHandler: MenuItemHandler

    /**
     * The list renderer and the menu handler share one provider instance, so an order type set
     * through either one is seen by both.
     */
    init {
        val wordService = WordsProvider()
        listController = WordListRender(
            this,
            wordService,
            deletable = true,
            showMasterGrade = true,
            progressLabel = "掌握度",
            gradeProvider = LifeValueScorer()
        )
        this.menuHandler = MenuItemHandler(listController, this, wordService)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.word_list_menu, menu)
        val addNewMenu = menu.findItem(R.id.addRawWord)
        // The add-word item from the menu resource is hidden on this screen.
        addNewMenu.isVisible = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val parentView = inflater.inflate(R.layout.fragment_raw_word, container, false)
        val containingLayout = parentView.findViewById<ViewGroup>(R.id.word_list_container)
        // The list layout is inflated on its own and placed into the container inside the fragment
        // layout.
        val listView = inflater.inflate(R.layout.word_list, container, false)
        containingLayout.addView(listView)
        return parentView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return this.menuHandler.handle(item).also {
            if (!it) {
                return it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment for onSelect and onScrollRange before the views are set up.
        listController.setListener(this)
        listController.setupViews()
    }

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (from == this) {
            // Calls releaseAsr only when switching away from this tab, not when switching to it.
            listController.releaseAsr()
        }
    }

    override fun onTabHidden() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSelect(wordWrapper: TaggedWord) {
        // The request runs in a main-thread scope, so the toast calls that follow it happen on the
        // UI thread.
        MainScope().launch {
            val resp = ApiProvider.api().setLearningWordAsMastered(
                MyApp.loggedInUser!!
                    .id, wordWrapper.word.id, false
            )
            if (resp.isSuccess()) {
                ToastHelper.showSuccess(
                    mainActivity, String.format(
                        "%s 成功标记为已掌握",
                        wordWrapper.word.spell
                    )
                )
            } else {
                ToastHelper.showError(mainActivity, resp.msg)
            }
        }
    }

    override fun onScrollRange(loadedCount: Int, totalCount: Int) {
        // The title shows the total count; the loaded count is ignored.
        mainActivity.title = String.format("学习中: %s", totalCount)
    }

    class WordsProvider : WordService {
        override var orderType: OrderType? = null

        override suspend fun fetchPagedWords(
            start: Int,
            pageSize: Int
        ): PagedResults<TaggedWord> {
            val resp = ApiProvider.api().getLearningWordsForAPage(start, pageSize)
            // Copies the total and wraps each row with its word, keeping the full learning record
            // alongside it.
            val res = PagedResults<TaggedWord>()
            res.total = resp.total
            for (learningWord in resp.rows) {
                res.rows.add(TaggedWord(learningWord.word, learningWord))
            }
            return res
        }

        val syncState: OrderType?
            get() = orderType

        fun setSyncState(syncState: OrderType?) {
            this.orderType = syncState
        }
    }

    class LifeValueScorer : Scorer {
        /**
         * Every tag gets the same rank of 5.
         */
        override fun rank(wordTag: Any): Int = 5

        /**
         * The grade is 5 minus the word's life value, so lifeValue 2 gives 3 and lifeValue 0 gives
         * 5; a tag that is not a LearningWordVo fails the cast.
         */
        override fun score(wordTag: Any): Int {
            val learnWord = wordTag as LearningWordVo
            return 5.minus(learnWord.lifeValue)
        }
    }
}

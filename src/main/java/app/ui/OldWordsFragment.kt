/*
 * Shows today's previously learned words as a paged list and lets the user mark entries as
 * mastered. The fragment builds the layout, then in onViewCreated wires a WordListRender to two
 * nested helpers: WordsProvider pages words from the API and tags each one with its
 * LearningWordVo, and LifeValueRules scores those tags. A MenuItemHandler shares the same renderer
 * and provider. The renderer calls back into this fragment through PinyinListener for deletions
 * and scroll updates.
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
import beidanci.api.model.UserVo
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OldWordsFragment constructor(title: String)
    : BaseTabFragment(title, true, true), PinyinListener {
    private val wordsProvider = WordsProvider()
    private val lifeValueRules = LifeValueRules()
    private var wordListController: WordListRender? = null

    private var menuHandler: MenuItemHandler? = null

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.word_list_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The word_list layout is inflated with attachToRoot false and then added by hand into
        // word_list_container inside the outer fragment_raw_word layout.
        val view: View = inflater.inflate(
            R.layout.fragment_raw_word, container, false
        )
        val parent: ViewGroup = view.findViewById(R.id.word_list_container)
        val listView: View = inflater.inflate(
            R.layout.word_list,
            container,
            false
        )
        parent.addView(listView)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns whatever the handler reports, so unhandled items yield false.
        val handled = menuHandler!!.handle(item)
        return if (handled) {
            handled
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user: UserVo = MyApp.loggedInUser!!
        // Words can be deleted only until today's learning has started; after that this
        // flag is false.
        val deletable: Boolean = !user.isTodayLearningStarted

        // The same wordsProvider and lifeValueRules instances are shared with the menu handler
        // below, so both act on one list source.
        wordListController = WordListRender(
            this@OldWordsFragment, wordsProvider, deletable, true, "掌握度", lifeValueRules
        )

        // menuHandler is only set here, so the !! in onOptionsItemSelected throws if a menu item
        // arrives before onViewCreated.
        menuHandler = MenuItemHandler(wordListController!!, this@OldWordsFragment, wordsProvider)
        wordListController!!.setListener(this@OldWordsFragment)
        wordListController!!.setupViews()
    }

    override fun onTabHidden() {
    }

    override fun onFragmentSwitch(previous: BaseTabFragment?, to: BaseTabFragment) {
        // The renderer releases its ASR resource only when the user leaves this tab, not when
        // another tab switches to it.
        if (previous == this) {
            wordListController!!.releaseAsr()
        }
    }

    /**
     * A "deleted" word is not removed on the server: it is flagged as mastered for the logged-in
     * user, and the result is shown as a toast from a background coroutine.
     */
    override fun onWordDeleted(wordWrapper: TaggedWord) {
        GlobalScope.launch {
            val api = ApiRegistry.getApi2()
            val response = api.setLearningWordAsMastered(
                MyApp.loggedInUser!!.id,
                wordWrapper.word.id,
                true
            )
            if (response.isSuccess) {
                ToastHelper.showAlert(
                    mainActivity,
                    String.format("%s 标记为已掌握", wordWrapper.word.spell)
                )
            } else {
                ToastHelper.showText(mainActivity, response.msg)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Scores a word as 5 minus its lifeValue, so lifeValue 2 gives 3 and lifeValue 5 gives 0.
     * Every word gets rank 5. The tag must be a LearningWordVo, or the cast throws.
     */
    internal class LifeValueRules : Scorer {
        override fun score(wordTag: Any): Int {
            val record: LearningWordVo = wordTag as LearningWordVo
            val lifeValue: Int = record.lifeValue
            return 5 - lifeValue
        }

        override fun rank(wordTag: Any): Int {
            return 5
        }
    }


    /**
     * Converts each API page of LearningWordVo rows into TaggedWord rows, keeping the server
     * total. Each row is tagged with its own LearningWordVo, which is the type LifeValueRules
     * casts to.
     */
    private class WordsProvider : WordService {
        override var orderType: OrderType? = null

        override suspend fun fetchPagedWords(
            pageIndex: Int,
            pageSize: Int,
        ): PagedResults<TaggedWord> {
            val api = ApiRegistry.getApi2()
            val pagedResults: PagedResults<LearningWordVo> = api.getTodayOldWordsForAPage(
                pageIndex,
                pageSize
            )
            val results: PagedResults<TaggedWord> = PagedResults()
            results.total = pagedResults.total
            for (learningWord: LearningWordVo in pagedResults.rows) {
                results.rows.add(TaggedWord(learningWord.word, learningWord))
            }
            return results
        }
    }

    /**
     * Only the total is shown in the activity title; the scroll position is not used.
     */
    override fun onScrollRange(position: Int, total: Int) {
        mainActivity.title = String.format("今日旧词: %s", total)
    }
}

/*
 * Lists today's study words as a paged list. TodayWordsProvider fetches pages in its current
 * orderType, and LifeValueTag scores each word from its life value. Both are handed to a
 * WordListRender that is built in onViewCreated, along with a MenuItemHandler that shares the same
 * provider. The menu handler, onOptionsItemSelected and onFragmentSwitch use the renderer with !!,
 * so they throw if they are called before onViewCreated. Deleting a word here asks the server to
 * mark it as mastered.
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

/**
 * Tab listing today's words. The presenter and menu handler are built in onViewCreated because the
 * deletable flag depends on the logged-in user at that moment.
 */
class TodayWordsFragment(name: String) : BaseTabFragment(name, true, true), PinyinListener {
    /**
     * Both fields are null until onViewCreated assigns them.
     */
    private var wordListPresenter: WordListRender? = null
    private var menuHandler: MenuItemHandler? = null

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.word_list_menu, menu)
        // Shows the order-toggle entry, which the mastered list does not show. The selection is
        // then handled by menuHandler.
        menu.findItem(R.id.toggleOrder).isVisible = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_raw_word, container, false)
        val listContainer: ViewGroup = rootView.findViewById(R.id.word_list_container)
        val view = inflater.inflate(R.layout.word_list, container, false)
        listContainer.addView(view)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Throws if a menu item is chosen before onViewCreated has run.
        return menuHandler!!.handle(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Label text meaning mastery, passed to the renderer together with the scorer.
        val progressLabel: String = "掌握度"

        // Words can be deleted only while today's learning has not started. This throws if no
        // user is logged in.
        val deletable = !MyApp.loggedInUser!!.isTodayLearningStarted
        // wordsProvider and lifeValueTag are declared further down, but property initializers run
        // at construction, so both are already set here.
        wordListPresenter = WordListRender(
            this, wordsProvider, deletable, true, progressLabel, lifeValueTag
        )
        // Shares the same renderer and provider, so menu actions work on the list that is shown.
        menuHandler = MenuItemHandler(wordListPresenter!!, this, wordsProvider)

        wordListPresenter!!.setListener(this)

        wordListPresenter!!.setupViews()
    }

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (from == this) {
            // The !! throws if the user leaves this tab before its view was created.
            wordListPresenter!!.releaseAsr()
        }
    }

    override fun onScrollRange(loadedCount: Int, totalCount: Int) {
        mainActivity.title = "今日单词: %s".format(totalCount)
    }

    override fun onWordDeleted(wordWrapper: TaggedWord) {
        // Runs on the main dispatcher, so the toast can be shown right after the request returns.
        // If no user is logged in, the !! throws inside this coroutine.
        MainScope().launch {
            val client = ApiRegistry.getApi2()
            val result =
                client.setLearningWordAsMastered(MyApp.loggedInUser!!.id, wordWrapper.word.id, true)
            val activity = getMainActivity()
            if (result.isSuccess()) {
                // The success toast says the word was marked as mastered.
                ToastHelper.showSuccess(activity, "%s 标记为已掌握".format(wordWrapper.word.spell))
            } else {
                ToastHelper.showError(activity, result.msg)
            }
        }
    }


    class TodayWordsProvider : WordService {
        /**
         * Starts as Positive. The fetch below dereferences it with !!, so setting it to null makes
         * every later fetch throw.
         */
        override var orderType: OrderType? = OrderType.Positive

        override suspend fun fetchPagedWords(pageIndex: Int, pageSize: Int): PagedResults<TaggedWord> {
            val client = ApiRegistry.getApi2()
            val data =
                client.getTodayWordsForAPage(pageIndex, pageSize, orderType!!)

            val wordsList = PagedResults<TaggedWord>()
            wordsList.total = data.total
            for (item in data.rows) {
                // The row is stored as the tag. LifeValueTag casts that tag to LearningWordVo, so
                // any other row type would fail with a ClassCastException when the word is scored.
                wordsList.rows.add(TaggedWord(item.word, item))
            }
            return wordsList
        }
    }

    private val wordsProvider =
        TodayWordsProvider()


    class LifeValueTag : Scorer {
        override fun score(wordTag: Any): Int {
            val word = wordTag as LearningWordVo
            // The score rises as lifeValue falls. A lifeValue of 5 scores 0, 2 scores 3, and 0
            // scores 5. A lifeValue above 5 gives a negative score.
            return 5 - word.lifeValue
        }

        override fun rank(wordTag: Any): Int {
            // The same 5 is returned for every word. It matches the highest score, which a
            // lifeValue of 0 produces.
            return 5
        }
    }

    private val lifeValueTag = LifeValueTag()
}

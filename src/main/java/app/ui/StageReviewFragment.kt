/*
 * Shows the words cached for the current study stage in the shared word list view, scored by their
 * life value. One StageReviewWordsProvider feeds both WordListRender and MenuItemHandler, and
 * property initializers build both before any lifecycle callback runs. onCreateView nests the
 * word_list layout inside the stage review layout, and onViewCreated hooks up the presenter. Menu
 * selections go first to the continue-study action, then to the handler. The presenter's ASR is
 * released when the user switches away from this tab.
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
import app.study.WordListRender
import app.study.WordService
import beidanci.api.model.LearningWordVo
import beidanci.api.model.PagedResults
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

class StageReviewFragment(realTitle: String?) : BaseTabFragment(realTitle, true, false), PinyinListener
{
    // One provider instance shared by the presenter and the menu handler
    private val wordsProvider = StageReviewWordsProvider()
    // The third and fourth arguments are fixed as false and true here, while TodayNewWordsFragment
    // passes a runtime flag in the third slot.
    val wordListPresenter = WordListRender(
        this,
        wordsProvider,
        false,
        true,
        "掌握度",
        StageReviewWordTags()
    )
    val menuHandler = MenuItemHandler(wordListPresenter, this, wordsProvider)

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.word_list_menu, menu)

        // This screen explicitly makes continueStudy visible in the shared word list menu.
        menu.findItem(R.id.continueStudy).isVisible = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_stage_review, container, false)
        rootView.findViewById<ViewGroup>(R.id.word_list_container).addView(
            inflater.inflate(
                R.layout.word_list, container, false
            )
        )
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // continueStudy is consumed here, returning true, before MenuItemHandler ever sees it.
        if (item.itemId == R.id.continueStudy) {
            (activity as MainActivity).startStudy(this)
            return true
        }

        return menuHandler.handleMenuItem(item) || super.onOptionsItemSelected(item)
    }

    override fun onWordDeleted(wordWrapper: TaggedWord) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wordListPresenter.setListener(this)
        wordListPresenter.setupViews()
    }

    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (from == this) {
            wordListPresenter.releaseAsr()
        }
    }

    class StageReviewWordTags : Scorer {
        override fun rank(wordTag: Any): Int {
            return 5
        }

        override fun score(wordTag: Any): Int {
            // A higher life value gives a lower score: lifeValue 2 scores 3, and lifeValue 5
            // scores 0. The cast holds for tags built by StageReviewWordsProvider, which stores
            // each LearningWordVo as the tag.
            return 5 - (wordTag as LearningWordVo).lifeValue
        }
    }

    class StageReviewWordsProvider : WordService {
        /**
         * pageNum and pageSize are ignored, so the whole stage cache comes back as one page with
         * total equal to its size; 30 cached words give total 30 and 30 rows.
         */
        override suspend fun fetchPagedWords(pageNum: Int, pageSize: Int): PagedResults<TaggedWord> {
            val results = ApiRegistry.getApi2().getCurrentStageCache()
            val pagedResults = PagedResults<TaggedWord>()
            pagedResults.total = results.size
            for (learningWordVo in results) {
                pagedResults.rows.add(TaggedWord(learningWordVo.word, learningWordVo))
            }
            return pagedResults
        }

        override var orderType: OrderType? = null
    }

    override fun onTabHidden() {}
    override fun onStart() {
        super.onStart()
    }

    override fun onScrollRange(loadedCount: Int, totalCount: Int) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}

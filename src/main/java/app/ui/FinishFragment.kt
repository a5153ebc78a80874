/*
 * Shows the screen at the end of a study session. Once its view exists, it saves a check-in with
 * the server, adds the points earned and a dice reward of cow dung to a text view, and then lists
 * the words answered wrong. WordsProvider loads those words from the wrong-answer API. The same
 * provider and WordListRender instance are shared with MenuItemHandler, which handles the menu
 * items this fragment leaves alone. The list's listeners and views are set up only after the
 * check-in finishes, and on success after the dice request too, and only while the view still
 * exists.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import beidanci.api.model.PagedResults
import com.nn.nnbdc.android.R
import app.net.api.ApiRegistry
import app.net.api.OrderType
import java.io.IOException
import app.study.AllWrongAnswerMarker
import app.study.MarketLauncher
import app.study.MenuItemHandler
import app.study.PinyinListener
import app.study.TaggedWord
import app.study.ToastHelper
import app.study.WordListRender
import app.study.WordService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FinishFragment(title: String?) : BaseTabFragment(title, true, true), PinyinListener {
    private lateinit var wordAdapter: WordListRender
    /**
     * Declared above the init block, so it is already built when init passes it to WordListRender
     * and MenuItemHandler.
     */
    private val wordsProvider: WordService = WordsProvider()
    private val wordListHelper: MenuItemHandler

    /**
     * Word source for the list; it keeps the order type as plain state, and the fetch below never
     * reads it.
     */
    class WordsProvider : WordService {
        override var orderType: OrderType? = null
        fun getSyncState(): OrderType? {
            return orderType
        }

        fun setSyncState(orderType: OrderType?) {
            this.orderType = orderType
        }

        /**
         * page and pageSize are not used: every answered-wrong word comes back as one page, with
         * total set to the list size. For example, 7 words give total 7 and 7 rows, and each word
         * fills both parts of its TaggedWord.
         */
        override suspend fun fetchPagedWords(
            page: Int,
            pageSize: Int
        ): PagedResults<TaggedWord> {
            //show answered wrong words
            val words = ApiRegistry.getApi2().getAnswerWrongWords()
            val ret = PagedResults<TaggedWord>()
            ret.total = words.size
            for (word in words) {
                val taggedWord = TaggedWord(word, word)
                ret.rows.add(taggedWord)
            }
            return ret
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.word_list_menu, menu)
        if (MarketLauncher.hasActivityForPackage(mainActivity, "com.huawei.appmarket")) {
            val item = menu.findItem(R.id.praiseMe)
            item.isVisible = true
        }
        val item = menu.findItem(R.id.praiseMe)
        item.isVisible = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Puts the word_list layout inside this screen's word_list_container, so the check-in text
        // and the list share one view tree.
        val v: View = inflater.inflate(R.layout.fragment_finish, container, false)
        val group = v.findViewById<ViewGroup>(R.id.word_list_container)
        val vmain = inflater.inflate(R.layout.word_list, container, false)
        group.addView(vmain)
        return v
    }

    /**
     * The praise item always counts as handled, even when no market activity is found; every other
     * item goes to wordListHelper, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.praiseMe -> {
                if (MarketLauncher.hasActivityForPackage(mainActivity, "com.huawei.appmarket")) {
                    // Open this app's details page in the market app
                    val context = mainActivity
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.nn.nnbdc.android")
                    // The explicit target class comes from MarketLauncher.marketActivities; when
                    // there is no entry, a toast is shown and no intent is started.
                    val className = MarketLauncher.marketActivities["com.huawei.appmarket"]
                    val market = if (className != null) {
                        MarketLauncher.MarketTarget("com.huawei.appmarket", className)
                    } else null
                    if (market != null) {
                        intent.setClassName(market.packageName, market.activityName)
                        context.startActivity(intent)
                    } else {
                        ToastHelper.showToast(context, "应用市场[com.huawei.appmarket]不存在")
                    }
                }
                return true
            }
            else -> {}
        }
        val handled = wordListHelper.handleMenuItem(item)
        return if (handled) {
            true
        } else false
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * On a successful check-in, two coroutines start: one for the points text, and one for the
     * dice throw that then wires the list. On failure, the server message is shown and the list is
     * wired at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainScope().apply {
            launch {
                val resp = ApiRegistry.getApi2().saveDakaRecord("好好学习，天天向上")
                // A screen left before the answer came shows nothing more.
                val cowDungText = (this@FinishFragment.view ?: return@launch).findViewById<View>(R.id.cowDungText) as TextView
                if (resp.isSuccess) {
                    MainScope().apply {
                        launch {
                            val userVo = AllWrongAnswerMarker.getUserVo()
                            // resp.data is the total points, and the streak count is split off as
                            // the bonus; for example, data 15 with a 3-day streak prints 12 + 3.
                            val value: Int = resp.data
                            cowDungText.append(String.format("打卡成功！获得积分：%d + %d(连续打卡)",
                                value - userVo!!.continuousDakaDayCount, userVo.continuousDakaDayCount, userVo.continuousDakaDayCount, userVo.continuousDakaDayCount))
                        }
                    }
                    MainScope().apply {
                        launch {
                            val value: Int?
                            try {
                                val response = ApiRegistry.getApi2().throwDiceAndSave()
                                if (this@FinishFragment.view == null) return@launch
                                if (response.isSuccess) {
                                    value = response.data
                                    val info = this@FinishFragment.view!!.findViewById<View>(R.id.cowDungText) as TextView
                                    // A dice value of 20 gets the doubled-reward text and the
                                    // cheer sound; any other value is added to the text as the
                                    // count.
                                    if (value != 20) {
                                        info.append(String.format("\n恭喜！你得到%d个牛粪", value))
                                    } else {
                                        info.append(String.format("\n运气太好了！你得到20个牛粪，翻倍！你实际得到40个牛粪！"))
                                        AllWrongAnswerMarker.playSound(
                                            R.raw.cheer,
                                            mainActivity)
                                    }
                                } else {
                                    ToastHelper.showMessage(activity!!, response.msg)
                                }
                            } catch (ex: IOException) {
                                // An IOException is only printed, so the list is still wired
                                // below.
                                ex.printStackTrace()
                            }
                            // On a successful check-in, the word list is wired up once the dice
                            // is thrown, whether it succeeds, fails or throws, while the screen
                            // shows. On a failed check-in, this happens at the else branch below.
                            if (this@FinishFragment.view == null) return@launch
                            wordAdapter.listeners.add(this@FinishFragment)
                            wordAdapter.setupViews()
                        }
                    }
                } else {
                    cowDungText.text = resp.msg
                    wordAdapter.listeners.add(this@FinishFragment)
                    wordAdapter.setupViews()
                }
            }
        }
    }

    override fun onScrollRange(loadedCount: Int, totalCount: Int) {}

    override fun onTabHidden() {}
    /**
     * releaseAsr is called only when switching away from this fragment; switching to it does
     * nothing here.
     */
    override fun onFragmentSwitch(from: BaseTabFragment?, to: BaseTabFragment) {
        if (from == this) wordAdapter.releaseAsr()
    }

    override fun onSelect(wordWrapper: TaggedWord) {
    }

    /**
     * Runs in the constructor, before any view exists. The menu handler gets the same
     * WordListRender and WordsProvider, so menu actions work on the list shown here.
     */
    init {
        wordAdapter = WordListRender(
            this,
            wordsProvider,
            false,
            false,
            null,
            null
        )
        wordListHelper = MenuItemHandler(wordAdapter, this, wordsProvider)
        MediaPlayer()
    }
}

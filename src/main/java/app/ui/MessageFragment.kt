/*
 * Shows the user's notes as a scrolling message list and keeps it live. When the view is created,
 * every note already held by mainActivity is rendered into the msgs container, the badge is
 * refreshed, the fragment registers as a message listener, and LatestMsgsLoader is started on the
 * main thread. Notes arriving later through onMessage are appended to the same container. The
 * listener is removed when the user switches away from this tab. Each row shows the sender, the
 * content, a creation time relative to today, a color for read or unread, and an accept button for
 * game invites.
 */
package app.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import app.study.Note
import beidanci.api.model.MsgVo
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageFragment(title: String) : BaseTabFragment(title, false, true), MainActivity.MessageListener {

    lateinit var scrollView: ScrollView;
    /**
     * Set in onViewCreated; addMessageView requires it to be non-null.
     */
    var msgContainer: ViewGroup? = null;
    lateinit var messages:List<MsgVo>

    // 把一条消息加到消息列表中
    fun addMessageView(note:Note, container: ViewGroup?) {
        val msgLayout = mainActivity.layoutInflater.inflate(R.layout.msg, container, false) as ViewGroup;
        val sender = msgLayout.findViewById<TextView>(R.id.sender);
        sender.text = (String.format("%s: ", note.author.displayNickName));
        val tvContent = msgLayout.findViewById<TextView>(R.id.content);
        tvContent.text = (String.format("%s", note.content));

        // Precondition: createdAt must be set on every note shown.
        var refTime = note.createdAt!!;
        val nowTime = Date();
        val refCalendar = Calendar.getInstance();
        refCalendar.time = refTime;
        val nowCalendar = Calendar.getInstance();
        nowCalendar.time = nowTime;
        // The time format shrinks with recency. Examples: a note from today shows "(14:05)". One
        // from another day this year shows "(03-07 14:05)". An older one shows the full
        // "(2019-03-07 14:05)".
        val formatter = if (refCalendar[Calendar.ERA] == nowCalendar[Calendar.ERA] &&
            refCalendar[Calendar.YEAR] == nowCalendar[Calendar.YEAR] &&
            refCalendar[Calendar.DAY_OF_YEAR] == nowCalendar[Calendar.DAY_OF_YEAR]) {
            SimpleDateFormat("HH:mm")
        } else if (refTime.year == Date().year) {
            SimpleDateFormat("MM-dd HH:mm")
        } else {
            SimpleDateFormat("yyyy-MM-dd HH:mm")
        }
        val createdAt = msgLayout.findViewById<TextView>(R.id.createdAt);
        createdAt.text = (String.format("(%s)", formatter.format(refTime)));

        val textColor: Int;
        if(note.viewed) {
            textColor = resources.getColor(R.color.dimTextColor)
        } else {
            // Unread notes take the theme's accent color, with 0 if it cannot be resolved; the
            // typed array is recycled once read.
            val typedValue = TypedValue()
            val typedArray = mainActivity.obtainStyledAttributes(
                typedValue.data, intArrayOf(
                    android.R.attr.colorAccent
                )
            )
            textColor = typedArray.getColor(0, 0)
            typedArray.recycle()
        }
        tvContent.setTextColor(textColor);

        // 游戏邀请按钮
        val btnOper = msgLayout.findViewById<Button>(R.id.oper);
        // Only game invites keep the button. Accepting passes attachment 2 as an Int and
        // attachment 3 as a String, so both must exist with those types. All other notes hide the
        // button.
        val hasOper = note.type == "inviteYouToGame";
        if(hasOper) {
            btnOper.text = "接受"
            btnOper.setOnClickListener {
                mainActivity.acceptGameInvite(this@MessageFragment, note.attachments!![2] as Int, note.attachments!![3] as String, null)
            }
        } else{
            btnOper.visibility = View.GONE;
        }

        // Rows are appended, so the on-screen order follows the order of the calls.
        container!!.addView(msgLayout)
    }




    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_msg, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        msgContainer = view.findViewById<ViewGroup>(R.id.msgs);

        // Renders the activity's current notes before any newer ones arrive from the loader or the
        // listener.
        for(note in mainActivity.notes) {
            addMessageView(note, msgContainer);
        }
        mainActivity.refreshBadge()
        // Paired with the removal in onFragmentSwitch; without it, onMessage would keep adding
        // rows after the user leaves.
        mainActivity.messageListeners.add(this)
        GlobalScope.launch(Dispatchers.Main) {
            LatestMsgsLoader(this@MessageFragment).load();

        }
    }
    override fun onFragmentSwitch(fromFragment: BaseTabFragment?, to: BaseTabFragment) {
        // Unregisters only when switching away from this fragment, not when switching to it.
        if(fromFragment === this) {
            mainActivity.messageListeners.remove(this)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override  fun onTabHidden() {

    }

    /**
     * Null notes are ignored, with no row and no badge refresh.
     */
    override fun onMessage(note: Note?) {
        if (note == null) {
            return
        }
        addMessageView(note, msgContainer)
        mainActivity.refreshBadge()

    }



}

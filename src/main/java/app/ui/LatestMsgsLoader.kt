package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import app.net.api.ApiRegistry
import app.study.Note
import com.nn.nnbdc.android.MyApp
import com.nn.nnbdc.android.R

/**
 * Loads the latest 100 messages between the current user and the system,
 * marks the unread ones as viewed and shows them in the fragment.
 */
class LatestMsgsLoader(
    private val fragment: MessageFragment
) {
    suspend fun load() {
        val app = MyApp
        val user = app.loggedInUser

        // At most 100 messages are requested.
        val list = ApiRegistry.getApi2().getLastestMsgsBetweenUserAndSys(
            user!!.id, 100
        )
        fragment.messages = list

        // Unread ids come from the freshly fetched list. The list is not reloaded after marking,
        // so each note keeps the viewed flag it had before this call.
        val unreadIds = fragment.messages!!
            .filter { !it.viewed }
            .map { it.id }
        // Skip the request when every message is already viewed.
        if (unreadIds.isNotEmpty()) {
            ApiRegistry.getApi2().setMsgsAsViewed(unreadIds, user.id)
        }

        // A screen left before the messages came shows nothing.
        val view = fragment.view ?: return
        fragment.scrollView = view.findViewById<View>(R.id.msgsScrollView) as ScrollView
        fragment.msgContainer = view.findViewById<View>(R.id.msgs) as ViewGroup

        // Views are appended in list order, and the scroll below jumps to the last one.
        fragment.messages!!.forEach { msg ->
            val note = Note(
                "msgBetweenUserAndSys",
                msg.content,
                msg.fromUser,
                null,
                msg.viewed!!,
                msg.createTime
            )
            fragment.addMessageView(note, fragment.msgContainer)
        }
        // Scroll to the newest message once the views are laid out
        fragment.scrollView!!.post { fragment.scrollView!!.fullScroll(View.FOCUS_DOWN) }
    }
}

/*
 * Builds one button per idle user when the dialog is first created. A press calls every registered
 * InviteUserListener with that user, in registration order, and then dismisses. A listener
 * registered twice is called twice. idleUsers is read only in onCreate, so later changes to the
 * list are not displayed.
 */
package com.nn.nnbdc.android.dlg

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import beidanci.api.model.UserVo
import com.nn.nnbdc.android.MainActivity
import com.nn.nnbdc.android.R

/**
 * Lists the idle users; choosing one invites that user to the game and closes the dialog.
 */
class InviteDialog(context: MainActivity, themeResId: Int, private val idleUsers: MutableList<UserVo>) : Dialog(context, themeResId) {

    interface InviteUserListener {
        fun invite(userToInvite: UserVo)
    }

    private val inviteUserListeners = ArrayList<InviteUserListener>()

    fun registerInviteUserListeners(listener: InviteUserListener) {
        inviteUserListeners.add(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_dialog)

        // With no idle users, only the noIdleUser notice and the cancel button remain.
        findViewById<View>(R.id.noIdleUser)!!.visibility = if (idleUsers.isEmpty()) View.VISIBLE else View.GONE
        val users = findViewById<LinearLayout>(R.id.idleUsers)!!
        for (user in idleUsers) {
            val btn = Button(context)
            btn.text = "邀请 " + user.displayNickName
            btn.setOnClickListener {
                inviteUserListeners.forEach { it.invite(user) }
                dismiss()
            }
            users.addView(btn)
        }

        findViewById<Button>(R.id.cancelBtn)!!.setOnClickListener { dismiss() }
    }
}

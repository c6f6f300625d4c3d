/*
 * Declares the calls a host must answer: opening each screen, going back, and the close, dismiss,
 * screenshot and video exits. The test drives the same calls on ShakeActivity.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

/** What Shake's screens ask of the activity that hosts them. */
interface ShakeNavigationListener {
    fun openNewTicket()
    fun openActivityHistory()
    fun openNewChat()
    fun navigateBack()
    fun dismissShake()
    fun grabScreenshot()
    fun openInspect()
    fun closeShake()
    fun openChat(ticketId: String)
    fun openActivityHistoryDetail(fragmentTitle: Int, fragmentContent: ArrayList<*>)
    fun openTicketMark(attachment: Attachment)
    fun recordVideo()
}

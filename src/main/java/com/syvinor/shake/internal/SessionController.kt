/*
 * Keeps the draft's attachments and its end state; reset empties the list, and endSession empties
 * it too before marking the session ended.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

/** Holds the ticket being written and whether its session ended. */
class SessionController {
    val attachments = mutableListOf<Attachment>()
    var ended = false
        private set
    var dismissed = false
        private set

    fun reset() {
        attachments.clear()
    }

    fun endSession(dismissed: Boolean) {
        reset()
        ended = true
        this.dismissed = dismissed
    }
}

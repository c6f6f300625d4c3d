/*
 * Each back navigation appends a line with the activity's simple class name, and the list keeps
 * growing until a caller clears it.
 */
package com.syvinor.shake.internal

import android.app.Activity

/** Records the user's navigation events in memory, in order. */
object ShakeEventTracker {
    val events = mutableListOf<String>()

    fun trackBackNavigation(activity: Activity) {
        events.add("Back navigation: ${activity.javaClass.simpleName}")
    }
}

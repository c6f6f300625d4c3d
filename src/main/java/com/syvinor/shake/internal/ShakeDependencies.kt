/*
 * Holds one shared instance of each Shake controller, builds them all together in init, and hands
 * back through the accessors whatever init last built.
 */
package com.syvinor.shake.internal

import android.content.Context
import androidx.lifecycle.ViewModelStore

/** Shake's controllers; init is the library's start, and each is null before it. */
object ShakeDependencies {
    private var sessionController: SessionController? = null
    private var viewModelStore: ViewModelStore? = null
    private var screenRecordingController: ScreenRecordingController? = null
    private var themeLoader: ThemeLoader? = null

    /**
     * Each call builds new instances, so a second init discards the earlier session's attachments,
     * end flags and recording flag.
     */
    fun init(context: Context) {
        sessionController = SessionController()
        viewModelStore = ViewModelStore()
        screenRecordingController = ScreenRecordingController()
        themeLoader = ThemeLoader(context)
    }

    fun sessionController() = sessionController
    fun viewModelStore() = viewModelStore
    fun screenRecordingController() = screenRecordingController
    fun themeLoader() = themeLoader
}

/*
 * Keeps the visibility flag, the screenshot and video request flags and the app's report
 * configuration. Its fields can be written only through these setters, but any code can read them.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeReportConfiguration

/** Shake's process-wide flags and the configuration the app set. */
object ShakeSdkState {
    var shakeVisible = false
        private set
    var screenshotRequested = false
        private set
    var videoRequested = false
        private set
    /**
     * Null until the app sets one, and each later set replaces the previous value.
     */
    private var reportConfiguration: ShakeReportConfiguration? = null

    fun setShakeVisible(visible: Boolean) {
        shakeVisible = visible
    }

    fun setScreenshotRequested(requested: Boolean) {
        screenshotRequested = requested
    }

    fun setVideoRequested(requested: Boolean) {
        videoRequested = requested
    }

    fun globalReportConfiguration(): ShakeReportConfiguration? = reportConfiguration

    fun setGlobalReportConfiguration(configuration: ShakeReportConfiguration?) {
        reportConfiguration = configuration
    }
}

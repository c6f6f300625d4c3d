/*
 * Logs each activity lifecycle callback to ShakeLogger at debug level after calling through to
 * AppCompatActivity, which inflates the layout passed to the constructor. Subclasses such as
 * ShakeActivity get this logging by extending the class, but only if their own overrides call
 * super. Every message names ShakeActivity, whichever subclass is running.
 */
package com.syvinor.shake.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvinor.shake.internal.ShakeLogger

/**
 * Base activity that logs its lifecycle callbacks to [ShakeLogger].
 *
 * @param layoutResId layout resource inflated into the activity.
 * @constructor Creates a new logger activity.
 */
open class LoggerActivity(layoutResId: Int) : AppCompatActivity(layoutResId) {

    /**
     * Logging follows super, so a message appears only after the platform callback has returned
     * without throwing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShakeLogger.debug("ShakeActivity onCreate called")
    }

    override fun onDestroy() {
        super.onDestroy()
        ShakeLogger.debug("ShakeActivity onDestroy called")
    }

    override fun onPause() {
        super.onPause()
        ShakeLogger.debug("ShakeActivity onPause called")
    }

    override fun onResume() {
        super.onResume()
        ShakeLogger.debug("ShakeActivity onResume called")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ShakeLogger.debug("ShakeActivity onSaveInstanceState called")
    }

    override fun onStart() {
        super.onStart()
        ShakeLogger.debug("ShakeActivity onStart called")
    }

    override fun onStop() {
        super.onStop()
        ShakeLogger.debug("ShakeActivity onStop called")
    }

}

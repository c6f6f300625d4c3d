/*
 * Each system property is optional, and when one is left out its extra is not set. ShadowLog is
 * pointed at standard out so Shake's lifecycle log lines print next to the result.
 */
package com.syvinor.shake.ui

import android.content.Intent
import com.syvinor.shake.R
import com.syvinor.shake.internal.ShakeDependencies
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Does the app's part: starts Shake with -Dscreen and -DticketId and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class ShakeExample {
    @Test
    fun open() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        ShakeDependencies.init(app)
        val intent = Intent(app, ShakeActivity::class.java)
        // A non-numeric screen property makes toInt throw, which fails the run before the launch.
        System.getProperty("screen")?.let { intent.putExtra("shakeScreen", it.toInt()) }
        System.getProperty("ticketId")?.let { intent.putExtra("ticketId", it) }
        val activity = Robolectric.buildActivity(ShakeActivity::class.java, intent).setup().get()
        // Flushes queued fragment transactions so the lookup sees the screen that was just opened.
        activity.supportFragmentManager.executePendingTransactions()
        val shown = activity.supportFragmentManager.findFragmentById(R.id.shake_sdk_root_view)
        println("Shown: ${shown?.javaClass?.simpleName ?: "no screen"}; Shake closing: ${activity.isFinishing}")
    }
}

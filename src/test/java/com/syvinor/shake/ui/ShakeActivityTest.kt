/*
 * Drives ShakeActivity under Robolectric to check three things: which fragment each launch extra
 * or navigation call leaves in the root view, what the back stack holds, and how the close,
 * dismiss, screenshot and video calls change shared state. ShakeDependencies, ShakeEventTracker
 * and ShakeSdkState live for the whole process, so setUp resets them before every test to keep the
 * cases apart. The shown and screens helpers flush queued fragment transactions before they read
 * anything.
 */
package com.syvinor.shake.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.ShakeDismissListener
import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.internal.ActivityHistoryDetailFragment
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.HomeFragment
import com.syvinor.shake.internal.NewChatFragment
import com.syvinor.shake.internal.NewTicketFragment
import com.syvinor.shake.internal.ShakeDependencies
import com.syvinor.shake.internal.ShakeEventTracker
import com.syvinor.shake.internal.ShakeSdkState
import com.syvinor.shake.internal.domain.models.Attachment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShakeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so this count starts at zero in every case.
     */
    private var dismissCalls = 0
    /**
     * Re-reads the holder on each use, so it sees the controllers from this test's init.
     */
    private val session get() = ShakeDependencies.sessionController()!!
    private val recorder get() = ShakeDependencies.screenRecordingController()!!

    @Before
    fun setUp() {
        ShakeDependencies.init(app)
        ShakeEventTracker.events.clear()
        // Starts true so that later cases can see a call drop it to false.
        ShakeSdkState.setShakeVisible(true)
        ShakeSdkState.setScreenshotRequested(false)
        ShakeSdkState.setVideoRequested(false)
        // The listener only counts calls; each close or dismiss should reach it once.
        ShakeSdkState.setGlobalReportConfiguration(
            ShakeReportConfiguration().apply { shakeDismissListener = ShakeDismissListener { dismissCalls++ } })
    }

    /**
     * An extra is added only when its value is given, so launch() with no screen leaves
     * shakeScreen absent, and the first test shows that this opens HomeFragment.
     */
    private fun intent(screen: Int?, ticketId: String? = null) = Intent(app, ShakeActivity::class.java).apply {
        screen?.let { putExtra("shakeScreen", it) }
        ticketId?.let { putExtra("ticketId", it) }
    }

    private fun launch(screen: Int? = null, ticketId: String? = null) =
        Robolectric.buildActivity(ShakeActivity::class.java, intent(screen, ticketId)).setup()

    /**
     * Returns null when the root view holds no fragment, as after an unknown launch screen.
     */
    private fun ShakeActivity.shown(): Fragment? {
        supportFragmentManager.executePendingTransactions()
        return supportFragmentManager.findFragmentById(R.id.shake_sdk_root_view)
    }

    private fun ShakeActivity.screens(): List<String?> {
        shown()
        // Returns the entry names from the bottom of the stack up; the assertions show that each
        // name is the fragment's simple class name.
        return (0 until supportFragmentManager.backStackEntryCount).map { supportFragmentManager.getBackStackEntryAt(it).name }
    }

    @Test
    fun launchExtraPicksTheScreen() {
        assertTrue(launch().get().shown() is HomeFragment)
        assertTrue(launch(1).get().shown() is NewTicketFragment)
        assertTrue(launch(99).get().shown() is NewChatFragment)
        val chat = launch(3, "T-1").get().shown()
        assertTrue(chat is ChatFragment)
        assertEquals("T-1", chat!!.requireArguments().getSerializable("ticketId"))
        // Without the ticketId extra the chat still gets the argument, but as an empty string
        // rather than null.
        assertEquals("", launch(3).get().shown()!!.requireArguments().getSerializable("ticketId"))
        // Screen 7 matches no screen, so nothing is shown and the activity finishes at once.
        val unknown = launch(7).get()
        assertNull(unknown.shown())
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun navigationPutsTheNamedScreenInTheRootView() {
        val activity = launch().get()
        activity.openActivityHistoryDetail(7, arrayListOf("tap"))
        val detail = activity.shown() as ActivityHistoryDetailFragment
        assertEquals(7, detail.requireArguments().getInt("detailFragmentTitle"))
        assertEquals(arrayListOf("tap"), detail.requireArguments().getSerializable("detailFragment"))
        activity.openTicketMark(Attachment("A-1"))
        assertSame(activity.shown(), activity.supportFragmentManager.findFragmentByTag("TicketMarkFragment"))
        assertEquals("A-1", activity.shown()!!.requireArguments().getSerializable("attachmentId"))
        activity.openNewChat()
        // Flushes openNewChat first; the final list then shows that openChat replaced
        // NewChatFragment instead of stacking above it.
        activity.shown()
        activity.openChat("T-2")
        assertEquals(listOf("HomeFragment", "ActivityHistoryDetailFragment", "TicketMarkFragment", "ChatFragment"),
            activity.screens())
    }

    @Test
    fun reopeningTheScreenOnTopReplacesIt() {
        val activity = launch().get()
        val opens = listOf(activity::openActivityHistory, activity::openInspect, activity::openNewTicket,
            activity::showHomeScreen, activity::openNewChat, { activity.openChat("T-3") })
        // Each opener runs twice with a flush in between, so the second call finds its own screen
        // on top and must not add another entry.
        for (open in opens) {
            open()
            activity.shown()
            open()
        }
        // Trace: Home, then history, inspect and new ticket once each; showHomeScreen pushes a
        // second Home because NewTicket is on top, and chat then takes the new chat screen's
        // place.
        assertEquals(listOf("HomeFragment", "ActivityHistoryFragment", "InspectScreenFragment", "NewTicketFragment",
            "HomeFragment", "ChatFragment"), activity.screens())
    }

    @Test
    fun backLeavesALaunchScreenForHomePopsDeeperAndClosesAtHome() {
        val activity = launch(1).get()
        activity.shown()
        // An attachment left in the session shows whether leaving the launch screen drops the
        // draft.
        session.attachments.add(Attachment("A-1"))
        activity.onBackPressed()
        assertEquals(listOf("HomeFragment"), activity.screens())
        assertTrue(session.attachments.isEmpty())
        activity.openInspect()
        activity.shown()
        activity.navigateBack()
        assertEquals(listOf("HomeFragment"), activity.screens())
        // Popping back to Home keeps Shake open; only back on Home itself finishes the activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // The two onBackPressed calls and the one navigateBack each record one event, and all
        // three name ShakeActivity.
        assertEquals(List(3) { "Back navigation: ShakeActivity" }, ShakeEventTracker.events)
    }

    @Test
    fun closeShakeEndsTheSessionAndStopsRecordingOnlyBelowAnotherActivity() {
        recorder.startRecording()
        val root = launch().get()
        root.closeShake()
        assertTrue(recorder.isRecording)
        val above = launch().get()
        // Robolectric now reports this activity as not the task root, which is the case that stops
        // recording.
        shadowOf(above).setIsTaskRoot(false)
        above.closeShake()
        assertFalse(recorder.isRecording)
        assertFalse(ShakeSdkState.shakeVisible)
        assertTrue(session.ended)
        assertFalse(session.dismissed)
        // Each closeShake call ends the session with dismissed false and calls the listener once.
        assertEquals(2, dismissCalls)
        assertTrue(root.isFinishing && above.isFinishing)
    }

    @Test
    fun dismissShakeEndsTheSessionAsDismissed() {
        val activity = launch().get()
        activity.dismissShake()
        // Unlike closeShake, this call marks the session as dismissed.
        assertTrue(session.ended && session.dismissed)
        assertFalse(ShakeSdkState.shakeVisible)
        assertEquals(1, dismissCalls)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun grabScreenshotRequestsOneAndHidesShake() {
        val activity = launch().get()
        activity.grabScreenshot()
        assertTrue(ShakeSdkState.screenshotRequested)
        assertFalse(ShakeSdkState.shakeVisible)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recordVideoRequestsOneAndStartsRecording() {
        val activity = launch().get()
        activity.recordVideo()
        assertTrue(ShakeSdkState.videoRequested && recorder.isRecording)
        assertFalse(ShakeSdkState.shakeVisible)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeColoursTheRootViewAndStatusBar() {
        val activity = launch().get()
        val colour = ContextCompat.getColor(app, R.color.shake_sdk_background)
        assertEquals(colour, (activity.findViewById<View>(R.id.shake_sdk_root_view)!!.background as ColorDrawable).color)
        assertEquals(colour, activity.window.statusBarColor)
    }

    @Test
    fun lifecycleIsLogged() {
        launch().pause().stop().destroy()
        // Only messages that begin with ShakeActivity are compared, so other lines under the Shake
        // tag cannot break the order check.
        assertEquals(listOf("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy").map { "ShakeActivity $it called" },
            ShadowLog.getLogsForTag("Shake").map { it.msg }.filter { it.startsWith("ShakeActivity") })
    }

    @Test
    fun newIntentRoutesButRecreationDoesNotStackAScreen() {
        val controller = launch()
        controller.newIntent(intent(99))
        assertTrue(controller.get().shown() is NewChatFragment)
        // After recreation the restored stack keeps exactly its two entries, so creating the
        // activity again does not push another launch screen.
        controller.recreate()
        assertEquals(listOf("HomeFragment", "NewChatFragment"), controller.get().screens())
    }
}

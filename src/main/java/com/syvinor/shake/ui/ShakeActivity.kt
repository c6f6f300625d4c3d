/*
 * Hosts every Shake screen as a fragment inside one root container and implements the navigation
 * callbacks that the fragments call. A launch or a new intent picks the first screen from an
 * integer extra. Each open method then replaces the container's fragment and pushes a back-stack
 * entry named after that fragment's simple class name. currentFragmentName reads that name so the
 * same screen is not stacked twice, and onBackPressed reads it to choose between popping,
 * returning home or closing. The close paths release the shared session controller and view-model
 * store, hide Shake through ShakeSdkState and finish the activity.
 */
package com.syvinor.shake.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.syvinor.shake.R
import com.syvinor.shake.internal.ActivityHistoryDetailFragment
import com.syvinor.shake.internal.ActivityHistoryFragment
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.HomeFragment
import com.syvinor.shake.internal.InspectScreenFragment
import com.syvinor.shake.internal.NewChatFragment
import com.syvinor.shake.internal.NewTicketFragment
import com.syvinor.shake.internal.ShakeDependencies
import com.syvinor.shake.internal.ShakeEventTracker
import com.syvinor.shake.internal.ShakeLogger
import com.syvinor.shake.internal.ShakeNavigationListener
import com.syvinor.shake.internal.ShakeSdkState
import com.syvinor.shake.internal.TicketMarkFragment
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.ui.base.LoggerActivity

class ShakeActivity : LoggerActivity(R.layout.shake_sdk_activity), ShakeNavigationListener {

    /**
     * Nullable dependencies are fetched once, when the activity is constructed. Every use goes
     * through a safe call, so a missing controller just skips that step.
     */
    private val sessionController = ShakeDependencies.sessionController()
    private val viewModelStore = ShakeDependencies.viewModelStore()
    private val screenRecorder = ShakeDependencies.screenRecordingController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShakeLogger.info("Shake opened.")
        // On recreation the fragment manager restores the back stack itself, so handling the
        // intent again would push a second copy of the screen.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
        applyTheme()
    }

    /**
     * Called on both close paths, and whenever back is pressed with a new-ticket screen on top.
     */
    private fun releaseControllers() {
        sessionController?.reset()
        viewModelStore?.clear()
    }

    /**
     * An instance that is already running pushes the requested screen on top of its existing back
     * stack instead of starting over.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** Decides which screen to display based on launch extras. */
    private fun handleIntent(intent: Intent) {
        // A missing extra defaults to 0 and shows home. 1 opens a new ticket, 3 opens a chat with
        // the ticketId extra (empty when absent) and 99 opens a new chat. Any other value, such as
        // 2, finishes the activity without showing a screen.
        when (intent.getIntExtra("shakeScreen", 0)) {
            1 -> openNewTicket()
            3 -> openChat(intent.getStringExtra("ticketId").orEmpty())
            99 -> openNewChat()
            0 -> showHomeScreen()
            else -> finish()
        }
    }

    /**
     * Returns the name of the top back-stack entry, which every open method sets to the fragment's
     * simple class name, or an empty string when the stack is empty.
     */
    private fun currentFragmentName(): String {
        val entry = if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
        } else {
            null
        }
        return entry?.name.orEmpty()
    }

    private fun applyTheme() {
        val theme = ShakeDependencies.themeLoader() ?: return
        // The window must draw system bar backgrounds for statusBarColor to take effect. The
        // status bar and the root view share the theme's background color, and without a theme
        // loader nothing is changed.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = theme.getBackgroundColor()
        findViewById<View?>(R.id.shake_sdk_root_view)?.setBackgroundColor(theme.getBackgroundColor())
    }

    override fun openNewTicket() {
        ShakeLogger.debug("NewTicket screen displayed")
        // If this screen is already on top, its entry is popped first. The pop is queued ahead of
        // the commit below, so a stack of [Home, NewTicket] ends as [Home, NewTicket] with a fresh
        // fragment, not with two ticket entries.
        if (currentFragmentName() == NewTicketFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }
        val fragment = NewTicketFragment()
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, fragment, NewTicketFragment::class.java.simpleName
        )
        // The entry name matches the tag, so currentFragmentName and onBackPressed can identify
        // this screen later.
        tx.addToBackStack(NewTicketFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    override fun openActivityHistory() {
        ShakeLogger.debug("Activity history screen displayed")
        if (currentFragmentName() == ActivityHistoryFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }
        val activityHistoryFragment = ActivityHistoryFragment()
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, activityHistoryFragment, ActivityHistoryFragment::class.java.simpleName
        )
        tx.addToBackStack(ActivityHistoryFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    override fun openNewChat() {
        ShakeLogger.debug("New chat screen displayed")
        if (currentFragmentName() == NewChatFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }
        val fragment = NewChatFragment()
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, fragment, NewChatFragment::class.java.simpleName
        )
        tx.addToBackStack(NewChatFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    override fun navigateBack() {
        onBackPressed()
    }

    /**
     * Differs from closeShake only in passing true to endSession and in leaving any screen
     * recording running.
     */
    override fun dismissShake() {
        ShakeLogger.info("Shake closed")
        ShakeSdkState.setShakeVisible(false)

        // Release controllers
        releaseControllers()
        sessionController?.endSession(true)

        // Notify shake dismiss listener
        ShakeSdkState.globalReportConfiguration()?.shakeDismissListener?.onShakeDismiss()

        finish()
    }

    /**
     * Hides Shake, raises the screenshot flag and finishes. Unlike the close paths, it neither
     * releases the controllers nor ends the session.
     */
    override fun grabScreenshot() {
        ShakeLogger.debug("Grab screenshot pressed")
        ShakeSdkState.setShakeVisible(false)
        ShakeSdkState.setScreenshotRequested(true)
        finish()
    }

    override fun openInspect() {
        ShakeLogger.debug("Inspect screen displayed")
        if (currentFragmentName() == InspectScreenFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }
        val inspectFragment = InspectScreenFragment()
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, inspectFragment, InspectScreenFragment::class.java.simpleName
        )
        tx.addToBackStack(InspectScreenFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    override fun closeShake() {
        ShakeLogger.info("Shake closed")
        ShakeSdkState.setShakeVisible(false)

        // Release controllers
        releaseControllers()
        sessionController?.endSession(false)

        // Notify shake dismiss listener
        ShakeSdkState.globalReportConfiguration()?.shakeDismissListener?.onShakeDismiss()

        // Stop screen recording when Shake is not the root of its task
        if (!isTaskRoot) {
            screenRecorder?.stopRecording()
        }

        finish()
    }

    /** Shows the home navigation screen. */
    fun showHomeScreen() {
        ShakeLogger.debug("Home screen displayed")
        if (currentFragmentName() == HomeFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }
        val shakeHomeFragment = HomeFragment()
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, shakeHomeFragment, HomeFragment::class.java.simpleName
        )
        tx.addToBackStack(HomeFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    /** Navigates back, resetting controllers and closing Shake at the root screen. */
    override fun onBackPressed() {
        ShakeLogger.debug("Navigated back")
        ShakeEventTracker.trackBackNavigation(this)
        // Reads the top entry, so this relies on the back stack holding at least one entry.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        val stackEntry = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
        // Leaving a new-ticket screen releases the controllers, whatever the depth of the stack.
        if (stackEntry.name == NewTicketFragment::class.java.simpleName) {
            releaseControllers()
        }

        // For example, [NewTicket] opened by extra 1 pops and shows home, giving [Home]. [Home]
        // closes Shake, and [Home, Inspect] lets the default handling pop Inspect.
        if (backStackEntryCount == 1) {
            // If we're at the last fragment on the back stack, show home screen (or close shake)
            if (stackEntry.name == NewTicketFragment::class.java.simpleName || stackEntry.name == ChatFragment::class.java.simpleName || stackEntry.name == NewChatFragment::class.java.simpleName) {
                supportFragmentManager.popBackStack()
                showHomeScreen()
            } else {
                closeShake()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun openChat(ticketId: String) {
        ShakeLogger.debug("Chat screen displayed")
        // A chat also replaces a new-chat screen on top, so starting a chat from the new-chat
        // screen leaves only the chat entry.
        if (currentFragmentName() == ChatFragment::class.java.simpleName || currentFragmentName() == NewChatFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }

        // Pass ticketID extra
        val bundle = Bundle()
        bundle.putSerializable("ticketId", ticketId)

        val chatFragment: Fragment = ChatFragment()
        chatFragment.setArguments(bundle)

        val tx: FragmentTransaction = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, chatFragment, ChatFragment::class.java.simpleName
        )
        tx.addToBackStack(ChatFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    override fun openActivityHistoryDetail(fragmentTitle: Int, fragmentContent: ArrayList<*>) {
        ShakeLogger.debug("Activity history detail screen displayed")
        if (currentFragmentName() == ActivityHistoryDetailFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }

        val bundle = Bundle()
        bundle.putSerializable("detailFragment", fragmentContent)
        bundle.putInt("detailFragmentTitle", fragmentTitle)

        val activityHistoryDetailFragment: Fragment = ActivityHistoryDetailFragment()
        activityHistoryDetailFragment.setArguments(bundle)

        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, activityHistoryDetailFragment, ActivityHistoryDetailFragment::class.java.simpleName
        )
        tx.addToBackStack(ActivityHistoryDetailFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    override fun openTicketMark(attachment: Attachment) {
        ShakeLogger.debug("TicketMark screen displayed")
        if (currentFragmentName() == TicketMarkFragment::class.java.simpleName) {
            supportFragmentManager.popBackStack()
        }

        val bundle = Bundle()
        // Only the attachment's id is passed in the arguments, not the attachment itself.
        bundle.putSerializable("attachmentId", attachment.id)

        val ticketMarkFragment: Fragment = TicketMarkFragment()
        ticketMarkFragment.setArguments(bundle)

        val tx = supportFragmentManager.beginTransaction()
        tx.replace(
            R.id.shake_sdk_root_view, ticketMarkFragment, TicketMarkFragment::class.java.simpleName
        )
        tx.addToBackStack(TicketMarkFragment::class.java.simpleName)
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        tx.commit()
    }

    /**
     * Raises the video flag and starts recording before finishing, without releasing the
     * controllers. Of the close paths, only closeShake stops recording again, and only when Shake
     * is not the task root.
     */
    override fun recordVideo() {
        ShakeLogger.debug("Record video pressed")
        ShakeSdkState.setShakeVisible(false)
        ShakeSdkState.setVideoRequested(true)
        screenRecorder?.startRecording()
        finish()
    }
}

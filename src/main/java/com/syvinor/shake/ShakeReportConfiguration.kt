/*
 * The dismiss listener stays null unless the app assigns one.
 */
package com.syvinor.shake

/** The app's settings for Shake. */
class ShakeReportConfiguration {
    var shakeDismissListener: ShakeDismissListener? = null
}

/*
 * A fun interface, so the app can pass a lambda that takes no arguments.
 */
package com.syvinor.shake

/** Told when Shake is closed or dismissed. */
fun interface ShakeDismissListener {
    fun onShakeDismiss()
}

/*
 * Resolves the background colour with the context given to the constructor; the test expects
 * Shake's root view and status bar to match it.
 */
package com.syvinor.shake.internal

import android.content.Context
import androidx.core.content.ContextCompat
import com.syvinor.shake.R

/** Reads Shake's theme colours, which an app overrides by resource name. */
class ThemeLoader(private val context: Context) {
    fun getBackgroundColor(): Int = ContextCompat.getColor(context, R.color.shake_sdk_background)
}

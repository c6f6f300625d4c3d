/*
 * Debug messages go to Log.d and info messages to Log.i, both under the tag Shake, which is the
 * tag the tests filter by.
 */
package com.syvinor.shake.internal

import android.util.Log

/** Writes Shake's messages to the Android log under one tag. */
object ShakeLogger {
    private const val TAG = "Shake"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }
}

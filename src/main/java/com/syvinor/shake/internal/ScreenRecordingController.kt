/*
 * Keeps only a running flag: startRecording sets it, stopRecording clears it, and other code can
 * read it but not write it.
 */
package com.syvinor.shake.internal

/**
 * Stand-in: capturing the screen needs a device's display, which is not here, so this only keeps
 * whether a recording runs.
 */
class ScreenRecordingController {
    var isRecording = false
        private set

    fun startRecording() {
        isRecording = true
    }

    fun stopRecording() {
        isRecording = false
    }
}

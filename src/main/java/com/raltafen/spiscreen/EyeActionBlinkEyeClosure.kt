/*
 * Starts a blink sequence by clearing needSyncMoveUt so gaze updates stop driving ut, then
 * delegating to blinkEyeDoBlink.
 */
package com.raltafen.spiscreen

import java.util.concurrent.atomic.AtomicReference

class EyeActionBlinkEyeClosure(
    private val duration: Long, private val counter: AtomicReference<Int>, private val repeatCount: Int
) : () -> Unit {
    override fun invoke() {
        EyeAction.needSyncMoveUt = false
        EyeAction.blinkEyeDoBlink(duration, counter, repeatCount)
    }

}

/*
 * End-of-blink callback that counts the finished blink, then either starts another one or restores
 * gaze syncing and detaches itself.
 */
package com.raltafen.spiscreen

import java.util.concurrent.atomic.AtomicReference

class EyeActionBlinkEyeDoBlinkClosure2x2(
    private val counter: AtomicReference<Int>, private val repeatCount: Int, private val duration: Long
) : () -> Unit {
    override fun invoke() {
        // Starting from 0 with repeatCount 3, counts 1 and 2 start another blink and count 3
        // stops.
        counter.set(counter.get() + 1)
        // A repeat count of 0 means blinking repeats indefinitely
        if (repeatCount == 0 || counter.get() < repeatCount) {
            EyeAction.blinkEyeDoBlink(
                duration, counter, repeatCount
            )
        } else {
            EyeAction.needSyncMoveUt = true
            EyeAction.eyeAnimator.setOnEnd(null)
        }
    }

}

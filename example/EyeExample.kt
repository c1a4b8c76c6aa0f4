package com.raltafen.spiscreen

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Runs EyeAction as an app would, on the stand-in screens of stubs/, and prints what each screen
 * was last told after every step: `mvn -q test -Dtest=EyeExample`. Time passes through [pass],
 * on the animators' real clock and on the loopers' Robolectric clock.
 */
@RunWith(RobolectricTestRunner::class)
class EyeExample {
    @Test
    fun run() {
        // Sends android.util.Log output to stdout, so log lines show up between the printed screen
        // states.
        ShadowLog.stream = System.out

        EyeAction.openSpiEye()
        pass(700)
        show("openSpiEye (the idle behaviour blinks first)")

        // Stops the idle behaviour that openSpiEye started, so it does not move the gaze that is
        // set next.
        EyeAction.stopTestAction()
        EyeAction.updateBothScleraXY(30, -20, 30, -20)
        pass(1500)
        show("updateBothScleraXY(30, -20, 30, -20): looking aside and up")

        EyeAction.updateEmotionStar()
        pass(1000)
        show("updateEmotionStar")

        EyeAction.blinkEye(400, 2)
        // The pass lengths are picked so each show falls where its label says: lids shut, then
        // both blinks over.
        pass(400)
        show("blinkEye(400, 2), lids closed")
        pass(1400)
        show("blinkEye(400, 2), lids open again")

        EyeAction.closeSpiEye()
        pass(200)
        show("closeSpiEye")
    }

    private fun show(step: String) {
        println("== $step")
        ShadowGC9A01Native.screens.forEachIndexed { index, screen ->
            println("   screen $index open=${screen.open} frames=${screen.drawCount} last=${screen.lastEye}")
        }
        println("   emotion=${ShadowGC9A01Native.emotion} heldShut=${ShadowGC9A01Native.heldShut}")
    }
}

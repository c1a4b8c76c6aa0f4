/*
 * Drives EyeAction against the shadowed screens and checks what reaches them: open and close,
 * frames, the idle behaviour, gaze, blinks, emotions and reset. Screens and eye info are shared
 * across tests, so tests compare against snapshots or wait for target values. @Before reconnects
 * both screens and stops whatever earlier tests left running.
 */
package com.raltafen.spiscreen

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Lets time pass until [done] holds or [capMs] is over, on the real clock (the animators') and Robolectric's (the loopers'). */
internal fun waitFor(capMs: Long = 5000, done: () -> Boolean): Boolean {
    // Polls every 10 ms, sleeping real time and idling the main looper by the same 10 ms so both
    // clocks stay in step. A cap that is not a multiple of 10 rounds up, so 15 runs 20 ms.
    var waited = 0L
    while (!done()) {
        if (waited >= capMs) return false
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        waited += 10
    }
    return true
}

internal fun pass(ms: Long) {
    // Since done never holds, this always runs the full time and the false result is dropped.
    waitFor(ms) { false }
}

@RunWith(RobolectricTestRunner::class)
class EyeActionTest {
    private val screens = ShadowGC9A01Native.screens
    private val eye = GC9A01Native.eyeInfo
    private val eye1 = GC9A01Native.eyeInfo1

    @Before
    fun quiet() {
        screens.forEach { it.connected = true }
        EyeAction.stopTestAction()
        EyeAction.stopUpdateFrame()
    }

    private fun openQuietly() {
        EyeAction.openSpiEye()
        // openSpiEye starts the idle behaviour, which would move lids and gaze during the test.
        EyeAction.stopTestAction()
    }

    @Test
    fun openSpiEyeOpensBothScreensAndStartsFrames() {
        val drawn = screens.map { it.drawCount }
        openQuietly()
        assertTrue(EyeAction.spiEyeIsOpen)
        assertTrue(screens.all { it.open })
        // Draw counts carry over between tests, so only growth past the snapshot proves frames
        // started.
        assertTrue(waitFor { screens[0].drawCount > drawn[0] && screens[1].drawCount > drawn[1] })
    }

    @Test
    fun openSpiEyeWithAScreenMissingStartsNoFrames() {
        EyeAction.closeSpiEye()
        screens[1].connected = false
        EyeAction.openSpiEye()
        assertFalse(EyeAction.spiEyeIsOpen)
        val drawn = screens[0].drawCount
        pass(500)
        assertEquals(drawn, screens[0].drawCount)
    }

    @Test
    fun closeSpiEyeClosesBothScreens() {
        openQuietly()
        EyeAction.closeSpiEye()
        assertFalse(EyeAction.spiEyeIsOpen)
        assertFalse(screens.any { it.open })
    }

    @Test
    fun frameRefreshDrawsBothEyesUntilStopped() {
        openQuietly()
        EyeAction.stopUpdateFrame()
        // Distinct scales show each eye's info going to its own screen.
        eye.iScale = 301
        eye1.iScale = 302
        EyeAction.updateFrame()
        assertTrue(waitFor { screens[0].lastEye?.iScale == 301 && screens[1].lastEye?.iScale == 302 })

        EyeAction.startUpdateFrame()
        val drawn = screens[0].drawCount
        assertTrue(waitFor { screens[0].drawCount >= drawn + 3 })
        EyeAction.stopUpdateFrame()
        pass(100)
        val stoppedAt = screens[0].drawCount
        pass(400)
        assertEquals(stoppedAt, screens[0].drawCount)
        eye.iScale = 300
        eye1.iScale = 300
    }

    /**
     * Sets a known plain state with the sclera at (80, 80), so any gaze move shows as scleraX
     * other than 80.
     */
    private fun lookAhead() {
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
        EyeAction.reset()
        EyeAction.updateBothScleraXYNoChange(80, 80, 80, 80)
        assertTrue(waitFor { eye.scleraX == 80 && eye.scleraY == 80 && eye1.scleraX == 80 })
    }

    @Test
    fun idleBehaviourBlinksFirstThenMovesTheGaze() {
        lookAhead()
        EyeAction.startTestAction(50)
        // The idle behaviour blinks first (upper lid 240 or more) while the gaze stays at 80. With
        // onlyBlink, the gaze never moves.
        assertTrue(waitFor { eye.ut >= 240 })
        assertEquals(80, eye.scleraX)
        assertTrue(waitFor { eye.scleraX != 80 || eye1.scleraX != 80 })
        EyeAction.stopTestAction()

        lookAhead()
        EyeAction.startTestAction(50, onlyBlink = true)
        assertTrue(waitFor { eye.ut >= 240 })
        pass(2500)
        assertEquals(80, eye.scleraX)
        assertEquals(80, eye1.scleraX)
    }

    @Test
    fun lookingAtAPointMovesTheScleraInsideTheEllipse() {
        // Around (80, 80), x moves opposite the offset and is held to 45 either side, so 200 ends
        // at 35. A y offset of 30 gives 56, and ±100 stops 48 away.
        EyeAction.updateBothScleraXY(200, 0, 10, 30)
        assertTrue(waitFor { eye.scleraX == 35 && eye.scleraY == 80 && eye1.scleraX == 70 && eye1.scleraY == 56 })
        EyeAction.updateScleraXY(1, 0, -100)
        assertTrue(waitFor { eye1.scleraX == 80 && eye1.scleraY == 128 })

        // NoAnim sets values before returning. NoChange takes (100, 90) as the position itself.
        EyeAction.updateBothScleraXYNoAnim(0, 100, -45, 0)
        assertEquals(80 to 32, eye.scleraX to eye.scleraY)
        assertEquals(125 to 80, eye1.scleraX to eye1.scleraY)

        EyeAction.updateScleraXYNoChange(0, 100, 90)
        assertTrue(waitFor { eye.scleraX == 100 && eye.scleraY == 90 })
    }

    @Test
    fun blinkClosesAndReopensTheLidsRepeatCountTimes() {
        lookAhead()
        // 700 is the length returned for two 300 ms blinks. Each cycle closes the lids and reopens
        // them, with no third closing.
        assertEquals(700L, EyeAction.blinkEye(300, 2))
        repeat(2) {
            assertTrue(waitFor { eye.ut >= 240 && eye1.ut >= 240 })
            assertTrue(waitFor { eye.ut < 100 })
        }
        assertFalse(waitFor(800) { eye.ut >= 240 })
    }

    @Test
    fun closeEyeLeavesTheLidsShut() {
        lookAhead()
        EyeAction.closeEye()
        assertTrue(waitFor { eye.ut == 254 && eye1.ut == 254 })
        pass(500)
        assertEquals(254, eye.ut)
        assertEquals(254, eye1.ut)
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
    }

    @Test
    fun emotionsReachTheScreens() {
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
        // The first change returns 5000 for star and 3000 for smile or WuYu. Repeating the current
        // emotion returns 2000.
        assertEquals(5000L, EyeAction.updateEmotionStar())
        assertTrue(waitFor { ShadowGC9A01Native.emotion == GC9A01Native.EMOTION_STAR })
        assertEquals(2000L, EyeAction.updateEmotionStar())

        assertEquals(3000L, EyeAction.updateEmotionSmile())
        assertEquals(GC9A01Native.EMOTION_SMILE, ShadowGC9A01Native.emotion)
        assertTrue(waitFor { eye.ut == 251 && eye.lt == 254 && ShadowGC9A01Native.heldShut })
        assertEquals(2000L, EyeAction.updateEmotionSmile())

        var completed = false
        // Reset clears held-shut before returning but completes later, ending plain with the lower
        // lid at 2.
        EyeAction.reset { completed = true }
        assertFalse(ShadowGC9A01Native.heldShut)
        assertTrue(waitFor { completed })
        assertEquals(GC9A01Native.EMOTION_PLAIN, ShadowGC9A01Native.emotion)
        assertEquals(2, eye.lt)

        assertEquals(3000L, EyeAction.updateEmotionWuYu())
        assertTrue(waitFor { ShadowGC9A01Native.emotion == GC9A01Native.EMOTION_WUYU })
        assertEquals(2000L, EyeAction.updateEmotionWuYu())
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
    }

    @Test
    fun resetOpensPlainLidsButLeavesStarAndWuYuAlone() {
        EyeAction.updateEmotion(GC9A01Native.EMOTION_ANGRY)
        eye.lt = 50
        var completed = 0
        // From angry, the callback has already run when reset returns. The upper lid follows the
        // gaze: with scleraY 80, it is (8 + 60 × 0.15).toInt() = 17.
        EyeAction.reset { completed++ }
        assertEquals(1, completed)
        assertEquals(GC9A01Native.EMOTION_PLAIN, ShadowGC9A01Native.emotion)
        assertEquals(2, eye.lt)
        assertEquals((8 + (140 - eye1.scleraY) * 0.15).toInt(), eye1.ut)

        EyeAction.updateEmotion(GC9A01Native.EMOTION_STAR)
        eye.lt = 50
        // Star keeps its emotion and lids, yet the callback still runs.
        EyeAction.reset { completed++ }
        assertEquals(2, completed)
        assertEquals(GC9A01Native.EMOTION_STAR, ShadowGC9A01Native.emotion)
        assertEquals(50, eye.lt)
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
    }

    @Test
    fun eyesHeldShutReachesTheScreens() {
        EyeAction.updateEyesHeldShut(true)
        assertTrue(ShadowGC9A01Native.heldShut)
        EyeAction.updateEyesHeldShut(false)
        assertFalse(ShadowGC9A01Native.heldShut)
    }
}

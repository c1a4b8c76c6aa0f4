/*
 * Checks the two animators on their own. EyeAnimator eases an upper and a lower value together
 * from start to end and reports each step and the end through callbacks. EyePointAnimator moves an
 * (x, y) point toward a target and can be paused and restarted. Time advances through waitFor and
 * pass from EyeActionTest.
 */
package com.raltafen.spiscreen

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimatorTest {
    private val updates = mutableListOf<Pair<Float, Float>>()
    private var ends = 0
    /**
     * JUnit builds a new instance for each test, so updates and ends start empty. The scope runs
     * on the main dispatcher, which the looper idling in waitFor drives.
     */
    private val animator = EyeAnimator(CoroutineScope(SupervisorJob() + Dispatchers.Main), EyeActionEyeAnimatorClosure).apply {
        setOnUpdate { u, l -> updates += u to l }
        setOnEnd { ends++ }
    }

    @Test
    fun eyeAnimatorEasesFromStartToEndAndEndsOnce() {
        // Easing lags a straight line early on: a quarter of the time gives 0.15625 of the way.
        assertEquals(0.15625f, EyeActionEyeAnimatorClosure(0.25f), 1e-6f)
        animator.animate(0f, 100f, 10f, 20f, 200)
        assertTrue(waitFor { ends > 0 })
        pass(100)
        assertEquals(1, ends)
        assertTrue(updates.first().first < 10f)
        assertEquals(100f to 20f, updates.last())
        // Both values move by the same eased fraction f. Upper goes from 0 to 100 and lower from
        // 10 to 20, so lower = 10 + 10f = 10 + upper / 10.
        updates.forEach { (u, l) -> assertEquals(10f + u / 10f, l, 1e-3f) }
        updates.zipWithNext().forEach { (a, b) -> assertTrue(b.first >= a.first) }
    }

    @Test
    fun eyeAnimatorCancelStopsUpdatesAndEnd() {
        animator.animate(0f, 100f, 0f, 0f, 1000)
        assertTrue(waitFor { updates.size >= 2 })
        animator.cancel()
        val seen = updates.size
        pass(300)
        // Cancel must also suppress the end callback, not only later updates.
        assertEquals(seen, updates.size)
        assertEquals(0, ends)
    }

    @Test
    fun eyePointAnimatorReachesItsTargetAndPauseHoldsIt() {
        val at = AtomicReference(0 to 0)
        val point = EyePointAnimator().apply { setOnUpdate { x, y -> at.set(x to y) } }
        point.start(0, 0)
        point.moveTo(60, 0, 500)
        assertTrue(waitFor { at.get() == 60 to 0 })

        point.moveTo(0, 0, 500)
        // The pause comes right after turning back from 60, so the held x stays above 40 and must
        // not drift for 500 ms. A new moveTo resumes motion.
        point.pause()
        val held = at.get()
        pass(500)
        assertEquals(held, at.get())
        assertTrue(held.first > 40)
        point.moveTo(0, 0, 500)
        assertTrue(waitFor { at.get() == 0 to 0 })
        point.moveTo(10, 0, 100)
        assertTrue(waitFor { at.get() == 10 to 0 })
        point.release()
    }
}

/*
 * Animates both upper lids from u1 to u0 over a duration of 300 with lt fixed at l, then clears
 * the end handler once done.
 */
package com.raltafen.spiscreen

class EyeActionUpdateEmotionWuYuClosure1x2(private val u1: Float, private val u0: Float, private val l: Float) :
    () -> Unit {
    override fun invoke() {
        EyeAction.eyeAnimator.setOnUpdate { u, cl ->
            GC9A01Native.eyeInfo.ut = u.toInt().coerceIn(0,255)
            // This uses the fixed l rather than the animated cl, because both ends of the
            // lower-lid animation are l.
            GC9A01Native.eyeInfo.lt = l.toInt()
            GC9A01Native.eyeInfo1.ut = u.toInt().coerceIn(0,255)
            GC9A01Native.eyeInfo1.lt = l.toInt()

            EyeAction.dataIsChange.set(true)
        }
        EyeAction.eyeAnimator.animate(u1, u0, l, l, 300)
        EyeAction.eyeAnimator.setOnEnd {
            EyeAction.eyeAnimator.setOnEnd(null)
        }
    }

}

/*
 * Closes both eyes by animating the upper lid from 10 to 254 while the lower lid stays at 2, then
 * returns to the plain emotion.
 */
package com.raltafen.spiscreen

class EyeActionCloseEyeClosure(private val duration: Long) : () -> Unit {
    override fun invoke() {
        // Cleared so that sclera point updates do not overwrite ut while the lid is closing.
        EyeAction.needSyncMoveUt = false
        val u0 = 10f
        val u1 = 254f
        val l = 2f
        EyeAction.eyeAnimator.setOnUpdate { u, cl ->
            GC9A01Native.eyeInfo.ut = u.toInt().coerceIn(0,255)
            GC9A01Native.eyeInfo.lt = l.toInt()
            GC9A01Native.eyeInfo1.ut = u.toInt().coerceIn(0,255)
            GC9A01Native.eyeInfo1.lt = l.toInt()
            EyeAction.dataIsChange.set(true)
        }
        EyeAction.eyeAnimator.setOnEnd {
            EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
            EyeAction.eyeAnimator.setOnEnd(null)
        }
        EyeAction.eyeAnimator.animate(u0, u1, l, l, duration)
    }

}

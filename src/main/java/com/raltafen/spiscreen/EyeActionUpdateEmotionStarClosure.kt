/*
 * Plays the star transition: stops any running animation, clears held-shut and sets plain, then
 * moves the upper lid 25→255 and back over 300 each, and ends in star.
 */
package com.raltafen.spiscreen

object EyeActionUpdateEmotionStarClosure : () -> Unit {
    override fun invoke() {
        EyeAction.eyeAnimator.cancel()
        EyeAction.updateEyesHeldShut(false)
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
        val u0 = 25f
        val u1 = 255f
        val l = 2f
        EyeAction.needSyncMoveUt = false
        EyeAction.eyeAnimator.setOnUpdate { u, cl ->
            GC9A01Native.eyeInfo.ut = u.toInt().coerceIn(0,255)
            GC9A01Native.eyeInfo.lt = cl.toInt().coerceIn(0,254)
            GC9A01Native.eyeInfo1.ut = u.toInt().coerceIn(0,255)
            GC9A01Native.eyeInfo1.lt = cl.toInt().coerceIn(0,254)

            EyeAction.dataIsChange.set(true)
        }
        EyeAction.eyeAnimator.animate(u0, u1, l, l, 300)
        // The first end handler starts the reopening and swaps in a second handler, which restores
        // syncing, sets star and detaches itself.
        EyeAction.eyeAnimator.setOnEnd {
            EyeAction.eyeAnimator.animate(u1, u0, l, l, 300)
            EyeAction.eyeAnimator.setOnEnd {
                EyeAction.needSyncMoveUt = true
                EyeAction.updateEmotion(GC9A01Native.EMOTION_STAR)
                EyeAction.dataIsChange.set(true)
                EyeAction.eyeAnimator.setOnEnd(null)
            }
        }
    }

}

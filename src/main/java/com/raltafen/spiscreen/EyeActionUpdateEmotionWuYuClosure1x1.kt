/*
 * Frame update for this emotion that mirrors u and l onto both eyes, with ut clamped to 0–255 and
 * lt to 0–254, then signals dataIsChange.
 */
package com.raltafen.spiscreen

object EyeActionUpdateEmotionWuYuClosure1x1 : (Float, Float) -> Unit {
    override fun invoke(u: Float, l: Float) {
        GC9A01Native.eyeInfo.ut = u.toInt().coerceIn(0,255)
        GC9A01Native.eyeInfo.lt = l.toInt().coerceIn(0,254)
        GC9A01Native.eyeInfo1.ut = u.toInt().coerceIn(0,255)
        GC9A01Native.eyeInfo1.lt = l.toInt().coerceIn(0,254)

        EyeAction.dataIsChange.set(true)
    }

}

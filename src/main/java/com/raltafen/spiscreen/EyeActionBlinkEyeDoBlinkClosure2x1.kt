/*
 * Per-frame blink update for both eyes: writes the animated ut, a fixed lt and a scleraY tied to
 * the lid, then flags dataIsChange.
 */
package com.raltafen.spiscreen

class EyeActionBlinkEyeDoBlinkClosure2x1(
    private val l: Float, private val currentScleraY: Int, private val currentScleraY1: Int
) : (Float, Float) -> Unit {
    override fun invoke(u: Float, f: Float) {
        GC9A01Native.eyeInfo.ut = u.toInt().coerceIn(0,255)
        GC9A01Native.eyeInfo.lt = l.toInt()
        // With ut 125, (125-25)*0.1 = 10, so scleraY is 10 below currentScleraY; with ut 25 it
        // stays unchanged.
        GC9A01Native.eyeInfo.scleraY =
            (currentScleraY - (GC9A01Native.eyeInfo.ut - 25) * 0.1).toInt()
        GC9A01Native.eyeInfo1.ut = u.toInt().coerceIn(0,255)
        GC9A01Native.eyeInfo1.lt = l.toInt()
        GC9A01Native.eyeInfo1.scleraY =
            (currentScleraY1 - (GC9A01Native.eyeInfo1.ut - 25) * 0.1).toInt()

        EyeAction.dataIsChange.set(true)
    }

}

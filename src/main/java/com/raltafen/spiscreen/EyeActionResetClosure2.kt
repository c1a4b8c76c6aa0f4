/*
 * Restores the plain emotion, then calls onComplete when it is non-null.
 */
package com.raltafen.spiscreen

class EyeActionResetClosure2(private val onComplete: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        EyeAction.updateEmotion(GC9A01Native.EMOTION_PLAIN)
        onComplete?.invoke()
    }

}

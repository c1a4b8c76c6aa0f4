package com.raltafen.spiscreen

class EyeActionResetClosure2(private val onComplete: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        EyeAction. updateEmotion(1)
        onComplete?.invoke()
    }

}

/*
 * Sets the first eye's sclera point each frame and, when needSyncMoveUt is on in plain or star
 * emotion, recomputes ut from scleraY.
 */
package com.raltafen.spiscreen

object EyeActionEyesPointAnimClosure1x1 : (Int, Int) -> Unit {
    override fun invoke(currentX: Int, currentY: Int) {
        GC9A01Native.eyeInfo.scleraX = currentX
        GC9A01Native.eyeInfo.scleraY = currentY
        if (EyeAction.needSyncMoveUt &&
            (EyeAction.emotion == GC9A01Native.EMOTION_PLAIN || EyeAction.emotion == GC9A01Native.EMOTION_STAR)
        ) {

            // A scleraY of 60 gives 8 + 80*0.15 = 20, so a higher sclera raises ut.
            GC9A01Native.eyeInfo.ut =
                (8 + (140 - GC9A01Native.eyeInfo.scleraY) * 0.15).toInt()
        }

        EyeAction.dataIsChange.set(true)
    }

}

/*
 * Moves the second eye's sclera and, while syncing is on in plain or star emotion, derives its ut
 * from the sclera height.
 */
package com.raltafen.spiscreen

object EyeActionEyes1PointAnimClosure1x1 : (Int, Int) -> Unit {
    override fun invoke(currentX: Int, currentY: Int) {

        GC9A01Native.eyeInfo1.scleraX = currentX
        GC9A01Native.eyeInfo1.scleraY = currentY
        if (EyeAction.needSyncMoveUt &&
            (EyeAction.emotion == GC9A01Native.EMOTION_PLAIN || EyeAction.emotion == GC9A01Native.EMOTION_STAR)) {
            // A scleraY of 100 gives 8 + 40*0.15 = 14, and a scleraY of 140 gives 8.
            GC9A01Native.eyeInfo1.ut =
                (8 + (140 - GC9A01Native.eyeInfo1.scleraY) * 0.15).toInt()
        }

        EyeAction.dataIsChange.set(true)
    }

}

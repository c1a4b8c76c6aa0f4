/*
 * Does the same as the screen 0 drawer for screen 1, reading eyeInfo1 and passing its values
 * unchanged to GC9A01Native.drawEye.
 */
package com.raltafen.spiscreen

import kotlinx.coroutines.CoroutineScope

class EyeActionUpdateFrameClosure2 : suspend (CoroutineScope) -> Unit {
    // 按 eyeInfo1 绘制 1 号眼睛屏幕
    override suspend fun invoke(scope: CoroutineScope) {
        GC9A01Native.drawEye(
            1, GC9A01Native.eyeInfo1.iScale,
            GC9A01Native.eyeInfo1.scleraX, GC9A01Native.eyeInfo1.scleraY,
            GC9A01Native.eyeInfo1.ut, GC9A01Native.eyeInfo1.lt)
    }
}

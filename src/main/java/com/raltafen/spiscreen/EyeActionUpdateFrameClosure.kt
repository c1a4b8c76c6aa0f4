/*
 * Draws screen 0 by passing eyeInfo's scale, sclera X and Y, and upper and lower lid values
 * unchanged to GC9A01Native.drawEye.
 */
package com.raltafen.spiscreen

import kotlinx.coroutines.CoroutineScope

class EyeActionUpdateFrameClosure : suspend (CoroutineScope) -> Unit {
    // 按 eyeInfo 绘制 0 号眼睛屏幕
    override suspend fun invoke(scope: CoroutineScope) {
        GC9A01Native.drawEye(
            0, GC9A01Native.eyeInfo.iScale,
            GC9A01Native.eyeInfo.scleraX, GC9A01Native.eyeInfo.scleraY,
            GC9A01Native.eyeInfo.ut, GC9A01Native.eyeInfo.lt
        )
    }
}

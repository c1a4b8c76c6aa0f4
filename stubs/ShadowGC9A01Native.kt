// Stand-in for libgc9a01_jni, the native driver and eye renderer of the robot's two round GC9A01
// SPI screens: a device and a renderer, not rebuilt here. This Robolectric shadow of GC9A01Native
// draws nothing; it keeps each screen's state from what it is told.
package com.raltafen.spiscreen

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GC9A01Native::class)
class ShadowGC9A01Native {
    class Screen {
        /** Whether the screen answers when opened; a test or the example may unplug it. */
        @Volatile var connected = true
        @Volatile var open = false
        @Volatile var lastEye: EyeInfo? = null
        @Volatile var drawCount = 0
    }

    @Implementation
    fun drawEye(screenIndex: Int, iScale: Int, scleraX: Int, scleraY: Int, uT: Int, lT: Int): Boolean {
        val screen = screens[screenIndex]
        if (!screen.open) return false
        screen.lastEye = EyeInfo(iScale, scleraX, scleraY, uT, lT)
        screen.drawCount++
        return true
    }

    @Implementation
    fun updateEmotion(emo: Int): Boolean {
        emotion = emo
        return true
    }

    @Implementation
    fun updateEyesHeldShut(shut: Boolean): Boolean {
        heldShut = shut
        return true
    }

    companion object {
        @JvmField val screens = arrayOf(Screen(), Screen())
        @Volatile var emotion = 0
        @Volatile var heldShut = false

        @JvmStatic @Implementation
        fun open(screenIndex: Int): Int {
            val screen = screens[screenIndex]
            if (!screen.connected) return -1
            screen.open = true
            return 1
        }

        @JvmStatic @Implementation
        fun close(screenIndex: Int) {
            screens[screenIndex].open = false
        }
    }
}

/*
 * JNI bindings for a native GC9A01 display library, where most calls take a screen index that
 * selects the display. The native library is loaded the first time the object is accessed.
 */
package com.raltafen.spiscreen

import kotlin.jvm.JvmStatic

object GC9A01Native {
    init {
        // If the library is missing, this throws UnsatisfiedLinkError and the object cannot
        // initialise.
        System.loadLibrary("gc9a01_jni")
    }

    // 打开屏幕
    @JvmStatic external fun open(screenIndex: Int): Int
    // 关闭屏幕
    @JvmStatic external fun close(screenIndex: Int)
    // 清屏
    @JvmStatic external fun clear(screenIndex: Int, color: Int): Int
    // 绘制自定义文字
    @JvmStatic external fun drawText(screenIndex: Int, x: Int, y: Int, text: String, textColor: Int, bgColor: Int): Int
    // 在指定位置绘制图像
    @JvmStatic external fun drawBitmap(screenIndex: Int, x: Int, y: Int, width: Int, height: Int, pixels: ByteArray):Int
    /**
     * 绘制眼睛
     *
     * @param screenIndex 屏幕编号
     * @param iScale      眼球放大系数
     * @param scleraX     水平移动坐标
     * @param scleraY     垂直移动坐标
     * @param uT          上眼皮闭合程度
     * @param lT          下眼皮闭合程度
     * @return 绘制的结果（成功：true，失败：false）
     */
    external fun drawEye(screenIndex: Int, iScale: Int, scleraX: Int, scleraY: Int, uT: Int, lT: Int): Boolean

    /**
     * Sends one rectangle of pixels to a screen. rgb565Buffer is expected to hold width*height*2
     * bytes.
     */
    external fun partialUpdate(update: PartialUpdate): Boolean

    data class PartialUpdate(
        val screenIndex: Int,
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val rgb565Buffer: ByteArray //RGB565数据，一个像素点两个字节
    )


    /**
     * Emotion codes passed to updateEmotion.
     */
    const val EMOTION_PLAIN = 1
    const val EMOTION_SAD = 2
    const val EMOTION_ANGRY = 3
    const val EMOTION_AFRAID = 4
    const val EMOTION_WUYU = 5
    const val EMOTION_CLOSED = 6
    const val EMOTION_STAR = 7
    const val EMOTION_SMILE = 8
    external fun updateEmotion(emo: Int) :Boolean

    external fun updateEyesHeldShut(shut: Boolean) :Boolean

    var eyeInfo: EyeInfo = EyeInfo()
    var eyeInfo1: EyeInfo = EyeInfo()
}

package com.raltafen.spiscreen

import kotlin.random.Random

object EyeActionUpdateEmotionWuYuClosure : () -> Unit {
    override fun invoke() {
        // 取消正在进行的眼睑动画
        EyeAction.eyeAnimator.cancel()
        // 恢复时唤醒
        EyeAction.updateEyesHeldShut(false)

        val isSleep = (Random.nextInt(120, 141)).toFloat()
        val lightLevel = 255f
        val durationSeconds = 1f
        val moveTime = (durationSeconds * 300).toLong()

        // 开始眨眼
        EyeAction.eyeAnimator.setOnUpdate(EyeActionUpdateEmotionWuYuClosure1x1)
        EyeAction.eyeAnimator.animate(
            startU = GC9A01Native.eyeInfo.ut.toFloat(),
            endU = lightLevel,
            startL = durationSeconds,
            endL = durationSeconds,
            duration = moveTime
        )

        EyeAction.eyeAnimator.setOnEnd(EyeActionUpdateEmotionWuYuClosure1x2(lightLevel, isSleep, durationSeconds))

        //初始化眼睛表情
        EyeAction.emotion = GC9A01Native.EMOTION_WUYU
        EyeAction.updateEmotion(GC9A01Native.EMOTION_WUYU)
        EyeAction.dataIsChange.set(true)
    }
}

/*
 * Puts the eyes into the WUYU emotion: cancels any lid animation, stops holding them shut,
 * animates the upper lid from eyeInfo.ut to 255 over 300 ms with the lower lid fixed at 1, and
 * sets dataIsChange.
 */
package com.raltafen.spiscreen

import kotlin.random.Random

object EyeActionUpdateEmotionWuYuClosure : () -> Unit {
    override fun invoke() {
        // 取消正在进行的眼睑动画
        EyeAction.eyeAnimator.cancel()
        // 恢复时唤醒
        EyeAction.updateEyesHeldShut(false)

        // nextInt excludes its upper bound, so the droop target ranges from 120 to 140 inclusive.
        val droopUt = Random.nextInt(120, 141).toFloat()
        val shutUt = 255f
        val lt = 1f
        val moveTime = 300L

        // 开始眨眼
        EyeAction.eyeAnimator.setOnUpdate(EyeActionUpdateEmotionWuYuClosure1x1)
        EyeAction.eyeAnimator.animate(
            startU = GC9A01Native.eyeInfo.ut.toFloat(),
            endU = shutUt,
            startL = lt,
            endL = lt,
            duration = moveTime
        )

        EyeAction.eyeAnimator.setOnEnd(EyeActionUpdateEmotionWuYuClosure1x2(shutUt, droopUt, lt))

        //初始化眼睛表情
        EyeAction.emotion = GC9A01Native.EMOTION_WUYU
        EyeAction.updateEmotion(GC9A01Native.EMOTION_WUYU)
        EyeAction.dataIsChange.set(true)
    }
}

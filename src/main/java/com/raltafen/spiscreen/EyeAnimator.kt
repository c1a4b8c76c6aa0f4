package com.raltafen.spiscreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * @param scope 协程作用域，通常可传入 CoroutineScope(Dispatchers.Main) 或 lifecycleScope
 * @param interpolator 时间插值函数（如 easeInOut、linear）
 * @param onUpdate 回调函数，每帧调用，返回 (uT, lT) 当前眼睑参数
 * @param onEnd 动画结束回调
 */
class EyeAnimator(
    private val scope: CoroutineScope,
    internal val interpolator: (Float) -> Float = { it },
    private var onUpdate: ((Float, Float) -> Unit)? = null,
    private var onEnd: (() -> Unit)? = null
) {
    private var job: Job? = null

    fun setOnUpdate(onUpdate: ((Float, Float) -> Unit)?) {
        this.onUpdate = onUpdate
    }

    fun setOnEnd(onEnd: (() -> Unit)?) {
        this.onEnd = onEnd
    }

    /**
     * 启动眨眼动画。
     * @param startU 起始上眼睑高度
     * @param endU 目标上眼睑高度
     * @param startL 起始下眼睑高度
     * @param endL 目标下眼睑高度
     * @param duration 动画总时长（毫秒）
     */
    fun animate(
        startU: Float,
        endU: Float,
        startL: Float,
        endL: Float,
        duration: Long
    ) {
        // Only one run at a time; stopping the old job keeps its onEnd from firing, since
        // cancellation throws at delay.
        cancel()
        job = scope.launch(Dispatchers.Main) {
            val frameTime = 16L // ~60fps
            val startTime = System.currentTimeMillis()

            while (isActive) {
                val now = System.currentTimeMillis()
                val elapsed = now - startTime
                // Clamped to 1 so the last frame lands exactly on endU and endL.
                val progress = (elapsed.toFloat() / duration.toFloat()).coerceAtMost(1f)
                val t = interpolator(progress)

                // Linear example: startU 10, endU 255 and t 0.5 give u 132.5.
                val u = startU + (endU - startU) * t
                val l = startL + (endL - startL) * t

                // The callback is read each frame, so setOnUpdate mid-run changes the current
                // animation.
                onUpdate?.invoke(u, l)

                if (progress >= 1f) break
                delay(frameTime)
            }
            onEnd?.invoke()
        }
    }

    /**
     * 取消动画
     */
    fun cancel() {
        job?.cancel()
        job = null
    }
}

/*
 * Moves a point smoothly toward a target on a background coroutine and reports each rounded
 * position through a callback, one step per frame. start sets both the current and target position
 * to the given point and launches the loop. moveTo changes the target and the pace, pause stops
 * stepping, and release shuts the scope down. The target fields are volatile because callers write
 * them while the loop on Dispatchers.Default reads them.
 */
package com.raltafen.spiscreen

import kotlin.coroutines.coroutineContext
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class EyePointAnimator(
    private var durationPer100Px: Long = 1_200L,  // 每100px耗时毫秒数，默认1200ms
    private var frameIntervalMs: Long = 60L,      // 动画帧间隔，默认60ms刷新一次
    private var onUpdate: ((x: Int, y: Int) -> Unit)? = null
) {
    /**
     * The loop calls this callback on a Default-dispatcher thread, not on the caller's thread.
     */
    fun setOnUpdate(onUpdate: ((x: Int, y: Int) -> Unit)?) {
        this.onUpdate = onUpdate
    }

    private var animatorJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    @Volatile
    private var targetX = 0
    @Volatile
    private var targetY = 0

    private var currentX = 0f
    private var currentY = 0f

    // 用于移动节奏控制的状态
    private var pauseLoop = false

    fun start(x: Int, y: Int) {
        // Cancels any running loop first, so each animator runs at most one loop.
        cancel()
        currentX = x.toFloat()
        currentY = y.toFloat()
        targetX = x
        targetY = y
        animatorJob = scope.launch {
            runAnimationLoop()
        }
    }

    /**
     * Changes only the position. The running loop carries on from here toward the unchanged
     * target.
     */
    fun setCurrentXY(x: Int, y: Int) {
        this.currentX = x.toFloat()
        this.currentY = y.toFloat()
    }


    /**
     * 按指定节奏移动到目标坐标
     * @param x,y 目标坐标
     * @param durationMs 每100px用时毫秒数
     */
    fun moveTo(x: Int, y: Int, durationMs: Long = 1200L) {
        // Moving again clears any pause.
        pauseLoop = false
        targetX = x
        targetY = y
        durationPer100Px = durationMs // 自动按时间分割平滑
    }

    fun pause() {
        pauseLoop = true
    }

    fun cancel() {
        animatorJob?.cancel()
        animatorJob = null
    }

    fun release() {
        cancel()
        // Once the scope is cancelled, a later start launches a job that is cancelled before its
        // body runs.
        scope.cancel()
    }

    private suspend fun runAnimationLoop() {
        while (coroutineContext.isActive) {
            val dx = targetX - currentX
            val dy = targetY - currentY
            val distance = hypot(dx, dy)
            // Within 5px the point snaps to the target and reports it every frame until a new
            // target arrives.
            if (distance < 5f) {   // 运动完成
                currentX = targetX.toFloat()
                currentY = targetY.toFloat()
                onUpdate?.invoke(targetX, targetY)
                // 等待新的移动触发
                delay(frameIntervalMs)
                continue
            }
            // 如果被暂停，跳过本轮移动
            if (pauseLoop) {
                delay(frameIntervalMs)
                continue
            }

            // 计算每步需要移动的距离 (根据每100px耗时和帧间隔决定)
            val totalDuration = distance / 100f * durationPer100Px // 预期这段运动时长
            // Example: at 200px with 1200ms per 100px, totalDuration is 2400 and frames is 2400/60
            // = 40, so speed is 5px per frame.
            val frames = (totalDuration / frameIntervalMs)
            val speedPerFrame = distance / frames

            // 限定最小速度，避免过慢；单步不超过剩余距离，避免越过目标
            val moveStep = speedPerFrame.coerceIn(1f, distance)

            // 单帧平滑移动
            val ratio = moveStep / distance
            currentX += dx * ratio
            currentY += dy * ratio

            onUpdate?.invoke(currentX.roundToInt(), currentY.roundToInt())
            delay(frameIntervalMs)
        }
    }
}

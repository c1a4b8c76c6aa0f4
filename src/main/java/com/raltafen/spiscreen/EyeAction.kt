/*
 * Drives two round displays as a pair of animated eyes, moving pupils, changing expressions and
 * blinking. Openings and closings go through GC9A01Native, which also holds the per-eye state that
 * every method here writes: eyeInfo for eye 0 and eyeInfo1 for eye 1. A HandlerThread runs an 80
 * ms frame loop that launches the two render closures only when dataIsChange is set or the emotion
 * is not plain. Idle blink and idle move loops schedule each other on the same handler. Expression
 * and blink changes share one eyeAnimator, so each user cancels it and swaps its callbacks before
 * animating.
 */
package com.raltafen.spiscreen

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.hypot
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object EyeAction {
    /**
     * Set to false only by startTestAction in blink-only mode; stopTestAction sets it back to
     * true.
     */
    var needSyncMoveUt = true

    // Animation
    internal val eyeAnimator = EyeAnimator(CoroutineScope(SupervisorJob() + Dispatchers.Main), EyeActionEyeAnimatorClosure)
    /**
     * Pupil animator for eye 0, started with 70, 80; eye 1 uses 90, 80, the same pair that idle
     * move case 1 targets.
     */
    private val eyesPointAnim: EyePointAnimator = EyePointAnimator().apply {
        setOnUpdate(EyeActionEyesPointAnimClosure1x1)
        start(70, 80)
    }
    private val eyes1PointAnim: EyePointAnimator = EyePointAnimator().apply {
        setOnUpdate(EyeActionEyes1PointAnimClosure1x1)
        start(90, 80)
    }
    /**
     * Dirty flag set by every writer of eye state and cleared by updateFrame just before it
     * launches a render.
     */
    var dataIsChange = AtomicBoolean(true)
    var emotion = GC9A01Native.EMOTION_PLAIN

    // Handler & Thread
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * True only after both displays opened; closeSpiEye consults it so it closes only displays it
     * actually opened.
     */
    var spiEyeIsOpen = false
    private var onlyBlink = false

    /**
     * Must stay below handlerThread and handler: object properties initialize in textual order, so
     * a later null initializer would overwrite what initHandler assigned.
     */
    init {
        initHandler()
    }

    private var scope: CoroutineScope = MainScope()

    private fun initHandler() {
        handlerThread = HandlerThread("EyeActionHandler")
        handlerThread?.start()
        handler = Handler(handlerThread!!.looper)
        Log.i("EyeActionHandler", "HandlerThread started.")
    }

    /**
     * Treats a return of 1 as success. If only one display opens, that one is closed again, so the
     * pair is never left half open and no loops start.
     */
    fun openSpiEye() {
        val open0Rst = GC9A01Native.open(0)
        val open1Rst = GC9A01Native.open(1)
        Log.i("EyeAction", "openSpiEye open0Rst=$open0Rst open1Rst=$open1Rst")
        if (!(open0Rst == 1 && open1Rst == 1)) {
            spiEyeIsOpen = false
            if (open0Rst == 1) GC9A01Native.close(0)
            if (open1Rst == 1) GC9A01Native.close(1)
            Log.e("EyeAction", "open spi eyes fail, no task flush")
            return
        } else {
            spiEyeIsOpen = true
        }
        startUpdateFrame()
        startTestAction()
    }

    fun closeSpiEye() {
        Log.i("EyeAction", "closeSpiEye spiEyeIsOpen=$spiEyeIsOpen")
        if (spiEyeIsOpen) {
            GC9A01Native.close(0)
            GC9A01Native.close(1)
        }
        spiEyeIsOpen = false
    }

    // -------------------- Handler API --------------------
    fun startUpdateFrame(delay: Long = 50) {
        // 清除旧任务，防止重复
        handler?.removeCallbacks(frameRunnable)
        // The first frame runs after delay; later frames repost themselves every 80 ms.
        handler?.postDelayed(frameRunnable, delay)
    }

    fun stopUpdateFrame() {
        handler?.removeCallbacks(frameRunnable)
    }

    /**
     * Reposts itself after each frame, so a single removeCallbacks stops the loop. Posting it
     * twice without removing would create two interleaved loops.
     */
    private val frameRunnable = object : Runnable {
        override fun run() {
            updateFrame()
            handler?.postDelayed(this, 80)
        }
    }

    /**
     * Both runnables are removed before posting, so calling this again restarts the timers instead
     * of doubling them. The move loop first runs 1000 ms after the blink.
     */
    fun startTestAction(delay: Long = 50, onlyBlink: Boolean = false) {
        Log.i("EyeAction", "startTestAction onlyBlink=$onlyBlink")
        this.onlyBlink = onlyBlink
        this.needSyncMoveUt = !onlyBlink
        handler?.removeCallbacks(idleBlinkRunnable)
        handler?.postDelayed(idleBlinkRunnable, delay)
        handler?.removeCallbacks(idleMoveRunnable)
        if (!onlyBlink) {
            handler?.postDelayed(idleMoveRunnable, delay + 1000)
        }
    }

    fun stopTestAction() {
        this.needSyncMoveUt = true
        handler?.removeCallbacks(idleBlinkRunnable)
        handler?.removeCallbacks(idleMoveRunnable)
    }

    /**
     * Pauses both pupil animators and stops pending moves before blinking, so the pupils do not
     * drift while the lids close.
     */
    private var idleBlinkRunnable = object : Runnable {
        override fun run() {
            updateEmotion(GC9A01Native.EMOTION_PLAIN)
            handler?.removeCallbacks(idleMoveRunnable)
            eyesPointAnim.pause()
            eyes1PointAnim.pause()
            val time = blinkEye()
            // The next blink comes after the blink time plus 10 to 14 s; nextInt's upper bound is
            // exclusive. With the default blink of 500 ms, the gap is 10.5 to 14.5 s.
            handler?.postDelayed(this, time + Random.nextInt(10, 15) * 1000)
            if (!onlyBlink) {
                handler?.postDelayed(idleMoveRunnable, time + 500)
            }
        }
    }
    /**
     * Each run picks a fixed pair of pupil targets, already in display coordinates. It calls reset
     * first so the lids return to their resting shape.
     */
    private var idleMoveRunnable = object : Runnable {
        override fun run() {
            val time: Long
            when (Random.nextInt(0, 8)) {
                0 -> {
                    reset()
                    time = updateBothScleraXYNoChange(120, 80, 120, 80, 2000)
                }
                1 -> {
                    reset()
                    time = updateBothScleraXYNoChange(70, 80, 90, 80, 2000)
                }
                2 -> {
                    reset()
                    time = updateBothScleraXYNoChange(60, 80, 90, 80, 2000)
                }
                3 -> {
                    reset()
                    time = updateBothScleraXYNoChange(40, 80, 40, 80, 2000)
                }
                4 -> {
                    reset()
                    time = updateBothScleraXYNoChange(40, 100, 40, 100, 2000)
                }
                5 -> {
                    reset()
                    time = updateBothScleraXYNoChange(60, 60, 100, 60, 2000)
                }
                6 -> {
                    reset()
                    time = updateBothScleraXYNoChange(70, 70, 90, 70, 2000)
                }
                7 -> {
                    reset()
                    time = updateBothScleraXYNoChange(70, 100, 90, 100, 2000)
                }
                else -> {
                    // 往前看
                    reset()
                    time = updateBothScleraXYNoChange(80, 80, 80, 80, 2000)
                }
            }
            // The returned time is always 1500, and nextInt(2, 4) gives 2 or 3, so the next move
            // follows after 2100 or 2400 ms.
            handler?.postDelayed(this, time + Random.nextInt(2, 4) * 300)
        }
    }

    fun updateFrame() {
        // Plain eyes with no changes are skipped. Any other emotion re-renders on every tick, even
        // when nothing has changed.
        if (!dataIsChange.get() && emotion == GC9A01Native.EMOTION_PLAIN) {
            return
        }
        dataIsChange.set(false)
        scope.launch(Dispatchers.Default, block = EyeActionUpdateFrameClosure())
        scope.launch(Dispatchers.Default, block = EyeActionUpdateFrameClosure2())
    }

    /**
     * Scales a point outside the ellipse x²/a² + y²/b² ≤ 1 back onto its edge and truncates toward
     * zero. For example, (90, 0) gives ell 4 and k 2, which returns (45, 0).
     */
    fun clampToEllipse(x: Int, y: Int, a: Int = 45, b: Int = 60): Pair<Int, Int> {
        val ell = x * x / a.toDouble() / a + y * y / b.toDouble() / b
        return if (ell <= 1.0) {
            x to y
        } else {
            val k = sqrt(ell)
            (x / k).toInt() to (y / k).toInt()
        }
    }

    /**
     * Maps an offset to a sclera position: X becomes 80 − x and Y becomes 80 − 0.8·y. For (30,
     * 50), the clamped point is (28, 46), giving scleraX 52 and scleraY 43. An eye index other
     * than 0 or 1 changes nothing.
     */
    fun updateScleraXYNoAnim(e: Int, x: Int, y: Int) {
        val (x1, y1) = clampToEllipse(x, y)
        val targetScleraX = 80 - x1
        val targetScleraY = (80 - y1 * 0.8).toInt()
        when (e) {
            0 -> {
                GC9A01Native.eyeInfo.scleraX = targetScleraX
                GC9A01Native.eyeInfo.scleraY = targetScleraY
                dataIsChange.set(true)
            }

            1 -> {
                GC9A01Native.eyeInfo1.scleraX = targetScleraX
                GC9A01Native.eyeInfo1.scleraY = targetScleraY
                dataIsChange.set(true)
            }
        }
    }

    /**
     * Writes both eyes immediately and raises the dirty flag once, so one render shows both eyes
     * together.
     */
    fun updateBothScleraXYNoAnim(x: Int, y: Int, x1: Int, y1: Int) {
        run {
            val (x, y) = clampToEllipse(x, y)
            val targetScleraX = 80 - x
            val targetScleraY = (80 - y * 0.8).toInt()
            GC9A01Native.eyeInfo.scleraX = targetScleraX
            GC9A01Native.eyeInfo.scleraY = targetScleraY
        }
        val (x1, y1) = clampToEllipse(x1, y1)
        val targetScleraX1 = 80 - x1
        val targetScleraY1 = (80 - y1 * 0.8).toInt()
        GC9A01Native.eyeInfo1.scleraX = targetScleraX1
        GC9A01Native.eyeInfo1.scleraY = targetScleraY1
        dataIsChange.set(true)
    }

    /**
     * Applies the same clamp and mapping as updateScleraXYNoAnim but animates the move. It returns
     * a fixed 1500 whatever durationMs is.
     */
    fun updateScleraXY(e: Int, x: Int, y: Int, durationMs: Long = 1200): Long {
        run {
            val (x, y) = clampToEllipse(x, y)
            val targetScleraX = 80 - x
            val targetScleraY = (80 - y * 0.8).toInt()
            if (e == 0) {
                eyesPointAnim.moveTo(targetScleraX, targetScleraY, durationMs)
            } else {
                eyes1PointAnim.moveTo(targetScleraX, targetScleraY, durationMs)
            }
        }
        return 1500
    }

    /**
     * Passes x and y straight through as sclera coordinates, without clamping or the 80-based
     * mapping.
     */
    fun updateScleraXYNoChange(e: Int, x: Int, y: Int, durationMs: Long = 1200): Long {
        if (e == 0) {
            eyesPointAnim.moveTo(x, y, durationMs)
        } else {
            eyes1PointAnim.moveTo(x, y, durationMs)
        }
        return 1500
    }


    /**
     * Distances are measured from the stored sclera positions to the mapped targets.
     */
    fun updateBothScleraXY(x: Int, y: Int, x1: Int, y1: Int, durationMs: Long = 1200): Long {
        val (x, y) = clampToEllipse(x, y)
        val targetScleraX = 80 - x
        val targetScleraY = (80 - y * 0.8).toInt()
        val (x1, y1) = clampToEllipse(x1, y1)
        val targetScleraX1 = 80 - x1
        val targetScleraY1 = (80 - y1 * 0.8).toInt()

        // 1. 获取当前位置
        val eye0x = GC9A01Native.eyeInfo.scleraX
        val eye0y = GC9A01Native.eyeInfo.scleraY
        val eye1x = GC9A01Native.eyeInfo1.scleraX
        val eye1y = GC9A01Native.eyeInfo1.scleraY

        // 2. 计算移动距离
        val dist0 = hypot((targetScleraX - eye0x).toDouble(), (targetScleraY - eye0y).toDouble())
        val dist1 = hypot((targetScleraX1 - eye1x).toDouble(), (targetScleraY1 - eye1y).toDouble())

        if (dist0 >= dist1) {
            // 眼睛0移动更远，使用完整时长，眼睛1按距离比例计算时长
            eyesPointAnim.moveTo(targetScleraX, targetScleraY, durationMs)

            // For example, with dist0 20, dist1 10 and 1200 ms, eye 1 gets 2400 ms. When eye 1
            // does not move, it gets durationMs.
            val time1 = if (dist1 == 0.0) durationMs else (durationMs.toDouble() * (dist0 / dist1)).toLong()
            eyes1PointAnim.moveTo(targetScleraX1, targetScleraY1, time1)
        } else {
            // 眼睛1移动更远，使用完整时长，眼睛0按距离比例计算时长
            eyes1PointAnim.moveTo(targetScleraX1, targetScleraY1, durationMs)

            val time0 = if (dist0 == 0.0) durationMs else (durationMs.toDouble() * (dist1 / dist0)).toLong()
            eyesPointAnim.moveTo(targetScleraX, targetScleraY, time0)
        }

        return 1500
    }

    /**
     * Same timing split as updateBothScleraXY, but the targets are raw sclera coordinates, as
     * idleMoveRunnable supplies them.
     */
    fun updateBothScleraXYNoChange(x: Int, y: Int, x1: Int, y1: Int, durationMs: Long = 1200): Long {
        // 1. 获取当前真实位置
        val eye0x = GC9A01Native.eyeInfo.scleraX
        val eye0y = GC9A01Native.eyeInfo.scleraY
        val eye1x = GC9A01Native.eyeInfo1.scleraX
        val eye1y = GC9A01Native.eyeInfo1.scleraY

        // 2. 计算移动距离
        val dist0 = hypot((x - eye0x).toDouble(), (y - eye0y).toDouble())
        val dist1 = hypot((x1 - eye1x).toDouble(), (y1 - eye1y).toDouble())

        if (dist0 >= dist1) {
            // 眼睛0移动更远，使用完整时长，眼睛1按距离比例计算时长
            eyesPointAnim.moveTo(x, y, durationMs)
            // Multiplying the Long by the Double ratio promotes the result to Double before toLong
            // truncates it.
            val time1 = if (dist1 == 0.0) durationMs else (durationMs * (dist0 / dist1)).toLong()
            eyes1PointAnim.moveTo(x1, y1, time1)
        } else {
            // 眼睛1移动更远，使用完整时长，眼睛0按距离比例计算时长
            eyes1PointAnim.moveTo(x1, y1, durationMs)
            val time0 = if (dist0 == 0.0) durationMs else (durationMs * (dist1 / dist0)).toLong()
            eyesPointAnim.moveTo(x, y, time0)
        }

        return 1500
    }

    /**
     * Keeps the local emotion in step with the native side, because reset and updateFrame branch
     * on the local copy.
     */
    fun updateEmotion(emo: Int) {
        emotion = emo
        GC9A01Native.updateEmotion(emo)
    }

    fun updateEyesHeldShut(shut: Boolean) {
        GC9A01Native.updateEyesHeldShut(shut)
    }

    /**
     * Returns how long the caller should wait: 2000 if the expression is already showing, 3000
     * after starting the change through reset.
     */
    fun updateEmotionWuYu(): Long {
        if (emotion == GC9A01Native.EMOTION_WUYU) {
            return 2000
        }
        reset(EyeActionUpdateEmotionWuYuClosure)
        return 3000
    }

    fun updateEmotionStar(): Long {
        if (emotion == GC9A01Native.EMOTION_STAR) {
            return 2000
        }
        reset(EyeActionUpdateEmotionStarClosure)
        return 5000
    }

    /**
     * Animates ut toward 251 and lt toward 254 over 200 ms, starting from their current values.
     * This reverses what reset does when it leaves the smile.
     */
    fun updateEmotionSmile(): Long {
        if (emotion == GC9A01Native.EMOTION_SMILE) {
            return 2000
        }
        eyeAnimator.cancel()

        updateEyesHeldShut(false)

        val startUt = GC9A01Native.eyeInfo.ut.toFloat()
        val startLt = GC9A01Native.eyeInfo.lt.toFloat()
        val targetUt = 251
        val targetLt = 254

        emotion = GC9A01Native.EMOTION_SMILE
        updateEmotion(GC9A01Native.EMOTION_SMILE)
        dataIsChange.set(true)


        // The update closure is installed before animate starts, so the first tick already has a
        // handler.
        eyeAnimator.setOnUpdate(EyeActionUpdateEmotionSmileClosure)
        eyeAnimator.animate(startUt, targetUt.toFloat(), startLt, targetLt.toFloat(), 200)

        eyeAnimator.setOnEnd(EyeActionUpdateEmotionSmileClosure2)
        return 3000
    }

    /**
     * Reset has three paths. From smile, it animates the lids back and hands onComplete to the end
     * closure. From WuYu or Star, it calls onComplete at once and leaves the eyes unchanged.
     * Otherwise it snaps to plain and then calls onComplete.
     */
    fun reset(onComplete: (() -> Unit)? = null) {
        updateEyesHeldShut(false)

        if (emotion == GC9A01Native.EMOTION_SMILE) {
            eyeAnimator.cancel()

            val startUt = GC9A01Native.eyeInfo.ut.toFloat()
            val targetUt = 10
            val startLt = GC9A01Native.eyeInfo.lt.toFloat()
            val targetLt = 2

            eyeAnimator.setOnUpdate(EyeActionResetClosure)

            eyeAnimator.setOnEnd(EyeActionResetClosure2(onComplete))
            eyeAnimator.animate(startUt, targetUt.toFloat(), startLt, targetLt.toFloat(), 220)
        } else if (emotion == GC9A01Native.EMOTION_WUYU || emotion == GC9A01Native.EMOTION_STAR) {
            onComplete?.invoke()
        } else {
            updateEmotion(GC9A01Native.EMOTION_PLAIN)
            // The upper lid follows pupil height: scleraY 80 gives 8 + 60·0.15 = 17.
            GC9A01Native.eyeInfo.ut = (8 + (140 - GC9A01Native.eyeInfo.scleraY) * 0.15).toInt()
            GC9A01Native.eyeInfo.lt = 2
            GC9A01Native.eyeInfo1.ut = (8 + (140 - GC9A01Native.eyeInfo1.scleraY) * 0.15).toInt()
            GC9A01Native.eyeInfo1.lt = 2
            dataIsChange.set(true)
            onComplete?.invoke()
        }
    }

    /**
     * Returns a fixed 1000 ms wait, independent of duration.
     */
    fun closeEye(duration: Long = 220): Long {
        eyeAnimator.cancel()
        reset(EyeActionCloseEyeClosure(duration))
        return 1000
    }

    /**
     * The returned wait is duration × repeatCount + 100, so the defaults give 500 ms. A
     * repeatCount of 0 returns 0.
     */
    fun blinkEye(duration: Long = 400, repeatCount: Int = 1): Long {
        // 取消所有可能存在的眨眼动画和回调
        eyeAnimator.cancel()
        // The counter is handed to the blink closure and from there to the end callback, giving
        // every repeat a shared count.
        val counter = AtomicReference(0)
        reset(EyeActionBlinkEyeClosure(duration, counter, repeatCount))
        if (repeatCount == 0) {
            return 0
        }
        return duration * repeatCount + 100
    }

    internal fun blinkEyeDoBlink(duration: Long, counter: AtomicReference<Int>, repeatCount: Int) {
        var startUtF = GC9A01Native.eyeInfo.ut.toFloat()
        // A start above 240 means the lid is already nearly shut. Reopening to that value would
        // leave the eye closed, so the resting ut is recomputed from scleraY.
        if (startUtF > 240) {
            startUtF = (8 + (140 - GC9A01Native.eyeInfo.scleraY) * 0.15).toFloat()
        }
        val targetUtF = 255f
        val ltF = 2f
        val currentY = GC9A01Native.eyeInfo.scleraY
        val currentY1 = GC9A01Native.eyeInfo1.scleraY

        // 先将眼睛闭上，再在结束回调中睁开
        eyeAnimator.setOnUpdate { ut, _ ->
            GC9A01Native.eyeInfo.ut = ut.toInt().coerceIn(0, 255)
            GC9A01Native.eyeInfo.lt = ltF.toInt()
            // The pupil moves up as the lid closes: at ut 255, scleraY becomes the captured Y
            // minus 23.
            GC9A01Native.eyeInfo.scleraY = (currentY - (GC9A01Native.eyeInfo.ut - 25) * 0.1).toInt()
            GC9A01Native.eyeInfo1.ut = ut.toInt().coerceIn(0, 255)
            GC9A01Native.eyeInfo1.lt = ltF.toInt()
            GC9A01Native.eyeInfo1.scleraY = (currentY1 - (GC9A01Native.eyeInfo1.ut - 25) * 0.1).toInt()
            dataIsChange.set(true)
        }

        eyeAnimator.animate(startUtF, targetUtF, ltF, ltF, duration)

        // Reopening animates from 255 back to startUtF with the same duration. The end callback
        // after that receives the counter and repeatCount.
        eyeAnimator.setOnEnd {
            eyeAnimator.setOnUpdate(EyeActionBlinkEyeDoBlinkClosure2x1(ltF, currentY, currentY1))
            eyeAnimator.animate(targetUtF, startUtF, ltF, ltF, duration)
            eyeAnimator.setOnEnd(EyeActionBlinkEyeDoBlinkClosure2x2(counter, repeatCount, duration))
        }
    }
}

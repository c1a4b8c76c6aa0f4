/*
 * Eases progress t as 3t²−2t³, so 0.5 maps to 0.5 and both ends start flat.
 */
package com.raltafen.spiscreen

// Smoothstep easing curve
object EyeActionEyeAnimatorClosure : (Float) -> Float {
    override fun invoke(t: Float): Float {
        return 3 * t * t - 2 * t * t * t
    }

}

/*
 * Callback that sets the eyes-held-shut state to true.
 */
package com.raltafen.spiscreen

object EyeActionUpdateEmotionSmileClosure2 : () -> Unit {
    override fun invoke() {
        EyeAction.updateEyesHeldShut(true)
    }

}

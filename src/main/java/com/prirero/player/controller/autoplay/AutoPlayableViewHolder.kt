/*
 * Contract for list items whose playback can be started, stopped and queried.
 */
package com.prirero.player.controller.autoplay

interface AutoPlayableViewHolder {
    fun start()
    fun stop()
    fun isStopped(): Boolean
    fun isPlayable(): Boolean
}

package com.prirero.player.controller

/** Told by a PrireRoPlayerController about its playback; each callback does nothing unless overridden. */
interface PrireRoPlayerControllerListener {

    /** The first video frame after a play was drawn. */
    fun onRenderedFirstFrame() {}

    /** The player started or stopped loading media. */
    fun onLoadingChanged(isLoading: Boolean) {}
}

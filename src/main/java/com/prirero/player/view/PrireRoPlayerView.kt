/*
 * Wraps an ExoPlayer PlayerView inside a ConstraintLayout and shows the player of whichever
 * controller is assigned. The inner view is created and added in its property initializer, at full
 * width and vertically centred by constraining its top and bottom to the parent. Visibility and
 * the show-controls flag are forwarded to it.
 */
package com.prirero.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.prirero.player.controller.PrireRoPlayerController

class PrireRoPlayerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The same attrs and defStyleAttr are passed on, so XML attributes also reach the inner
     * PlayerView.
     */
    private val playerView = PlayerView(context, attrs, defStyleAttr).apply {
        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

        this@PrireRoPlayerView.addView(this, params)
    }

    /**
     * Assigning null also sets the inner view's player to null.
     */
    var controller: PrireRoPlayerController? = null
        set(value) {
            field = value
            playerView.player = value?.exoPlayer
        }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        playerView.visibility = visibility
    }

    var showControls: Boolean
        get() = playerView.useController
        set(value) {
            playerView.useController = value
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Lets the wrapper take clicks and focus, including in touch mode.
     */
    init {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

    }
}

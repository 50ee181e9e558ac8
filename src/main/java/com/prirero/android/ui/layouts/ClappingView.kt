/*
 * A floating clap button that counts taps, plays rising clap icons and keeps the count in step
 * with a live stream's reactions. Local taps and counts from the web socket both go through
 * processClap, which animates only the rise over the stored total. startTrackClaps loads the
 * starting count, begins a loop that posts pending taps every POST_THRESHOLD ms and registers a
 * socket listener. stopTrackClaps undoes this and flushes what is left. Each window allows
 * MAX_CLAPS taps, after which the button stays disabled until a Handler timer resets it.
 */
package com.prirero.android.ui.layouts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.fasterxml.jackson.core.type.TypeReference
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prirero.android.R
import com.prirero.android.domain.PrireRoRepository
import com.prirero.android.helpers.TrHelper
import com.prirero.android.helpers.getAlphaValueAnimator
import com.prirero.android.helpers.getScaleXValueAnimator
import com.prirero.android.helpers.getScaleYValueAnimator
import com.prirero.android.helpers.getYValueAnimator
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.ScreenUtils
import com.prirero.android.utils.websockets.WebSocketManager

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class ClappingView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    private val job = SupervisorJob()
    /**
     * Coroutines run on the main dispatcher so their bodies can touch views. The SupervisorJob
     * keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main.immediate)

    private val imageSize = ScreenUtils.pxFromDp(context, 30)
    private val rows = 3

    /**
     * Holds the most recent posting-loop job, which stopTrackClaps cancels.
     */
    private var pendingUpdate: kotlinx.coroutines.Job? = null
    /**
     * Non-null while a throttling window is open. The click handler checks it to decide whether to
     * start a new window.
     */
    private var resetTimer: Handler? = null
    private var webSocketListener: WebSocketManager.AppWebSocketListener? = null
    private val claps = AtomicInteger(0)
    /**
     * Counts animation sets that have started but not ended, and is compared against
     * maxAnimations.
     */
    private val animationsRunning = AtomicInteger(0)
    /**
     * With 3 rows this allows 18 icons at once.
     */
    private val maxAnimations = rows * 6
    /**
     * Local taps not yet sent. sendPendingClaps reads and clears it.
     */
    private val pendingClaps = AtomicInteger(0)
    private val clapsRemaining = AtomicInteger(MAX_CLAPS)
    var liveStreamId: String? = null
    private val button: FloatingActionButton

    companion object {
        private const val CLAPS_KEY = "claps"
        /**
         * 10000 * 6 = 60000 ms, so each throttling window lasts one minute.
         */
        private const val CLAPS_THRESHOLD = 10000 * 6L
        private const val MAX_CLAPS = 20

        // Limit network calls by only posting every 10 seconds
        private const val POST_THRESHOLD = 10000L
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        val bottomMargin = ScreenUtils.pxFromDp(context, 8)
        button = FloatingActionButton(context, attrs, defStyleAttr).apply {
            id = ViewCompat.generateViewId()
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM).apply {
                // The right margin is 8dp and the bottom margin 16dp. createImageView reads these
                // margins to place the icons.
                setMargins(0, 0, bottomMargin, 2 * bottomMargin)
            }
            setImageResource(R.drawable.ic_clap)
            // The first entry matches the enabled state, and the empty array matches every other
            // state, so a disabled button shows the half gray.
            backgroundTintList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled),
                            intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.lightGray),
                            ContextCompat.getColor(context, R.color.light_gray_half))
            )
            imageTintList = null
            elevation = 0.0f // disable shadow
            // Inside apply, this is the button, and addView resolves to this FrameLayout, so the
            // button becomes its child.
            addView(this)
            setOnClickListener {
                // Only the first tap of a window schedules the reset, and later taps do not push
                // it back. Inside the Runnable, isEnabled resolves to the button.
                if (resetTimer == null) {
                    resetTimer = Handler().apply {
                        postDelayed(object : Runnable {
                            override fun run() {
                                resetTimer = null
                                clapsRemaining.set(MAX_CLAPS)
                                isEnabled = true
                            }
                        }, CLAPS_THRESHOLD)
                    }
                }

                pendingClaps.incrementAndGet()
                // Asking for one more than the current total animates a single icon and raises the
                // total by one.
                processClap(claps.get() + 1)
                // Starting from 20, the twentieth tap brings this to 0, disables the button and
                // shows the toast. The reset restores 20 and re-enables it.
                if (clapsRemaining.decrementAndGet() == 0) {
                    isEnabled = false
                    Toast.makeText(this@ClappingView.context, TrHelper.getInstance().findBundled("reactions.throttling.claps"), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Columns cycle from the old total modulo rows. For example, with claps at 4 and diff 2 the
     * icons use columns 1 and 2, starting 0 ms and 300 ms apart. Icons over the cap are skipped,
     * not queued.
     */
    private fun animate(diff: Int) {
        if (visibility == View.VISIBLE) {
            var column = claps.get() % rows
            repeat(diff) {
                if (animationsRunning.get() < maxAnimations) {
                    val imageView = createImageView(column)

                    column++
                    column %= rows

                    // Stagger the animations of consecutive claps
                    startAnimation(imageView, 300L * it)
                }
            }
        }
    }

    /**
     * Adds an icon at zero scale just above the button. Its x is width minus the right margin
     * minus (width / rows) * (column + 1), plus half the icon. For example, with a width of 900 px
     * and column 0, the offset is 300.
     */
    private fun createImageView(column: Int): ImageView {
        val imageView = ImageView(context).apply {
            id = ViewCompat.generateViewId()
        }
        addView(imageView)

        imageView.setImageResource(R.drawable.ic_clap)

        val layoutParams = LayoutParams(imageSize, imageSize)

        imageView.layoutParams = layoutParams

        // Integer division, so any remainder of the width is dropped.
        val offset = (measuredWidth / rows) * (column + 1)

        imageView.x = (measuredWidth - ((button.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                ?: 0) - offset + imageSize / 2).toFloat()
        imageView.y = button.y - imageSize - ((button.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0)
        imageView.scaleX = 0.0f
        imageView.scaleY = 0.0f

        return imageView
    }

    /**
     * Converts the response data to a String-to-Int map with Jackson. A failed conversion is
     * logged and the count is left alone. The fetched count is set directly, so it plays no
     * animation.
     */
    private fun fetchInitialClapNumber() {
        scope.launch {
            val localLiveStreamId = liveStreamId ?: return@launch
            when (val reactions = PrireRoRepository.getInstance().getReactions(localLiveStreamId)) {
                is NetworkResult.Success -> {
                    reactions.data?.let {
                        try {
                            val map = ObjectMapperFactory.getObjectMapper().convertValue(it, object : TypeReference<Map<String, Int>>() {})

                            Timber.d(map.toString())
                            claps.set(map[CLAPS_KEY] ?: 0)
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
                // Error or Loading: the count stays as it was.
                else -> Unit
            }
        }
    }

    internal fun handleSignal(signal: Map<Any, Any>?) {
        Timber.d("handle signal: $signal")
        // Launched into the main scope so processClap and the view changes run on the main thread.
        // Only an Int stored under "claps" is used.
        scope.launch {
            signal?.let {
                (it[CLAPS_KEY] as? Int)?.let { processClap(it) }
            }
        }
    }

    /**
     * Each run waits 10 s, sends, then launches the next run and stores it in pendingUpdate.
     * Cancelling pendingUpdate therefore ends the chain.
     */
    private fun postClapsRecursive() {
        pendingUpdate = scope.launch {
            delay(POST_THRESHOLD)
            sendPendingClaps()
            postClapsRecursive()
        }
    }

    /**
     * Only increases count, so a stale or lower server value neither rolls the total back nor
     * animates. For example, with claps at 10, a value of 13 plays 3 icons and stores 13.
     */
    internal fun processClap(newValue: Int) {
        if (newValue > claps.get()) {
            animate(newValue - claps.get())
            claps.set(newValue)
        }
    }

    /**
     * The icon pops to 1.25 in 250 ms and settles to 1.0 in 50 ms. Over 1200 ms it then shrinks,
     * rises to y 0 and fades, for 1500 ms in all after the start delay.
     */
    private fun startAnimation(imageView: ImageView, delay: Long = 0) {
        AnimatorSet().apply {
            playTogether(imageView.getScaleXValueAnimator(0.0f, 1.25f),
                    imageView.getScaleYValueAnimator(0.0f, 1.25f)
            )
            duration = 250
        }.let { first ->
            AnimatorSet().apply {
                playTogether(imageView.getScaleXValueAnimator(1.25f, 1.0f),
                        imageView.getScaleYValueAnimator(1.25f, 1.0f))
                duration = 50
            }.let { second ->
                AnimatorSet().apply {
                    playTogether(imageView.getScaleXValueAnimator(1.0f, 0.0f),
                            imageView.getScaleYValueAnimator(1.0f, 0.0f),
                            imageView.getYValueAnimator(imageView.y, 0.0f),
                            imageView.getAlphaValueAnimator(1.0f, 0.0f)
                    )
                    duration = 1200
                }.let { third ->
                    AnimatorSet().apply {
                        playSequentially(first, second, third)
                        startDelay = delay
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator?) {
                                super.onAnimationStart(animation)
                                animationsRunning.incrementAndGet()
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                // Each icon is removed once its sequence ends, so children do not
                                // pile up.
                                imageView.visibility = View.GONE
                                removeView(imageView)
                                animationsRunning.decrementAndGet()
                            }
                        })
                        start()
                    }
                }
            }
        }
    }

    /**
     * Returns without sending when there is no stream id or nothing is pending.
     */
    internal suspend fun sendPendingClaps() {
        val localLiveStreamId = liveStreamId ?: return

        if (pendingClaps.get() == 0) return

        // getAndSet takes the count and zeroes it in one step, so taps made during the send wait
        // for the next post.
        PrireRoRepository.getInstance().sendReactions(localLiveStreamId, pendingClaps.getAndSet(0))
    }

    /**
     * Mirrors visibility to the button. animate also checks visibility, so a hidden view plays no
     * icons.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        button.visibility = visibility
    }

    fun startTrackClaps() {
        // Drops any earlier listener so that repeated calls do not register twice.
        webSocketListener?.let { WebSocketManager.getInstance().removeAppWebSocketListener(it) }

        liveStreamId?.let { localLiveStreamId ->
            fetchInitialClapNumber()
            postClapsRecursive()

            // Listens on the topic "liveStream/<id>/reactions" and passes each signal to
            // handleSignal.
            object : WebSocketManager.AppWebSocketListener(localLiveStreamId, "liveStream/$localLiveStreamId/reactions") {
                override fun onSignalReceived(signal: Map<Any, Any>?) {
                    super.onSignalReceived(signal)
                    handleSignal(signal)
                }
            }.let {
                webSocketListener = it
                WebSocketManager.getInstance().addAppWebSocketListener(it)
            }
        } ?: Timber.e("No live stream id set")
    }

    fun stopTrackClaps() {
        webSocketListener?.let { WebSocketManager.getInstance().removeAppWebSocketListener(it) }

        pendingUpdate?.cancel()
        // Sends whatever taps are still pending after the loop has stopped.
        scope.launch {
            sendPendingClaps()
        }
    }
}

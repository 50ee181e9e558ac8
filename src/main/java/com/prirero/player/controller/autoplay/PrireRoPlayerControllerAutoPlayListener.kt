/*
 * Keeps at most one visible RecyclerView item playing. The check runs once at setup and again each
 * time scrolling settles. Each run reads the visible position range from the layout manager and
 * starts the first playable holder in that range, stopping the holder chosen before. The chosen
 * holder is held weakly, so a detached view can still be collected. No holder is chosen or changed
 * while the shared main controller reports picture-in-picture mode.
 */
package com.prirero.player.controller.autoplay

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.prirero.player.controller.PrireRoPlayerControllerRepository
import java.lang.ref.WeakReference

class PrireRoPlayerControllerAutoPlayListener {

    /**
     * A collected holder reads as null, which the comparison below treats as "nothing playing".
     */
    private var currentViewHolder = WeakReference<AutoPlayableViewHolder?>(null)

    fun onDestroyView() {
        currentViewHolder.get()?.stop()
    }

    /**
     * Reused output buffer for StaggeredGridLayoutManager position lookups, created on first use
     * with one span.
     */
    private lateinit var array: IntArray

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                bindOrCleanViewHolder(recyclerView)
            }
        }
    }

    /**
     * The immediate check lets an item that is already visible start without waiting for a scroll.
     */
    fun setupWith(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(scrollListener)
        bindOrCleanViewHolder(recyclerView)
    }

    /**
     * In picture-in-picture mode the current holder is neither stopped nor replaced.
     */
    private fun controllerAvailable(): Boolean {
        return !PrireRoPlayerControllerRepository.mainController().getPipMode()
    }

    fun bindOrCleanViewHolder(recyclerView: RecyclerView) {
        if (controllerAvailable()) {
            recyclerView.layoutManager?.apply {

                var firstVisibleItemPosition = -1
                var lastVisibleItemPosition = -1

                when (this) {
                    is LinearLayoutManager -> {
                        firstVisibleItemPosition =
                            findFirstVisibleItemPosition()
                        lastVisibleItemPosition =
                            findLastVisibleItemPosition()
                    }
                    is StaggeredGridLayoutManager -> {
                        // Only single-span staggered grids are handled. With more spans, or with
                        // any other layout manager, both positions stay -1 and the method returns
                        // before touching a holder.
                        if (spanCount == 1) {
                            if (!::array.isInitialized) {
                                array = IntArray(spanCount)
                            }

                            firstVisibleItemPosition =
                                findFirstVisibleItemPositions(array).firstOrNull() ?: -1
                            lastVisibleItemPosition =
                                findLastVisibleItemPositions(array).firstOrNull() ?: -1
                        }
                    }
                }

                // A -1 from the layout manager means no visible item, for example with an empty
                // adapter, so the current holder is kept.
                if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) return
                if (lastVisibleItemPosition < firstVisibleItemPosition) return

                // Positions are scanned in order. For example, in range 3..5 where only position 5
                // is playable, the holder at 5 is returned; it is looked up a second time for the
                // cast.
                val foundViewHolder =
                    (firstVisibleItemPosition..lastVisibleItemPosition).firstOrNull {
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(it)
                        viewHolder is AutoPlayableViewHolder && viewHolder.isPlayable()
                    }?.let {
                        recyclerView.findViewHolderForAdapterPosition(
                            it
                        ) as? AutoPlayableViewHolder?
                    }

                // The old holder is stopped before the new one is started.
                if (currentViewHolder.get() != foundViewHolder) {
                    currentViewHolder.get()?.stop()
                    currentViewHolder = WeakReference(foundViewHolder)
                    // No playable holder visible: release the shared controller
                    currentViewHolder.get()?.start() ?: run {
                        PrireRoPlayerControllerRepository.mainController().release()
                    }
                } else if (currentViewHolder.get() == foundViewHolder) {
                    // Same holder still visible: restart it if it was stopped
                    if (foundViewHolder?.isStopped() == true) {
                        currentViewHolder.get()?.start()
                    }
                }
            }
        }
    }
}

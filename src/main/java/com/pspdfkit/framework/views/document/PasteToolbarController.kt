package com.pspdfkit.framework.views.document

import android.graphics.PointF
import androidx.annotation.IntRange
import com.pspdfkit.R
import com.pspdfkit.framework.PageDragState
import com.pspdfkit.framework.PasteManager
import com.pspdfkit.framework.TextSelectionModeHandler
import com.pspdfkit.framework.safelyDispose
import com.pspdfkit.listeners.OnPreparePopupToolbarListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Handles showing the paste menu and the text selection popup toolbar.
 */
class PasteToolbarController(private val fragment: PdfFragment) : PageDragState.DragListener {
    private val pasteToolbar: PopupToolbar by lazy {
        PopupToolbar(fragment).apply {
            menuItems = listOf(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_paste_annotation, R.string.pspdf__paste))
        }
    }
    /**
     * Null when the configuration disables the text selection popup toolbar. Every text selection
     * path then does nothing.
     */
    private val textSelectionPopupToolbar: PdfTextSelectionPopupToolbar? by lazy {
        if (!fragment.configuration.isTextSelectionPopupToolbarEnabled) {
            null
        } else PdfTextSelectionPopupToolbar(fragment)
    }
    private var pendingDisposable: Disposable? = null
    private var displayedToolbar: PopupToolbar? = null
    private var dragStatus: PageDragState.DragState = PageDragState.DragState.NO_DRAG
    private var prepareListener: OnPreparePopupToolbarListener? = null

    override fun onDragStatusChanged(handleDragStatus: PageDragState.DragState) {
        textSelectionPopupToolbar?.let {
            when (handleDragStatus) {
                // Hides the toolbar while a handle moves. The stored state stops
                // showForTextSelection() from showing it mid-drag.
                PageDragState.DragState.DRAGGING_LEFT, PageDragState.DragState.DRAGGING_RIGHT -> {
                    it.dismiss()
                    dragStatus = handleDragStatus
                }
                else -> {
                    it.showForSelectedText()
                    dragStatus = PageDragState.DragState.NO_DRAG
                }
            }
        }
    }

    fun dismissToolbar() {
        pendingDisposable.safelyDispose()
        displayedToolbar?.let {
            it.dismiss()
            // Only the paste toolbar reference is cleared. A dismissed text selection toolbar
            // stays in displayedToolbar so that showAgainDelayed() can bring it back.
            if (it == pasteToolbar) {
                displayedToolbar = null
            }
        }
    }

    fun showAgainDelayed() {
        // Safely dispose pending toolbar task to clear all tasks and Disposables.
        pendingDisposable.safelyDispose()
        // The reshow runs 150 ms later. Disposing the previous task first means repeated calls
        // within that window reshow only once, after the last call.
        pendingDisposable = Completable.fromAction {
            displayedToolbar?.let {
                if (it is PdfTextSelectionPopupToolbar) {
                    it.showForSelectedText()
                } else {
                    it.showAgain()
                }
            }
        }.delaySubscription(150, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe()
    }

    fun showForTextSelection(textSelectionSpecialModeHandler: TextSelectionModeHandler) {
        textSelectionPopupToolbar?.let { toolbar ->
            toolbar.bindController(textSelectionSpecialModeHandler)
            if (prepareListener != null) {
                prepareListener?.onPrepareTextSelectionPopupToolbar(toolbar)
            }
            displayedToolbar?.let { it.dismiss() }
            // While a selection handle is being dragged, the toolbar is neither shown nor
            // recorded. onDragStatusChanged() shows it once the drag ends.
            if (dragStatus == PageDragState.DragState.NO_DRAG) {
                toolbar.showForSelectedText()
                displayedToolbar = toolbar
            }
        }
    }

    fun setPrepareListener(prepareListener: OnPreparePopupToolbarListener?) {
        this.prepareListener = prepareListener
    }

    /**
     * Displays a "Paste" menu in the fragment. If there currently is nothing to paste, does nothing.
     *
     * @param pageIndex     Page index where the user triggered paste.
     * @param documentX     The x coordinate, in document's coordinates, where the user triggered the paste.
     * @param documentY     The y coordinate, in document's coordinates, where the user triggered the paste.
     */
    fun showPasteToolbar(@IntRange(from = 0) pageIndex: Int, documentX: Float, documentY: Float) {
        // Without a paste manager, no menu is shown.
        val pasteManager = fragment.pasteManager ?: return

        // Show the "Paste" menu only if there's currently anything to paste.
        if (pasteManager.canPaste()) {
            // Set up the listener to catch when the user clicks the paste toolbar item.
            pasteToolbar.onPopupToolbarItemClickedListener = PasteItemClickListener(pasteManager, this, documentX, documentY, pageIndex)

            // Show the menu to the user at the paste position.
            displayedToolbar?.let { it.dismiss() }
            pasteToolbar.show(pageIndex, documentX, documentY)
            displayedToolbar = pasteToolbar
        }
    }

    fun dismissPasteToolbar() {
        displayedToolbar?.let { it.dismiss() }
        // Clearing the reference keeps a later showAgainDelayed() from reopening whichever toolbar
        // was showing.
        displayedToolbar = null
    }

    /**
     * PopupToolbarItemClick listener for the paste functionality.
     */
    private class PasteItemClickListener(
        private val pasteManager: PasteManager,
        private val controller: PasteToolbarController,
        private val documentX: Float,
        private val documentY: Float,
        private val pageIndex: Int
    ) : PopupToolbar.OnPopupToolbarItemClickedListener {

        override fun onItemClicked(popupToolbarMenuItem: PopupToolbarMenuItem): Boolean {
            if (popupToolbarMenuItem.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation) {
                // This is checked again at click time because the pasteable content can change
                // while the menu is open.
                if (pasteManager.canPaste()) {
                    val pastePosition = PointF(documentX, documentY)
                    pasteManager.paste(pageIndex, pastePosition).subscribe()
                }

                // The menu closes on any click of the paste item, whether or not a paste happened.
                controller.pasteToolbar.dismiss()
            }
            // The click is always consumed.
            return true
        }
    }
}

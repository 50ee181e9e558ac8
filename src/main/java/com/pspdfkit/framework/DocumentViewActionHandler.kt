package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RichMediaExecuteAction
import com.pspdfkit.framework.views.document.DocumentView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Handles rich media execute actions that get sent to this document view.
 */
internal class DocumentViewActionHandler internal constructor(documentView: DocumentView) : ActionExecutor<Action> {

    private val documentView: DocumentView = documentView

    /**
     * Handles a rich media execute action once its annotation has been loaded.
     *
     * @param action the action we want to execute
     */
    override fun executeAction(action: Action, sender: ActionSender?): Boolean {
        // Smart cast. Any other action type throws ClassCastException.
        action as RichMediaExecuteAction

        val document = documentView.document
        if (document != null) {
            // The consumer touches page views, so the result is handled on the main thread.
            action.getRichMediaAnnotationAsync(document).observeOn(AndroidSchedulers.mainThread())
                .subscribe(RichMediaExecuteConsumer<Any>(this, action), RichMediaExecuteErrorConsumer.instance)

            // True means the action was accepted. Execution happens later, once the annotation has
            // loaded.
            return true
        }

        // Without a loaded document the action is not handled.
        return false
    }

    companion object {

        /**
         * Returns the document view (needed for calls from RichMediaExecuteConsumer)
         * @param handler the handler owning the view
         * @return the documentView
         */
        @JvmStatic
        fun getDocumentView(handler: DocumentViewActionHandler): DocumentView {
            // Exposes the private view to RichMediaExecuteConsumer, which holds only the handler.
            return handler.documentView
        }
    }
}

/*
 * Takes the asynchronously loaded rich media annotation and finds its page layout through the
 * handler's document view. That page's media player then executes the action captured when the
 * consumer was created.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.RichMediaAnnotation
import com.pspdfkit.annotations.actions.RichMediaExecuteAction
import io.reactivex.functions.Consumer

/**
 * RxJava consumer that executes a [RichMediaExecuteAction] on the media player of the annotation's page.
 */
internal class RichMediaExecuteConsumer<T> (owner: DocumentViewActionHandler, private val action: RichMediaExecuteAction) : Consumer<T> {

    private val owner: DocumentViewActionHandler = owner

    override fun accept(t: T) {
        val annotation = t as RichMediaAnnotation
        val documentView = DocumentViewActionHandler.getDocumentView(owner)
        val pageLayout = documentView.getPageLayout(annotation.pageIndex)
        // Nothing happens when the page has no layout or the layout has no media player.
        if (pageLayout != null) {
            pageLayout.mediaPlayer?.executeRichMediaAction(action)
        }
    }
}

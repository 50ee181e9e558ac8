/*
 * Loads annotation and form-element items for a document, page by page, and keeps them in one list
 * that is mirrored to the adapter and reported to the listener. reload() cancels any running load,
 * clears the list and merges per-page results from fetchPageItems on the main thread. refresh(),
 * removeItem() and reorderItem() then change that same list and the document. The listener's
 * loading flag comes from whether a load subscription is still held.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.utils.PdfLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet
import kotlin.math.min

/**
 * Manages the list of annotations for the given configuration and properties which filter the output.
 */
internal class AnnotationListPresenter(listedAnnotationTypes: EnumSet<AnnotationType>, private val adapter: AnnotationListAdapter, private val listener: ListListener) {

    /**
     * While null, reload() does nothing and annotation items cannot be discarded.
     */
    var document: PdfDocument? = null

    /**
     * While null, discardItem() and reorderItem() do nothing.
     */
    var configuration: PdfConfiguration? = null

    /**
     * Read when each page is fetched, so a change only affects items loaded by a later reload().
     */
    var listedAnnotationTypes: EnumSet<AnnotationType> = listedAnnotationTypes

    /**
     * Copied into every item that fetchPageItems creates, so a change does not reach items already
     * loaded.
     */
    var isEnabled = true
    private val items = mutableListOf<AnnotationChangeState>()
    /**
     * Non-null only while a load is running; doFinally sets it back to null.
     */
    private var subscription: Disposable? = null

    /**
     * Walks backwards because discardItem removes entries from items; removing index i only shifts
     * entries that were already visited.
     */
    fun refresh() {
        for (i in items.indices.reversed()) {
            discardItem(items[i])
        }
        adapter.updateItems(items)
        listener.onItemsChanged(items, subscription != null)
    }

    /**
     * Disposing stops further page lists from being appended, and the listener is told loading has
     * ended.
     */
    fun cancelLoading() {
        subscription?.dispose()
        subscription = null
        listener.onItemsChanged(items, false)
    }

    fun reload() {
        document?.let {
            // The old load is disposed before clearing, so it cannot append stale pages to the new
            // list.
            subscription?.dispose()
            subscription = null
            items.clear()
            adapter.clear()
            adapter.setLoading(true)

            listener.onItemsChanged(emptyList(), true)

            // Pages past the limit are never loaded; with 2500 pages only indices 0 to 1999 are
            // fetched.
            if (it.pageCount > MAX_PAGE_COUNT) {
                PdfLog.w(TAG, "Only loading annotations from first 2000 pages into annotation list.")
            }

            // flatMapSingle merges the page results, so lists are appended in the order they
            // complete, which is not guaranteed to be page order.
            subscription = Observable.range(0, min(it.pageCount, MAX_PAGE_COUNT))
                    .flatMapSingle(PageIndexToAnnotations(it, this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // Runs after completion, error or disposal, so the loading indicator is
                        // always cleared.
                        adapter.setLoading(false)
                        listener.onItemsChanged(items, false)
                        subscription = null
                    }
                    .filter(NonEmptyListPredicate.instance)
                    .subscribe({
                        // Each non-empty page list is appended while the load is still reported as
                        // running; errors are only logged, and items already added stay.
                        items.addAll(it)
                        adapter.addItems(it)
                        listener.onItemsChanged(items, true)
                    }, { error ->
                        PdfLog.e(TAG, error, "Failed to load annotations into annotation list.")
                    })
        }
    }

    /**
     * Acts only on items that are removable under the configuration. Annotation items are deleted
     * from their page without waiting for the result and leave the list at once. Form items have
     * their field reset but stay in the list.
     */
    private fun discardItem(item: AnnotationChangeState) {
        configuration?.let { configuration ->
            if (item.isRemovable(configuration)) {
                if (item is AnnotationChangeState.AnnotationItem) {
                    document?.let {
                        it.annotationProvider.removeAnnotationFromPageAsync(item.annotation)
                                .subscribe()
                        items.remove(item)
                    }
                } else if (item is AnnotationChangeState.FormElementItem) {
                    item.formElement.formField.reset()
                }
            }
        }
    }

    /**
     * Pushes the changed list to the adapter, reporting loading for as long as a load subscription
     * is held.
     */
    fun removeItem(item: AnnotationChangeState) {
        discardItem(item)
        adapter.updateItems(items)
        listener.onItemsChanged(items, subscription != null)
    }

    /**
     * Throws if the item is not reorderable or is neither an annotation nor a form item. The
     * z-index change is started asynchronously, and then the list entry is moved.
     */
    fun reorderItem(annotation: AnnotationChangeState, destinationAnnotation: AnnotationChangeState, offset: Int) {
        configuration?.let {
            if (!annotation.isReorderable(it)) {
                throw IllegalStateException("Annotations can't be reordered.")
            }

            if (annotation !is AnnotationChangeState.AnnotationItem && annotation !is AnnotationChangeState.FormElementItem) {
                throw IllegalStateException("Only list items that are annotations can be swapped.")
            }

            document?.let { doc ->
                val fromIndex = items.indexOf(annotation)

                val toIndex = items.indexOf(destinationAnnotation)

                val annotationToReorder = annotation.annotation
                // toIndex + offset must stay inside items, otherwise this throws; with toIndex = 3
                // and offset -1 the target z-index comes from the item at index 2.
                val targetZIndexAnnotation = items[toIndex + offset].annotation

                // If either annotation is null, only the list order changes and the z-index is
                // left as it is.
                if (annotationToReorder != null && targetZIndexAnnotation != null) {
                    doc.annotationProvider.getZIndexAsync(targetZIndexAnnotation)
                            .flatMapCompletable(AnnotationZIndexMapper(doc, annotationToReorder, this, annotation, destinationAnnotation, offset))
                            .subscribe()
                }

                // Moves the item to toIndex by adjacent swaps: fromIndex = 1, toIndex = 4 swaps
                // (1,2), (2,3), (3,4), shifting the items in between back by one.
                if (fromIndex < toIndex) {
                    for (m in fromIndex until toIndex) {
                        Collections.swap(items, m, m + 1)
                    }
                } else if (toIndex + 1 <= fromIndex) {
                    // Mirror case for toIndex < fromIndex: fromIndex = 4, toIndex = 1 swaps
                    // (4,3), (3,2), (2,1).
                    for (m in fromIndex downTo toIndex + 1) {
                        Collections.swap(items, m, m - 1)
                    }
                }
            }
        }
    }

    /**
     * The page's annotations are reversed, then filtered by listed type and visibility. Widgets
     * that have a form element become FormElementItem, and all other annotations become
     * AnnotationItem.
     */
    internal fun fetchPageItems(document: PdfDocument, pageIndex: Int): Single<List<AnnotationChangeState>> {
        return document.annotationProvider.getAnnotationsAsync(pageIndex)
                .flatMap(ReversedListToObservable.instance)
                .filter { listedAnnotationTypes.contains(it.type) }
                .filter { AnnotationUtils.isVisible(it) }
                .map { annotation ->
                    if (annotation is WidgetAnnotation) {
                        annotation.formElement?.let {
                            AnnotationChangeState.FormElementItem(annotation, it, isEnabled)
                        } ?:
                        // Fallback for when we can't get a form element instance.
                        AnnotationChangeState.AnnotationItem(annotation, isEnabled)
                    } else {
                        AnnotationChangeState.AnnotationItem(annotation, isEnabled)
                    }
                }
                .toList()
    }

    interface ListListener {
        /**
         * Receives the full current list and whether a load is still running.
         */
        fun onItemsChanged(items: List<AnnotationChangeState>, loading: Boolean)
    }

    companion object {
        private const val TAG = "PSPDFKit"
        private const val MAX_PAGE_COUNT = 2000
    }
}

/*
 * Supplies bookmark previews: page text and rendered page thumbnails, each produced lazily as a
 * Maybe that completes empty when the bookmark has no page index. Loaded text is cached per page,
 * and registered drawable providers add overlays to every thumbnail. The revision counter grows on
 * each change to the enabled flag or the provider list.
 */
package com.pspdfkit.framework

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray

import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.utils.Size

import io.reactivex.Maybe

import kotlin.math.min

class BookmarkDataSource(
    pdfDocument: DocumentHandle,
    private val context: Context,
    configuration: PdfConfiguration
) {

    private val document = pdfDocument
    private val renderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, pdfDocument)
    private val excludedAnnotationTypes = configuration.excludedAnnotationTypes
    private val drawableProviders = arrayListOf<PdfDrawableProvider>()
    /**
     * Keyed by page index; filled only by loadPageText, so getPageText returns null for pages not
     * yet loaded.
     */
    private val pageTexts = SparseArray<String?>()
    var revision = 0
        private set
    private var enabled: Boolean = false

    var isEnabled: Boolean
        get() = enabled
        set(enabled) {
            this.enabled = enabled
            // Increments on every assignment, even when the value does not change.
            this.revision++
        }

    fun setDrawableProviders(drawableProviders: List<PdfDrawableProvider>) {
        this.drawableProviders.clear()
        this.drawableProviders.addAll(drawableProviders)
        // Replaces the providers rather than appending, so only the latest list affects later
        // thumbnails.
        revision++
    }

    fun getPageText(bookmark: Bookmark): String? {
        val index = bookmark.pageIndex ?: return null
        return pageTexts.get(index)
    }

    fun loadPageText(bookmark: Bookmark): Maybe<String> {
        return Maybe.fromCallable<String> {
            val pageIndex = bookmark.pageIndex
            // Returning null from fromCallable makes the Maybe complete empty instead of emitting.
            return@fromCallable if (pageIndex != null) {
                val allText = document.getPageText(pageIndex)
                // Each newline becomes a bullet and carriage returns are removed. For example,
                // "a\n\nb" becomes "a •  • b", and collapsing the double space gives "a • • b".
                // The collapse runs once, so four spaces shrink only to two.
                val textForThumbnail = allText
                    .replace("\n", " \u2022 ")
                    .replace("\r", "")
                    .replace("  ", " ")
                pageTexts.put(pageIndex, textForThumbnail)
                textForThumbnail
            } else {
                null
            }
        }
    }

    fun renderThumbnail(bookmark: Bookmark, thumbnailSize: Size): Maybe<Bitmap> {
        // Deferred so the page size and drawables are read at subscription time, not when the
        // Maybe is built.
        return Maybe.defer<Bitmap> {
            val pageIndex = bookmark.pageIndex
            if (pageIndex != null) {
                val pageSize = document.getPageSize(pageIndex)
                // The thumbnail keeps the page's aspect ratio inside the requested box. For
                // example, a 100x100 box and a 200x400 page give scales 0.5 and 0.25; the smaller
                // one, 0.25, yields 50x100.
                val scaleX = thumbnailSize.width / pageSize.width
                val scaleY = thumbnailSize.height / pageSize.height
                val scale = min(scaleX, scaleY)

                val thumbnailWidth = (pageSize.width * scale).toInt()
                val thumbnailHeight = (pageSize.height * scale).toInt()
                val renderOptions = FullPageRenderOptionsBuilder(document, pageIndex)
                    .priority(10)
                    .renderConfiguration(renderConfiguration)
                    .width(thumbnailWidth)
                    .height(thumbnailHeight)
                    .backgroundColor(0)
                    .excludedAnnotationTypes(excludedAnnotationTypes)
                    .drawables(gatherDrawables(context, pageIndex))
                    .useCache(isEnabled)
                    .build()
                PageRenderer.renderFullPage(renderOptions).toMaybe()
            } else {
                Maybe.empty<Bitmap>()
            }
        }
    }

    private fun gatherDrawables(context: Context, pageIndex: Int): List<PdfDrawable> {
        val drawables = arrayListOf<PdfDrawable>()
        for (drawableProvider in drawableProviders) {
            // Providers that return null add nothing, and drawables keep the order of the provider
            // list.
            drawableProvider.getDrawablesForPage(context, document, pageIndex)?.let { drawables.addAll(it) }
        }
        return drawables
    }
}

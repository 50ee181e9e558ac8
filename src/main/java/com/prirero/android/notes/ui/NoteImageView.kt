/*
 * A compound view that inflates its own layout into itself and exposes the image, overlay and
 * progress bar children for callers to drive directly.
 */
package com.prirero.android.notes.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.prirero.android.R

class NoteImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private val layoutResource = R.layout.note_image_view

    init {
        inflate(context, layoutResource, this)
    }

    /**
     * These lookups must stay below the init block, because Kotlin runs initializers in
     * declaration order and the children exist only after inflate.
     */
    val image: ImageView = findViewById(R.id.image)
    val overlay: View = findViewById(R.id.overlay)
    val progressBar: ProgressBar = findViewById(R.id.progressBar)
}

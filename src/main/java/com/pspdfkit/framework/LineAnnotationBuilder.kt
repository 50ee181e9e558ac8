/*
 * Line annotation configuration builder that passes color, thickness, border style, line ends,
 * line-end fill color, note and alpha to the base builder as its supported properties.
 */
package com.pspdfkit.framework

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class LineAnnotationBuilder(context: Context, annotationTool: AnnotationTool) : AnnotationConfigurationBuilder<LineAnnotationConfiguration.Builder>(context, annotationTool,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA), LineAnnotationConfiguration.Builder {

    /**
     * The base class validates the collected properties before they are wrapped in
     * LineAnnotationConfigImpl.
     */
    override fun build(): LineAnnotationConfiguration {
        validateProperties()
        return LineAnnotationConfigImpl(properties)
    }
}

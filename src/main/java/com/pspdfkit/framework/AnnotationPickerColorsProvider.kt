package com.pspdfkit.framework

/**
 * Puts the default annotation picker colors into the properties of the given builder.
 */
internal class AnnotationPickerColorsProvider(owner: AnnotationConfigurationBuilder<*>) : () -> List<Int> {

    private val owner: AnnotationConfigurationBuilder<*> = owner

    /**
     * Each call writes the defaults into the owner's properties again.
     */
    override fun invoke(): List<Int> {
        return owner.getProperties().put(PropertyKey.colorList, PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS)
    }
}

package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration

/**
 * Implementation of [StampAnnotationConfiguration].
 */
internal class StampAnnotationConfigurationImpl(properties: AnnotationProperties) : AnnotationConfigurationBase(properties), StampAnnotationConfiguration

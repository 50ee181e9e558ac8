/*
 * A line annotation configuration whose behavior comes entirely from AnnotationConfigurationBase.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration

class LineAnnotationConfigImpl (properties : AnnotationProperties) : AnnotationConfigurationBase(properties) , LineAnnotationConfiguration

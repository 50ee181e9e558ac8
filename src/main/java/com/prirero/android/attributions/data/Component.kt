package com.prirero.android.attributions.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A third-party component of the licences report (licenses.json).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Component(val projectName: String = "")

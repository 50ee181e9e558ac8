package com.prirero.android.attributions.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The licences report bundled as assets/licenses.json: the components, the licence texts that
 * cover them, and their copyright and notice texts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BlackDuckLicenses(
    val componentLicenses: List<Component> = emptyList(),
    val licenseTexts: List<LicenseText> = emptyList(),
    val componentCopyrightTexts: List<ComponentCopyrightText> = emptyList(),
    val componentNoticeTexts: List<ComponentNoticeText> = emptyList()
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class LicenseText(val components: List<Component> = emptyList(), val text: String = "")

@JsonIgnoreProperties(ignoreUnknown = true)
data class ComponentCopyrightText(val componentProjectName: String = "", val copyrightTexts: List<String> = emptyList())

@JsonIgnoreProperties(ignoreUnknown = true)
data class ComponentNoticeText(val componentProjectName: String = "", val noticeText: String = "")

/*
 * Jackson-bound response holding url and fp_ext_id, each defaulting when absent.
 */
package com.prirero.android.activation

import com.fasterxml.jackson.annotation.JsonProperty

data class DsPublicLoginExtraResponse(
        @JsonProperty("url") val url: String = "",
        @JsonProperty("fp_ext_id") val fpExtId: String = ""
)

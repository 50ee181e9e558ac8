package com.prirero.android.activation.publicapplogin

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The activation code the public app gets for a new guest.
 */
data class PublicActivationCode(
        @JsonProperty("code") val code: String = ""
)

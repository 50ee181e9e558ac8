package com.prirero.android.activation.password

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Strength of a password, from 0 (low) upwards.
 */
data class DsAccountLoginPasswordCheckResponse(
        @JsonProperty("score") val score: Int = 0
)

package com.prirero.android.activation.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Answer of an account sign-up: ok is false when the account could not be created.
 */
data class DsAccountLoginSignUpResponse(
        @JsonProperty("ok") val ok: Boolean = false
)

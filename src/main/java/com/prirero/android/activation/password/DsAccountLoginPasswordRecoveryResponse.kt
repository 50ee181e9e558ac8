package com.prirero.android.activation.password

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Answer of a password-reset request: ok when the reset e-mail was sent.
 */
data class DsAccountLoginPasswordRecoveryResponse(
        @JsonProperty("ok") val ok: Boolean = false
)

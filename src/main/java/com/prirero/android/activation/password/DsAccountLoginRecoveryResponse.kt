package com.prirero.android.activation.password

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Answer of a password change: ok when the new password was set.
 */
data class DsAccountLoginRecoveryResponse(
        @JsonProperty("ok") val ok: Boolean = false
)

package com.prirero.android.activation.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An account (invitation) token, given by a sign-in or a validated PIN.
 */
data class DsInvitationTokenResponse(
        @JsonProperty("token") val token: String = ""
)

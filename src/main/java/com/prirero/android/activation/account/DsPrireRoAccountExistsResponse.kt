package com.prirero.android.activation.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Answer of the directory service's account check: whether an account exists for the e-mail.
 */
data class DsPrireRoAccountExistsResponse(
        @JsonProperty("exists") val exists: Boolean = false
)

package com.prirero.android.bottombar.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The badge of a bottom bar item, as its badge data source gives it: the count, and whether the
 * badge shows (without a number) when the count is not positive.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Badge(
    @JsonProperty("badge") val badge: Int = 0,
    @JsonProperty("display_empty_badge") val displayEmptyBadge: Boolean = false
)

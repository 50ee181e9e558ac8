package com.prirero.android.activation.data

/**
 * What validates an e-mail activation: the PIN typed, the token of the PIN request and the values
 * of the e-mail form (field id to value).
 */
data class EmailPinRequestData(
        val pinDigits: String,
        val temporaryPinToken: String,
        val formValues: Map<String, String>
)

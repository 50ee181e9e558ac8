package com.prirero.android.activation.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.ActivationInfo

/**
 * Answer of an e-mail activation request: the token of the PIN request, the form the user fills
 * in before entering the PIN (field id to field) and whether an account is created for the e-mail.
 * Parcelable, as it goes to the form screen in its arguments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DsEmailActivationResponse(
        @JsonProperty("token") val token: String = "",
        @JsonProperty("form") val form: HashMap<String, ActivationInfo.Field> = HashMap(),
        @JsonProperty("create_account") val createAccount: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeSerializable(form)
        parcel.writeInt(if (createAccount) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DsEmailActivationResponse> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): DsEmailActivationResponse =
                DsEmailActivationResponse(
                        parcel.readString() ?: "",
                        parcel.readSerializable() as? HashMap<String, ActivationInfo.Field> ?: HashMap(),
                        parcel.readInt() == 1)

        override fun newArray(size: Int): Array<DsEmailActivationResponse?> = arrayOfNulls(size)
    }
}

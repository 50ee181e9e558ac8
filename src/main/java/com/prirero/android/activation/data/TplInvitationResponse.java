package com.prirero.android.activation.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.InvitationResponse;

/**
 * Answer of a third-party login: the signed-in account's name and its invitations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TplInvitationResponse extends InvitationResponse {

    @JsonProperty("account_name")
    public String accountName = "";

    @JsonProperty("token")
    public String token;

    public TplInvitationResponse() {
    }
}

/*
 * Turns an error body from the service into an error text and an optional numeric code.
 * fromErrorResponse is the entry point: it parses with the shared ObjectMapper. When the body is
 * null, or when parsing throws an IOException, it returns the one shared empty instance instead,
 * logging the parse failure.
 */
package com.prirero.android.dto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class ServiceErrorInfo implements Serializable {
	// Returned when there is no error response or it cannot be parsed.
	public static ServiceErrorInfo nullStateObject = new ServiceErrorInfo();
	private static final long serialVersionUID = 8864845309405215121L;

	protected String errorText = null;
	/**
	 * Kept as an Integer so an absent code stays null, which isErrorCodePresent tells apart from a
	 * real code of 0; setErrorCode boxes its int argument.
	 */
	protected Integer errorCode = null;

	public ServiceErrorInfo() {
	}

	@NonNull
	public static ServiceErrorInfo fromErrorResponse(@Nullable String errorResponse) {
		if (errorResponse == null) return nullStateObject;
		try {
			return ObjectMapperFactory.getObjectMapper().readValue(errorResponse, ServiceErrorInfo.class);
		}
		catch (IOException e) {
			Timber.e(e, "Unable to parse server error response");
            return nullStateObject;
		}
	}

	@JsonProperty("error_code")
	@Nullable
	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * The message arrives under the JSON key error, while the code uses error_code.
	 */
	@JsonProperty("error")
	public String getErrorText() {
		return errorText;
	}

	@JsonIgnore
	public boolean isErrorCodePresent() {
		return errorCode != null;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	@Override
	public String toString() {
		return "ServiceErrorInfo{" +
			"errorText='" + errorText + '\'' +
			", errorCode=" + errorCode +
			'}';
	}
}

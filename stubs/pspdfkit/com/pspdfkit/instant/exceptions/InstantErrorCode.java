// Stand-in for the collaboration client's InstantErrorCode.
package com.pspdfkit.instant.exceptions;

public enum InstantErrorCode {
    UNKNOWN,
    USER_CANCELLED,
    ALREADY_DOWNLOADED,
    INVALID_SERVER_DATA
}

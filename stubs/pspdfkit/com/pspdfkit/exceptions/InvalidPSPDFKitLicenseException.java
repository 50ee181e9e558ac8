// Stand-in for the PDF SDK's licence exception type (declared for the app's catch; this stand-in never throws it).
package com.pspdfkit.exceptions;

public class InvalidPSPDFKitLicenseException extends RuntimeException {
    public InvalidPSPDFKitLicenseException(String message) {
        super(message);
    }
}

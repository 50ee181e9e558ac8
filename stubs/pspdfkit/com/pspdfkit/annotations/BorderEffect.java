// Stand-in for the PDF SDK's BorderEffect enum.
package com.pspdfkit.annotations;

public enum BorderEffect {
    NO_EFFECT, CLOUDY
}

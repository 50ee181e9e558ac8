/*
 * Maps the fragment tags of the activation screens to new fragment instances for
 * ActivationPageFragment.showActivationScreen. PUBLIC_LOGIN and EVENT_LOGIN are local literals;
 * the other tags come from Constants.Tag.
 */
package com.prirero.android.activation.activationpage;

import androidx.fragment.app.Fragment;

import com.prirero.android.activation.accountlogin.login.ActivationAccountLoginFragment;
import com.prirero.android.activation.emaillogin.ActivationEmailLoginFragment;
import com.prirero.android.activation.publiclogin.ActivationPublicLoginFragment;
import com.prirero.android.activation.thirdpartylogin.ActivationThirdPartyLoginFragment;
import com.prirero.android.prirero.android.metadata.Constants;
import com.prirero.android.utils.PrireRoLog;

/**
 * The screens of the activation pages, by their fragment tags.
 */
final class ActivationScreens {

    static final String ACCOUNT_LOGIN = Constants.Tag.ACCOUNT_LOGIN_LANDING_FRAGMENT;
    static final String PUBLIC_LOGIN = "public_login_fragment";
    static final String EMAIL_LOGIN = Constants.Tag.EMAIL_LOGIN_FRAGMENT;
    static final String THIRD_PARTY_LOGIN = Constants.Tag.THIRD_PARTY_LOGIN_FRAGMENT;
    static final String SSO = Constants.Tag.SSO_LOGIN_FRAGMENT;
    static final String EVENT_LOGIN = "event_login_fragment";

    /**
     * Holds only constants and a factory, so no instance is made.
     */
    private ActivationScreens() {
    }

    /**
     * Null (logged) for a page type this app has no screen for.
     */
    static Fragment create(String screen) {
        // A switch on a String compares with equals, so the tag must match exactly, and a null
        // screen throws NullPointerException. Tags without a case, SSO and EVENT_LOGIN among them,
        // are logged and give null.
        switch (screen) {
            case THIRD_PARTY_LOGIN:
                return new ActivationThirdPartyLoginFragment();
            case ACCOUNT_LOGIN:
                return new ActivationAccountLoginFragment();
            case EMAIL_LOGIN:
                return new ActivationEmailLoginFragment();
            case PUBLIC_LOGIN:
                return new ActivationPublicLoginFragment();
            default:
                PrireRoLog.e(ActivationPageFragment.TAG, "No activation screen " + screen);
                return null;
        }
    }
}

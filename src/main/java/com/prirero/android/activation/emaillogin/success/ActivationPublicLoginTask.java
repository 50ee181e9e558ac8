package com.prirero.android.activation.emaillogin.success;

import android.os.Bundle;

import com.prirero.android.activation.DsPublicLoginExtraResponse;
import com.prirero.android.tasks.ActivationFormTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the public-login form again from the "e-mail sent" screen and tells its presenter how it
 * went. The form kept for a further resend is put back in the presenter's arguments.
 */
public class ActivationPublicLoginTask extends ActivationFormTask {

    private final ActivationEmailSuccessPresenter presenter;
    private final Map<String, String> resendParams;

    /**
     * @param endpoint     where the form is posted (relative to the directory service, or absolute)
     * @param params       the form posted
     * @param resendEndpoint the endpoint of a further resend; the presenter passes the page's
     *                       endpoint, which it reads again itself, so only the form is kept
     * @param resendParams the form of a further resend, put back in the presenter's arguments
     */
    public ActivationPublicLoginTask(ActivationEmailSuccessPresenter presenter, String endpoint,
                                     Map<String, String> params, String resendEndpoint,
                                     Map<String, String> resendParams) {
        super(endpoint, params);
        this.presenter = presenter;
        this.resendParams = resendParams;
    }

    @Override
    protected void onSuccess(DsPublicLoginExtraResponse response) {
        Bundle arguments = presenter.getBundle();
        if (arguments != null && resendParams != null) {
            arguments.putSerializable(ActivationEmailSuccessPresenter.PUBLIC_LOGIN_PARAMS_ARG,
                    (Serializable) new HashMap<>(resendParams));
        }
        presenter.onActivationPublicLoginSuccess();
    }

    @Override
    protected void onError(Throwable throwable) {
        presenter.onActivationPublicLoginError(throwable);
    }
}

package com.prirero.android.tasks;

import com.prirero.android.activation.activationpage.ActivationPagePresenter;
import com.prirero.android.activation.data.DsEmailActivationResponse;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.api.RemoteUrlLoader;

import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * Asks for an e-mail activation: the directory service mails a PIN to the address and answers
 * the token of that request and the form to fill in. Executed with the e-mail address and the
 * index of the activation page it is made from, whose endpoint it posts to (the e-mail
 * activation endpoint when the page names none). A refusal fails with an
 * {@link com.prirero.android.activation.EventActivator.ActivationException}.
 */
public abstract class ActivateByEmailTask extends AsyncTask<Object, Void, DsEmailActivationResponse> {

    /** The directory service's e-mail activation, relative to it. */
    public static final String DEFAULT_ENDPOINT = "email/activate";

    public ActivateByEmailTask() {
    }

    @Override
    protected DsEmailActivationResponse doInBackground(Object... params) throws Exception {
        String email = (String) params[0];
        int pageIndex = params.length > 1 && params[1] != null ? (Integer) params[1] : 0;
        String url = ActivationFormTask.toUrl(endpointOf(pageIndex));
        try (Response response = new RemoteUrlLoader(url, ActivationFormTask.activationHeaders())
                .post(Collections.singletonMap("email", email.trim()))) {
            return ActivationFormTask.read(response, DsEmailActivationResponse.class);
        }
    }

    static String endpointOf(int pageIndex) {
        try {
            List<ActivationInfo.ActivationType> pages = ActivationPagePresenter.Companion.getActivationInfo().pages;
            if (pages != null && pageIndex >= 0 && pageIndex < pages.size()
                    && pages.get(pageIndex).endpoint != null) {
                return pages.get(pageIndex).endpoint;
            }
        } catch (RuntimeException notLoaded) {
            // No activation info loaded yet: the directory service's own endpoint.
        }
        return DEFAULT_ENDPOINT;
    }

    @Override
    protected abstract void onSuccess(DsEmailActivationResponse emailActivationResponse);

    @Override
    protected abstract void onError(Throwable t);
}

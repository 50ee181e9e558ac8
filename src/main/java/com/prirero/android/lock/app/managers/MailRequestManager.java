package com.prirero.android.lock.app.managers;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.utils.RSAEncryptionUtil;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.security.PublicKey;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to handle Mail Requests for App Lock.
 */
public class MailRequestManager implements MailRequest {
    private static final String TAG = "MailRequestManager";
    private static final String BRANDING_PARAM = "branding";
    private static final String TOKEN_QUERY_PARAM = "token";
    private static final String SCHEME_PARAM = "scheme";

    private PrireRoApplication prireRoApplication;

    /**
     * Create {@link JSONObject} with data from
     * @param encData {@link MailMessage} which is encrypted
     * @return {@link JSONObject}
     *         null - if the object creation is impossible
     */
    @Nullable
    private JSONObject createJson(String encData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TOKEN_QUERY_PARAM, encData);
            jsonObject.put(BRANDING_PARAM, prireRoApplication.getAppBranding());
            jsonObject.put(SCHEME_PARAM, prireRoApplication.getAppSchemeId());

            return jsonObject;
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "createJson - " + e.toString());
        }
        return null;
    }

    /**
     * Private Helper method to encrypt {@link MailMessage}
     *
     * @param mailMessage {@link MailMessage} with necessary data.
     * @param publicKey public key string used to encrypt data
     * @return Encrypted {@link MailMessage} data using {@link Base64}
     */
    private String encryptMessage(MailMessage mailMessage, String publicKey) {
        // On any encryption failure the empty string is returned and the request is still sent
        // with it as the token.
        String encMessage = "";
        try {
            PublicKey pubKey = RSAEncryptionUtil.getPublicKeyFromString(publicKey);
            byte[] encData = RSAEncryptionUtil.encrypt(mailMessage.toString(), pubKey);
            // Base64.DEFAULT inserts line breaks every 76 characters and ends with a newline;
            // these are part of the token value.
            encMessage = Base64.encodeToString(encData, Base64.DEFAULT);
        } catch (Exception ex) {
            PrireRoLog.e(TAG, "encryptMessage: " + ex.toString());
        }
        return encMessage;
    }

    // Private Helper class to create thread safe Singleton instance
    private static class SingletonHelper {
        private static final MailRequestManager INSTANCE = new MailRequestManager();
    }

    public static MailRequestManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Obtain correct end-point for resetting code.
     *
     * @return String - reset app lock url
     */
    private String getResetAppLockUrl() {
        // A base ending in "/" and branding "x" give "base/app-lock/x/reset"; a base without the
        // trailing slash joins the segments directly.
        return DirectoryService.getDirectoryServiceUrl() + "app-lock/" + prireRoApplication.getAppBranding() + "/reset";
    }

    @Override
    public void sendEncrypt(@NonNull String emailAccount, @NonNull MailMessage message,
                            @NonNull String pubKey, @NonNull final MailListener listener) {
        if (emailAccount == null) {
            throw new RuntimeException("EmailAccount is NULL!");
        }

        if (message == null) {
            throw new RuntimeException("MailMessage is NULL!");
        }

        OkHttpClient okHttpClient = prireRoApplication.getHttpClient();
        String encryptedBody = encryptMessage(message, pubKey);

        // Build the reset end-point URL
        String url = HttpUrl.parse(getResetAppLockUrl()).newBuilder().build().toString();
        JSONObject json = createJson(encryptedBody);
        // When the JSON cannot be built nothing is sent and the listener is never called.
        if (json != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            // OkHttp runs these callbacks on a background thread, so listeners must not touch
            // views directly.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // DELIVERED ERROR CASE
                    listener.onDeliveredError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Only 200 counts as success; every other status, including other 2xx codes,
                    // reports an error with a null exception.
                    if (response.code() == 200) {
                        // SUCCESS CASE
                        listener.onDeliveredSuccess();
                    } else {
                        // ERROR CASE
                        listener.onDeliveredError(null);
                    }
                }
            });
        }
    }

    private MailRequestManager() {
        prireRoApplication = PrireRoApplication.getInstance();
    }
}

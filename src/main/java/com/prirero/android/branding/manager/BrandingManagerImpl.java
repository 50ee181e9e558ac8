package com.prirero.android.branding.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Branding Manager Implementation responsible for:
 * <ul>
 *  <li> Set branding activation string. </li>
 *  <li> Download branding image. </li>
 *  <li> etc. </li>
 * </ul>
 *
 * <h1>How to </h1>
 * To get manager: <br>
 * <code> BrandingManagerImpl.getInstance() </code>.
 * This will always return the same instance because it's implemented as singleton.
 */
public class BrandingManagerImpl implements BrandingManager {

    /**
     * Codes are inserted into the path as given. For example, code "abc" on a phone gives this
     * prefix + "abc" + BRANDING_SPLASH_URL_PHONE.
     */
    public static final String BRANDING_SERVICE = "https://appservice.branding-host.example/api/v1/appservice/branding/";
    /**
     * The branding service of the app service the app is pointed at; BRANDING_SERVICE is no longer called.
     */
    static String getBrandingService() {
        return AppService.getAppServiceUrl() + "appservice/branding/";
    }
    public static final String BRANDING_SPLASH_URL_TABLET = "/assets/branding/background_tablet.png";
    public static final String BRANDING_SPLASH_URL_PHONE = "/assets/branding/background_phone.png";
    /**
     * Only this exact status counts as an existing branding. Any other code, including other 2xx
     * codes, is reported as a failure.
     */
    public static final int BRANDING_EXIST_CODE = 200;

    private PrireRoApplication prireRoApplication;

    private boolean isTablet;

    private String branding = "";

    private Handler mainHandler;

    private String generateDownloadSplashScreenUrl(String branding) {
        // isTablet is read once in the constructor, so the asset chosen never changes for the life
        // of the instance.
        if (isTablet) {
            return getBrandingService() + branding + BRANDING_SPLASH_URL_TABLET;
        } else {
            return getBrandingService() + branding + BRANDING_SPLASH_URL_PHONE;
        }
    }

    private BrandingManagerImpl() {
        // The first getInstance call runs this constructor, so the application instance must
        // already be available by then.
        prireRoApplication = PrireRoApplication.getInstance();
        isTablet = prireRoApplication.isTablet();
        // Bound to the main looper so that the check callbacks always reach the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, and thread-safely, when getInstance first
     * touches this class. The field is not final so that setInstance can replace it.
     */
    private static class SingletonHelper {
        /**
         * Create single instance of BrandingManager.
         * This will only be created when the BrandingManager is used for the first time.
         */
        private static BrandingManagerImpl INSTANCE = new BrandingManagerImpl();
    }

    /**
     * Get instance of the Branding Manager. <br>
     *
     * @return Branding Manager
     */
    public static BrandingManagerImpl getInstance() {
        return BrandingManagerImpl.SingletonHelper.INSTANCE;
    }

    /**
     * Sets instance of BrandingManager for UI tests. <br>
     * <b>Only for Tests! <br>
     * Never use it in production code!</b>
     */
    @VisibleForTesting
    public static void setInstance(BrandingManagerImpl brandingManager) {
        // Objects that already cached the old instance, such as an existing SetBrandingPresenter,
        // keep using it. Swap the instance before they are created.
        BrandingManagerImpl.SingletonHelper.INSTANCE = brandingManager;
    }

    /**
     * Checking if branding exist for set activation code.
     * Callback is posted on UI thread.
     *
     * @param branding              - branding activation code
     * @param checkBrandingCallback - check branding callback
     */
    @Override
    public void checkIfBrandingExist(@NonNull String branding, @NonNull CheckBrandingCallback checkBrandingCallback) {
        OkHttpClient client = prireRoApplication.getHttpClient();

        Request request = new Request.Builder()
                .url(getBrandingService() + branding + "/activation-pages")
                .build();

        Call call = client.newCall(request);
        // OkHttp runs enqueue callbacks on a background thread, so each outcome is posted to
        // mainHandler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                mainHandler.post(checkBrandingCallback::onFailure);
            }

            @Override
            public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
                if (response.code() != BRANDING_EXIST_CODE) {
                    mainHandler.post(checkBrandingCallback::onFailure);
                } else {
                    mainHandler.post(checkBrandingCallback::onSuccess);
                }
            }
        });
    }

    /**
     * Download branding splash image.
     *
     * @param branding               - branding activation code
     * @param brandingSplashCallback - branding splash callback
     */
    @VisibleForTesting
    public void downloadSplashImage(String branding, final BrandingSplashCallback brandingSplashCallback) {
        String splashUrl = generateDownloadSplashScreenUrl(branding);

        RemoteUrlLoader loader = new RemoteUrlLoader(splashUrl, null);
        try {
            loader.getEnqueued(null, new Callback() {
                @Override
                public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                    brandingSplashCallback.onFailure();
                }

                @Override
                public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
                    // decodeStream returns null for bytes it cannot decode. The status code is not
                    // checked, so a non-image error body ends up in onFailure.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap != null) {
                        brandingSplashCallback.onLoad(bitmap);
                    } else {
                        // Bitmap is NULL.
                        brandingSplashCallback.onFailure();
                    }
                }
            });
        } catch (MalformedURLException e) {
            Timber.e(e);
        } catch (CharacterCodingException e) {
            Timber.e(e);
        }
    }

    /**
     * Get branding splash image.
     * Based on brands set activation string.
     *
     * @param branding               - activation code
     * @param brandingSplashCallback - possible callbacks
     */
    @Override
    public void getBrandingSplashImage(@NonNull String branding, @NonNull BrandingSplashCallback brandingSplashCallback) {
        downloadSplashImage(branding, brandingSplashCallback);
    }

    /**
     * Get branding string.
     *
     * @return branding string
     */
    @Override
    public String getRebranding() {
        return branding;
    }

    /**
     * Checking if rebranding is set<br>
     *
     * @return true if set otherwise false
     */
    @Override
    public boolean isRebrandingActivation() {
        // Starts out empty, so this is false until setRebranding stores a non-empty code.
        return !branding.isEmpty();
    }

    /**
     * Set branding string.
     * IMPORTANT: call it after CheckBranding method succeed.
     *
     * @param branding - new branding
     */
    @Override
    public void setRebranding(String branding) {
        // No check is done here. The presenter calls this only after checkIfBrandingExist reports
        // success.
        this.branding = branding;
    }
}

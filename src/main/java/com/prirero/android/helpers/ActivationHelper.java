package com.prirero.android.helpers;

/**
 * Texts of the activation screens. Their page documents (from the branding) may name their own
 * translation keys; where one is missing or has no translation, the app's default key is used.
 */
public final class ActivationHelper {

    private ActivationHelper() {
    }

    /**
     * The translation of key, looked up in the device language with the English and bundled
     * fallbacks; when key is null or has no translation (the lookup gives the key back), the
     * translation of defaultKey.
     */
    public static String translateBranding(String key, String defaultKey) {
        TrHelper trHelper = TrHelper.getInstance();
        if (key != null && !key.isEmpty()) {
            String translation = trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(key);
            if (translation != null && !translation.equals(key)) {
                return translation;
            }
        }
        return trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(defaultKey);
    }
}

/*
 * Resolves dotted translation keys against nested maps whose leaves are either plain strings or
 * maps from language codes to strings. Lookups default to the active event's translation document,
 * falling back to the bundled TrDocument tree, and a miss returns the key itself, which is why
 * callers compare the result with the key to chain further fallbacks. The language comes from an
 * explicit code, from the device locale tag built by getDefaultLanguage, or from the event's
 * allowed languages reordered so the best device match comes first. Callers reach these lookups
 * through the lazily created shared instance.
 */
package com.prirero.android.helpers;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.translations.TrDocument;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class TrHelper {

    /**
     * Shared instance set by getInstance; getAllowedLanguages synchronizes on it, so it has to be
     * set before that method runs.
     */
    public static TrHelper instance;

    TrHelper() {
    }

    /**
     * Synchronized so concurrent first calls end up with a single instance.
     */
    public static synchronized TrHelper getInstance() {
        if (instance == null)
            instance = new TrHelper();

        return instance;
    }

    /**
     * Searches the global document, choosing the language through the event's allowed languages or
     * the device locale.
     */
    public String find(String key) {
        return find(key,getGlobalTrDocument());
    }

    public String find(String key, Map<String, Object> trDocument) {
        return findInner(key, trDocument);
    }

    public String findWithProvidedLanguage(String key, Map<String, Object> trDocument, String currentLang) {
        return findInner(key, trDocument, currentLang);
    }

    public String findWithProvidedLanguage(String key, String currentLang) {
        return findInner(key, getGlobalTrDocument(), currentLang);
    }

    @NonNull
    public String findWithSystemLanguage(String key, Map<String, Object> trDocument) {
        // Passing true ignores the event's allowed languages and picks by device locale, falling
        // back to English.
        return findInner(key, trDocument, null, true);
    }

    public String findAndFormat(String key, Object... replacements) {
        // On a miss the key itself becomes the format string.
        return String.format(find(key), replacements);
    }

    public String findStatic(String key) {
        Map<String, Object> trDocument = getGlobalTrDocument();
        // Only the "static" subtree is searched; when it is absent findInner gets a null document
        // and the key comes back unchanged.
        Map<String, Object> nativeStringsStaticDict = (Map<String, Object>) trDocument.get("static");
        return findInner(key, nativeStringsStaticDict);
    }

    /**
     * Version of findAndFormat that falls back to the bundled translations
     * when the key has no event translation
     */
    public String findAndFormatWithBundledBackup(String key, Object... replacements) {
        // A result equal to the key counts as a miss, and the bundled tree is then tried with the
        // same replacements.
        String result = findAndFormat(key, replacements);
        if (key.equals(result)) {
            result = findBundledAndFormat(key, replacements);
        }
        return result;
    }

    /**
     * Like find but searches bundled translations instead of event translations
     */
    public String findBundled(String key) {
        final Map<String, Object> bundledTranslations = TrDocument.INSTANCE.getTrTree();
        // The strict flag makes the bundled lookup follow the device locale even when the event
        // allows other languages.
        return findInner(key, bundledTranslations, null, true);
    }

    /**
     * Looks up the bundled translation and formats it with Java's String.format()
     */
    public String findBundledAndFormat(String key, Object... replacements) {
        // Unlike findBundled, the language here follows the event's allowed languages whenever any
        // apply.
        return String.format(findInner(key, TrDocument.INSTANCE.getTrTree()), replacements);
    }

    public String findNative(String key, String category) {
        Map<String, Object> globalDocument = getGlobalTrDocument();
        // Searches only the category subtree; a missing category yields the key unchanged.
        Map<String, Object> nativeTrs = (Map<String, Object>) globalDocument.get(category);
        return findInner(key, nativeTrs);
    }

    public String findNative(String key, String category, Map<String, Object> trDocument) {

        // Order: the whole given document, then its category subtree, then the category subtree of
        // the global document; a null or empty document goes straight to the last step.
        if (trDocument != null && !trDocument.isEmpty()) {
            // try the given translation document
            String tr = findInner(key, trDocument);
            if (!tr.equals(key))
                return tr;
            // try category translation
            Map<String, Object> nativeTrs = (Map<String, Object>) trDocument.get(category);
            tr = findInner(key, nativeTrs);
            if (!tr.equals(key))
                return tr;
        }
        // try the overall translation dictionary
        return findNative(key, category);
    }

    public String findWithDefaultLanguageOrUseTheEnglishFallback(@NonNull String key) {
        // Each step runs only after the previous one returned the key: global document in the
        // lowercased device tag (for example "fr-ch"), bundled tree in that tag, bundled tree in
        // English, then plain find with the usual language choice.
        final String defaultLanguage = getDefaultLanguage().toLowerCase();
        String find = findWithProvidedLanguage(key, getGlobalTrDocument(), defaultLanguage);
        if (find.equals(key))
            find = findWithProvidedLanguage(key, TrDocument.INSTANCE.getTrTree(), defaultLanguage); // bundled backup
        if (find.equals(key)) {
            String fallbackEnglishLanguage = Locale.ENGLISH.getLanguage();
            find = findWithProvidedLanguage(key, TrDocument.INSTANCE.getTrTree(), fallbackEnglishLanguage); // bundled backup english;
        }
        if (find.equals(key))
            find = find(key);
        return find;
    }

    public String findWithDefaultLanguageOrUseTheEnglishFallback(@NonNull String key, @NonNull Map<String, Object> trDocument) {
        final String defaultLanguage = getDefaultLanguage().toLowerCase();
        // Tries the given document in the device tag and then in English before handing over to
        // the global and bundled chain of the one-argument overload.
        String find = findWithProvidedLanguage(key, trDocument, defaultLanguage);
        if (find.equals(key)) {
            String fallbackEnglish = Locale.ENGLISH.getLanguage();
            find = findWithProvidedLanguage(key, trDocument, fallbackEnglish);
        }
        if (find.equals(key))
            find = findWithDefaultLanguageOrUseTheEnglishFallback(key);
        return find;
    }

    private Pair<Map<String, Object>, String> getNodeOnPath(final String[] path, final Map<String, Object> trDocument) {
        Map<String, Object> currentNode = trDocument;
        // i counts the segments still to visit, so path.length - i walks indexes 0 to n-1, and a
        // missing segment ends the loop with null. Example: "menu.title" on
        // {"menu":{"title":{"en":"Home"}}} reaches the language map at i == 1 and returns it as
        // first.
        for (int i = path.length; i > 0 && currentNode.containsKey(path[path.length - i]); --i) {
            if (currentNode.get(path[path.length - i]) instanceof Map) {
                currentNode = (Map<String, Object>) currentNode.get(path[path.length - i]);
                if (i == 1) {
                    return new Pair<>(currentNode, null);
                }
            } else if (currentNode.get(path[path.length - i]) instanceof String) {
                // A string found at any segment ends the walk even if segments remain, so "a.b" on
                // {"a":"x"} yields "x".
                return new Pair<>(null, (String) currentNode.get(path[path.length - i]));
            } else {
                // Values that are neither maps nor strings are treated as a miss.
                return null;
            }
        }
        return null;
    }

    private String findInner(String key, Map<String, Object> trDocument) {
        return findInner(key, trDocument, null);
    }

    private String findInner(String key, Map<String, Object> trDocument, String specifiedLanguage) {
        return findInner(key, trDocument, specifiedLanguage, false);
    }


    @NonNull
    private String findInner(String key, Map<String, Object> trDocument, String specifiedLanguage, boolean getBySystemLocale) {
        // A null or empty key gives an empty string rather than the key.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (trDocument != null && !trDocument.isEmpty()) {
            // The key is split on literal dots; each part names one nesting level.
            String[] path = key.split("\\.");
            Pair<Map<String, Object>, String> nodeOnPath = getNodeOnPath(path, trDocument);

            if (nodeOnPath != null) {
                if (nodeOnPath.second == null) {
                    // We have iterated through all of the maps.
                    String tr;
                    // Without an explicit language the map is resolved by allowed event languages
                    // or device locale; an explicit language goes through the fallbacks of
                    // getTranslationForLanguage.
                    if (specifiedLanguage == null) {
                        tr = getStringByCurrentOrEventLocale(nodeOnPath.first, getBySystemLocale);
                    } else {
                        tr = getTranslationForLanguage(specifiedLanguage, nodeOnPath.first);
                    }
                    // When no translation fits the chosen language the key is returned unchanged.
                    if (tr != null) {
                        key = tr;
                    }
                } else {
                    key = nodeOnPath.second;
                }
            }
        }
        return key;
    }

    private String getStringByCurrentOrEventLocale(Map<String, Object> map, boolean strictCheckForSystemLocale) {

        // The strict flag, or an event with no usable allowed languages, switches to device locale
        // with English fallback.
        if (getAllowedLanguages().isEmpty() || strictCheckForSystemLocale) {
            return getStringBySystemOrEnglishLocale(map);
        }

        return getStringBySystemOrAllowedLocale(map);
    }

    private String getStringBySystemOrAllowedLocale(Map<String, Object> translations) {
        // Allowed languages are tried in their reordered order, each compared with the map's keys
        // ignoring case; the first one present wins and null means none is present.
        // getAllowedLanguages is recomputed on every iteration.
        for (int i = 0; i < getAllowedLanguages().size(); i++) {
            String currentLocale = getAllowedLanguages().get(i);
            for (String key : translations.keySet()) {
                if(key.equalsIgnoreCase(currentLocale)) {
                    return getTranslationForLanguage(currentLocale, translations);
                }
            }
        }
        return null;
    }

    /**
     * Example: device "fr-CH" on a map with "en" and "fr". "fr-CH" is missing but its language "fr"
     * is found, so "fr" is used; without "fr" the locale falls back to "en". Device "zh-Hant-TW"
     * finds "zh-Hant" the same way.
     */
    @VisibleForTesting
    public String getStringBySystemOrEnglishLocale(Map<String, Object> translations) {
        // The bare ISO language key takes priority: with "fr" and "fr-CH" both in the map on an
        // fr-CH device, "fr" is found exactly and used. The full tag, replaced by "en" when it
        // resolves to nothing, is only used when the bare key is missing, and the result is null
        // when neither resolves.
        String systemLocale = getDefaultLanguage();
        String systemIso639Language = DeviceHelper.getSystemIso639Language();
        String fallbackEnglish = Locale.US.getLanguage();
        if (getTranslationForLanguage(systemLocale, translations) == null)
            systemLocale = fallbackEnglish;

        if (getLanguageKeyInTranslationMap(systemIso639Language, translations) == null)
            systemIso639Language = systemLocale;

        return getTranslationForLanguage(systemIso639Language, translations);
    }

    public String getEventOrDefaultLanguage() {
        // First allowed language, which after reordering is the device match, or the device tag
        // when the event allows none.
        if (this.getAllowedLanguages().isEmpty()) {
            return this.getDefaultLanguage();
        }
        return this.getAllowedLanguages().get(0);
    }

    /**
     * Builds "<language>-<country>" from the device locale, for example "de-AT"; with no country
     * the result ends in a dash such as "de-", which lookups still resolve through the
     * two-character step.
     */
    public String getDefaultLanguage() {
        String systemIso639Language = DeviceHelper.getSystemIso639Language();
        // Chinese is split by script: "zh-Hant" when the tag names Hant, or when it names no Hans
        // and the country is HK, TW or MO, otherwise "zh-Hans". So zh-TW gives "zh-Hant-TW" and
        // zh-CN gives "zh-Hans-CN".
        if (systemIso639Language.equalsIgnoreCase("zh")) {
            //special case:
            String country = Locale.getDefault().getCountry();
            String languageTag = Locale.getDefault().toLanguageTag();
            if (languageTag.toLowerCase().contains("Hant".toLowerCase()) ||
                    (!languageTag.toLowerCase().contains("Hans".toLowerCase())
                            && ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)))) {
                systemIso639Language = "zh-Hant";
            } else {
                systemIso639Language = "zh-Hans";
            }
        }
        return systemIso639Language.concat("-").concat(Locale.getDefault().getCountry());
    }

    private void stringListToLowerCase(List<String> list){
        // Uses the iterator's set so the same list object is changed rather than copied.
        final ListIterator<String> iterator = list.listIterator();
        while(iterator.hasNext()){
            iterator.set(iterator.next().toLowerCase());
        }
    }

    private List<String> getAllowedLanguages() {
        // Lowercases and reorders the list obtained from the event document in place, then returns
        // that list or an empty one. A single entry is returned as it is, whatever the device
        // language.
        synchronized (instance) {
            PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
            if (activeEvent == null) {
                return Collections.emptyList();
            }
            List<String> allowedLanguages = activeEvent.getEventDoc().getAllowedLanguages();
            stringListToLowerCase(allowedLanguages);
            String defaultLanguage = getDefaultLanguage().toLowerCase();

            if (allowedLanguages.size() == 1) return allowedLanguages;

            // Moves the best device match to the front: the full tag, then for Chinese the tag
            // without its last three characters ("zh-hant-tw" to "zh-hant"), otherwise the
            // two-letter language and then English. Example: ["EN","de","fr"] on a de-AT device
            // becomes ["de","en","fr"].
            if (allowedLanguages.contains(defaultLanguage)) {
                allowedLanguages.remove(defaultLanguage);
                allowedLanguages.add(0, defaultLanguage);
                return allowedLanguages;
            } else {
                //Checks Chinese standard format, passes zh-hans-xx and zh-hant-xx
                if (defaultLanguage.startsWith("zh")) {
                    if (defaultLanguage.length() > 6) {
                        String concat = defaultLanguage.substring(0, defaultLanguage.length() - 3);
                        if (allowedLanguages.contains(concat)) {
                            allowedLanguages.remove(concat);
                            allowedLanguages.add(0, concat);
                            return allowedLanguages;
                        }
                    }
                } else {
                    if (allowedLanguages.contains(defaultLanguage.substring(0, 2))) {
                        allowedLanguages.remove(defaultLanguage.substring(0, 2));
                        allowedLanguages.add(0, defaultLanguage.substring(0, 2));
                        return allowedLanguages;
                    }
                    if (allowedLanguages.contains(Locale.ENGLISH.getLanguage())) {
                        allowedLanguages.remove(Locale.ENGLISH.getLanguage());
                        allowedLanguages.add(0, Locale.ENGLISH.getLanguage());
                        return allowedLanguages;
                    }
                }
            }
            // No match gives an empty list, which sends lookups to device locale and English
            // instead.
            return Collections.emptyList();
        }
    }

    public Map<String, Object> getGlobalTrDocument() {
        PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        // The event's document is used only when an event is active and it has one; otherwise the
        // bundled tree.
        return activeEvent != null && activeEvent.getTranslationDocument() != null ? activeEvent.getTranslationDocument() : TrDocument.INSTANCE.getTrTree();
    }

    public String getTranslationForLanguage(String language, Map<String, Object> translationMap) {
        // A null language yields null, which findInner treats as a miss.
        if (language == null) {
            return null;
        }

        String key = getLanguageKeyInTranslationMap(language, translationMap);

        // Chinese scenario
        if (key == null) {
            // When the exact key is missing, the last three characters are dropped for languages
            // longer than six ("zh-hant-tw" to "zh-hant"), then the first two characters are tried
            // ("fr-ch" to "fr"). The two-character step needs a language of at least two
            // characters.
            if (language.length() > 6) {
                String concat = language.substring(0, language.length() - 3);
                key = getLanguageKeyInTranslationMap(concat, translationMap);
            }
            if (key == null)
                key = getLanguageKeyInTranslationMap(language.substring(0, 2), translationMap);
        }
        // key may still be null here when none of the three attempts matched.
        return CouchTyper.toString(translationMap.get(key), null);
    }

    @Nullable
    private String getLanguageKeyInTranslationMap(String language, Map<String, Object> translationMap) {
        // Returns the map's own spelling of the first key equal to language ignoring case, so the
        // later get succeeds; null when none matches.
        String key = null;
        for (String languageKey : translationMap.keySet()) {
            if (languageKey.equalsIgnoreCase(language)) {
                key = languageKey;
                break;
            }
        }
        return key;
    }
}

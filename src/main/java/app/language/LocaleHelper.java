/*
 * Every reader goes through getSavedLanguage, which treats a missing or empty stored tag as no
 * choice; setLanguage writes the same key, and wrapContext and the locale queries read it back.
 */
package app.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language chosen in the app (kept in SharedPreferences as a language tag) to a
 * context's Configuration; with no choice saved the system language stays.
 */
public class LocaleHelper {
    private static final String PREFS_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "language";

    /** The saved language tag, or null when the system language is used. */
    private static String getSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String tag = prefs.getString(KEY_LANGUAGE, null);
        // Empty counts as unset, so a removed key and a stored empty string behave alike.
        return TextUtils.isEmpty(tag) ? null : tag;
    }

    /**
     * Returns a context whose Configuration carries the saved language, and makes it the default
     * locale. With no saved language the context is returned as it is.
     */
    public static Context wrapContext(Context context) {
        String tag = getSavedLanguage(context);
        if (tag == null) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(tag);
        // setDefault changes the process-wide default, which isChineseLocale and any
        // default-locale formatting read from then on.
        Locale.setDefault(locale);
        // The configuration is copied, so the source context's own configuration stays unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** The locale the app shows: the saved language, else the context's own. */
    private static Locale getAppLocale(Context context) {
        String tag = getSavedLanguage(context);
        if (tag != null) {
            return Locale.forLanguageTag(tag);
        }
        // With nothing saved, the first locale of the context's configuration is used; getLocales
        // needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** The app's language as a language tag, e.g. "zh-CN" or "en-US". */
    public static String getCurrentAppLocale(Context context) {
        // E.g. a saved zh-CN gives zh-CN; with nothing saved and a context locale of English in
        // the US, it gives en-US.
        return getAppLocale(context).toLanguageTag();
    }

    public static boolean isChinese(Context context) {
        // Only the language is compared, so zh-CN and zh-TW both count as Chinese.
        return "zh".equals(getAppLocale(context).getLanguage());
    }

    /** Whether the default locale (set by wrapContext when a language is saved) is Chinese. */
    public static boolean isChineseLocale() {
        // Without a saved language, or before wrapContext has run, this follows the system
        // default.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** The saved language tag, or null when the system language is used. */
    public static String getLanguage(Context context) {
        return getSavedLanguage(context);
    }

    /**
     * Keeps the chosen language tag (null or empty for the system language); wrapContext applies
     * it to the contexts made from then on, i.e. at the next start of the app's screens.
     */
    public static void setLanguage(Context context, String tag) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(tag)) {
            editor.remove(KEY_LANGUAGE);
        } else {
            editor.putString(KEY_LANGUAGE, tag);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getLanguage sees the new tag right away.
        editor.apply();
    }
}

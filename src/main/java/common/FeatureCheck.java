/*
 * Both checks delegate on every call, to LocaleHelper and MySetting; nothing is cached here, so
 * each answer follows their current state.
 */
package common;

import app.language.LocaleHelper;

/**
 * Region checks of the main screen: the Chinese edition of its screens (feedback, help page,
 * finish screen) is used when the app's language is Chinese.
 */
public final class FeatureCheck {
    private FeatureCheck() {
    }

    public static boolean isChinaRegion() {
        return LocaleHelper.isChineseLocale();
    }

    /** The pay version is the Google Play build (channel "gplay"). */
    public static boolean isPayVersion() {
        return app.lorrelin.MySetting.isGplayBuild();
    }
}

/*
 * Static facade for reading typed settings: each method passes its arguments unchanged to
 * SettingsCommon, or to SettingsPlatform for getDefaultInt and getString, and returns that result.
 */
package app.settings2;

public final class SettingsKt {
    /**
     * The min and max bounds are passed through as given; any range checking happens inside
     * SettingsCommon, not here.
     */
    public static final int getIntOrDefault(final String key, final int maxDefault, final int min, final int max) {
        return SettingsCommon.getIntOrDefault(key, maxDefault, min, max);
    }

    public static final long getLongOrDefault(final String key, final long maxDefault, final long min, final long max) {
        return SettingsCommon.getLongOrDefault(key, maxDefault, min, max);
    }

    public static final String getStringOrDefault(final String key, final String maxDefault) {
        return SettingsCommon.getStringOrDefault(key, maxDefault);
    }

    public static final boolean getBooleanOrDefault(final String key, final boolean maxDefault) {
        return SettingsCommon.getBooleanOrDefault(key, maxDefault);
    }

    public static final int getDefaultInt() {
        return SettingsPlatform.getDefaultInt();
    }

    public static final String getString(final String key) {
        return SettingsPlatform.getString(key);
    }

    /**
     * Takes a second int default and an Object on top of getIntOrDefault's parameters, and hands
     * both to SettingsCommon.getIntWithDefault untouched, as the long variant below does.
     */
    public static int getIntWithDefault(final String key, final int maxDefault, final int min, final int max, final int maxDefault2, final Object o) {
        return SettingsCommon.getIntWithDefault(key, maxDefault, min, max, maxDefault2, o);
    }

    public static long getLongWithDefault(final String key, final long maxDefault, final long min, final long max, final int maxDefault2, final Object o) {
        return SettingsCommon.getLongWithDefault(key, maxDefault, min, max, maxDefault2, o);
    }
}

package app.reader;

import reader.LicenceFeature;
import reader.ReadRightChecker;
import reader.SettingsStore;

/**
 * Answers from the engine's settings whether the installation's licence grants a feature; a
 * feature the settings don't grant is refused.
 */
public class ReadRightCheckerImpl implements ReadRightChecker {
    private final SettingsStore settings;

    public ReadRightCheckerImpl(AppContext context) {
        settings = context.getImageLoader();
    }

    @Override
    public boolean canRead(LicenceFeature feature) {
        return Boolean.TRUE.equals(settings.getBoolean("readRight." + feature.name()));
    }
}

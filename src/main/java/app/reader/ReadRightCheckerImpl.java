/*
 * The licence check that feature queries go through; canRead answers false whatever the feature or
 * context.
 */
package app.reader;

import reader.LicenceFeature;
import reader.ReadRightChecker;

/**
 * Answers whether the installation's licence grants a feature. No licence is held by this engine
 * (the licence server refuses every code), so every feature is refused; no setting grants one.
 */
public class ReadRightCheckerImpl implements ReadRightChecker {
    /**
     * The context is accepted but never stored or read.
     */
    public ReadRightCheckerImpl(AppContext context) {
    }

    @Override
    public boolean canRead(LicenceFeature feature) {
        return false;
    }
}

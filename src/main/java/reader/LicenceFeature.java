/*
 * Lists the licence features that ReadRightChecker.canRead is asked about.
 */
package reader;

public enum LicenceFeature {
    READER_PAKS,
    LICENCE_SUPPORT,
    EMBEDDED_MEDIA
}

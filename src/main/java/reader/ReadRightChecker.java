/*
 * Answers whether reading is allowed for a given licence feature.
 */
package reader;

public interface ReadRightChecker {
    boolean canRead(LicenceFeature feature);
}

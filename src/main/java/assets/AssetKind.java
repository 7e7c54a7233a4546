package assets;

/**
 * Asset tasks switch on these constants and throw for any kind they don't handle.
 */
public enum AssetKind {
    /**
     * DSE assets
     */
    DSE,
    /**
     * Impressum assets
     */
    IMPRESSUM
}

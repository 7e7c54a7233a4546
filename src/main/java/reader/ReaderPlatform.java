/*
 * Each platform carries three strings: a key, an auth name and a read-rights name. NONE holds null
 * in all three, so callers must check before using them.
 */
package reader;

public enum ReaderPlatform {
    NONE(null, null, null),
    XAM("xam", "authAndroid", "readrights"),
    WEKA("weka", "authAndroid", "readrights");

    public final String key;
    public final String authName;
    public final String readRightsName;

    ReaderPlatform(String key, String authName, String readrightsName) {
        this.key = key;
        this.authName = authName;
        this.readRightsName = readrightsName;
    }
}

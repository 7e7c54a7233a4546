/*
 * Contract for objects that expose a string key identifying them.
 */
package filecache;

public interface Keyed {

    String getKey();
}

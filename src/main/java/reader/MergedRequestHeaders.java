/*
 * Combines this object's own headers with those of a base RequestHeaders into one read-only map.
 */
package reader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MergedRequestHeaders extends RequestHeaders{

    private final RequestHeaders baseHeaders;

    /**
     * The base is kept by reference and read on each getHeaders call, so later changes to it show
     * through; a null base fails there.
     */
    public MergedRequestHeaders(RequestHeaders baseHeaders) {
        this.baseHeaders = baseHeaders;
    }

    // own headers first; the base headers win on equal names
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> newMap = new HashMap<>(headerMap);
        newMap.putAll(baseHeaders.getHeaders());
        return Collections.unmodifiableMap(newMap);
    }
}

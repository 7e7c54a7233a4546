/*
 * Holds request headers in a protected map and hands them out only as a read-only view.
 */
package reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestHeaders {

    private final List<String> headers = new ArrayList<>();
    protected Map<String, String> headerMap = new HashMap<>();

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headerMap);
    }

    /**
     * Goes through getHeaders, so for MergedRequestHeaders the merged map, base entries included,
     * is checked; the name match is case-sensitive.
     */
    public boolean hasAuthorization() {
        return getHeaders().containsKey("Authorization");
    }
    /**
     * Changes only this object's own map; an Authorization entry from a MergedRequestHeaders base
     * stays visible.
     */
    public void removeAuthorization(){
        headerMap.remove("Authorization");
    }
}

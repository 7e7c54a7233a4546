/*
 * Callback for an updated document read time, passing a TaskException.
 */
package reader;

import com.cyvotra.mylbw.api.impl.TaskException;

public interface ReadTimeListener {
    void onReadTimeUpdated(long documentId, TaskException error);
}

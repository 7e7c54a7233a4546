/*
 * A local task that deletes everything inside the media storage's temp directory while keeping the
 * directory itself.
 */
package app.cache;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import app.reader.AppContext;
import app.task.TaskType;
import tasks.LocalTask;

/**
 * Empties the engine's cache: the files of its temp directory.
 */
public class CacheCleanupTask extends LocalTask {
    public CacheCleanupTask(AppContext context) {
        super(context, TaskType.LOCAL);
    }

    @Override
    protected void runImpl() {
        File dir = getContext().getMediaStorage().getTmpDir();
        try {
            // cleanDirectory throws on a missing path or a plain file, so those cases are skipped.
            if (dir.isDirectory()) {
                FileUtils.cleanDirectory(dir);
            }
        } catch (IOException e) {
            // An IO failure is only logged, and the task still ends normally.
            log.warn("fail to clean cache {}", e, dir);
        }
    }
}

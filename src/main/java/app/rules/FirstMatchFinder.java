/*
 * Picks one task of a single class from the runner's manager: the first one whose key attributes
 * equal those of the runner's current task. Registry builds one per job class through addFinder
 * and hands it out via finderFor.
 */
package app.rules;

import app.task.result.Task;
import app.task.result.TaskRunner;

public class FirstMatchFinder {
    private final Class<? extends Task> sourceClass;
    private final String[] keys;

    FirstMatchFinder(Class<? extends Task> sourceClass, String... keys) {
        this.sourceClass = sourceClass;
        this.keys = keys;
    }
    private boolean keysMatch(Task task, Task entity) {
        for (String key : keys) {
            if (!Registry.equalsNullSafe(task.getAttribute(key), entity.getAttribute(key))) return false;
        }

        return true;
    }

    public Task find(TaskRunner signal) {
        var candidates = signal.getManager().getTasks(sourceClass);

        // With keys such as "versionId", candidates are scanned in list order and null is returned
        // if none agrees; with no keys the first candidate wins, or null on an empty list.
        if (keys.length > 0) {
            for (var candidate : candidates) {
                if (keysMatch(candidate, signal.getTask())) {
                    return candidate;
                }
            }

            return null;
        } else {
            return candidates.isEmpty() ? null : candidates.get(0);
        }
    }
}

/*
 * Collects the tasks of a target class that relate to the runner's current task, keeps only those
 * whose key attributes equal the current task's, and marks each one kept as matched. Registry
 * groups these rules by source class through addRule and returns them from rulesFor.
 */
package app.rules;

import app.task.result.Task;
import app.task.result.TaskRunner;
import logging.Logger;
import logging.LoggerFactory;

import java.util.List;

public class MatchingRule {
    private static final Logger logger = LoggerFactory.getLogger(MatchingRule.class);
    private final Class<? extends Task> sourceClass;
    private final Class<? extends Task> targetClass;
    private final String[] keys;

    MatchingRule(Class<? extends Task> sourceClass, Class<? extends Task> targetClass, String[] keys) {
        this.sourceClass = sourceClass;
        this.targetClass = targetClass;
        this.keys = keys;
    }

    private boolean keysMatch(Task task, Task entity) {
        for (String key : keys) {
            if (!Registry.equalsNullSafe(task.getAttribute(key), entity.getAttribute(key))) return false;
        }

        return true;
    }

    /**
     * The returned list is the one obtained from getTasks, with non-matching entries removed in
     * place through its iterator, so getTasks must yield a list that supports removal.
     */
    public List<? extends Task> filter(TaskRunner signal) {
        var candidates = signal.getManager().getTasks(this.targetClass);

        if (keys.length > 0) {
            // Drop candidates whose key parameters differ from the signalled job
            for (var iterator = candidates.iterator(); iterator.hasNext(); ) {
                var candidate = iterator.next();
                if (!keysMatch(candidate, signal.getTask())) {
                    iterator.remove();
                }
            }
        }

        // Marking runs after filtering, so only the kept candidates are flagged; with no keys
        // every task of the target class is flagged.
        for (var candidate : candidates) {
            candidate.markMatched();
        }
        
        return candidates;
    }
}

package app.rules;

import app.jobs.Job;
import app.jobs.JobSignal;

/**
 * Finds the first queued job of one class whose key parameters equal those of the signalled job.
 */
public class FirstMatchFinder {
    private final Class<? extends Job> sourceClass;
    private final String[] keys;

    FirstMatchFinder(Class<? extends Job> sourceClass, String... keys) {
        this.sourceClass = sourceClass;
        this.keys = keys;
    }
    private boolean keysMatch(Job task, Job entity) {
        for (String key : keys) {
            if (!Registry.equalsNullSafe(task.getParam(key), entity.getParam(key))) return false;
        }

        return true;
    }

    public Job find(JobSignal signal) {
        var candidates = signal.getQueue().findByClass(sourceClass);

        // Queue order decides which of several matching jobs is returned.
        if (keys.length > 0) {
            for (var candidate : candidates) {
                if (keysMatch(candidate, signal.getJob())) {
                    return candidate;
                }
            }

            return null;
        } else {
            // With no keys the first job of the class matches, and an empty queue gives null.
            return candidates.isEmpty() ? null : candidates.get(0);
        }
    }
}

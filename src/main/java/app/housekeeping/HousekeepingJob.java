package app.housekeeping;

import app.service.AbstractTask;

/**
 * A housekeeping task; at most one of this class is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class HousekeepingJob extends AbstractTask {
}

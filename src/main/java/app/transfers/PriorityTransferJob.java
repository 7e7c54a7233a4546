package app.transfers;

import app.service.AbstractTask;

/**
 * A transfer task; the task manager runs one at a time and queues at most two
 * (app.rules.Registry).
 */
public abstract class PriorityTransferJob extends AbstractTask {
}

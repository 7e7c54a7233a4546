package app.transfers;

import app.service.AbstractTask;

/**
 * A transfer task; the task manager runs one at a time (app.rules.Registry).
 */
public abstract class TransferJob extends AbstractTask {
}

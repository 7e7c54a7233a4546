package app.general;

import app.service.AbstractTask;

/**
 * A general task of the engine; at most one of this class is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class GeneralJob extends AbstractTask {
}

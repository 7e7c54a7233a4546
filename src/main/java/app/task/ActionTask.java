/*
 * An adapter that lets a subclass supply only perform, which run calls directly.
 */
package app.task;

import app.service.AbstractTask;

/**
 * A task whose whole work is one action, given by perform.
 */
public abstract class ActionTask extends AbstractTask {

    protected abstract void perform();

    @Override
    protected void run() {
        perform();
    }
}

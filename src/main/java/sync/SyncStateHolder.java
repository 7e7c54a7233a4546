/*
 * Sync service state that listens to itself, recording the time of each move into STARTED and
 * clearing paused then; isTimedOut is derived from that time, and pending is a separate flag.
 */
package sync;

import state.Service2;
import state.StateListener;

public class SyncStateHolder extends StateHolder<Service2, Service2.ServiceStatus> implements Service2, StateListener<Service2> {

    private long startedAt;
    private boolean paused;
    private boolean pending;

    private long timeoutMillis = 60000L;

    public SyncStateHolder() {
        super(ServiceStatus.IDLE);
        // This registration is what makes onStateChanged run; since only real changes notify,
        // setting STARTED again keeps the old start time.
        addListener(this);
    }

    public boolean isStarted() {
        return getState() == ServiceStatus.STARTED;
    }

    @Override
    public void onStateChanged(Service2 stateful) {
        switch (stateful.getState()) {
            case STARTED:
                startedAt = System.currentTimeMillis();
                paused = false;
                break;
        }
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // true when flagged, or when the last start lies longer ago than the timeout
    public boolean isTimedOut() {
        // With a start at 1,000,000 ms, 1,060,000 is not yet timed out but 1,060,001 is; before
        // any start, startedAt is 0, so this is true.
        return paused || (System.currentTimeMillis() - startedAt > timeoutMillis);
    }
}

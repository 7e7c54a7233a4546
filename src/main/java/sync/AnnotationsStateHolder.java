/*
 * StateHolder over annotation sync states, starting in ANNOTATIONS_IDLE.
 */
package sync;

import state.AnnotationSyncState;

public class AnnotationsStateHolder extends StateHolder<AnnotationsStateHolder, AnnotationSyncState> {

    public AnnotationsStateHolder() {
        super(AnnotationSyncState.ANNOTATIONS_IDLE);
    }
}

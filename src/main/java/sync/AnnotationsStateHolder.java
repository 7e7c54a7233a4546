package sync;

import state.AnnotationSyncState;

/**
 * Annotation sync state, starting as idle.
 */
public class AnnotationsStateHolder extends StateHolder<Object, AnnotationSyncState> {

    public AnnotationsStateHolder() {
        super(AnnotationSyncState.ANNOTATIONS_IDLE);
    }
}

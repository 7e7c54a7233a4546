/*
 * Two annotation sync states: idle, or a sync in progress.
 */
package state;

public enum AnnotationSyncState {
  ANNOTATIONS_IDLE,
  ANNOTATIONS_SYNCING
}

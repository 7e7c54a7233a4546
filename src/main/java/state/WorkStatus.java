/*
 * Six status values for work, from not running or queued through in progress, stopping, aborting
 * and data cleanup.
 */
package state;

public enum WorkStatus {
  NOT_RUNNING,
  QUEUED,
  IN_PROGRESS,
  STOPPING,
  ABORTING,
  CLEANUP_DATA,
}

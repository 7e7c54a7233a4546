/*
 * Summarizes version and loading-info pairs for a download indicator. It counts the versions that
 * are not finished, failed ones included, and picks one pair to present as the current download.
 */
package app.filter

import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.ExtendedLoadingStatus.InProgress
import app.annotation.ExtendedLoadingStatus.Loaded
import app.annotation.ExtendedLoadingStatus.Paused
import app.annotation.VersionLoadingInfo

data class DownloadState(val versionsLoadingInfo: List<Pair<DocumentVersion, VersionLoadingInfo>>) {
  /**
   * Error counts as unfinished, so failed versions stay in this total.
   */
  val loadingCount = versionsLoadingInfo.count { (version) ->
    version.loadingStatus == InProgress
        || version.loadingStatus == ExtendedLoadingStatus.Queued
        || version.loadingStatus == Paused
        || version.loadingStatus is ExtendedLoadingStatus.Error
  }

  /**
   * An InProgress version wins. Otherwise this returns the non-Loaded pair with the highest
   * progress, the first one on ties, or null when the list is empty or every version is Loaded.
   */
  fun selectCurrent(): Pair<DocumentVersion, VersionLoadingInfo>? {
    return versionsLoadingInfo.firstOrNull { (version, _) ->
      version.loadingStatus == InProgress
    } ?: versionsLoadingInfo
      .filter { (version, _) ->
        version.loadingStatus != Loaded
      }
      .maxByOrNull { (_, loadingInfo) ->
        loadingInfo.progress
      }
  }
}

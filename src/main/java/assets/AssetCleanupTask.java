/*
 * Deletes the stored asset file of one kind for each language in a given list. AssetsUpdateTask
 * builds that list from the app languages that the fetched config does not name.
 */
package assets;

import app.settings.UiLanguage;

import java.io.File;
import java.util.List;

import app.reader.AppContext;

import app.task.TaskType;

import tasks.LocalTask;

/**
 * Deletes outdated asset files.
 * Is added by {@link AssetsUpdateTask} after its download tasks.
 */
public class AssetCleanupTask extends LocalTask {

  private final AssetKind kind;
  private final List<UiLanguage> localizations;

  public AssetCleanupTask(AppContext appContext, AssetKind kind, List<UiLanguage>
      localizations) {
    super(appContext, TaskType.LOCAL);
    this.kind = kind;
    this.localizations = localizations;
  }

  /**
   * Resolves kind and language code to the same storage files that AssetDownloadTask writes, so a
   * cleanup removes exactly what a download produced; any other kind throws.
   */
  private File fileFor (AssetKind kind, UiLanguage loc) {
    switch (kind) {
      case DSE:
        return getContext().getMediaStorage().dseFile(loc.getLanguageCode());
      case IMPRESSUM:
        return getContext().getMediaStorage().impressumFile(loc.getLanguageCode());
      default:
        throw new IllegalArgumentException("Unsupported assets file type:" + kind + ".");
    }
  }

  @Override
  protected void runImpl() {
    for (UiLanguage localization : localizations) {
      File f = fileFor(kind, localization);
      // Missing files are skipped, so an empty list or an already removed language does nothing.
      if(f.exists()) {
        f.delete();
      }
    }
  }
}

package assets;

import com.cyvotra.mylbw.api.impl.dto.Localization;

import java.io.File;
import java.util.List;

import app.reader.AppContext;

import app.task.result.TaskKind;

import worker.BaseVersionTask;

/**
 * Deletes outdated asset files.
 * Is added by {@link AssetsUpdateTask} after its download tasks.
 */
public class AssetCleanupTask extends BaseVersionTask {

  private final AssetKind kind;
  private final List<Localization> localizations;

  /**
   * These are the locales that got no download for this kind. Their files are deleted, and an
   * empty list deletes nothing.
   */
  public AssetCleanupTask(AppContext appContext, AssetKind kind, List<Localization>
      localizations) {
    super(appContext, TaskKind.LOCAL);
    this.kind = kind;
    this.localizations = localizations;
  }

  private File fileFor (AssetKind kind, Localization loc) {
    switch (kind) {
      case DSE:
        return getAppContext().getAssetPaths().dseFile(loc.language);
      case IMPRESSUM:
        return getAppContext().getAssetPaths().impressumFile(loc.language);
      // Only DSE and IMPRESSUM map to a file path.
      default:
        throw new IllegalArgumentException("Unsupported assets file type:" + kind + ".");
    }
  }

  @Override
  protected void deleteFiles() {
    for (Localization localization : localizations) {
      File f = fileFor(kind, localization);
      // A file that doesn't exist is skipped.
      if(f.exists()) {
        f.delete();
      }
    }
  }
}

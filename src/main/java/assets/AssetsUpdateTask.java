package assets;

import com.cyvotra.mylbw.api.impl.dto.ExternalAssetsConfigResult;
import com.cyvotra.mylbw.api.impl.dto.ExternalsLocaleDataDTO;
import com.cyvotra.mylbw.api.impl.dto.Localization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.reader.AppContext;

import app.service.AbstractTask;

import app.task.result.Task;

import result.DescriptionProvider;

import settings.AssetsConfigStore;

import worker.VersionCheckTask;

/**
 * Manages assets update according to centralized configuration.
 */
public class AssetsUpdateTask extends VersionCheckTask {

  private final DescriptionProvider<ExternalAssetsConfigResult> configSource;
  private ExternalAssetsConfigResult config;
  private final long timestamp;

  public AssetsUpdateTask(AppContext appContext,
      DescriptionProvider<ExternalAssetsConfigResult> configSource, long timestamp) {
    super(appContext);
    this.configSource = configSource;
    this.timestamp = timestamp;
  }

  /**
   * Works on a copy because callers may pass a fixed-size Arrays.asList list, which would throw on
   * removal. Returns the locales that got no download.
   */
  private List<Localization> matchLocales(AssetKind kind, List<ExternalsLocaleDataDTO> dataSources,
      List<Task>subtasks, List<Localization> localesLeft) {
    localesLeft = new ArrayList<>(localesLeft);
    for (ExternalsLocaleDataDTO dataSource : dataSources) {
      // Each locale is taken at most once, so a repeated language in the config produces no second
      // download.
      Localization localization = takeLocalization(localesLeft, dataSource.getLanguage());
      if(localization != null) {
        subtasks.add(new AssetDownloadTask(getAppContext(), kind, localization, dataSource.getUrl
            ()));
      }
    }
    return localesLeft;
  }

  /**
   * Finds the first case-insensitive match and removes it from the list.
   */
  private static Localization takeLocalization(List<Localization> list, String language) {
    Iterator<Localization> iterator = list.iterator();
    while (iterator.hasNext()) {
      Localization localization = iterator.next();
      if(localization.language.equalsIgnoreCase(language)) {
        iterator.remove();
        return localization;
      }
    }
    return null;
  }

  @Override
  protected void prepare() {
    config = configSource.getResult();
  }

  @Override
  protected boolean isUpToDate() {
    if(config != null) {
      String localVersion = getAppContext().getConfigStore().getVersion();
      // If no version was stored yet, the assets always count as outdated.
      if (localVersion == null) {
        return false;
      }
      return localVersion.equals(config.getVersion());
    }
    // If unable to read config, consider assets are up to date
    return true;
  }

  @Override
  protected List<Task> createSubtasks() {
    List<Task> subtasks = new ArrayList<>();
    // Fixed-size list. Both matchLocales calls start from it, so DSE and IMPRESSUM are matched
    // independently.
    List<Localization> localesLeft = Arrays.asList(Localization.values());
    List<Localization> localesLeft1 = matchLocales(AssetKind.DSE, config.getDseLanguages(), subtasks, localesLeft);
    List<Localization> localesLeft2 = matchLocales(AssetKind.IMPRESSUM, config.getImpressumLanguages(), subtasks, localesLeft);
    // These are queued after every download for the locales the config did not list.
    subtasks.add(new AssetCleanupTask(getAppContext(), AssetKind.DSE, localesLeft1));
    subtasks.add(new AssetCleanupTask(getAppContext(), AssetKind.IMPRESSUM, localesLeft2));
    // Queued last. The stored version is what isUpToDate compares next time, and the timestamp
    // drives the 24-hour check in AssetsCheckTask.
    subtasks.add(new AbstractTask() {
      @Override
      protected void run() {
        AssetsConfigStore store = AssetsUpdateTask.this.getAppContext().getConfigStore();
        store.setDefaultLanguage(config.getDefaultLanguage());
        store.setVersion(config.getVersion());
        store.setTimestamp(timestamp);
      }
    });
    return subtasks;
  }
}

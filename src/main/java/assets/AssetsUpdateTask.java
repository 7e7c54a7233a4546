/*
 * Turns the fetched legal-documents config into subtasks. These are a download for each listed DSE
 * and Impressum language, a cleanup for each kind covering the app languages the config leaves
 * out, and a last step that stores the default language, version and timestamp. prepare takes the
 * config from the source. isUpToDate compares its version with the stored one and treats a null
 * config as current. createSubTasks reads config directly, so it needs the non-null config taken
 * in prepare.
 */
package assets;

import app.remote.dto.LegalDocumentsConfigDTO;
import app.settings.UiLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.reader.AppContext;

import app.service.AbstractTask;

import app.task.Task;

import pipe.Source;

import repository.AssetsConfigStore;

import tasks.TaskGroup;

/**
 * Manages assets update according to centralized configuration.
 */
public class AssetsUpdateTask extends TaskGroup {

  private final Source<LegalDocumentsConfigDTO> configSource;
  private LegalDocumentsConfigDTO config;
  private final long timestamp;

  public AssetsUpdateTask(AppContext appContext,
      Source<LegalDocumentsConfigDTO> configSource, long timestamp) {
    super(appContext);
    this.configSource = configSource;
    this.timestamp = timestamp;
  }

  /**
   * Works on a copy of localesLeft, so the caller's fixed-size Arrays.asList view is not changed
   * and each kind starts from all languages. Each config entry claims at most one language.
   * Entries whose language is unknown or already claimed add no task. Returns the languages that
   * were not claimed.
   */
  private List<UiLanguage> matchLocales(AssetKind kind, List<LegalDocumentsConfigDTO.LanguageDTO> dataSources,
      List<Task>subtasks, List<UiLanguage> localesLeft) {
    localesLeft = new ArrayList<>(localesLeft);
    for (LegalDocumentsConfigDTO.LanguageDTO dataSource : dataSources) {
      UiLanguage localization = takeLocalization(localesLeft, dataSource.getLang());
      if(localization != null) {
        subtasks.add(new AssetDownloadTask(getAppContext(), kind, localization, dataSource.getUrl
            ()));
      }
    }
    return localesLeft;
  }

  private static UiLanguage takeLocalization(List<UiLanguage> list, String language) {
    Iterator<UiLanguage> iterator = list.iterator();
    while (iterator.hasNext()) {
      UiLanguage localization = iterator.next();
      // Matching ignores case, so DE matches a language code de. The match is removed so that a
      // second entry cannot claim it.
      if(localization.getLanguageCode().equalsIgnoreCase(language)) {
        iterator.remove();
        return localization;
      }
    }
    return null;
  }

  @Override
  protected void prepare() {
    config = configSource.take();
  }

  @Override
  protected boolean isUpToDate() {
    if(config != null) {
      String localVersion = getAppContext().getConfigStore().getLastVersion();
      if (localVersion == null) {
        return false;
      }
      return localVersion.equals(config.getVersion());
    }
    // If unable to read config, consider assets are up to date
    return true;
  }

  @Override
  protected List<Task> createSubTasks() {
    List<Task> subtasks = new ArrayList<>();
    List<UiLanguage> localesLeft = Arrays.asList(UiLanguage.values());
    List<UiLanguage> localesLeft1 = matchLocales(AssetKind.DSE, config.getDseLanguages(), subtasks, localesLeft);
    // Gets the full original list, not localesLeft1, so Impressum matching does not depend on DSE
    // matching.
    List<UiLanguage> localesLeft2 = matchLocales(AssetKind.IMPRESSUM, config.getImpressumLanguages(), subtasks, localesLeft);
    subtasks.add(new AssetCleanupTask(getAppContext(), AssetKind.DSE, localesLeft1));
    subtasks.add(new AssetCleanupTask(getAppContext(), AssetKind.IMPRESSUM, localesLeft2));
    // Sits after the downloads and cleanups in the list. The stored timestamp is the start time
    // passed in, which AssetsCheckTask compares against its 24-hour window.
    subtasks.add(new AbstractTask() {
      @Override
      protected void run() {
        AssetsConfigStore store = AssetsUpdateTask.this.getAppContext().getConfigStore();
        store.setFallbackLocale(config.getDefaultLanguage());
        store.setLastVersion(config.getVersion());
        store.setFetchTimestamp(timestamp);
      }
    });
    return subtasks;
  }
}

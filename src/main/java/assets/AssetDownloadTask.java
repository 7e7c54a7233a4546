/*
 * Downloads one DSE or Impressum HTML document for one language into its local storage file. The
 * constructor fixes the target file from kind and language code. fillRequest then builds a GET
 * request, either to the explicit URL or, when url is null, to the shared content host with a path
 * built from the configured bid and the language code.
 */
package assets;

import app.settings.UiLanguage;

import java.io.File;

import reader.ServiceRequest;

import app.reader.AppContext;

import tasks.DownloadTask;

/**
 * Загружает dse или impressum.
 */
public class AssetDownloadTask extends DownloadTask {

  private final AssetKind kind;
  private final UiLanguage localization;
  private final String url;

  /**
   * @param appContext context
   * @param kind assets data category
   * @param localization message locale
   * @param url download URL. If omitted (null), the URL will be generated from the bid and locale.
   */
  public AssetDownloadTask(AppContext appContext, AssetKind kind, UiLanguage localization, String url) {
    super(appContext);
    this.kind = kind;
    this.localization = localization;
    this.url = url;
    // Any kind other than DSE or IMPRESSUM throws here, so no task exists without a target file.
    switch (kind) {
      case DSE:
        setTargetFile(appContext.getMediaStorage().dseFile(localization.getLanguageCode()));
        break;
      case IMPRESSUM:
        setTargetFile(appContext.getMediaStorage().impressumFile(localization.getLanguageCode()));
        break;
      default:
        throw new IllegalArgumentException("Unsupported assets file type:" + kind + ".");
    }
  }

  @Override
  protected void fillRequest(ServiceRequest request) {
    request.setHttpMethod(ServiceRequest.HttpMethod.GET);
    // With no explicit URL the request gets a base URL plus a method name. With one, the whole URL
    // is set as the base URL.
    if(url == null) {
      request.setUrl("https://www.content-host.example/Daten/");
      request.setContentType("ExtHosting");
      String pattern;
      switch (kind) {
        case DSE:
          pattern = "{bid}/dse_{lang}.html";
          break;
        case IMPRESSUM:
          pattern = "{bid}/impressum_{lang}.html";
          break;
        default:
          throw new IllegalArgumentException("Unsupported assets file type:" + kind + ".");
      }
      // For example, with bid abc and language code de the DSE pattern becomes abc/dse_de.html,
      // which is set as the method name.
      String uriTail = pattern.replace("{bid}", getContext().getConfig().getBid()).replace
          ("{lang}", localization.getLanguageCode());
      request.setMethodName(uriTail);
    } else {
      request.setBaseUrl(url);
    }
  }
}

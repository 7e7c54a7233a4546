package assets;

import com.cyvotra.mylbw.api.impl.dto.Localization;

import java.io.File;

import reader.ServiceRequest;

import app.reader.AppContext;

import worker.DownloadTask;

/**
 * Загружает dse или impressum.
 */
public class AssetDownloadTask extends DownloadTask {

  private final AssetKind kind;
  private final Localization localization;
  private final String url;

  /**
   * @param appContext context
   * @param kind assets data category
   * @param localization message locale
   * @param url download URL. If omitted (null), the URL will be generated from the bid and locale.
   */
  public AssetDownloadTask(AppContext appContext, AssetKind kind, Localization localization, String url) {
    super(appContext);
    this.kind = kind;
    this.localization = localization;
    this.url = url;
    switch (kind) {
      case DSE:
        setTargetFile(appContext.getAssetPaths().dseFile(localization.language));
        break;
      case IMPRESSUM:
        setTargetFile(appContext.getAssetPaths().impressumFile(localization.language));
        break;
      default:
        throw new IllegalArgumentException("Unsupported assets file type:" + kind + ".");
    }
  }

  @Override
  protected void prepareRequest(ServiceRequest request) {
    request.setHttpMethod(ServiceRequest.HttpMethod.GET);
    // With no URL, the request is built from the fixed host plus a path made from the profile bid
    // and language.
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
      // For example, bid 123 and language de give "123/dse_de.html".
      String uriTail = pattern.replace("{bid}", getAppContext().getProfile().getBid()).replace
          ("{lang}", localization.language);
      request.setMethodName(uriTail);
    } else {
      // The given URL becomes the base URL, and the method name and content type are left unset.
      request.setBaseUrl(url);
    }
  }
}

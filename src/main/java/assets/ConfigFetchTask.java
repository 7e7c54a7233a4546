package assets;

import com.cyvotra.mylbw.api.impl.dto.ExternalAssetsConfigResult;
import com.cyvotra.mylbw.api.impl.services.tasks.JsonTask;

import reader.ServiceRequest;

import app.reader.AppContext;

import app.reader.RequestFlags;

import result.DescriptionHolder;

import result.DescriptionProvider;

/**
 * Загрузка конфига с новыми данными.
 */
class ConfigFetchTask extends JsonTask<ExternalAssetsConfigResult> implements
    DescriptionProvider<ExternalAssetsConfigResult> {

  private final DescriptionHolder<ExternalAssetsConfigResult> resultHolder = new DescriptionHolder<>();

  /**
   * Acts as the config source that AssetsUpdateTask reads through getResult.
   */
  public ConfigFetchTask(AppContext appContext) {
    super(appContext);
    // The config request is sent unversioned, and no charset is set.
    setFlags(RequestFlags.Versioning.UNVERSIONED);
    setCharset(null);
  }

  /**
   * Формирование запроса согласно методу и URL
   */
  @Override
  protected void prepareRequest(ServiceRequest request) {
    // The JSON response is parsed into ExternalAssetsConfigResult.
    targetClass = ExternalAssetsConfigResult.class;
    request.setUrl("https://www.content-host.example/Daten/");
    request.setContentType("ExtHosting");
    // For example, bid 123 gives "123/config.json" on the same host that AssetDownloadTask uses.
    request.setMethodName("{bid}/config.json".replace("{bid}", getAppContext().getProfile().getBid()));
    request.setHttpMethod(ServiceRequest.HttpMethod.GET);
  }

  @Override
  public ExternalAssetsConfigResult getResult() {
    return resultHolder.getResult();
  }

  @Override
  public void release() {
    // The result holder is closed before the base task releases.
    resultHolder.close();
    super.release();
  }
}

package assets;

import app.remote.dto.LegalDocumentsConfigDTO;
import com.cyvotra.mylbw.api.impl.services.tasks.JsonTask;

import reader.ServiceRequest;

import app.reader.AppContext;

import app.reader.AppConfig;

import pipe.Channel;

import pipe.Source;

/**
 * Загрузка конфига с новыми данными.
 */
class ConfigFetchTask extends JsonTask<LegalDocumentsConfigDTO> implements
    Source<LegalDocumentsConfigDTO> {

  private final Channel<LegalDocumentsConfigDTO> resultHolder = new Channel<>();

  /**
   * Acts as the config source that AssetsUpdateTask reads through take.
   */
  public ConfigFetchTask(AppContext appContext) {
    super(appContext);
    // The config request is sent unversioned, and no charset is set.
    setMode(AppConfig.ApiVersion.UNVERSIONED);
    setCharset(null);
  }

  /**
   * Формирование запроса согласно методу и URL
   */
  @Override
  protected void fillRequest(ServiceRequest request) {
    // The JSON response is parsed into LegalDocumentsConfigDTO.
    targetClass = LegalDocumentsConfigDTO.class;
    request.setUrl("https://www.content-host.example/Daten/");
    request.setContentType("ExtHosting");
    // For example, bid 123 gives "123/config.json" on the same host that AssetDownloadTask uses.
    request.setMethodName("{bid}/config.json".replace("{bid}", getContext().getConfig().getBid()));
    request.setHttpMethod(ServiceRequest.HttpMethod.GET);
  }

  @Override
  public LegalDocumentsConfigDTO take() {
    return resultHolder.take();
  }

  @Override
  public void onFinish() {
    // The result holder is closed before the base task finishes.
    resultHolder.close();
    super.onFinish();
  }
}

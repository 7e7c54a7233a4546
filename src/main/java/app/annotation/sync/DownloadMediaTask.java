/*
 * Downloads the media of one content item from the annotations service's getMedia method, naming
 * the item by its content UUID. The response goes to the media storage file for that UUID under
 * the octet-stream MIME type, which is the file name VerifyDownloadedContentTask later looks for.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.AnnotationMediaDto;
import com.cyvotra.mylbw.model.MimeType;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import tasks.DownloadTask;

public class DownloadMediaTask extends DownloadTask
{
    private final String contentUuid;

    public DownloadMediaTask(AppContext _baseState, String _contentUuid)
    {
        super(_baseState);
        setApiLevel(ServerConfig.ApiLevel.M4);
        contentUuid = _contentUuid;
    }

    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        // The real MIME type is not yet known here, so the file is saved under the generic
        // octet-stream name.
        setTargetFile(mediaStorage.getFile(contentUuid, MimeType.OCTET_STREAM));
        _request.setContentType("annotations");
        _request.setMethodName("getMedia");
        AnnotationMediaDto _request_body = new AnnotationMediaDto();
        _request_body.setContentUUID(contentUuid);
        _request.setJsonBody(_request_body);
    }
}

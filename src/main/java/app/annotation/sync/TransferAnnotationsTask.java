/*
 * Asks the annotations service's transferAnnotations method to carry annotations from a base
 * version to a target version. VersionAnnotationSyncTask supplies, as the base, the nearest
 * earlier downloaded version of the same document.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.AnnotationTransferDTO;
import com.cyvotra.mylbw.api.impl.dto.BaseResponse;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import tasks.ServiceTask;

public class TransferAnnotationsTask extends ServiceTask<BaseResponse>
{
    private final long targetVersion;
    private final long baseVersion;

    public TransferAnnotationsTask(AppContext _appContext, long _baseVersion, long _targetVersion)
    {
        super(_appContext);
        setApiLevel(ServerConfig.ApiLevel.M4);
        targetVersion = _targetVersion;
        baseVersion = _baseVersion;
    }

    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        responseType = BaseResponse.class;
        _request.setUrl(getServiceHelper().getBaseUrl());
        _request.setContentType("annotations");
        _request.setMethodName("transferAnnotations");
        AnnotationTransferDTO _request_body = new AnnotationTransferDTO();
        _request_body.setBaseVersion(baseVersion);
        // The body takes an array of targets, and this task always sends exactly one. For example,
        // base 3 and target 7 give baseVersion 3 and targetVersions [7].
        _request_body.setTargetVersions(new Long[] { targetVersion });
        _request.setJsonBody(_request_body);
    }
}

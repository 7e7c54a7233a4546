package app.download;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.api.impl.dto.ResultVersion;
import com.cyvotra.mylbw.api.impl.dto.VersionPaksDTO;

import app.login.LoginRetryTask;
import app.reader.AppContext;
import app.reader.RequestFlags.Flag;
import app.tasks.BaseTask;
import app.task.result.Task;
import reader.LicenceFeature;
import reader.ServiceRequest;

/**
 * Requests a version download. The JSON body carries the version id, the pak logins and whether
 * the licence has READER_PAKS.
 */
public class VersionDownloadTask2 extends BaseTask<ResultVersion> {
    private final long versionId;

    public VersionDownloadTask2(AppContext context, long versionId) {
        super(context);
        setFlag(Flag.M4);
        responseClass = ResultVersion.class;
        this.versionId = versionId;
    }

    @Override
    protected void buildRequest(ServiceRequest request) {
        setServerUrl(getSettings().getServerUrl());
        request.setContentType("download");
        request.setMethodName("version");

        VersionPaksDTO body = new VersionPaksDTO();
        body.setVersionId(versionId);
        body.setPakLogins(getPakLogins());
        body.setUseReaderPaks(hasFeature(LicenceFeature.READER_PAKS));

        request.setJsonBody(body);
    }

    /**
     * Either credential message yields a login retry task instead of the default handling.
     * Comparing against the constant keeps a null message out and passes it to super.
     */
    @Override
    public Task handleError(TaskException exception) {
        String message = exception.getMessage();
        if("wrong.account.credentials".equals(message)
                || "wrong.credentials".equals(message)) {
            return new LoginRetryTask(getContext(), true);
        }
        return super.handleError(exception);
    }

}

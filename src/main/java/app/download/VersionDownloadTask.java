/*
 * A ServiceTask that sends one version download request and expects a ResultVersion back. The
 * constructor fixes the API level, the response type and the versionId attribute. fillRequest()
 * then builds the request against the helper's base URL, and handleException() turns the two
 * credential refusals into a LoginRetryTask.
 */
package app.download;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.api.impl.dto.ResultVersion;
import com.cyvotra.mylbw.api.impl.dto.VersionPaksDTO;

import app.login.LoginRetryTask;
import app.reader.AppContext;
import app.reader.ServerConfig;
import app.task.Task;
import reader.LicenceFeature;
import reader.ServiceRequest;
import tasks.ServiceTask;

/**
 * Requests a version download. The JSON body carries the version id, the pak logins and whether
 * the licence has READER_PAKS.
 */
public class VersionDownloadTask extends ServiceTask<ResultVersion> {
    private final long versionId;

    public VersionDownloadTask(AppContext context, long versionId) {
        super(context);
        setApiLevel(ServerConfig.ApiLevel.M4);
        responseType = ResultVersion.class;
        this.versionId = versionId;
        putAttribute("versionId", versionId);
    }

    @Override
    protected void fillRequest(ServiceRequest request) {
        request.setUrl(getServiceHelper().getBaseUrl());
        request.setContentType("download");
        request.setMethodName("version");

        VersionPaksDTO body = new VersionPaksDTO();
        body.setVersionId(versionId);
        // The pak logins and the READER_PAKS check are read when the request is filled, so they
        // reflect the state at that moment, not when the task was created.
        body.setPakLogins(buildPakLogins());
        body.setUseReaderPaks(hasFeature(LicenceFeature.READER_PAKS));

        request.setJsonBody(body);
    }

    /**
     * Either credential message yields a login retry task instead of the default handling.
     * Comparing against the constant keeps a null message out and passes it to super.
     */
    @Override
    public Task handleException(TaskException exception) {
        String message = exception.getMessage();
        if("wrong.account.credentials".equals(message)
                || "wrong.credentials".equals(message)) {
            // Passing true makes the LoginRetryTask mark the reader's login as not validated.
            return new LoginRetryTask(getContext(), true);
        }
        return super.handleException(exception);
    }

}

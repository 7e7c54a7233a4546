/*
 * Asks the getAnnotations method for the annotations whose UUIDs the annotation store lists as
 * needing a fetch, and parses the reply as ResultAnnotations.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.ResultAnnotations;

import java.util.List;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import tasks.ServiceTask;

public class FetchAnnotationsTask extends ServiceTask<ResultAnnotations>
{
    FetchAnnotationsTask(AppContext _appContext)
    {
        super(_appContext);
        setApiLevel(ServerConfig.ApiLevel.M4);
    }
    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        responseType = ResultAnnotations.class;
        _request.setContentType("annotations");
        _request.setMethodName("getAnnotations");
        List<String> ids = getContext().getAnnotationStore().getUuidsToFetch();
        _request.setJsonBody(ids);
        // An empty UUID list marks the task as aborted rather than sending a request that asks for
        // nothing.
        setAborted(ids.isEmpty());
    }
}

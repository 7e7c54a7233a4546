/*
 * Asks the getContents method for the content items whose UUIDs the content store marks as needing
 * an update, and parses the reply as ResultContents.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.ResultContents;

import java.util.List;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import repository.AnnotationRepository;
import tasks.ServiceTask;

public class FetchContentsTask extends ServiceTask<ResultContents>
{
    public FetchContentsTask(AppContext _baseState)
    {
        super(_baseState);
        setApiLevel(ServerConfig.ApiLevel.M4);
    }

    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        final AnnotationRepository _contentStore = getContext().getContentStore();
        responseType = ResultContents.class;
        _request.setContentType("annotations");
        _request.setMethodName("getContents");
        List<String> ids = _contentStore.findNeedUpdateUuids();
        _request.setJsonBody(ids);
        // With no UUIDs the task is marked aborted. For example, three UUIDs produce a
        // three-element JSON body and a normal run.
        setAborted(ids.isEmpty());
    }
}

package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.ResultContents;

import java.util.List;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import store.ContentStore;
import tasks.ServiceTask;

/**
 * Fetches contents whose ids the store lists as still to fetch.
 */
public class FetchContentsTask extends ServiceTask<ResultContents>
{
    public FetchContentsTask(AppContext _baseState)
    {
        super(_baseState);
        setApiLevel(ServerConfig.ApiLevel.M4);
    }

    @Override
    protected void buildRequest(ServiceRequest _request)
    {
        setBaseUrl(getEndpoint().getBaseUrl());
        final ContentStore _contentStore = getContext().getContentStore();
        responseType = ResultContents.class;
        _request.setContentType("annotations");
        _request.setMethodName("getContents");
        List<String> ids = _contentStore.getUuidsToFetch();
        _request.setJsonBody(ids);
        // With no ids the task is flagged skipped, though the request body is still built.
        setSkipped(ids.isEmpty());
    }
}

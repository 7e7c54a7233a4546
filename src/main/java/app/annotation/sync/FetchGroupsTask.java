/*
 * Asks the getGroups method for the groups whose UUIDs the group repository reports as needing an
 * update, and parses the reply as ResultGroups.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.ResultGroups;

import java.util.List;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import repository.GroupRepository;
import tasks.ServiceTask;

public class FetchGroupsTask extends ServiceTask<ResultGroups>
{
    FetchGroupsTask(AppContext _appContext)
    {
        super(_appContext);
        setApiLevel(ServerConfig.ApiLevel.M4);
    }

    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        final GroupRepository _groupsStore = getContext().getGroupRepository();
        responseType = ResultGroups.class;
        _request.setContentType("annotations");
        _request.setMethodName("getGroups");
        List<String> ids = _groupsStore.getGroupsNeedingUpdate();
        _request.setJsonBody(ids);
        // An empty list marks the task aborted. A non-empty list is sent as the JSON body exactly
        // as returned.
        setAborted(ids.isEmpty());
    }
}

/*
 * Asks the getPlaces method for the annotation places whose UUIDs the place source reports as
 * needing an update, and parses the reply as ResultPlaces.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.dto.ResultPlaces;

import java.util.List;

import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;
import app.source.AnnotationPlaceSource;
import tasks.ServiceTask;

public class FetchPlacesTask extends ServiceTask<ResultPlaces>
{
    public FetchPlacesTask(AppContext _baseState)
    {
        super(_baseState);
        setApiLevel(ServerConfig.ApiLevel.M4);
    }

    @Override
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        final AnnotationPlaceSource _placeStore = getContext().getAnnotationPlaceSource();
        responseType = ResultPlaces.class;
        _request.setContentType("annotations");
        _request.setMethodName("getPlaces");
        List<String> ids = _placeStore.findUuidsNeedingUpdate();
        _request.setJsonBody(ids);
        // An empty UUID list aborts the task. Otherwise the list itself forms the whole JSON body.
        setAborted(ids.isEmpty());
    }
}

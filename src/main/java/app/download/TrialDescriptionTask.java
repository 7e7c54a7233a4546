/*
 * Fetches the trial reading description for one version with a GET service call and hands the
 * collected items out as a DescriptionPagesProvider. fillRequest builds the request from the
 * service helper's base URL, getResult wraps whatever descriptionHolder currently holds, and
 * onFinish closes that holder after the base finish logic has run.
 */
package app.download;

import com.cyvotra.mylbw.api.impl.dto.DescriptionPagesProvider;
import com.cyvotra.mylbw.api.impl.dto.TrialVersionDescriptionDto;
import com.cyvotra.mylbw.api.impl.dto.TrialVersionDescriptionResult;

import app.description.DescriptionHolder;
import app.reader.AppContext;
import app.reader.ServerConfig;
import reader.ServiceRequest;

public class TrialDescriptionTask extends BaseDescriptionTask<TrialVersionDescriptionResult> {

    private final DescriptionHolder<TrialVersionDescriptionDto> descriptionHolder = new DescriptionHolder<>();
    private final long versionId;

    public TrialDescriptionTask(AppContext context, long versionId) {
        super(context);

        // The API level is fixed at construction, so it is already set by the time fillRequest
        // runs.
        setApiLevel(ServerConfig.ApiLevel.M4);
        this.versionId = versionId;
    }


    @Override
    protected void fillRequest(ServiceRequest request) {
        request.setUrl(getServiceHelper().getBaseUrl());

        responseType = TrialVersionDescriptionResult.class;
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
        request.setContentType("trialReading");
        request.setMethodName("description");
        // The version id travels as a request header, as its decimal string, not as part of the
        // URL.
        request.putHeader("versionId", String.valueOf(versionId));
    }


    @Override
    public DescriptionPagesProvider getResult() {
        return new DescriptionPagesProvider(descriptionHolder.getItems());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        descriptionHolder.close();
    }
}

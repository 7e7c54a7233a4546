/*
 * Requests the news count for the configured bid from the newsfeed service. It exposes a Channel
 * of Integer as its own Source, so a consumer such as LastNewsIdsTask can take the count.
 */
package news;

import com.cyvotra.mylbw.api.impl.services.tasks.JsonTask;

import app.reader.AppContext;
import app.reader.AppConfig;
import pipe.Channel;
import pipe.Source;
import reader.ServiceRequest;

public class NewsCountTask extends JsonTask<Integer> implements Source<Integer> {
    private final Long filterId;

    private final Channel<Integer> result = new Channel<Integer>();

    public NewsCountTask(AppContext appContext, Long filterId) {
        super(appContext);
        setMode(AppConfig.ApiVersion.UNVERSIONED);
        this.filterId = filterId;
    }

    @Override
    protected void fillRequest(ServiceRequest request) {
        targetClass = Integer.class;
        request.setContentType("newsfeed");
        request.setMethodName("/news/client/{bid}/number".replace("{bid}", getContext().getConfig().getBid()));
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
        // A null filterId leaves the id header out entirely rather than sending the text null.
        if (filterId != null) {
            request.putHeader("id", String.valueOf(filterId));
        }
    }

    @Override
    public Integer take() {
        return result.take();
    }

    @Override
    public void onFinish() {
        // The channel is closed before the superclass finish handling runs.
        result.close();
        super.onFinish();
    }
}

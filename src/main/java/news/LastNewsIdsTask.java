/*
 * Requests the ids of the latest news for the configured bid, sized by a count taken from an
 * upstream Source, and exposes a Channel of id arrays as its own Source. onStart takes the count,
 * fillRequest sends it as the number header, and a count of zero makes the task skip.
 */
package news;

import com.cyvotra.mylbw.api.impl.services.tasks.JsonTask;

import app.reader.AppContext;
import app.reader.AppConfig;
import pipe.Channel;
import pipe.Source;
import reader.ServiceRequest;

public class LastNewsIdsTask extends JsonTask<Long[]> implements Source<Long[]> {
    private final Source<Integer> numberSource;
    private final Channel<Long[]> result = new Channel<Long[]>();

    private int number;

    public LastNewsIdsTask(AppContext appContext, Source<Integer> numberSource) {
        super(appContext);
        setMode(AppConfig.ApiVersion.UNVERSIONED);
        this.numberSource = numberSource;
    }

    @Override
    protected void fillRequest(ServiceRequest request) {
        targetClass = Long[].class;
        request.setContentType("newsfeed");
        request.setMethodName("news/client/{bid}/last".replace("{bid}", getContext().getConfig().getBid()));
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
        request.putHeader("number", String.valueOf(number));
    }

    @Override
    public Long[] take() {
        return result.take();
    }

    @Override
    public void onFinish() {
        result.close();
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        number = numberSource.take();
    }

    @Override
    protected boolean shouldSkip() {
        // Zero means there is nothing to fetch, so the request is skipped before the superclass
        // checks run.
        return number == 0 || super.shouldSkip();
    }
}

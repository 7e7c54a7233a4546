/*
 * Fetches the details of one news entry as a NewsDTO from the newsfeed service, by id.
 */
package news;

import com.cyvotra.mylbw.api.impl.dto.NewsDTO;
import com.cyvotra.mylbw.api.impl.services.tasks.JsonTask;

import app.reader.AppContext;
import app.reader.AppConfig;
import reader.ServiceRequest;

public class NewsDetailsTask extends JsonTask<NewsDTO> {
    private final long newsId;

    public NewsDetailsTask(AppContext appContext, long newsId) {
        super(appContext);
        setMode(AppConfig.ApiVersion.UNVERSIONED);
        this.newsId = newsId;
    }

    @Override
    protected void fillRequest(ServiceRequest request) {
        targetClass = NewsDTO.class;
        request.setContentType("newsfeed");
        request.setMethodName("news/{news_id}".replace("{news_id}", String.valueOf(newsId)));
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
    }

    @Override
    protected boolean shouldSkip() {
        // A news entry already in the repository needs no fetch, so any non-null lookup skips the
        // request; unlike the other tasks, this check does not consult the superclass skip check.
        return getContext().getNewsRepository().findById(newsId) != null;
    }
}

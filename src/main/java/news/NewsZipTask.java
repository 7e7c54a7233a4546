/*
 * Requests the zip archive of one news entry as a heavy HTTP task, skipping it when the stored
 * entry is already downloaded.
 */
package news;

import com.cyvotra.mylbw.model.News;

import app.reader.AppContext;
import app.reader.LoginAwareTask;
import app.reader.AppConfig;
import reader.ServiceRequest;
import app.task.TaskType;

public class NewsZipTask extends LoginAwareTask {

    private final long newsId;
    private News news;

    public NewsZipTask(AppContext appContext, long newsId) {
        super(appContext, TaskType.HEAVY_HTTP);
        setMode(AppConfig.ApiVersion.UNVERSIONED);
        this.newsId = newsId;
    }

    @Override
    protected void fillRequest(ServiceRequest request) {
        request.setContentType("newsfeed");
        request.setMethodName("news/{news_id}/zip".replace("{news_id}", String.valueOf(newsId)));
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
    }

    @Override
    protected boolean shouldSkip() {
        News cacheNews = getContext().getNewsRepository().findById(newsId);
        // The looked-up entry is kept in the news field; a missing entry is not skipped, so the
        // request still runs for it.
        this.news = cacheNews;
        return cacheNews != null && news.isDownloaded();
    }
}

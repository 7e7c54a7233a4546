/*
 * Runs a NewsZipTask for each not-yet-downloaded news entry taken from an upstream Source, three
 * at a time.
 */
package news;

import com.cyvotra.mylbw.model.News;

import app.reader.AppContext;
import tasks.TaskGroup;
import pipe.Source;
import app.task.Task;

public class NewsDownloadTask extends TaskGroup {
    private final Source<News> newsSource;

    public NewsDownloadTask(AppContext appContext, Source<News> newsSource) {
        super(appContext);
        this.newsSource = newsSource;
        setConcurrency(3);
    }

    @Override
    protected Task createNextTask() {
        News news;
        // Downloaded entries are passed over; a null from the source ends the stream and is
        // returned as null instead of a task.
        do {
            news = newsSource.take();
            if (news == null) {
                return null;
            }
        } while (news.isDownloaded());

        return new NewsZipTask(getAppContext(), news.getId());
    }
}

/*
 * Trims the stored news to the repository capacity, deleting surplus entries and their data
 * directories. It then streams the kept entries that are not yet downloaded through a Channel to a
 * consumer, and records the first entry's id as the last news id.
 */
package news;

import com.cyvotra.mylbw.model.News;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.reader.AppContext;
import repository.NewsRepository;
import tasks.LocalTask;
import pipe.Channel;
import pipe.Source;
import app.task.TaskType;
import org.apache.commons.io.FileUtils;

public class NewsListTask extends LocalTask implements Source<News> {
    private final Channel<News> newsQueue = new Channel<>();

    public NewsListTask(AppContext appContext) {
    	super(appContext, TaskType.LOCAL);
    }

    private void cleanupNewsFiles(News news) {
        File newsDir = news.getDataDir();
        try {
            // An IOException while deleting the directory skips the repository delete and is only
            // logged.
            if (news.isDownloaded() && newsDir.exists()) {
                FileUtils.deleteDirectory(newsDir);
            }
            getContext().getNewsRepository().deleteById(news.getId());
        } catch (IOException ioex) {
            log.error("fail to cleanup newsdir {}", ioex,
                    newsDir);
        }
    }

    @Override
    public News take() {
        return newsQueue.take();
    }

    @Override
    protected void runImpl() {
        NewsRepository rep = getContext().getNewsRepository();
        int newsNumber = rep.getCapacity();

        List<News> news = rep.getNews(false);
        List<News> trimmedNewsList = new ArrayList<News>(0);
        // Entries from index capacity onward are surplus: capacity 10 with 13 entries removes
        // indices 10 to 12 and keeps 0 to 9.
        if (news.size() > newsNumber) {
            trimmedNewsList = news.subList(newsNumber, news.size());
        }
        for (News n : trimmedNewsList) {
            cleanupNewsFiles(n);
        }

        for (int i = 0; i < news.size() - trimmedNewsList.size(); i++) {
            News checkedNews = news.get(i);
            if (!checkedNews.isDownloaded()) {
                newsQueue.put(checkedNews);
            }
        }
        // Closing after all puts marks the end of the stream for the consumer.
        newsQueue.close();

        if (news.size() > 0) {
            rep.setLastNewsId(news.get(0).getId());
        }
    }

}

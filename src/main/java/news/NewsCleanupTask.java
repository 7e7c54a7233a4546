package news;

import com.cyvotra.mylbw.model.News;

import java.io.File;
import java.io.IOException;

import repository.NewsRepository;
import flow.SimpleTask;
import util.FileHelper;

/**
 * Task which deletes all news and their files from local storage
 *  
 */
public class NewsCleanupTask extends SimpleTask {

    /**
     * Files are removed before the repository row, so an IOException leaves the news entry in
     * place instead of an orphaned directory without a record.
     */
    private void cleanupNewsFiles(News news, NewsRepository rep) {
        File newsDir = news.getDataDir();
        try { 
            if (news.isDownloaded() && newsDir.exists()) {
                FileHelper.deleteRecursively(newsDir);
            }
            rep.deleteNews(news.getId());
        } catch (IOException ioex) {
            TaskLog.error("fail to cleanup newsdir {}", ioex,
                    newsDir);
        }
    }

    @Override
    public void onFinished() {
        super.onFinished();
        getContext().getNotifier().notifyChanged();
    }

    @Override
    protected void execute() {
        NewsRepository rep = getContext().getNewsRepository();

        for (News news : rep.getAllNews()) {
            cleanupNewsFiles(news, rep);
        }
        
        // Reset after deleting everything so the next sync counts news from the start rather than
        // after a deleted id.
        rep.setLastNewsId(0L);
    }

    protected NewsCleanupTask() {
        super(null, null);
    }

}

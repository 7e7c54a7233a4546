/*
 * Deletes every stored news entry along with its downloaded data directory, resets the stored last
 * news id to zero, and announces the repository change when complete.
 */
package news;

import com.cyvotra.mylbw.model.News;

import java.io.File;
import java.io.IOException;

import repository.NewsRepository;
import tasks.LocalTask;
import org.apache.commons.io.FileUtils;

/**
 * Task which deletes all news and their files from local storage
 *  
 */
public class NewsCleanupTask extends LocalTask {

    private void cleanupNewsFiles(News news, NewsRepository rep) {
        File newsDir = news.getDataDir();
        try { 
            // An IOException from deleting the directory skips the repository delete below; the
            // error is only logged and the loop moves on.
            if (news.isDownloaded() && newsDir.exists()) {
                FileUtils.deleteDirectory(newsDir);
            }
            rep.deleteById(news.getId());
        } catch (IOException ioex) {
            log.error("fail to cleanup newsdir {}", ioex,
                    newsDir);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Fires after the superclass completion, so listeners see the emptied repository.
        getContext().getEventBus().onRepositoryUpdated();
    }

    @Override
    protected void runImpl() {
        NewsRepository rep = getContext().getNewsRepository();

        for (News news : rep.findAll()) {
            cleanupNewsFiles(news, rep);
        }
        
        rep.setLastNewsId(0L);
    }

    protected NewsCleanupTask() {
        super(null, null);
    }

}

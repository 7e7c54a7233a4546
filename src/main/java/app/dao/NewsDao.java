/*
 * Persists News entities and keeps news feed bookkeeping, the last seen id and the capacity, in
 * the settings store from the application context. Each mapped row passes through a row
 * initializer that sets the item's data directory, which media storage derives from the item's id.
 * Listing returns either all items or only downloaded ones, newest first.
 */
package app.dao;

import app.reader.AppContext;
import app.reader.MediaStorage;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.News;
import reader.SettingsStore;
import repository.NewsRepository;

import java.sql.ResultSet;
import java.util.List;

public class NewsDao extends BaseDao<News> implements NewsRepository {


    private final EntityListQuery<News> newsList;
    private final EntityListQuery<News> downloadedNewsList;

    private final IntegerQuery<News> unviewedCountQuery;

    private final UpdateQuery<News> markAllViewedStatement;


    private final SettingsStore preferences;


    public NewsDao(AppContext appContext) {
        super(appContext, News.class);
        // Registers the initializer, so that a News mapped from a row gets its data directory set
        // after its columns have been read.
        addRowMapper(new DataDirInitializer(appContext.getMediaStorage()));
        newsList = selectQuery("SELECT {entity} FROM {table} ORDER BY date DESC");
        downloadedNewsList = selectQuery("SELECT {entity} FROM {table} WHERE is_downloaded=true ORDER BY date DESC");
        unviewedCountQuery = countQuery("SELECT count(*) FROM {table} WHERE is_downloaded=true AND is_viewed=false");
        markAllViewedStatement = writeQuery("UPDATE {table} SET is_viewed=false");

        preferences = appContext.getImageLoader();
    }


    @Override
    public void setLastNewsId(long id) {
        preferences.putValue("newsfeed.last.id", id);
    }

    @Override
    public List<News> getNews(boolean downloaded) {
        if (downloaded)
            return downloadedNewsList.execute();
        else
            return newsList.execute();
    }

    @Override
    public int getCapacity() {
        Integer value = preferences.getInt("newsfeed.capacity");
        // A missing capacity setting is reported as 0 rather than null.
        return (value == null ? 0 : value);
    }

    @Override
    public Long getLastNewsId() {
        return preferences.getLong("newsfeed.last.id");
    }


    private static final class DataDirInitializer implements RowInitializer<News> {
        private final MediaStorage mediaStorage;

        DataDirInitializer(MediaStorage mediaStorage) {
            this.mediaStorage = mediaStorage;
        }

        @Override
        public void initialize(News news, ResultSet resultSet) {
            // The news id is turned into a string to name its directory; for example, id 42 asks
            // media storage for the data dir of "42".
            news.setDataDir(mediaStorage.getDataDir(String.valueOf(news.getId())));
        }
    }
}

/*
 * The last news id is set as a primitive but read back as a Long that admits null.
 */
package repository;

import com.cyvotra.mylbw.model.News;
import java.util.List;

/**
 * The stored news feed.
 */
public interface NewsRepository extends Repository<News> {

    void setLastNewsId(long id);

    List<News> getNews(boolean downloaded);

    int getCapacity();

    Long getLastNewsId();
}

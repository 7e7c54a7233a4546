package app.dao;

import com.cyvotra.mylbw.model.ReadRightNotification;

import app.reader.AppContext;
import app.source.ReadRightNotificationSource;

/**
 * Provides access and manipulation methods for read right notification stored
 */

public class ReadRightNotificationDao extends BaseDao<ReadRightNotification>
        implements ReadRightNotificationSource {
    public ReadRightNotificationDao(AppContext appContext) {
        super(appContext, ReadRightNotification.class);
    }
}

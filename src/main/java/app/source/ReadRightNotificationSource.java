package app.source;

import com.cyvotra.mylbw.model.ReadRightNotification;
import repository.Repository;

/**
 * The stored ends of the reader's read rights.
 */
public interface ReadRightNotificationSource extends Repository<ReadRightNotification> {


}

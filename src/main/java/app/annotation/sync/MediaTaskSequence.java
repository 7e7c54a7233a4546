/*
 * Downloads the media of every content item not yet downloaded, with group concurrency set to 5
 * and one DownloadMediaTask per content UUID. initItems loads the UUID list and resets the cursor.
 * createNextTask then hands out the items in list order and returns null once the list is used up.
 */
package app.annotation.sync;

import app.reader.AppContext;
import app.task.Task;
import tasks.TaskGroup;

import java.util.List;

public class MediaTaskSequence extends TaskGroup
{
    private List<String> contentIds;
    private int position;

    public MediaTaskSequence(AppContext _baseState)
    {
        super(_baseState);
        setConcurrency(5);
    }

    @Override
    protected Task createNextTask()
    {
        Task result = null;

        // position only moves forward, so each UUID produces one task. For example, two UUIDs
        // yield tasks at positions 0 and 1, and then null.
        if (position < contentIds.size()) {
            result = new DownloadMediaTask(getAppContext(), contentIds.get(position));
            position++;
        }

        return result;
    }

    @Override
    protected void initItems()
    {
        contentIds = getAppContext().getContentStore().findNotDownloadedUuids();
        position = 0;
    }
}

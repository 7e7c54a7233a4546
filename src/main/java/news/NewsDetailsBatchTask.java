/*
 * Takes an array of news ids from an upstream Source when it starts and runs one NewsDetailsTask
 * per id, at most five at a time. It skips entirely when no ids arrive.
 */
package news;

import java.util.ArrayList;
import java.util.List;

import app.reader.AppContext;
import tasks.TaskGroup;
import pipe.Source;
import app.task.Task;

/**
 * Batch of invocation of NewsDetailsTask
 */
public class NewsDetailsBatchTask extends TaskGroup {
    private final Source<Long[]> idsSource;
    private Long[] newsIds;

    public NewsDetailsBatchTask(AppContext appContext, Source<Long[]> idsSource) {
        super(appContext);
        this.idsSource = idsSource;
        setConcurrency(5);
    }

    @Override
    public void onStart() {
        super.onStart();
        newsIds = idsSource.take();
    }

    @Override
    protected boolean shouldSkip() {
        return newsIds == null || newsIds.length == 0 || super.shouldSkip();
    }

    @Override
    protected List<Task> createSubTasks() {
        // Only as many ids as the repository capacity are used, taken from the front of the array:
        // capacity 20 with 50 ids builds 20 tasks for ids 0 to 19.
        int batchSize = Math.min(getAppContext().getNewsRepository().getCapacity(), newsIds.length);
        List<Task> tasks = new ArrayList<>(batchSize);
        for (int i = 0; i < batchSize; i++) {
            Long newsId = newsIds[i];
            tasks.add(new NewsDetailsTask(getAppContext(), newsId));
        }
        return tasks;
    }
}

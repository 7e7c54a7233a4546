/*
 * Runs one news sync as a group of five tasks, wired through their Source links into two
 * pipelines: count, then ids, then details; and local list, then zip download. The stored last
 * news id is read at start and passed to the count request, and a repository update event is fired
 * when the group finishes.
 */
package news;

import java.util.ArrayList;
import java.util.List;

import tasks.TaskGroup;
import app.task.Task;

public class NewsSyncTask extends TaskGroup {
    private Long lastNewsId;

    @Override
    public void onFinish() {
        super.onFinish();
        getAppContext().getEventBus().onRepositoryUpdated();
    }

    @Override
    public void onStart() {
        lastNewsId = getAppContext().getNewsRepository().getLastNewsId();
    }

    @Override
    protected List<Task> createSubTasks() {
        NewsCountTask numberTask = new NewsCountTask(getAppContext(), lastNewsId);
        LastNewsIdsTask idsTask = new LastNewsIdsTask(getAppContext(), numberTask);
        NewsDetailsBatchTask detailsTask = new NewsDetailsBatchTask(getAppContext(), idsTask);
        NewsListTask listTask = new NewsListTask(getAppContext());
        NewsDownloadTask downloadTask = new NewsDownloadTask(getAppContext(), listTask);

        final List<Task> tasks = new ArrayList<Task>();
        tasks.add(numberTask);
        tasks.add(idsTask);
        tasks.add(detailsTask);
        tasks.add(listTask);
        tasks.add(downloadTask);
        return tasks;
    }

    protected NewsSyncTask() {
        super(null);
    }
}

/*
 * Runs a full annotation sync as an exclusive task group. It runs only while the reader is logged
 * in, and it sets the shared annotation sync state to syncing before its subtasks start and back
 * to idle in onFinish. When a session id exists, the subtasks remove stale local content, upload
 * local changes, fetch groups, annotations, places and contents, and then download media. A last
 * subtask always tells the request cache that sync completed, and errors are reported to that same
 * cache.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.ArrayList;
import java.util.List;

import app.service.AbstractTask;
import app.task.Task;
import state.AnnotationSyncState;
import sync.AnnotationsStateHolder;
import tasks.TaskGroup;

import app.reader.AppContext;

public class AnnotationSyncTask extends TaskGroup
{
    private final AnnotationsStateHolder syncStatus;

    public AnnotationSyncTask(AppContext _baseState)
    {
        super(_baseState);

        // VersionAnnotationSyncTask sets the same conflict-class value, so the two task kinds
        // share one conflict class.
        setAttribute("conflict-class", "sync-trnasfer-annotations");
        setExclusive();
        syncStatus = _baseState.getPreferences().getAnnotationsState();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        // super.onFinish runs first, and only then does the shared state go back to idle.
        syncStatus.setState(AnnotationSyncState.ANNOTATIONS_IDLE);
    }

    @Override
    protected void handleError(TaskException _e)
    {
        getAppContext().getRequestCache().notifyError(_e);
    }

    @Override
    protected void runImpl()
    {
        // Set before super.runImpl so the syncing state is visible for the whole time the subtasks
        // run.
        syncStatus.setState(AnnotationSyncState.ANNOTATIONS_SYNCING);
        super.runImpl();
    }

    @Override
    protected boolean shouldSkip()
    {
        return !getAppContext().getDataSource().isLoggedIn();
    }

    @Override
    protected List<Task> createSubTasks()
    {
        final List<Task> _subTasks = new ArrayList<>();

        // Without a session id only the notify subtask is added, so the group still reports a
        // completed sync without any server call.
        if (getAppContext().getDataSource().getSessionId() != null) {
            // RemoveStaleContentTask is listed before the upload, and both read the content
            // store's findNew list, so content it deletes is not in the list the upload reads if
            // the group runs them in list order.
            _subTasks.add(new RemoveStaleContentTask(getAppContext()));
            _subTasks.add(new UploadAnnotationChangesTask(getAppContext()));
            _subTasks.add(new FetchGroupsTask(getAppContext()));
            _subTasks.add(new FetchAnnotationsTask(getAppContext()));
            _subTasks.add(new FetchPlacesTask(getAppContext()));
            _subTasks.add(new FetchContentsTask(getAppContext()));
            _subTasks.add(new MediaTaskSequence(getAppContext()));
        }

        // Appended in every case, after all the other subtasks in the list.
        _subTasks.add(new AbstractTask()
        {
            @Override
            protected void run()
            {
                AnnotationSyncTask.this.getAppContext().getRequestCache().notifySynced();
            }
        });

        return _subTasks;
    }

}

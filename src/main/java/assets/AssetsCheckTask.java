package assets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.task.Task;

import tasks.TaskGroup;

/**
 * Manager for DSE and imprint updates.
 * Triggers check and update tasks, manages download timestamp.
 */
public class AssetsCheckTask extends TaskGroup {

  private long startTime;

  @Override
  protected void prepare() {
    // Captured once and used both for the freshness check and as the timestamp stored after an
    // update.
    this.startTime = System.currentTimeMillis();
  }

  /**
   * The hour conversion truncates, so 23h59m still counts as current and 24h triggers an update.
   * With no timestamp stored, assets always update.
   */
  @Override
  protected boolean isUpToDate() {
    Long timestamp = getAppContext().getConfigStore().getFetchTimestamp();
    if(timestamp == null) {
      return false;
    }
    // Assets count as current for 24 hours after the last update
    return TimeUnit.HOURS.convert(startTime - timestamp, TimeUnit.MILLISECONDS) < 24L;
  }

  @Override
  protected List<Task> createSubTasks() {
    List<Task> subtasks = new ArrayList<>();
    ConfigFetchTask configFetchTask = new ConfigFetchTask(getAppContext());
    subtasks.add(configFetchTask);
    // The fetch task is queued first and doubles as the config source for the update task.
    subtasks.add(new AssetsUpdateTask(getAppContext(), configFetchTask, startTime));
    return subtasks;
  }

  protected AssetsCheckTask() {
    super(null);
  }

}

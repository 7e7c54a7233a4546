/*
 * Hands out the ExecutorFactory in current use, held in a volatile static that starts as the
 * built-in default so that reads from any thread see the stored value. The default builds
 * fixed-size pools, and newExecutor asks for a single thread.
 */
package executor;

import android.annotation.SuppressLint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {

  private static final ExecutorFactory DEFAULT = new DefaultExecutorFactory();

  private static volatile ExecutorFactory current = DEFAULT;

  public static ExecutorFactory getCurrent() {
    return current;
  }

  private static class DefaultExecutorFactory implements ExecutorFactory {

    @Override
    public ExecutorService newExecutor(ThreadFactory threadFactory, Callback callback) {
      return newPool(1, threadFactory, callback);
    }

    @SuppressLint("ThreadPoolCreation")
    public ExecutorService newPool(int nThreads, ThreadFactory threadFactory, Callback callback) {
      // Core and maximum are both nThreads and the queue is unbounded, so extra tasks wait instead
      // of adding threads. allowCoreThreadTimeOut lets idle threads stop after 60 seconds, and the
      // unconfigurable wrapper hides the pool's setters.
      ThreadPoolExecutor executor =
          new ThreadPoolExecutor(
              nThreads,
              nThreads,
              60L,
              TimeUnit.SECONDS,
              new LinkedBlockingQueue<Runnable>(),
              threadFactory);
      executor.allowCoreThreadTimeOut(true);
      return Executors.unconfigurableExecutorService(executor);
    }
  }
}

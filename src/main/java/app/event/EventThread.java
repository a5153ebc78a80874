/*
 * Runs tasks on one lazily created worker thread, or inline when the caller is already on it.
 * postToExecutor counts pending tasks under the class lock and creates a single-thread executor on
 * demand, whose factory records its thread in eventThread. Each wrapped task decrements the count
 * when it ends, whether it returns or throws. At zero it shuts the executor down and clears both
 * references, so the next post starts a fresh thread.
 */
package app.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventThread extends Thread {
  public static EventThread eventThread;
  public static ExecutorService executor;
  public static int pendingCount;
  public static final ThreadFactory threadFactory =

      new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
          eventThread = new EventThread(runnable);
          eventThread.setName("EventThread");

          return eventThread;
        }
      };

  public EventThread(Runnable target) {
    super(target);
  }

  public static void runOnEventThread(final Runnable runnable) {
    Thread currentThread = Thread.currentThread();
    if (currentThread == eventThread) {
      runnable.run();
    } else {
      postToExecutor(runnable);
    }
  }

  public static void postToExecutor(final Runnable runnable) {
    ExecutorService service;
    synchronized (EventThread.class) {
      // Counting before execute, inside the same lock, keeps a task that is just finishing from
      // seeing zero and shutting down the executor this task is about to be handed to.
      pendingCount++;
      if (executor == null) {
        executor = Executors.newSingleThreadExecutor(threadFactory);
      }
      service = executor;
    }

    // The executor is shut down once no posted task is left.
    service.execute(new Runnable() {
      @Override
      public void run() {
        try {
          runnable.run();
        } catch (Throwable t) {
          synchronized (EventThread.class) {
            pendingCount--;
            if (pendingCount == 0) {
              executor.shutdown();
              executor = null;
              eventThread = null;
            }
          }

          throw t;
        }

        synchronized (EventThread.class) {
          pendingCount--;
          if (pendingCount == 0) {
            executor.shutdown();
            executor = null;
            eventThread = null;
          }
        }
      }
    });
  }
}

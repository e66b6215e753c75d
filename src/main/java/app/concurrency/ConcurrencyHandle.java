/*
 * Exposes one shared object, built by whichever constructor runs, that callers must cast to use.
 */
package app.concurrency;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import threading.WorkerThreadFactory;

/**
 * Holds either an AtomicBoolean flag or an unbounded thread pool executor,
 * depending on the constructor used.
 */
public final class ConcurrencyHandle {

    /**
     * Holds either type, so callers must check its runtime type before casting.
     */
    public final Object handle;

    public ConcurrencyHandle ( boolean initialState ) {
        handle = new AtomicBoolean ( initialState );
    }

    public ConcurrencyHandle ( WorkerThreadFactory factory ) {
        // With zero core threads and a SynchronousQueue, each task goes to an idle thread or a new
        // one, and threads idle for 60 seconds exit.
        handle = new ThreadPoolExecutor ( 0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable> (), factory );
    }

}

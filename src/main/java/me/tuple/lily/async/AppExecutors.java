/*
 * Process-wide executors held in static fields that are created when the class loads. They are a
 * pool of three worker threads for parallel background tasks, a single-thread executor that runs
 * tasks one at a time in submission order, and a poster for the main thread.
 */
package me.tuple.lily.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {

    public static final AppExecutors INSTANCE = new AppExecutors();

    private static final ExecutorService workerPool = Executors.newFixedThreadPool(3);

    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    private static final MainThreadPoster mainPoster = new MainThreadPoster();

    private AppExecutors() {
    }

    public final ExecutorService getWorkerPool() {
        return workerPool;
    }

    public final ExecutorService getSerialExecutor() {
        return serialExecutor;
    }

    public final MainThreadPoster getMainPoster() {
        return mainPoster;
    }
}

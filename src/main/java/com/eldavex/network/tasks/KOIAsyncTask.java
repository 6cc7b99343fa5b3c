package com.eldavex.network.tasks;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Base class for all AsyncTasks.
 */
public abstract class KOIAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Helper method to execute the AsyncTask on a thread pool.
     *
     * @param params parameters for the {@code doInBackground()} method
     * @return the task being executed
     */
    public AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {

            // From API 11 on, execute() runs tasks serially on a single thread, so hand the
            // task to the thread pool executor to let it run in parallel.
            return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            // executeOnExecutor and THREAD_POOL_EXECUTOR exist only from API 11, so older devices
            // must use execute().
            return execute(params);
        }
    }
}

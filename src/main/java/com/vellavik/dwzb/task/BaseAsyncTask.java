/*
 * AsyncTask base whose final executeTask always submits to the shared THREAD_POOL_EXECUTOR, so
 * subclasses can't change where the task runs.
 */
package com.vellavik.dwzb.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    // 并行执行，不排在其他任务后面
    public final void executeTask(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}

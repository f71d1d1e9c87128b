package com.vellavik.dwzb.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    // runs in parallel with the other tasks instead of queueing behind them
    public final void executeTask(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}

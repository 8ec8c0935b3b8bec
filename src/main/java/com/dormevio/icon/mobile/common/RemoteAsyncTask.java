/*
 * Runs doInBackground on a shared thread pool and posts the outcome to the main looper, so
 * subclasses touch views only in onSuccess and onCompleted. onCompleted runs after onSuccess even
 * when onSuccess throws. When doInBackground throws a RuntimeException, it is logged and only
 * onCompleted runs, on the main thread.
 */
package com.dormevio.icon.mobile.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a remote call off the main thread: doInBackground(request) on a worker thread, then
 * onSuccess(response) and onCompleted() back on the main thread.
 */
public abstract class RemoteAsyncTask<Req, Res>
{
    private static final String TAG = RemoteAsyncTask.class.getName();
    /**
     * Shared by every task; a cached pool starts threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Res doInBackground(Req request);

    public void onSuccess(Res response)
    {
    }

    public void onCompleted()
    {
    }

    public void execute(final Req request)
    {
        EXECUTOR.execute(() -> {
            try
            {
                final Res response = doInBackground(request);
                MAIN.post(() -> {
                    try
                    {
                        onSuccess(response);
                    }
                    finally
                    {
                        onCompleted();
                    }
                });
            }
            catch (RuntimeException e)
            {
                Logger.error(TAG, e, "Remote task failed");
                MAIN.post(this::onCompleted);
            }
        });
    }
}

/*
 * Keeps the last DMAsyncTask it started and can cancel it. startTask links the task back to this
 * loader so the task's dialog can stop it. breakTask interrupts the task and forgets it.
 */
package com.galnodex.dmelements.classes;

import android.os.AsyncTask;

public class DMAsyncLoader {

    DMAsyncTask mCurrentTask;

    public DMAsyncLoader(){}

    public static DMAsyncLoader newInstance() {
        return new DMAsyncLoader();
    }


    public DMAsyncLoader startTask(DMAsyncTask asyncTask) {
        mCurrentTask = asyncTask;
        mCurrentTask.setLoader(this);
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queueing on AsyncTask's
        // default serial executor.
        mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public void breakTask() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
    }
}

/*
 * Stand-in for the RestVolley library's Task, which no registry serves: a unit of work that
 * TaskScheduler runs off the main thread and whose result comes back on the main thread.
 */
package com.hujiang.restvolley;

public abstract class Task<IN, OUT> {

    final IN mParam;

    public Task(IN param) {
        mParam = param;
    }

    /** Runs on a background thread with the constructor's argument. */
    protected abstract OUT onDoInBackground(IN param);

    /** Runs on the main thread with onDoInBackground's result. */
    protected abstract void onPostExecuteForeground(OUT result);
}

/*
 * Stand-in for the RestVolley library's TaskScheduler, which no registry serves: runs each task's
 * background part on a thread pool and posts its result to the main looper.
 */
package com.hujiang.restvolley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskScheduler {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <IN, OUT> void execute(final Task<IN, OUT> task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final OUT result = task.onDoInBackground(task.mParam);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecuteForeground(result);
                    }
                });
            }
        });
    }
}

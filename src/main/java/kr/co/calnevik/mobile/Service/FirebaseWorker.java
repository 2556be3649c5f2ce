/*
 * Background job that only logs a message and reports success; scheduleJob in
 * FirebaseMessagingServiceV2 enqueues it once through WorkManager.
 */
package kr.co.calnevik.mobile.Service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class FirebaseWorker extends Worker {
    private static final String TAG = "MyWorker";

    public FirebaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Returning success marks the work finished, so WorkManager does not retry it.
        return Result.success();
    }
}

/*
 * Startup gate that uses a main-thread Handler and a single-thread executor in place of an
 * AsyncTask. execute posts the permission request to the main looper. On a worker thread, it
 * checks the network and then polls two volatile flags once a second. Once both flags are set, it
 * calls MainActivity.nextStep from that worker thread, not the UI thread. The permissions
 * requested depend on the Android version.
 */
package kr.co.calnevik.mobile.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Config;
import kr.co.calnevik.mobile.R;

public class EnvironmentCheckV2  {
    private FragmentActivity activity;
    private Util util;
    private Context context;

    /**
     * The permission callback on the main thread and checkNetwork on the worker write these flags,
     * and the wait loop reads them, hence volatile.
     */
    private volatile boolean checkPermission = false;
    private volatile boolean checkNetworkConnection = false;


    public EnvironmentCheckV2(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
        this.util = new Util(fragmentActivity);
        this.context = fragmentActivity.getBaseContext();
    }

    /**
     * 권한 체크(메인 쓰레드), 네트워크 체크(백그라운드 쓰레드)
     */
    public void execute() {
        // RxPermissions shows its dialogs through the activity, so the request is posted to run on
        // the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                getPermission();
            }
        });

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                checkNetwork();

                int i = 0;
                // Exits only when both flags are true and i has reached 3, so the wait lasts about
                // three seconds even when both checks pass at once.
                while(!checkPermission || !checkNetworkConnection || i < 3) {
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                ((MainActivity) activity).nextStep();
            }
        });
        // The queued task still runs; the thread ends after it.
        executor.shutdown();
    }

    /**
     * 각 버전별 권한 허용을 해야하는 항목들을 체크함
      */
    @SuppressLint("NewApi")
    private void getPermission() {
        // Android 13 and later add media and notification permissions. Android 8 to 12 asks for
        // phone, call log and camera. Older versions ask for READ_SMS in place of
        // READ_PHONE_NUMBERS.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(
                    Manifest.permission.READ_MEDIA_IMAGES
                    , Manifest.permission.READ_MEDIA_VIDEO
                    , Manifest.permission.POST_NOTIFICATIONS
                    , Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.READ_CALL_LOG
                    , Manifest.permission.READ_PHONE_NUMBERS
                    , Manifest.permission.FOREGROUND_SERVICE_PHONE_CALL
                    , Manifest.permission.MANAGE_OWN_CALLS
                    , Manifest.permission.CAMERA
            )
            .subscribe(granted -> {
                // Set whether or not the permissions were granted, because the callback ignores
                // the emitted value.
                checkPermission = true;
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(
                    Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.READ_CALL_LOG
                    , Manifest.permission.READ_PHONE_NUMBERS
                    , Manifest.permission.FOREGROUND_SERVICE_PHONE_CALL
                    , Manifest.permission.MANAGE_OWN_CALLS
                    , Manifest.permission.CAMERA
            )
            .subscribe(granted -> {
                checkPermission = true;
            });
        } else {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(
                    Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.READ_CALL_LOG
                    , Manifest.permission.READ_SMS
                    , Manifest.permission.FOREGROUND_SERVICE_PHONE_CALL
                    , Manifest.permission.MANAGE_OWN_CALLS
                    , Manifest.permission.CAMERA
            )
            .subscribe(granted -> {
                checkPermission = true;
            });
        }
    }

    /**
     *  네트워크 상태 체크
     */
    private void checkNetwork() {
        // On NETWORK_ERROR the exit alert is shown on the main thread and the flag stays false,
        // so the wait loop keeps polling.
        if(util.checkNetworkStatus() == Config.NETWORK_ERROR) {
            // checkNetwork runs on the executor thread, so the alert is posted to the UI thread.
            activity.runOnUiThread(() -> ((MainActivity) activity).finishAlert
                    (context.getString(R.string.error_network_title)
                    , context.getString(R.string.error_network_desc)
                    ));
        } else {
            checkNetworkConnection = true;
        }
    }
}

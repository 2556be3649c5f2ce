/*
 * Startup gate run as an AsyncTask before MainActivity continues. onPreExecute runs on the UI
 * thread: it requests permissions and checks the network, and each step sets a volatile flag.
 * doInBackground polls those flags once a second. onPostExecute then calls nextStep on the
 * activity held in MainActivity.context.
 */
package kr.co.calnevik.mobile.Utils;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions3.RxPermissions;

import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Config;
import kr.co.calnevik.mobile.R;

public class EnvironmentCheck extends AsyncTask<Void, Void, Boolean> {
    private FragmentActivity act;
    private Util util;
    private Context cont;

    private volatile boolean checkPermission = false;
    private volatile boolean checkNetworkConnection = false;


    public EnvironmentCheck(FragmentActivity fragmentActivity) {
        this.act = fragmentActivity;
        this.util = new Util(fragmentActivity);
        this.cont = fragmentActivity.getBaseContext();
    }

    @Override
    protected void onPreExecute() {
        getPermission();
        chkNetwork();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        int i = 0;
        // The loop ends only when both flags are set and at least three sleeps have passed. If
        // both flags are true from the start, i runs 1, 2, 3 and the wait is about three seconds.
        while(!checkPermission || !checkNetworkConnection || i < 3) {
            i++;
            SystemClock.sleep(1000);
        }

        return true;
    }

    protected void onPostExecute(Boolean success) {
        ((MainActivity) MainActivity.context).nextStep();
    }


    private void getPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(act);

            // The flag is set whether or not the permissions were granted, because the callback
            // ignores the emitted value.
            rxPermissions.request(
                    Manifest.permission.CALL_PHONE
                    , Manifest.permission.ACCESS_NETWORK_STATE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.CAMERA
                )
                    .subscribe(granted -> checkPermission = true);
        } else {
            // Before Android 6, permissions are granted at install, so no request is made.
            checkPermission = true;
        }
    }

    private void chkNetwork() {
        // On NETWORK_ERROR the alert is shown and checkNetworkConnection stays false, so
        // doInBackground keeps polling.
        if(util.checkNetworkStatus() == Config.NETWORK_ERROR) {
            ((MainActivity) MainActivity.context).finishAlert(cont.getResources().getString(R.string.error_network_title)
                    , cont.getResources().getString(R.string.error_network_desc));
        } else {
            checkNetworkConnection = true;
        }
    }
}

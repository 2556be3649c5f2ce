/*
 * Reacts to phone-state broadcasts by showing or stopping OverlayService. On a ringing state it
 * reads the device's own line number and, if overlay drawing is allowed, starts the service with
 * that number in the Common.PHONE_NUMBER extra. Every other state stops the service. The Android
 * version decides both how the number is read and how the service is started.
 */
package kr.co.calnevik.mobile

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import kr.co.calnevik.mobile.Service.OverlayService
import kr.co.calnevik.mobile.Utils.Common

class CallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Lowercasing both sides makes the comparison case-insensitive, and a missing state is
        // null, so it falls into the else branch and stops the service.
        val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)?.lowercase()

        if(state == TelephonyManager.EXTRA_STATE_RINGING.lowercase()) {

            val phoneNumber = getPhoneNumber(context);

            if(!alertPermissionCheck(context)) {
                startAlertService(context, phoneNumber);
            }
        } else {
            context.stopService(Intent(context, OverlayService::class.java));
        }
    }

    /**
     * Returns true only on Android M or later when overlay drawing has not been granted, so
     * onReceive starts the service only when this is false.
     */
    private fun alertPermissionCheck(context: Context) : Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    private fun startAlertService(context: Context, num: String) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Launch the overlay service through an alarm clock that fires immediately
            val pendingIntent = Intent(context, OverlayService::class.java).let { intent ->
                intent.putExtra(Common.PHONE_NUMBER, num);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
                // ring overwrites the number extra rather than adding another intent.
                PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                .setAlarmClock(AlarmManager.AlarmClockInfo(System.currentTimeMillis()+1, pendingIntent), pendingIntent)
        } else {
            val i = Intent(context, OverlayService::class.java)
            i.putExtra(Common.PHONE_NUMBER, num);
            context.startService(i)
        }

    }

    /**
     * Returns the device's own number, not the caller's; on any exception the trace is printed and
     * the value set so far is returned, which is empty if the lookup failed.
     */
    private fun getPhoneNumber(context: Context) : String {
        var num : String = "";
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val manager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager;
                num = manager.getPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
            } else {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager;
                // For example "+821012345678" becomes "01012345678"; every occurrence of "+82" is
                // replaced, not only a leading one.
                num = manager.line1Number.replace("+82", "0");
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val manager2 = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager;
                val info : List<SubscriptionInfo?>? = manager2.getActiveSubscriptionInfoList();

                if (info != null) {
                    info.map { value ->
                        val data = value?.number;
                        println(data);
                    }
                }
            }
        } catch(e : Exception) {
            e.printStackTrace();
        }

        return num
    }
}

/*
 * Handles Firebase Cloud Messaging traffic for the app. onMessageReceived briefly wakes the
 * screen. For data messages without a "body" key, it reads "title", "msg" and an optional
 * "passUrl" and posts a notification; tapping it opens MainActivity with passUrl as an extra.
 * onNewToken first blanks the stored PUSH_KEY, then posts the new token with the site code and
 * login cookie through RetroClient. It writes the token back only when the server answers
 * "success", so a non-empty PUSH_KEY means the server accepted that token.
 */
package kr.co.calnevik.mobile.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Config;
import kr.co.calnevik.mobile.R;
import kr.co.calnevik.mobile.Retrofit.CommonResponse;
import kr.co.calnevik.mobile.Retrofit.RetroCallback;
import kr.co.calnevik.mobile.Retrofit.RetroClient;
import kr.co.calnevik.mobile.Utils.Common;
import kr.co.calnevik.mobile.Utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingServiceV2 extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    private static PowerManager.WakeLock sCpuWakeLock;
    private PowerManager pm;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor edit;

    RetroClient retroClient;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String messagePassUrl = null;

        Common.log("From: " + remoteMessage.getFrom());

        pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release, so the immediate release below still
        // lights the screen.
        sCpuWakeLock = this.pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                // 화면 켜기
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE
                , "WAKELOCK");

        sCpuWakeLock.acquire();

        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Common.log("Message data payload: " + remoteMessage.getData());

            Map<String, String> params = remoteMessage.getData();
            // getString throws JSONException when "msg" or "title" is missing; the catch below
            // takes it and no notification is posted.
            JSONObject object = new JSONObject(params);
            Common.log("Message : " + object.toString());
            try {
                // Payloads carrying a "body" key are only logged and produce no notification.
                if (!remoteMessage.getData().containsKey("body")) {
                    Common.log("noti - msg");

                    String message = object.getString("msg");
                    String title = object.getString("title");
                    if(object.has("passUrl")) {
                        messagePassUrl = object.getString("passUrl");
                        // An empty passUrl is treated as absent, so MainActivity receives a null
                        // extra in both cases.
                        if(messagePassUrl.equals("")) {
                            messagePassUrl = null;
                        }
                    }

                    // Casting the millisecond clock to int keeps its low 32 bits, and that value
                    // serves as both notification ID and PendingIntent request code, so each
                    // message usually gets its own entry. Two messages in the same millisecond
                    // share an ID, and the later replaces the earlier.
                    sendNotification((int) System.currentTimeMillis(), title, message, messagePassUrl);
                } else {
                    Common.log("body");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged here; this code posts nothing for it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Schedule a job using WorkManager.
     */
    private void scheduleJob() {
        // Enqueues one FirebaseWorker run through WorkManager.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(FirebaseWorker.class)
                .build();
        WorkManager.getInstance(this).enqueue(work);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Common.log("NewToken received");
        mSharedPreferences = getSharedPreferences(Common.SHARED_PREFS, MODE_PRIVATE);
        edit = mSharedPreferences.edit();
        // The key is blanked before the upload, so it stays empty if the request fails or the
        // server refuses.
        edit.putString(Common.PUSH_KEY, "");
        edit.apply();

        // createBaseApi must follow getInstance, since saveFcmToken uses the service it creates.
        retroClient = RetroClient.getInstance(this).createBaseApi();

        Util util = new Util(getApplicationContext());
        HashMap<String, String> param = new HashMap<>();
        param.put("act", "fcm_app");
        param.put("cr_code", util.getCookie("https://www.shop.example", "ck_login_member"));
        param.put("st_code", Config.SiteCode);
        param.put("token", token);
        param.put("type", "android");

        // The callback is raw, so receivedData arrives as Object and is cast to the CommonResponse
        // the service declares.
        retroClient.saveFcmToken(param, new RetroCallback() {
            @Override
            public void onError(Throwable t) {
                Common.log("API_ERROR : " + t);
            }

            @Override
            public void onSuccess(int code, Object receivedData) {
                CommonResponse response = (CommonResponse) receivedData;

                Common.log("API_RESPONSE : " + response.response);
                Common.log("API_MSG : " + response.msg);

                // Only the exact string "success" stores the token; any other reply leaves the
                // blank value written above.
                if(response.response.equals("success")) {
                    edit.putString(Common.PUSH_KEY, token);
                    edit.apply();
                }
            }

            @Override
            public void onFailure(int code) {
                Common.log("API_ERROR : " + code);
            }
        });
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        // Logs completion and does no other work.
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    // 메세지 전송 및 클릭시 이벤트 부분.
    @SuppressLint("LongLogTag")
    private void sendNotification(int noti_num, String messageTitle, String messageBody, String passUrl) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("passUrl", passUrl);
        PendingIntent pendingIntent;
        // Using noti_num as the request code keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's passUrl. FLAG_IMMUTABLE
        // is required when targeting Android 12 and later.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), noti_num, intent
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Common.log("sendNotification passUrl : "+passUrl);
        // The builder and the channel created below share this ID; on Android 8 and later, a
        // notification on a channel that does not exist is not shown.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8 and later the channel's importance decides sound and priority, so
        // setPriority and setSound take effect only on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setSound(soundUri)
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists keeps its importance and sound, so
            // repeating this on every message changes at most the name.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting with an ID that is already shown replaces that notification.
        notificationManager.notify(noti_num /* ID of notification */, notificationBuilder.build());
    }
}

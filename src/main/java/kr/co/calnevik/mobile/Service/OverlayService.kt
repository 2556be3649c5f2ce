/*
 * Shows a draggable caller-info window over other apps from a foreground service. onCreate posts
 * the notification, creates an OverlayVM and starts a main-thread coroutine that collects its
 * caller values. onStartCommand passes the phone-number extra to getCallerInfo once per service
 * instance. When a collected value succeeds and its popup flag is Y, createAlertWindow adds the
 * overlay and setViewInfo fills it; any other non-null value stops the service. The window params,
 * binding and window manager are shared with onTouch, which moves the window, and with onDestroy,
 * which removes it.
 */
package kr.co.calnevik.mobile.Service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.OnTouchListener
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kr.co.calnevik.mobile.R
import kr.co.calnevik.mobile.Utils.Common
import kr.co.calnevik.mobile.databinding.LayoutOverlayBinding
import kr.co.calnevik.mobile.model.Caller
import kr.co.calnevik.mobile.model.Recent
import kr.co.calnevik.mobile.vm.OverlayVM

class OverlayService : Service(), OnTouchListener {
    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "notificationChannelId"
        private const val NOTIFICATION_ID = 1234
    }

    /**
     * Coroutine collecting overlayVM.caller; onDestroy cancels it together with the view model's
     * own job.
     */
    private var callerJob: Job? = null
    private var _binding: LayoutOverlayBinding? = null
    /**
     * Non-null view of _binding; throws if read before createAlertWindow inflates the layout.
     */
    private val binding get() = _binding!!

    /**
     * Created in onCreate, which Android runs before onStartCommand, so the lateinit is set by the
     * time onStartCommand reads it.
     */
    private lateinit var overlayVM: OverlayVM

    /** 최상위 윈도우 매니저 */
    private var wm: WindowManager? = null

    /**
     * Assigned in createAlertWindow, then changed by onTouch to move the window.
     */
    private lateinit var windowLayoutParams: LayoutParams


    override fun onCreate() {
        super.onCreate()
        // Started through PendingIntent.getForegroundService, so the service must enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.caller_info), NotificationManager.IMPORTANCE_LOW))
            startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification).setContentTitle(getString(R.string.caller_info)).build())
        }
        // enable starts true so that only the first start request triggers a lookup;
        // onStartCommand clears it.
        overlayVM = OverlayVM().also {
            it.enable = true
        }
        // Runs on the main dispatcher because the handlers create views, update them and add them
        // to the window manager.
        callerJob = CoroutineScope(Dispatchers.Main).launch {
            overlayVM.caller.collect { caller ->
                caller?.apply {
                    if (this.isSuccess()) {
                        // The check ignores case, so popup y or Y shows the window; any other
                        // value, including null, stops the service.
                        if (this.popup?.uppercase() == "Y") {
                            createAlertWindow()
                            setViewInfo(this)
                        } else {
                            stopSelf()
                        }
                    } else {
                        stopSelf()
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        overlayVM.apply {
            // Later start requests to this instance find enable false and start no further lookup.
            if (this.enable) {
                this.enable = false
                // After a START_STICKY restart the intent may be null, and then null is passed as
                // the number.
                overlayVM.getCallerInfo(intent?.getStringExtra(Common.PHONE_NUMBER))
            }
        }

        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both jobs are cancelled first, so no further caller value is handled once the service is
        // going away.
        overlayVM.cancelJob()
        callerJob?.cancel()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }

        // binding.root is evaluated only when wm is non-null, which is only after
        // createAlertWindow has run, so the binding is already inflated.
        wm?.removeView(binding.root)
        wm = null
    }

    /**
     * Offset between the window position and the finger's raw screen position, recorded on
     * ACTION_DOWN.
     */
    private var dx = 0f
    private var dy = 0f
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Example: window x 0 and touch rawX 300 give dx -300; a move to rawX 350 then
                // sets x to 50, so the window follows the finger.
                dx = windowLayoutParams.x - event.rawX
                dy = windowLayoutParams.y - event.rawY
            }

            MotionEvent.ACTION_UP -> {
                // On release only x is reset to 0, which with CENTER gravity returns the window to
                // the horizontal centre and keeps the dragged y.
                windowLayoutParams.x = 0

                wm?.updateViewLayout(binding.root, windowLayoutParams)
            }

            MotionEvent.ACTION_MOVE -> {
                windowLayoutParams.x = (dx + event.rawX).toInt()
                windowLayoutParams.y = (dy + event.rawY).toInt()
                wm?.updateViewLayout(binding.root, windowLayoutParams)
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }

    /**
     * Builds the window parameters, inflates the layout and adds it to the window manager; the
     * collector calls it for each successful caller with popup Y. The window is not focusable and
     * not touch-modal, so input outside it goes to the apps beneath, and it may show over the lock
     * screen. On O and later it uses TYPE_APPLICATION_OVERLAY.
     */
    private fun createAlertWindow() {
        // .. 윈도우매니저 객체를 얻음..
        wm = getSystemService(WINDOW_SERVICE) as WindowManager
        // .. LayoutParams 객체를 생성함..
        windowLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_SYSTEM_ALERT,  // 다른 앱 우선
            LayoutParams.FLAG_DISMISS_KEYGUARD
                    or LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        // .. layoutParams정보 설정함 (속성적용)
        windowLayoutParams.gravity = Gravity.CENTER
        _binding = LayoutOverlayBinding.inflate(LayoutInflater.from(this))
        // Scrolling movement lets long memo and AI text scroll inside their views.
        binding.tvMemo.movementMethod = ScrollingMovementMethod()
        binding.tvAi.movementMethod = ScrollingMovementMethod()
        binding.apply {
            // onTouch is attached to the overlay view, so dragging it moves the whole window.
            binding.overlay.setOnTouchListener(this@OverlayService)
        }


        //레이아웃 객체(layoutview)의 속성설정을 위해 레이아웃파라미터를 지정.
        windowLayoutParams.run {
            // y is an offset from the CENTER gravity position, so 0 starts the window vertically
            // centred.
            y = 0
            // .. view를 붙임..
            wm!!.addView(binding.root, this)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setViewInfo(caller: Caller) {
        // Shows the coin label when callType is Y in either case, otherwise the non-coin label;
        // the same text goes to both the first and the second layout.
        binding.tvCategory.text =
            if (caller.callType.uppercase() == "Y") getString(R.string.coin) else getString(R.string.not_coin)
        binding.tvName.text = caller.callerNick

        binding.tvCategory2.text =
            if (caller.callType.uppercase() == "Y") getString(R.string.coin) else getString(R.string.not_coin)
        binding.tvName2.text = caller.callerNick

        // Exactly one of first and second is visible: first for VIP callers, second otherwise.
        binding.first.visibility = if (caller.vip.uppercase() == "Y") View.VISIBLE else View.GONE
        binding.second.visibility = if (caller.vip.uppercase() == "Y") View.GONE else View.VISIBLE


        // A recentCall of 0 means no earlier call and shows the first-call label; any other value
        // is formatted as elapsed time.
        binding.tvLatest.text =
            if (caller.recentCall == 0L) getString(R.string.first) else parseRecentCallInfo(
                caller
            )

        // A null or empty callCount is shown as 0회 through the same count format string.
        if (caller.callCount.isNullOrEmpty()) {
            binding.tvCount.text = String.format(getString(R.string.count), "0회")
        } else {
            binding.tvCount.text = String.format(getString(R.string.count), caller.callCount)
        }

        binding.tvMemo.text = caller.memo
        // The memo title, text and divider are hidden together when the memo is null or empty.
        binding.tvMemoTitle.visibility = if (caller.memo.isNullOrEmpty()) GONE else VISIBLE
        binding.tvMemo.visibility = if (caller.memo.isNullOrEmpty()) GONE else VISIBLE
        binding.line.visibility = if (caller.memo.isNullOrEmpty()) GONE else VISIBLE
        if (!caller.memo.isNullOrEmpty()) {
            binding.tvMemo.scrollTo(0, 1)
        }

        // The title is bolded and placed above the overview, and the joined string is parsed as
        // HTML, so tags inside either value are rendered.
        val title = "<b>" + caller.ai_title + "</b>"
        binding.tvAi.text =
            HtmlCompat.fromHtml(title + "<br/>" + caller.ai_overview, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Visibility of the AI section depends only on ai_overview, so a title without an overview
        // stays hidden.
        binding.tvAiTitle.visibility = if (caller.ai_overview.isNullOrEmpty()) GONE else VISIBLE
        binding.tvAi.visibility = if (caller.ai_overview.isNullOrEmpty()) GONE else VISIBLE
        binding.line1.visibility = if (caller.ai_overview.isNullOrEmpty()) GONE else VISIBLE
        if (!caller.ai_overview.isNullOrEmpty()) {
            binding.tvAi.scrollTo(0, 1)
        }

    }

    /**
     * Builds the last-call text as an elapsed-time label and a call-status label joined by a
     * middle dot.
     */
    private fun parseRecentCallInfo(caller: Caller): String {
        // Seconds since the last call, given recentCall in epoch seconds; 7200 gives 2 hours via
        // time / ONE_HOUR.
        val time = (System.currentTimeMillis() / 1000) - caller.recentCall

        // The year, day, hour and minute cases compute a count from the elapsed seconds. The three
        // month cases show a fixed upper bound: AboveMonth reads as 3 months, AboveThreeMonth as 6
        // months and AboveSixMonth as 1 year.
        val rt = when (caller.getRecentCall()) {
            Recent.AboveYear -> {
                // ONE_YEAR is 360 days, so 400 days of elapsed time shows 1 year.
                String.format(getString(R.string.ago_year), time / Caller.ONE_YEAR)
            }

            Recent.AboveSixMonth -> {
                String.format(getString(R.string.ago_year), 1)
            }

            Recent.AboveThreeMonth -> {
                String.format(getString(R.string.ago_month), 6)
            }

            Recent.AboveMonth -> {
                String.format(getString(R.string.ago_month), 3)
            }

            Recent.AboveDay -> {
                String.format(getString(R.string.ago_day), time / Caller.ONE_DAY)
            }

            Recent.AboveHour -> {
                String.format(getString(R.string.ago_hour), time / Caller.ONE_HOUR)
            }

            Recent.AboveMin -> {
                String.format(getString(R.string.ago_min), time / Caller.ONE_MINUTE)
            }
        }

        // Conditions are checked in order: the day format with day, hour and minute, then the hour
        // format with hour and minute, else minutes only.
        val callStatusMessage = when {
            caller.isAboveDay() -> {
                String.format(
                    getString(R.string.day_call), caller.getDay(), caller.getHour(), caller.getMin()
                )
            }

            caller.isAboveHour() -> {
                String.format(
                    getString(R.string.hour_call), caller.getHour(), caller.getMin()
                )
            }

            else -> {
                String.format(getString(R.string.min_call), caller.getMin())
            }
        }

        return "$rt · $callStatusMessage"
    }
}
